/*
 * Text view in the light typeface with grey text, bordered by lines from DrawUtil in a paint that
 * follows the app's current color. The paint takes SharedFeechaData's color at construction. After
 * that, onAppColorChanged recolors it and redraws, unless setChangePrimaryColor(false) has pinned
 * it, for example after setBorderColor.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.DrawUtil;

public class FeechaBorderTextView extends TextView implements BaseChangeableColorView {

	private Paint paint;
	/**
	 * When false, app color changes leave the border color untouched.
	 */
	private boolean changePrimaryColor = true;
	
	public FeechaBorderTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(FeechaFonts.getLight(context));
		setTextColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));

		paint = new Paint();
		paint.setStrokeWidth(2.5f);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		paint.setColor(SharedFeechaData.getInstance().getCurrentColor());
	}

	public FeechaBorderTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeechaBorderTextView(Context context) {
		this(context, null);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		DrawUtil.drawBorders(this, canvas, paint);
	}

	@Override
	public void onAppColorChanged(int newColor) {
		if (changePrimaryColor) {
			paint.setColor(newColor);
			invalidate();
		}
	}
	
	/**
	 * This doesn't invalidate, so the new color shows on the next redraw. A later app color change
	 * overwrites it unless changePrimaryColor is false.
	 */
	public void setBorderColor(int color) {
		paint.setColor(color);
	}

	public boolean isChangePrimaryColor() {
		return changePrimaryColor;
	}

	public void setChangePrimaryColor(boolean changePrimaryColor) {
		this.changePrimaryColor = changePrimaryColor;
	}
}
