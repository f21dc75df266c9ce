/*
 * Draws the image as usual and then strokes a rectangle over it in the colour given to
 * setBorderColor, inset so that the whole stroke lands inside the view's bounds.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view with a border of BORDER_WIDTH px drawn over the inside of its edges.
 */
public class BorderedImageView extends ImageView {

	private static final int BORDER_WIDTH = 2;

	private final Paint borderPaint = new Paint();

	public BorderedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(BORDER_WIDTH);
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		// Asks for a redraw so the new colour appears without waiting for another layout.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is centred on its line, so it is inset by half its width to stay inside.
		float inset = BORDER_WIDTH / 2f;
		canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
	}
}
