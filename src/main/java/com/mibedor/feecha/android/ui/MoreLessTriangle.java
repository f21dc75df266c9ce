/*
 * A TextView painted over a right triangle that fills its lower-right half, with the label in the
 * bottom-right corner. In onTouch, a press tints the triangle and any later event restores the
 * stored colour. A release inside the view also calls the listener kept by setOnClickListener. The
 * triangle follows app colour changes unless setChangeToAppColor(false) was called.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.Screen;

/**
 * A view that is a clickable button
 */
public class MoreLessTriangle extends TextView implements View.OnTouchListener,
		BaseChangeableColorView {

	protected Drawable mDropShadowDrawable;
	private Paint paint;
	private Paint gradientPaint;
	private Path path;
	private OnClickListener onClickListener;
	/**
	 * The colour restored after a tap; setTinted(true) changes only the paint, never this field.
	 */
	private int paintColor;
	private boolean changeToAppColor = true;

	// Height of the view relative to its width
	public static final float HEIGHT_TO_WIDTH_RATIO = 0.87097f;
	// Width of the view relative to the screen width
	public static final float WIDTH_TO_SCREEN_WIDTH_RATIO = .172222f;

	public MoreLessTriangle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(this);

		paint = new Paint();
		setPaintColor(SharedFeechaData.getInstance().getCurrentColor());
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);

		gradientPaint = new Paint();
		gradientPaint.setShader(getShader(Color.BLACK));
		gradientPaint.setStyle(Paint.Style.FILL);
		gradientPaint.setStrokeWidth(10);
		gradientPaint.setAntiAlias(true);

		path = new Path();

		int margin = (int) (0.04f * Screen
				.getInstance().width());

		// The margin is 4% of the screen width, e.g. 28 px on a 720-wide screen, giving 14 px of
		// right and bottom padding.
		setPadding(0, 0, margin / 2, margin / 2);
		setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		setTextColor(context.getResources().getColor(
				R.color.FeechaAwesomeGrey));
		setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (0.02347f * Screen.getInstance().height()));
		setTypeface(FeechaFonts.getLight(context));
		// A transparent background leaves only the triangle and the text visible.
		setBackgroundColor(Color.TRANSPARENT);
	}

	/*
	 * method to tint this view when it's being tapped
	 */
	public void setTinted(boolean isDown) {
		if (isDown) {
			paint.setColor(UIConstants.ON_TAP_COLOR);
			invalidate();
		} else {
			setPaintColor(paintColor);
			invalidate();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event other than a press, moves and cancels included, clears the tint; only a
		// release also checks for a click.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setTinted(true);
		} else {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Event coordinates are relative to the view and the bounds test is inclusive, so
				// a release exactly on the right or bottom edge still counts.
				if (this.isViewContains(v, (int) event.getX(),
						(int) event.getY())) {
					if (onClickListener != null) {
						onClickListener.onClick(v);
					}
				}

			}
			setTinted(false);
		}

		return true;
	}

	public MoreLessTriangle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MoreLessTriangle(Context context) {
		this(context, null);
	}

	@Override
	public void onDraw(Canvas canvas) {
		path.reset();
		// Draw the slanted edge from the bottom left to the top right
		path.moveTo(1, getHeight());
		path.lineTo(getWidth(), 0);

		// Draw the right and the bottom edge of the triangle
		path.lineTo(getWidth(), getHeight());
		path.lineTo(1, getHeight());

		// Finally draw the triangle of the view
		canvas.drawPath(path, paint);
		// The triangle is drawn before super so the text lands on top of it.
		super.onDraw(canvas);

	}

	public LinearGradient getShader(int color) {
		// Clearing the alpha byte keeps the same RGB but fully transparent, so the gradient fades
		// from the colour to clear and repeats every 20 px.
		int halfColor = color & 0x00FFFFFF;
		return new LinearGradient(0, 0, 20, 0, color, halfColor,
				Shader.TileMode.REPEAT);
	}

	/**
	 * Sizes the given layout params for use as the back button and sets
	 * the back label.
	 * 
	 * @param layoutParams
	 */
	public void setupBackButton(ViewGroup.LayoutParams layoutParams) {

		// On a 720-wide screen, 720*0.172222 truncates to 123, and 0.87097*123 truncates to a
		// height of 107.
		layoutParams.width = (int) (Screen.getInstance().width() * WIDTH_TO_SCREEN_WIDTH_RATIO);
		layoutParams.height = (int) (HEIGHT_TO_WIDTH_RATIO * layoutParams.width);

		setText(getContext().getString(R.string.FeechaView_backText));
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		this.onClickListener = l;
	}

	@Override
	public void onAppColorChanged(int newColor) {
		if (changeToAppColor) {
			setPaintColor(newColor);
			invalidate();
		}
	}

	public void setPaintColor(int newColor) {
		this.paintColor = newColor;
		// This does not repaint; the callers invalidate.
		paint.setColor(paintColor);
	}

	public boolean isChangeToAppColor() {
		return changeToAppColor;
	}

	public void setChangeToAppColor(boolean changeToAppColor) {
		this.changeToAppColor = changeToAppColor;
	}

	private boolean isViewContains(View view, int rx, int ry) {
		int w = view.getWidth();
		int h = view.getHeight();

		if (rx < 0 || rx > w || ry < 0 || ry > h) {
			return false;
		}
		return true;
	}

}
