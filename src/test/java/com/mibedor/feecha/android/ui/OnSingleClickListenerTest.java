package com.mibedor.feecha.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnSingleClickListenerTest {

	/**
	 * Counts the clicks that pass the listener; an instance field, so each test run starts from
	 * zero.
	 */
	private int clicks;

	@Test
	public void aSecondClickWithinTheIntervalIsDroppedAndALaterOnePasses() {
		View button = new View(RuntimeEnvironment.getApplication());
		button.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				clicks++;
			}
		});
		button.performClick();
		// The second click comes at the same clock time as the first and is dropped.
		button.performClick();
		assertEquals(1, clicks);
		// Advances the main looper's clock by a second, past the interval, so the next click
		// passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		button.performClick();
		assertEquals(2, clicks);
	}
}
