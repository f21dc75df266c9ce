/*
 * Launches the app from its splash screen onto location select, then ends three sessions by
 * sending the app home and reads the analytics upload each one causes. leaveAfter does the ending:
 * it waits out the session, marks the launcher as the shown screen, clears the shared recorded
 * list, pauses and stops the activity, and blocks until one request is recorded. It then reads the
 * JSON after that request's first '{' into a map from each event's name to its params. Between
 * sessions the location screen is marked as shown again before restart, so each resume starts a
 * fresh session.
 */
package com.mibedor.feecha.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Application;
import android.content.ComponentName;
import android.widget.ListView;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.SplashScreenActivity;
import com.mibedor.feecha.android.onboarding.LocationSelectActivity;
import com.mibedor.feecha.android.split.SplitActivity;

/**
 * J39: each time the app leaves the screen, the events of the session that ends are put to the
 * backend, with the session's length and the time on the channel open.
 */
@RunWith(RobolectricTestRunner.class)
public class FeechaAnalyticsTest {

	/**
	 * Supplies the launch intent and the component names marked as shown between sessions.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	/** Home after the given time (ms) on the screen; returns the events put to the backend, by name. */
	private JsonNode leaveAfter(ActivityController<?> screen, long time, final List<String> sent) throws Exception {
		Thread.sleep(time); // the session is timed by the wall clock
		// Marking the launcher as shown before the stop is what makes this stop count as the app
		// leaving the screen, not as a move to another of its own screens.
		Device.shows(Device.LAUNCHER);
		// Cleared before the stop so get(0) below is the upload caused by this stop, not one left
		// over from an earlier session.
		sent.clear();
		screen.pause().stop();
		// The upload happens after the stop returns, so the test waits until at least one request
		// has been recorded.
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return !sent.isEmpty();
			}
		});
		assertTrue(sent.get(0), sent.get(0).startsWith("PUT /rest/v2/analytics/logs "));
		ObjectNode byName = new ObjectMapper().createObjectNode();
		// The recorded entry holds the request line before the body; the JSON starts at the first
		// '{'. If an event name repeats, put keeps the params of the last one.
		for (JsonNode event : new ObjectMapper().readTree(sent.get(0).substring(sent.get(0).indexOf('{'))).get("events")) {
			byName.put(event.get("eventName").asText(), event.get("params"));
		}
		return byName;
	}

	@Test
	public void eachSessionsEventsArePutWhenTheAppGoesHome() throws Exception {
		// Recording starts before the splash screen is built, so the uploads of all three sessions
		// are captured.
		List<String> sent = Backend.record("/rest/v2/analytics/logs");
		Robolectric.buildActivity(SplashScreenActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		ActivityController<LocationSelectActivity> screen = Robolectric.buildActivity(LocationSelectActivity.class,
				Device.nextStartedActivity()).setup();

		JsonNode events = leaveAfter(screen, 1000, sent);
		assertEquals("1.0", events.get("APP_VERSION_UPDATE").get("VERSION_NUMBER").asText());
		assertEquals("true", events.get("APP_OPEN").get("REQUIRES_SPECIAL_PROCESSING").asText());
		// At least 1000 because of the one-second sleep in leaveAfter.
		assertTrue(events.get("APP_SESSION_TIME").get("TIME_MS").asLong() >= 1000);

		Device.shows(new ComponentName(app, LocationSelectActivity.class));
		screen.restart().start().resume();
		events = leaveAfter(screen, 300, sent);
		assertFalse(events.has("APP_VERSION_UPDATE"));
		assertTrue(events.has("APP_OPEN"));
		long sessionTime = events.get("APP_SESSION_TIME").get("TIME_MS").asLong();
		// Under 1000 shows the clock restarted for this session: after the earlier 1000 ms session
		// plus 300 ms, a running total would be 1300 or more.
		assertTrue(sessionTime >= 300 && sessionTime < 1000);

		Device.shows(new ComponentName(app, LocationSelectActivity.class));
		screen.restart().start().resume();
		((ListView) screen.get().findViewById(R.id.locationSelect_locationImageList)).getChildAt(1).performClick();
		// Next, with the second location row picked, starts the split screen, which becomes the
		// third session's screen.
		screen.get().findViewById(R.id.locationSelect_nextButton).performClick();
		Device.shows(new ComponentName(app, SplitActivity.class));
		ActivityController<SplitActivity> split = Robolectric.buildActivity(SplitActivity.class, Device.nextStartedActivity()).setup();
		events = leaveAfter(split, 300, sent);
		// Time on the channel covers at least the 300 ms the split screen stayed up.
		assertTrue(events.get("TIME_SPENT_ON_CHANNEL").get("TIME_MS").asLong() >= 300);
	}
}
