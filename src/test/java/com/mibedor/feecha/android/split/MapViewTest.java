/*
 * Checks that the map above the cards gets one marker per feecha, that a tapped marker opens its
 * card and shows its place, and that refresh adds a marker for a new post. Two posts go to the
 * server first, and the test waits until the city channel shows its first card. It then reads the
 * controller's private marker map and taps a marker through the map view's listener. It lets a
 * simulated minute pass and polls the server for the place, then posts again and refreshes.
 */
package com.mibedor.feecha.android.split;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.Posting;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.SignedIn;
import com.mibedor.feecha.android.account.AccountTestSupport;

/** J7: the map above the cards: a marker for each feecha, a tapped marker's card, place names, refresh. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		// Runs once for the class, before any screen is built, so every request in the test has a
		// server to reach.
		Backend.start();
	}

	@Test
	public void aTappedMarkerShowsItsCardWithItsPlaceWhichTheServerGetsAMinuteLaterAndRefreshShowsANewFeecha() throws Exception {
		SignedIn.asNewUser("ann");
		final long market = MainScreen.post("Durians at the market.", 1.3005, 103.8300);
		long park = MainScreen.post("Picnic in the park.", 1.3100, 103.8400);
		MainScreen.tutorialsSeen();
		final SplitActivity split = AccountTestSupport.mainScreenAfterOnboarding();
		// The channel view id is the location id followed by the interest suffix used across these
		// tests.
		MainScreen.openChannel(split, "CITY", "Singapore______all__");
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				return MainScreen.feecha(split) != null;
			}
		});
		// The park was posted after the market, and the first card is the later post.
		assertEquals(park, MainScreen.feecha(split).getFeechaId());
		// The markers are read by reflection from the private field, so renaming markersOnMap
		// breaks this test at runtime.
		Field markersOnMap = MapViewController.class.getDeclaredField("markersOnMap");
		markersOnMap.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<Long, Marker> markers = (Map<Long, Marker>) markersOnMap.get(split.getMapView());
		// The key set covers both posts, so markers are made for every feecha in the feed and not
		// only for the card on show.
		assertEquals(new HashSet<Long>(Arrays.asList(market, park)), markers.keySet());

		// the map hands the tap on the market's marker to its listener
		split.getMapView().onMarkerClick(markers.get(market));
		// The label may carry more text after the coordinates, so the wait below checks only its
		// start.
		final TextView place = (TextView) split.findViewById(R.id.mapview_placeLabel);
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				// The camera must have moved to the market's exact coordinates, 1.3005 and 103.83,
				// before the wait ends.
				LatLng camera = split.getMapView().getMapView().getCameraPosition().target;
				return MainScreen.feecha(split).getFeechaId() == market && camera.latitude == 1.3005 && camera.longitude == 103.83
						&& place.getText().toString().startsWith("1.30050 N 103.83000 E");
			}
		});
		// Moves the main looper's clock past the minute after which the place name is sent to the
		// server; without it the poll below would not end.
		shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
		Device.runUntil(new Device.Condition() {
			public boolean holds() throws Exception {
				return Posting.fetch(market).getAddress() != null;
			}
		});
		// The server keeps the same coordinate text that the label showed.
		assertEquals("1.30050 N 103.83000 E", Posting.fetch(market).getAddress().getPlaceDisplayName());

		final long hawkers = MainScreen.post("Satay at the hawker centre.", 1.2900, 103.8500);
		// The new post is the latest, so once the refresh lands it is the first card on show.
		MainScreen.refresh(split);
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				return MainScreen.feecha(split) != null && MainScreen.feecha(split).getFeechaId() == hawkers;
			}
		});
		// This reads the same map object fetched earlier, so it holds only if the controller adds
		// the new marker to that map rather than replacing it.
		assertEquals(new HashSet<Long>(Arrays.asList(market, park, hawkers)), markers.keySet());
	}
}
