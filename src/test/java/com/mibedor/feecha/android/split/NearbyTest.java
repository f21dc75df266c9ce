/*
 * Checks that a location fix brings the nearby feed, that the feed's count is announced in the
 * map's status bar, and that a tap on the notice opens the feed. Fixes are simulated through the
 * shadow LocationManager, each after two seconds of looper time. The test records the nearby
 * feed's location id after the first fix. A later fix inside the feed's bounds must leave that id
 * alone, and one far outside must replace it.
 */
package com.mibedor.feecha.android.split;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.SignedIn;
import com.mibedor.feecha.android.account.AccountTestSupport;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.shared.SharedFeechaData;

/**
 * J8: the device's location brings the feed of what is nearby, announced over the map; the feed is
 * fetched again only when the device leaves its bounds.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	/** A fix of the device's, a while after the one before (the map takes one a second). */
	private static void deviceAt(Context context, double latitude, double longitude) {
		// Advances the main looper two seconds so each fix comes later than the last; a fix too
		// soon after the one before may be skipped by the map.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Both the wall-clock time and the elapsed-realtime time are set so the fix counts as
		// fresh.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/**
	 * Reads the nearby feed's location id from the shared data singleton, which the app replaces
	 * when it fetches a new nearby feed.
	 */
	private static String nearbyLocation() {
		return SharedFeechaData.getInstance().getNearbyChannelFeed().getMainChannel().getLocationId();
	}

	@Test
	public void aFixAnnouncesTheNewFeechasNearbyWhichOpenOnATapAndOnlyLeavingTheAreaFetchesAgain() throws Exception {
		SignedIn.asNewUser("ann");
		final long market = MainScreen.post("Durians at the market.", 1.3005, 103.8300);
		final long park = MainScreen.post("Picnic in the park.", 1.3020, 103.8310);
		MainScreen.post("Far away in the east.", 1.3500, 103.9500);
		MainScreen.tutorialsSeen();
		final SplitActivity split = AccountTestSupport.mainScreenAfterOnboarding();
		MainScreen.openChannel(split, "CITY", "Singapore______all__");

		// Near the market and the park but far from the third post.
		deviceAt(split, 1.3000, 103.8300);
		final View button = split.findViewById(R.id.mapview_nearbyNotificationButton);
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				// The button must be laid out with a width, not only marked visible, before a tap
				// on it can land.
				return button.isShown() && button.isClickable() && button.getWidth() > 0;
			}
		});
		// Two, because the far-east post lies outside the area of this fix.
		assertEquals("2 new 'everything' feechas nearby", ((TextView) split.findViewById(R.id.mapview_statusBarText)).getText().toString());
		// Kept so the later fixes can be compared against this first feed.
		String nearbyHere = nearbyLocation();

		Device.tap(button);
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				// The park, the later of the two posts, is the first card.
				return MainScreen.feecha(split) != null && MainScreen.feecha(split).getFeechaId() == park;
			}
		});
		// Opening the notice makes the nearby location with the all-interests suffix the last
		// known channel.
		assertEquals(nearbyHere + "______all__", SharedFeechaData.getInstance().getLastKnownChannel().getUserChannelViewId());
		MainScreen.swipe(split, true);
		assertEquals(market, MainScreen.feecha(split).getFeechaId());
		MainScreen.swipe(split, true);
		// Two swipes up pass both nearby feechas and reach the end card.
		assertEquals(SpecialCardType.THE_END, MainScreen.specialCard(split));

		// a fix inside the nearby bounds keeps the feed; one outside them fetches the feed there
		deviceAt(split, 1.3010, 103.8305);
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				// Waits until the app has taken in the second fix, since its latitude differs from
				// the first.
				return SharedFeechaData.getInstance().getLastKnownLocation(null).getLatitude() == 1.3010;
			}
		});
		assertEquals(nearbyHere, nearbyLocation());
		deviceAt(split, 1.3500, 103.9500);
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				// The new id is built from the fix's coordinates, here 1.35 and 103.95 after
				// trailing zeros drop.
				return nearbyLocation().equals("nearby:1.35,103.95");
			}
		});
	}
}
