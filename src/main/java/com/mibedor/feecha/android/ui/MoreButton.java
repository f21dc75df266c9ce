/*
 * Extends FeedbackView, keeping its tap tint and click handling, and draws three FeechaAwesomeGrey
 * dots in a row over its background. onAppColorChanged sets the background, which FeedbackView
 * records as the colour to restore after a tap.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.mibedor.feecha.android.R;

public class MoreButton extends FeedbackView implements BaseChangeableColorView {
	
	// Constants for drawing three dots
	public static final float HEIGHT_TO_WIDTH_RATIO = 0.5588f;
	private static final float LEFT_SPACING_TO_WIDTH_RATIO = 0.20588f;
	private static final float CIRCLE_SPACING_TO_WIDTH_RATIO = 0.1176f;

	private Paint paint;

	static final float RADIUS_TO_WIDTH_RATIO = 0.0735f;
	/**
	 * These sizes are static: the first MoreButton to draw sets them from its own size, and every
	 * other instance reuses them.
	 */
	private static float radius = 0;
	private static float topSpacing = 0;
	private static float leftSpacing = 0;
	private static float circleSpacing = 0;

	public MoreButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
				
		paint = new Paint(); 
		paint.setColor(context.getResources().getColor(R.color.FeechaAwesomeGrey)); 
		paint.setStyle(Paint.Style.FILL_AND_STROKE); 
		paint.setStrokeWidth(1); 
		paint.setAntiAlias(true);
	}

	public MoreButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MoreButton(Context context) {
		this(context, null);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (radius == 0) {
			leftSpacing = LEFT_SPACING_TO_WIDTH_RATIO*getWidth();
			circleSpacing = CIRCLE_SPACING_TO_WIDTH_RATIO*getWidth();
			radius = RADIUS_TO_WIDTH_RATIO*getWidth();
			topSpacing = (getHeight()-radius*2)/2;
		}
		
		// For a 68x38 view: leftSpacing 14, circleSpacing 8, radius 5 and topSpacing 14. The dots
		// are then centred at x 19, 35 and 51, all at y 19.
		canvas.drawCircle(leftSpacing+radius, topSpacing+radius, radius, paint);
		canvas.drawCircle(leftSpacing+radius+circleSpacing*2, topSpacing+radius, radius, paint);
		canvas.drawCircle(leftSpacing+radius+circleSpacing*4, topSpacing+radius, radius, paint); 
	}

	@Override
	public void onAppColorChanged(int newColor) {
		setBackgroundColor(newColor);
	}
	
}
