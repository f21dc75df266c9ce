/*
 * onClick is final, so the time check always runs first and subclasses put their action in
 * onSingleClick.
 */
package com.mibedor.feecha.android.ui;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that passes on one click per tap: clicks that follow the last passed one within
 * MIN_CLICK_INTERVAL (for example a double tap, or a tap landing while a screen is opening) are
 * dropped.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

	private static final long MIN_CLICK_INTERVAL = 1000;

	private long lastClickTime;

	public abstract void onSingleClick(View v);

	@Override
	public final void onClick(View v) {
		long now = SystemClock.uptimeMillis();
		// A zero lastClickTime means no click has passed yet, and dropped clicks do not move the
		// window. Example: with a pass at 5000 ms, a click at 5600 is dropped and one at 6000
		// passes.
		if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL)
			return;
		lastClickTime = now;
		onSingleClick(v);
	}
}
