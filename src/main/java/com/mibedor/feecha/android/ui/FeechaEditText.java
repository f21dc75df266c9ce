/*
 * Edit text styled like the app's other bordered fields: light typeface, grey text and hint, side
 * padding scaled from screen width, and a border in the app's current color. onDraw draws either a
 * full rectangle or only the bottom line, depending on drawOnlyBottomLine. onAppColorChanged
 * recolors the border and redraws unless that has been switched off with
 * setChangePrimaryColor(false).
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.Screen;
import com.mibedor.feecha.android.youview.YouView;

public class FeechaEditText extends EditText implements BaseChangeableColorView {

	private Paint paint;
	public static final float DEFAULT_HEIGHT_TO_SCREEN_HEIGHT_RATIO = 0.06875f;

	private boolean changePrimaryColor = true;
	private boolean drawOnlyBottomLine = false;

	public FeechaEditText(Context context, AttributeSet attrs) {
		// Passes the platform edit-text style attribute rather than 0, so the field keeps its
		// usual edit-text defaults.
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public FeechaEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Left and right padding both equal the content-margin ratio times the screen width in
		// pixels; top and bottom stay 0.
		setPadding((int) (YouView.YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance().width()),
				0, (int) (YouView.YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance().width()), 0);
		setTypeface(FeechaFonts.getLight(context));
		setTextColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
		setHintTextColor(context.getResources().getColor(R.color.FeechaAwesomeGrey70percent));

		paint =  new Paint();
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		paint.setColor(SharedFeechaData.getInstance().getCurrentColor());
	}

	public FeechaEditText(Context context) {
		this(context, null);
	}

	public boolean isDrawOnlyBottomLine() {
		return drawOnlyBottomLine;
	}

	public void setDrawOnlyBottomLine(boolean drawOnlyBottomLine) {
		this.drawOnlyBottomLine = drawOnlyBottomLine;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection conn = super.onCreateInputConnection(outAttrs);
	    // The platform sets this flag for multi-line fields; clearing it lets the keyboard show
	    // the field's action key instead of a plain Enter.
	    outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
	    return conn;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!drawOnlyBottomLine) {
			// Coordinates stop at width - 1 and height - 1, the last pixel inside the view.
			canvas.drawLine(0, 0, getWidth() - 1, 0, paint);
			canvas.drawLine(0, 0, 0, getHeight() - 1, paint);
			canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paint);
			canvas.drawLine(getWidth() - 1, getHeight() - 1, 0, getHeight() - 1, paint);
		} else {
			canvas.drawLine(getWidth() - 1, getHeight() - 1, 0, getHeight() - 1, paint);
		}
	}

	@Override
	public void onAppColorChanged(int newColor) {
		if (changePrimaryColor) {
			paint.setColor(newColor);
			invalidate();
		}
	}
	
	public void setChangePrimaryColor(boolean changePrimaryColor) {
		this.changePrimaryColor = changePrimaryColor;
	}
}
