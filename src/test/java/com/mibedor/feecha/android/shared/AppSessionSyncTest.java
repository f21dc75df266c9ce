/*
 * An Android test (Robolectric) that covers a signed-in user's app session: bringing the app to
 * the front fetches data, and leaving it sends the last location. The server is first given an
 * Orchard feed that the app does not know about, and the app is given a location fix. The app is
 * then launched through the splash screen. Launching should bring in the Orchard feed, and after
 * two minutes on the main looper it should fetch the neighbourhood list. Finally the screen is
 * stopped as if Home were pressed, and the test records the location request sent to the backend.
 */
package com.mibedor.feecha.android.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.SignedIn;
import com.mibedor.feecha.android.SplashScreenActivity;
import com.mibedor.feecha.android.comms.serviceinitiator.ChannelServiceInitiator;
import com.mibedor.feecha.android.data.LatLonPoint;
import com.mibedor.feecha.android.data.clientserver.ChannelFeed;
import com.mibedor.feecha.android.data.clientserver.LocationFeedsRequest;
import com.mibedor.feecha.android.onboarding.LocationSelectActivity;
import com.mibedor.feecha.android.stores.NeighbourhoodPrefStore;

/**
 * J37: what the app fetches when it comes to the front and sends when it leaves, for a signed-in
 * user: the feeds through init, the neighbourhood list two minutes on, and the last location.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSessionSyncTest {

	/**
	 * The backend is started once for the class, so the sign-up and every fetch below have a
	 * server to reach.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	/**
	 * Checks the app's shared feed list, not the server, so it shows only what the app has
	 * fetched.
	 */
	private static boolean follows(String locationId) {
		for (ChannelFeed feed : SharedFeechaData.getInstance().getUserChannelFeeds()) {
			if (locationId.equals(feed.getMainChannel().getLocationId())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void comingBackFetchesTheFeedsAndNeighbourhoodsAndLeavingSendsTheLocation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long userId = SignedIn.asNewUser("session_user");
		// On another device the user follows Orchard too; the device here has a location fix.
		LocationFeedsRequest orchard = new LocationFeedsRequest();
		Map<String, Set<String>> feeds = new HashMap<String, Set<String>>();
		feeds.put("Orchard", new HashSet<String>(Arrays.asList("food")));
		orchard.setLocationFeeds(feeds);
		// Adds Orchard with the interest "food" on the server, as another device would. The app's
		// own copy is not updated, as the next check confirms.
		new ChannelServiceInitiator(app, null).addUserChannelFeeds(userId, orchard, null);
		// This location fix is the one that should be sent when the app leaves, in the URL checked
		// at the end.
		SharedFeechaData.getInstance().onLocationUpdate(new LatLonPoint(1.3048, 103.8318), false);
		assertFalse(follows("Orchard"));

		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The splash screen launched from the launcher starts the location screen, which is built
		// next from the intent it started.
		Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
		ActivityController<LocationSelectActivity> screen = Robolectric.buildActivity(LocationSelectActivity.class,
				Device.nextStartedActivity()).setup();
		// Waits for the feed fetch that coming to the front triggers, and which brings in Orchard.
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return follows("Orchard");
			}
		});

		final NeighbourhoodPrefStore neighbourhoods = SharedFeechaData.getInstance().getNeighbourHoodPrefStore();
		// A timestamp of 0 means the neighbourhood list has not been fetched yet in this session.
		assertEquals(0, neighbourhoods.getLastUpdateTimestamp());
		// Moves the main looper's clock forward two minutes, so the delayed neighbourhood fetch
		// comes due.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.MINUTES);
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return neighbourhoods.getLastUpdateTimestamp() > 0;
			}
		});

		// Home: the launcher's task comes on top and the screen stops.
		final List<String> sent = Backend.record("/rest/v2/user/userid/" + userId + "/location");
		// The launcher is shown on top, and the screen then pauses and stops, as it would when
		// Home is pressed.
		Device.shows(Device.LAUNCHER);
		screen.pause().stop();
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return !sent.isEmpty();
			}
		});
		// The location is sent in the path as "latitude,longitude", which here is
		// "1.3048,103.8318". The message shows the request if the check fails.
		assertTrue(sent.get(0), sent.get(0).startsWith("POST /rest/v2/user/userid/" + userId + "/location/1.3048,103.8318"));
		// Leaving the app does not clear the neighbourhood timestamp that was set earlier.
		assertTrue(neighbourhoods.getLastUpdateTimestamp() > 0);
	}
}
