/*
 * Sets only a thread policy, which applies to the calling thread, so it must run on the main
 * thread to watch it. Violations go only to the log.
 */
package com.mibedor.feecha.android.location;

import android.os.StrictMode;

/**
 * Logs disk and network access on the main thread.
 */
public class LegacyStrictMode implements IStrictMode {

	public void enableStrictMode() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads()
				.detectDiskWrites()
				.detectNetwork()
				.penaltyLog()
				.build());
	}
}
