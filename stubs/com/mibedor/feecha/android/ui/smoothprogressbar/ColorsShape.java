// Stands in for SmoothProgressBar's ColorsShape (served only as an Android archive, whose unpacked classes the stubs/ tooling cannot compile against): a bar of equal stripes, one per colour.
package com.mibedor.feecha.android.ui.smoothprogressbar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

public class ColorsShape extends Shape {

	private final float strokeWidth;
	private final int[] colors;

	public ColorsShape(float strokeWidth, int[] colors) {
		this.strokeWidth = strokeWidth;
		this.colors = colors;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		float stripe = getWidth() / colors.length;
		float top = (getHeight() - strokeWidth) / 2;
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < colors.length; i++) {
			paint.setColor(colors[i]);
			canvas.drawRect(i * stripe, top, (i + 1) * stripe, top + strokeWidth, paint);
		}
	}
}
