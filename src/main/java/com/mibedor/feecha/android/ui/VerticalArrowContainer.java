/*
 * A feedback layout that holds one centred VerticalArrow and paints two coloured lines down its
 * left edge. Calls about direction go straight to the inner arrow, which alone holds the inverted
 * flag.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mibedor.feecha.android.R;

public class VerticalArrowContainer extends FeedbackRelativeLayout {

	private VerticalArrow arrow;

	private final Paint outerShadowPaint = new Paint();
	private final Paint innerShadowPaint;

	public VerticalArrowContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		outerShadowPaint.setStrokeWidth(2f);
		outerShadowPaint.setColor(context.getResources().getColor(R.color.FeechaAwesomeGrey30percent));
		outerShadowPaint.setStyle(Paint.Style.STROKE);
		outerShadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		innerShadowPaint = new Paint();
		innerShadowPaint.setStrokeWidth(2f);
		innerShadowPaint.setColor(context.getResources().getColor(R.color.FeechaInterestsTurquoise));
		innerShadowPaint.setStyle(Paint.Style.STROKE);
		innerShadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		// The arrow is sized from the screen height by setupDimensions before it is added, so the
		// zero sizes given to its params are overwritten.
		arrow = new VerticalArrow(context);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
		arrow.setupDimensions(lp);
		lp.addRule(CENTER_IN_PARENT);
		addView(arrow, lp);

		// ViewGroups skip onDraw by default; without this call the edge lines would never be
		// painted.
		setWillNotDraw(false);
	}

	public VerticalArrowContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VerticalArrowContainer(Context context) {
		this(context, null);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Draw the outer and inner shadow lines along the left edge.
		canvas.drawLine(0, 0, 0, getHeight(), outerShadowPaint);
		// Drawn after the outer line, so it lies on top where the two 2-pixel strokes overlap.
		canvas.drawLine(1, 0, 1, getHeight(), innerShadowPaint);
	}

	public boolean isInverted() {
		return arrow.isInverted();
	}

	public void setInverted(boolean inverted) {
		arrow.setInverted(inverted);
	}
}
