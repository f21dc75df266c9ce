package com.mibedor.feecha.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Looper;

/**
 * The device's part in the tests: the main looper runs, in steps of device time, while the app's
 * background work (HTTP calls to the backend stand-in) comes back to it.
 */
public final class Device {

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds of device time. */
	public static void runUntil(Condition condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (condition.holds()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		if (!condition.holds()) {
			fail("did not happen within ten seconds of device time");
		}
	}

	/** Runs the main looper until an activity is started, and returns its intent. */
	public static Intent nextStartedActivity() throws Exception {
		final Intent[] next = new Intent[1];
		runUntil(new Condition() {
			@Override
			public boolean holds() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}
}
