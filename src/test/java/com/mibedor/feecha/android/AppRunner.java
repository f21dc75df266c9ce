/*
 * Drives the app screen by screen. Each intent becomes an activity taken through Robolectric's
 * full setup, the looper runs until that activity starts another, and the screen is dumped. Taps
 * are taken from the front of the list only while the current screen has started nothing. The run
 * ends when nothing is started and no taps remain, or after MAX_SCREENS screens.
 */
package com.mibedor.feecha.android;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start command's host runner, not a test (mvn test leaves it out; README: "Start"). It does
 * the device's part: the backend stand-in comes up, Android creates FeechaApp from the manifest and
 * the launcher starts the launcher activity; the main looper then runs, and every activity that is
 * started is created in turn. For each screen it prints the activity and its visible texts and
 * writes a PNG of it. -Dtaps=a,b,c are a user's taps: after a screen shows, each tap touches the
 * middle of the view showing that text, one after the other.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	/**
	 * Ends a chain of screens that keep starting one another after eight.
	 */
	private static final int MAX_SCREENS = 8;

	@Test
	public void start() throws Exception {
		Backend.start();
		List<String> taps = new ArrayList<String>();
		// An unset or empty property gives no taps. Each comma-separated text is one tap.
		if (System.getProperty("taps", "").length() > 0) {
			taps.addAll(Arrays.asList(System.getProperty("taps").split(",")));
		}
		// The launch intent comes from the manifest through the package manager. If it is null,
		// the loop never runs.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
			// asSubclass throws ClassCastException if the named class is not an Activity.
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// Waits before show, so backend work the screen started has come back and the dump
			// shows loaded content.
			intent = runUntilNextActivity();
			show(activity, screen);
			// A tap that starts an activity ends this loop, and the outer loop builds that
			// activity next.
			while (intent == null && !taps.isEmpty()) {
				String text = taps.remove(0).trim();
				View view = Device.showing(activity.getWindow().getDecorView(), text);
				// A text that is not on the screen is reported and not tapped, but the looper
				// still runs afterwards.
				System.out.println("tap \"" + text + "\"" + (view == null ? ": not on the screen" : ""));
				if (view != null) {
					Device.tap(view);
				}
				intent = runUntilNextActivity();
				show(activity, screen);
			}
		}
	}

	/** Runs the main looper until an activity is started; null when none is within ten seconds. */
	private static Intent runUntilNextActivity() throws Exception {
		// Device.runUntil fails through JUnit's fail, which throws AssertionError. Here that means
		// nothing was started.
		try {
			return Device.nextStartedActivity();
		} catch (AssertionError nothingStarted) {
			return null;
		}
	}

	private static void show(Activity activity, int screen) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getName());
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		for (String text : texts) {
			System.out.println("   " + text);
		}
		// Uses the laid-out decor view's size. createBitmap throws if the width or height is zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The name is the screen number plus the activity name, so each redraw after a tap
		// overwrites the same file.
		File png = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   screen: " + png.getAbsolutePath());
	}

	private static void collectTexts(View view, List<String> texts) {
		// Skips views that are invisible or gone, along with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

}
