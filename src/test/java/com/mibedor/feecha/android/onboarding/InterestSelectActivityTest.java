/*
 * An Android test (Robolectric) that checks edits to a followed neighbourhood's interests, first
 * as an anonymous user and then as a signed-in one. It finishes onboarding with Orchard picked,
 * then opens that channel's interest screen through open and taps interests through edit. followed
 * reads the app's shared feed list to check what the app kept, and SignedIn.feedsOnServer checks
 * what the server kept. Each later step depends on the state the step before it left, both in the
 * shared data and on the server, so the steps must run in the order written.
 */
package com.mibedor.feecha.android.onboarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.GeneralKeyboardInputActivity;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.SignedIn;
import com.mibedor.feecha.android.SplashScreenActivity;
import com.mibedor.feecha.android.data.clientserver.ChannelFeed;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.shared.SharedFeechaData;

/** J3: editing the interests of a followed neighbourhood. */
@RunWith(RobolectricTestRunner.class)
public class InterestSelectActivityTest {

	/**
	 * The backend is started once for the whole class, before any screen sends a request.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Test
	public void changedInterestsOfAFollowedNeighbourhoodReachTheServer() throws Exception {
		// Onboarding has to follow Orchard first, because the edit screens below are opened from
		// Orchard's channel.
		LocationSelectActivity onboarding = Robolectric.buildActivity(LocationSelectActivity.class,
				SplashScreenActivity.getOnBoardingIntent(RuntimeEnvironment.getApplication())).setup().get();
		((ListView) onboarding.findViewById(R.id.locationSelect_locationImageList)).getChildAt(1).performClick(); // orchard
		onboarding.findViewById(R.id.locationSelect_nextButton).performClick();
		// Takes the activity that the next button started, so the onboarding hand-off has finished
		// before the edit begins.
		Device.nextStartedActivity();
		// Anonymous, the edited feed is sent whole and the app keeps the server's answer.
		edit("Orchard", R.id.triOption_3); // campus
		assertEquals(Collections.singleton("campus"), followed("Orchard").getInterests());

		// Signed in, the server keeps the edit.
		long userId = SignedIn.asNewUser("employee1");
		// Each tap turns its interest on or off. Starting from {campus}: arts gives {campus,
		// arts}, cakes gives {campus, arts, cakesandcafes}, arts again gives {campus,
		// cakesandcafes}, and campus gives {cakesandcafes}.
		edit("Orchard", R.id.triOption_1, R.id.triOption_2, R.id.triOption_1, R.id.triOption_3); // arts, cakes & cafes, arts, campus
		Set<String> expected = Collections.singleton("cakesandcafes");
		assertEquals(expected, SignedIn.feedsOnServer(userId).get("Orchard"));
		// The app's own copy must match the server's copy after the signed-in edit.
		assertEquals(expected, followed("Orchard").getInterests());

		// Employees add their own tags, typed on the keyboard screen.
		InterestSelectActivity activity = open("Orchard");
		ListView grid = (ListView) activity.findViewById(R.id.interestSelect_interestGrid);
		// Row 7 is built through the adapter, because getChildAt only reaches rows that are laid
		// out on screen. The row's first option opens the keyboard screen.
		grid.getAdapter().getView(7, null, grid).findViewById(R.id.triOption_1).performClick(); // custom
		Intent keyboard = shadowOf(activity).getNextStartedActivity();
		// The keyboard screen is built from the exact intent the edit screen started, so the
		// result below matches that request.
		GeneralKeyboardInputActivity input = Robolectric.buildActivity(GeneralKeyboardInputActivity.class, keyboard).setup().get();
		((EditText) input.findViewById(R.id.commentInput_textBox)).setText(" Hawker, Late Night ");
		Device.tap(input.findViewById(R.id.commentInput_options).findViewWithTag(input.getString(R.string.Option_done)));
		// The result code and intent are read only after the keyboard screen is finishing, so they
		// are sure to be set by then.
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return input.isFinishing();
			}
		});
		// Robolectric does not pass results between activities that were built separately, so the
		// keyboard's result is handed back to the edit screen by hand.
		shadowOf(activity).receiveResult(keyboard, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		activity.findViewById(R.id.interestSelect_nextButton).performClick();
		Device.nextStartedActivity();
		// The typed text " Hawker, Late Night " becomes the tags "hawker" and "late night": it is
		// split on commas, each part is trimmed and lower-cased, and the tags are added to the
		// interest picked before.
		assertEquals(new HashSet<String>(Arrays.asList("cakesandcafes", "hawker", "late night")), SignedIn.feedsOnServer(userId).get("Orchard"));
	}

	/** The channel's edit screen, as the channel panel's "edit channel" opens it. */
	private static InterestSelectActivity open(String locationId) {
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), InterestSelectActivity.class);
		// The edit screen finds its channel through this extra, which holds the followed channel's
		// view id, not its location id.
		edit.putExtra("CHANNEL_FEED_EDIT_KEY", followed(locationId).getUserChannelViewId());
		return Robolectric.buildActivity(InterestSelectActivity.class, edit).setup().get();
	}

	/** Taps the interests of the first row on the channel's edit screen, then next. */
	private static void edit(String locationId, int... taps) throws Exception {
		// A new screen is built on every call, so each edit starts from the interests currently
		// stored rather than from the last screen's state.
		InterestSelectActivity activity = open(locationId);
		ListView grid = (ListView) activity.findViewById(R.id.interestSelect_interestGrid);
		for (int tap : taps) {
			// Only the first row is tapped, and the tap ids pick an option within that row.
			grid.getChildAt(0).findViewById(tap).performClick();
		}
		activity.findViewById(R.id.interestSelect_nextButton).performClick();
		// Takes the activity that next started, so the edit has been handed on before the caller
		// makes its assertions.
		Device.nextStartedActivity();
	}

	/**
	 * Searches the shared feed list for the feed whose main channel has this location id.
	 */
	private static UserChannel followed(String locationId) {
		for (ChannelFeed feed : SharedFeechaData.getInstance().getUserChannelFeeds()) {
			if (locationId.equals(feed.getMainChannel().getLocationId())) {
				return feed.getMainChannel();
			}
		}
		// Returns null when the location is not followed, and callers then fail on their first use
		// of the result.
		return null;
	}
}
