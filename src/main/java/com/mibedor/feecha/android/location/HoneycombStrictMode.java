/*
 * Sets both the thread and VM policies. The thread policy binds only to the calling thread, so
 * call this early on the main thread.
 */
package com.mibedor.feecha.android.location;

import android.os.StrictMode;

/**
 * Logs every main-thread violation and flashes the screen on one; also logs leaked objects.
 */
public class HoneycombStrictMode implements IStrictMode {

	public void enableStrictMode() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectAll()
				.penaltyLog()
				.penaltyFlashScreen()
				.build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectAll()
				.penaltyLog()
				.build());
	}
}
