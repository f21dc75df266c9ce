package com.mibedor.feecha.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Util class to get the dimensions for the current screen independent of the device. <br>
 * 
 */
public class DimensionUtil {

	/**
	 * Reference design size. Sizes specified for 720x1280 are scaled to the actual screen.
	 */
	public final static int DEFAULT_SCREEN_WIDTH	= 720;
	public final static int DEFAULT_SCREEN_HEIGHT	= 1280;

	/**
	 * @param defaultWidth
	 *            default width
	 * @return the fitting width
	 */
	public static int getScreenProportionalWidth(int defaultWidth) {
		int currentWidth = Screen.getInstance().width();
		// Multiplies before dividing to keep precision. For example, 100 on a 1080-wide screen
		// gives 150.
		return defaultWidth * currentWidth / DEFAULT_SCREEN_WIDTH;
	}

	/**
	 * @param defaultHeight
	 *            default height
	 * @return the fitting height
	 */
	public static int getScreenProportionalHeight(int defaultHeight) {
		int currentHeight = Screen.getInstance().height();
		return defaultHeight * currentHeight / DEFAULT_SCREEN_HEIGHT;
	}

	public static int getScreenProportionalWidth(int defaultWidth, int baseWidth) {
		int currentWidth = Screen.getInstance().width();
		// A baseWidth of 0 throws ArithmeticException.
		return defaultWidth * currentWidth / baseWidth;
	}

	public static int getScreenProportionalHeight(int defaultHeight, int baseHeight) {
		int currentHeight = Screen.getInstance().height();
		return defaultHeight * currentHeight / baseHeight;
	}

	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by display density. For example, 16dp at density 2.0 gives 32px.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
		return px;
	}

}
