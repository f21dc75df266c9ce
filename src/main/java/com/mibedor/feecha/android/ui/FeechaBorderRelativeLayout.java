/*
 * Draws a relative layout with a thin turquoise outline, plus an extra vertical line down its
 * horizontal middle, all from onDraw on top of whatever the base layout paints.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mibedor.feecha.android.R;

public class FeechaBorderRelativeLayout extends RelativeLayout {

	private Paint paint = new Paint();

	public FeechaBorderRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		paint.setColor(context.getResources().getColor(R.color.FeechaTurquoise));
		
		// Layouts skip onDraw by default, so without this call none of the lines would appear.
		setWillNotDraw(false);
	}

	public FeechaBorderRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeechaBorderRelativeLayout(Context context) {
		this(context, null);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawLine(0, 0, getWidth() - 1, 0, paint);
		canvas.drawLine(0, 0, 0, getHeight() - 1, paint);
		canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paint);
		// This is the middle divider; for a width of 200 it runs at x = 100, using integer
		// division.
		canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight() - 1, paint);
		canvas.drawLine(getWidth() - 1, getHeight() - 1, 0, getHeight() - 1, paint);
	}
}
