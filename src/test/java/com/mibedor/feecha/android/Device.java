/*
 * Drives the main looper and the input on the test thread. runUntil is the polling loop that every
 * wait builds on, including Answer.await and nextStartedActivity. tap sends touch events through
 * the root view, showing finds a view by its text, and shows sets the task list that
 * ActivityManager reports.
 */
package com.mibedor.feecha.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The device's part in the tests: the main looper runs, in steps of device time, while the app's
 * background work (HTTP calls to the backend stand-in) comes back to it.
 */
public final class Device {

	/** The home screen's activity, on top after Home. */
	public static final ComponentName LAUNCHER = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");

	/**
	 * holds may throw, and runUntil passes the exception on to its caller.
	 */
	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds of device time. */
	public static void runUntil(Condition condition) throws Exception {
		// 200 rounds of 50 ms looper time make the ten seconds. The 10 ms real sleep gives the
		// HTTP threads wall-clock time, which stepping device time does not.
		for (int i = 0; i < 200; i++) {
			if (condition.holds()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		// One last check after the final step, so a condition met by the 200th step still passes.
		if (!condition.holds()) {
			fail("did not happen within ten seconds of device time");
		}
	}

	/**
	 * A finger's tap on the middle of the view: a down and an up event go to the window's root view
	 * at that point, as the screen sends them; then the main looper runs what they posted.
	 */
	public static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The centre is in window coordinates. A view at (20, 100) sized 200×60 is tapped at (120,
		// 130).
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Down and up come 50 ms apart at one point, well under the default long-press timeout, so
		// they count as a click.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		// Dispatching at the root lets the hierarchy route the touch as the screen would, so a
		// view lying on top receives it instead.
		view.getRootView().dispatchTouchEvent(down);
		view.getRootView().dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view under root that is showing the text (ignoring case), or null. */
	public static View showing(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Needs an exact match of the whole text, ignoring case. The search goes depth first and
		// the first match wins.
		if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = showing(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the main looper until an activity is started, and returns its intent. */
	public static Intent nextStartedActivity() throws Exception {
		final Intent[] next = new Intent[1];
		runUntil(new Condition() {
			@Override
			public boolean holds() {
				// getNextStartedActivity removes the intent it returns, so each started activity
				// is handed out once.
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** The screen shows the task of the given top activity, as ActivityManager reports it. */
	public static void shows(ComponentName topActivity) {
		// Replaces the whole task list with this single task.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = topActivity;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}
}
