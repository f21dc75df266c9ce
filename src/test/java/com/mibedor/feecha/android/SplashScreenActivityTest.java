/*
 * Drives the launcher's start of the splash activity on Robolectric's paused main looper, so each
 * idleFor call advances simulated time rather than waiting. The first start records an install
 * timestamp. Once the splash time has run, that start routes to the location pick in onboarding
 * mode, exactly once. After onboarding is marked complete, a later start skips the logo and routes
 * straight to the main split screen.
 */
package com.mibedor.feecha.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.os.Looper;

import com.mibedor.feecha.android.onboarding.LocationSelectActivity;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.SplitActivity;

/** J1: the launcher's start routes to onboarding first, and to the main screen once it is done. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	/**
	 * Runs once before the test in this class, so the backend is up before any activity is built.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Test
	public void firstStartRoutesToOnboardingAfterTheSplashAndALaterStartToTheMainScreen() throws Exception {
		// Resolves the launch intent the manifest declares, so the splash is started as the system
		// would start it rather than by naming the class.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
		assertTrue(SharedFeechaData.getInstance().getInstallTimestamp() > 0);

		// Left and come back to during the splash, it waits its whole time again and routes on once.
		shadowOf(Looper.getMainLooper()).idleFor(2000, TimeUnit.MILLISECONDS);
		// The pause and resume come 2000 ms into the splash. The checks below show the route
		// firing between 3700 and 3800 ms after the resume (5700 to 5800 ms in all), so the wait
		// restarts at resume instead of counting the time already spent.
		splash.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(3700, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LocationSelectActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("IS_ONBOARDING", false));
		shadowOf(Looper.getMainLooper()).idleFor(3800, TimeUnit.MILLISECONDS);
		// A further 3800 ms with no start shows the pause and resume left no second pending route
		// behind.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The splash shows once a process: a later start routes on at once.
		SharedFeechaData.getInstance().setOnBoardingComplete(true);
		// With onboarding complete, setup builds the splash without the logo view, and the routing
		// intent is already queued when setup returns.
		assertNull(Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get().findViewById(R.id.splash_Logo));
		next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SplitActivity.class.getName(), next.getComponent().getClassName());
	}
}
