/*
 * An Android test (Robolectric) that walks through the location-picking screen in its three modes.
 * First comes onboarding, which starts from the splash screen's intent. Next comes adding a
 * location, which starts with no intent at all. Last comes a reset from the settings, which starts
 * with the IS_RESET extra. The onboarding part cuts off the backend so that the first send fails,
 * then restores it and sends the picks again. The later parts sign in, so their results can be
 * read back from the server. The steps share the app's stored data and the server's data, so they
 * must run in order.
 */
package com.mibedor.feecha.android.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mibedor.android.LibraryTestSupport;
import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.SignedIn;
import com.mibedor.feecha.android.SplashScreenActivity;
import com.mibedor.feecha.android.data.clientserver.ChannelFeed;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.SplitActivity;

/**
 * J2: picking neighbourhoods on the first start, then, signed in, adding a location from the
 * channel panel and resetting them from the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSelectActivityTest {

	/**
	 * The backend is started once for the class, because the test stops it and starts it again
	 * partway through.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Test
	public void pickedNeighbourhoodsAreFollowedAddedToAndReset() throws Exception {
		LocationSelectActivity activity = Robolectric.buildActivity(LocationSelectActivity.class,
				SplashScreenActivity.getOnBoardingIntent(RuntimeEnvironment.getApplication())).setup().get();
		ListView images = (ListView) activity.findViewById(R.id.locationSelect_locationImageList);
		final View nextButton = activity.findViewById(R.id.locationSelect_nextButton);
		// The next button stays disabled until at least one neighbourhood is picked.
		assertFalse(nextButton.isEnabled());
		images.getChildAt(0).performClick(); // marina bay
		// A second tap on the only pick leaves it picked, which keeps the next button enabled.
		images.getChildAt(0).performClick(); // the only pick can't be unpicked
		assertTrue(nextButton.isEnabled());
		images.getChildAt(1).performClick(); // orchard
		images.getChildAt(1).performClick(); // orchard unpicked
		// The picks sent are Marina Bay and City Hall; Orchard was picked and then unpicked.
		images.getChildAt(2).performClick(); // city hall
		// With the backend stopped, the send below is made to fail.
		LibraryTestSupport.stopBackend();
		try {
			nextButton.performClick();
			// The button stops being clickable while the send is in progress. The loop waits for
			// it to become clickable again, which marks the end of the failed send.
			Device.runUntil(new Device.Condition() {
				@Override
				public boolean holds() {
					return nextButton.isClickable();
				}
			});
		} finally {
			// Restarted in finally, so the backend is running again even if the wait above throws.
			Backend.start();
		}
		// A failed send leaves the picks on the screen to send again.
		assertFalse(activity.isFinishing());
		assertFalse(SharedFeechaData.getInstance().hasOnBoardingCompleted());
		// This second tap sends the same picks, now with the backend up.
		nextButton.performClick();

		Intent next = Device.nextStartedActivity();
		assertEquals(SplitActivity.class.getName(), next.getComponent().getClassName());
		// The main screen is told that it follows onboarding.
		assertTrue(next.getBooleanExtra("IS_ONBOARDING", false));
		assertTrue(SharedFeechaData.getInstance().hasOnBoardingCompleted());
		Set<String> followed = new HashSet<String>();
		for (ChannelFeed feed : SharedFeechaData.getInstance().getUserChannelFeeds()) {
			followed.add(feed.getMainChannel().getLocationId());
		}
		// Singapore is followed even though it was never picked: the city comes along with the
		// picked neighbourhoods. The message shows the followed set if the check fails.
		assertTrue(followed.toString(), followed.containsAll(Arrays.asList("MarinaBay", "CityHall", "Singapore")));
		assertFalse(followed.contains("Orchard"));

		// "add a location" in the channel panel: the full list, less what is followed, adds to it.
		long userId = SignedIn.asNewUser("jtwo");
		// Built with no intent, the screen shows the full list for adding a location to the ones
		// already followed.
		LocationSelectActivity add = Robolectric.buildActivity(LocationSelectActivity.class).setup().get();
		ListView all = (ListView) add.findViewById(R.id.locationSelect_allLocationList);
		assertEquals("bishan", ((LocationAdapter.LocationAdapterData) all.getItemAtPosition(1)).locationDisplayName);
		// The count is taken after the locations already followed are left out of the full list.
		assertEquals(14, all.getCount());
		final View addNext = add.findViewById(R.id.locationSelect_nextButton);
		// The tap lands on the row's name text rather than calling performClick on the row, so the
		// row's own touch handling is tested.
		Device.tap(Device.showing(all, "bishan")); // on its name, as a finger picks it
		// The next button becomes enabled only after the tapped location has been taken as a pick.
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return addNext.isEnabled();
			}
		});
		addNext.performClick();
		Device.nextStartedActivity();
		// RESULT_OK tells the panel that opened this screen that a location was added.
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// The added Bishan joins the three feeds already followed on the server.
		assertEquals(new HashSet<String>(Arrays.asList("MarinaBay", "CityHall", "Singapore", "Bishan")),
				SignedIn.feedsOnServer(userId).keySet());

		// Resetting from the settings replaces them.
		Intent reset = new Intent(RuntimeEnvironment.getApplication(), LocationSelectActivity.class);
		// With IS_RESET set, the picks replace the followed set instead of being added to it.
		reset.putExtra("IS_RESET", true);
		activity = Robolectric.buildActivity(LocationSelectActivity.class, reset).setup().get();
		((ListView) activity.findViewById(R.id.locationSelect_locationImageList)).getChildAt(1).performClick(); // orchard
		activity.findViewById(R.id.locationSelect_nextButton).performClick();
		Device.nextStartedActivity();
		// Only Orchard was picked, and Singapore comes with it; the other four followed feeds are
		// removed.
		assertEquals(new HashSet<String>(Arrays.asList("Orchard", "Singapore")), SignedIn.feedsOnServer(userId).keySet());
	}
}
