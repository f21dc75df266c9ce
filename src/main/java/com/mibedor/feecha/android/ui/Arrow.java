/*
 * A view that draws a filled, antialiased triangle, grey by default. It points down by default and
 * up once setInverted(true) is called. The path is cleared and rebuilt from the current width and
 * height on every draw, so it follows size changes.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.mibedor.feecha.android.R;

public class Arrow extends View {
	public static final float DEFAULT_WIDTH_TO_HEIGHT_RATIO = 1.5f;
	private Path path;
	private Paint paint;
	private boolean inverted = false;

	public Arrow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		
		paint = new Paint();
		paint.setColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
	}

	public Arrow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Arrow(Context context) {
		this(context, null);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Clears the previous triangle so the new one does not add to it.
		path.rewind();
		if (inverted == false) {
			// For a 30 by 20 view, the triangle points down with corners (0,0), (29,0) and
			// (15,19).
			path.moveTo(0, 0); // Left top point
			path.lineTo(getWidth() - 1, 0);
			path.lineTo(getWidth()/2, getHeight() - 1);
			path.lineTo(0, 0);
		} else {
			// For a 30 by 20 view, the inverted triangle points up with corners (0,19), (15,0) and
			// (29,19).
			path.moveTo(0, getHeight() - 1);
			path.lineTo(getWidth()/2, 0);
			path.lineTo(getWidth() - 1, getHeight() - 1);
			path.lineTo(0, getHeight() - 1); // Left bottom
			
		}

		canvas.drawPath(path, paint);
	}
	
	public boolean isInverted() {
		return inverted;
	}

	public void setInverted(boolean inverted) {
		this.inverted = inverted;
		// Invalidating makes the view redraw at once in the new direction.
		invalidate();
	}
	
	public void setArrowColor(int color) {
		// No invalidate here, so the new color shows on the next redraw.
		paint.setColor(color);
	}
}
