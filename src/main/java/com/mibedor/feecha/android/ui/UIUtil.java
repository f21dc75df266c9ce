/*
 * Static view helpers that measure a view's natural height at full screen width and hit-test local
 * coordinates. They also build pressed and focused colour-feedback backgrounds, which
 * setBackground applies through the call suited to the API level.
 */
package com.mibedor.feecha.android.ui;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

import com.mibedor.feecha.android.util.Screen;

public class UIUtil {

	/**
	 * Measures with the screen width as an exact width and no height limit, so the result is the
	 * view's natural height at that width.
	 */
	public static int getHeightOfView(View view) {
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(Screen.getInstance().width(), View.MeasureSpec.EXACTLY);

		view.measure(widthMeasureSpec, heightMeasureSpec);
		int measuredHeight = view.getMeasuredHeight();
		
		return measuredHeight;
	}

	/**
	 * Coordinates are relative to the view's top-left corner, and both edges count as inside: for
	 * a view 100 wide, rx 100 is inside and rx 101 is not.
	 */
	public static boolean viewContains(View view, int rx, int ry) {
		int w = view.getWidth();
		int h = view.getHeight();

		if (rx < 0 || rx > w || ry < 0 || ry > h) {
			return false;
		}
		return true;
	}

	@SuppressLint("NewApi")
	public static void setBackground(View view, Drawable d) {
		// View.setBackground exists from API 16 on; older versions fall back to
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(d);
		} else {
			view.setBackgroundDrawable(d);
		}

	}

	@SuppressLint("NewApi")
	public static void setBackground(View view, int feedbackColor, int normalColor) {
		Drawable d = getFeedbackStateColorListDrawable(feedbackColor, normalColor);

		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(d);
		} else {
			view.setBackgroundDrawable(d);
		}

	}

	public static Drawable getFeedbackStateColorListDrawable(int feedbackColor, int normalColor) {
		// StateListDrawable uses the first added entry whose states all match. The empty catch-all
		// must stay last, or it would hide the pressed and focused colours.
		StateListDrawable states = new StateListDrawable();

		states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(feedbackColor));

		states.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(feedbackColor));

		states.addState(new int[] {}, new ColorDrawable(normalColor));

		return states;
	}

	public static ColorStateList getFeedbackStateColorList(int feedbackColor, int normalColor) {
		// Here a single entry needs pressed and focused together, so a view that is only pressed
		// matches the empty default and gets normalColor.
		int[][] stateSets = new int[][] { new int[] { android.R.attr.state_pressed, android.R.attr.state_focused },
				new int[] {} // default
		};
		int[] colors = new int[] { feedbackColor, normalColor };

		ColorStateList states = new ColorStateList(stateSets, colors);
		return states;
	}
}
