// Stands in for android-flip's GrabIt (not served): draws a view into a new bitmap.
package com.mibedor.feecha.android.ui.flip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class GrabIt {

	private GrabIt() {}

	public static Bitmap takeScreenshot(View view, Bitmap.Config config) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), config);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(canvas);
		return bitmap;
	}
}
