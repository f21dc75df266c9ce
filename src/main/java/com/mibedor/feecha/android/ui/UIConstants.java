/*
 * Shared UI values, including a tap colour read from app resources when the class loads and a
 * helper that fades a colour to a fixed alpha.
 */
package com.mibedor.feecha.android.ui;

import android.graphics.Color;

import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;

public class UIConstants {
	public static final String XMLNS = "http://schemas.android.com/apk/res/android";
	public static final int ON_TAP_COLOR = FeechaApp.getAppContext().getResources().getColor(R.color.FeechaWhite);

	public static final int DEFAULT_DISABLED_ALPHA = 52;

	/**
	 * Keeps the RGB channels and replaces alpha with 52 out of 255, so 0xFF336699 becomes
	 * 0x34336699.
	 */
	public static final int getDiabledColor(int backgroundColor) {
		return Color.argb(DEFAULT_DISABLED_ALPHA, Color.red(backgroundColor), Color.green(backgroundColor), Color
				.blue(backgroundColor));
	}
}
