/*
 * An Android test (Robolectric) that opens another user's profile dialog from the name on a card.
 * The dialog lists that user's activity, and its "view feechas" option opens a channel holding
 * only that user's feechas. Ann posts and Bob comments, so Ann's log has an entry. Bob then opens
 * the city channel on the main screen and taps Ann's name on the card. The waits let the
 * asynchronous loads finish before each check.
 */
package com.mibedor.feecha.android.otherprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.Posting;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.account.AccountTestSupport;
import com.mibedor.feecha.android.shared.CachedChannelTimeline;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.MainScreen;
import com.mibedor.feecha.android.split.SplitActivity;

/** J22: another user's profile, opened from their name on a card, and their feechas in a channel of their own. */
@RunWith(RobolectricTestRunner.class)
public class OtherProfileDialogTest {

	/**
	 * The backend is started once for the class, before anyone signs up or posts.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Test
	public void anotherUsersNameOnACardShowsTheirActivityAndViewFeechasOpensTheirChannel() throws Exception {
		// Ann posts a feecha, then Bob signs up and comments on it. That comment is the one entry
		// in Ann's log that is checked below.
		AccountTestSupport.signUp("ann");
		long annsFeecha = MainScreen.post("Book swap on Sunday.", 1.30, 103.83);
		AccountTestSupport.signUp("bob");
		Posting.comment(annsFeecha, "count me in");
		// With the tutorials marked as seen, the channel's first card is a feecha and not a
		// tutorial card.
		MainScreen.tutorialsSeen();
		// Bob is the user signed in from here on, because he signed up last.
		final SplitActivity split = AccountTestSupport.mainScreenAfterOnboarding();
		MainScreen.openChannel(split, "CITY", "Singapore______all__");
		// Waits until a card with a feecha is showing, so the card's user name can be tapped.
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return MainScreen.feecha(split) != null;
			}
		});

		Device.tap(MainScreen.card(split).username);
		// The profile dialog fills its actions panel after the log arrives, so the wait below
		// checks the panel's child count.
		final ViewGroup annsLog = (ViewGroup) split.otherProfile.findViewById(R.id.otherProfile_actionsPanel);
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return annsLog.getChildCount() == 1;
			}
		});
		assertEquals("ann", ((TextView) split.otherProfile.findViewById(R.id.otherProfile_username)).getText().toString());
		// The log message is written from Ann's side ("your feecha") even though Bob is the one
		// viewing it.
		assertEquals("bob commented on your feecha",
				((TextView) annsLog.getChildAt(0).findViewById(R.id.activityLog_message)).getText().toString());

		AccountTestSupport.tapInDialog(split.getString(R.string.Option_viewFeechas));
		// After "view feechas", the channel the app remembers last is the one made for Ann, and
		// its cached timeline is what fills in.
		final CachedChannelTimeline annsChannel = SharedFeechaData.getInstance().getFeechaCache().getCachedChannelTimeline(
				SharedFeechaData.getInstance().getLastKnownUserChannelId());
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return annsChannel.getFeechas().size() == 1;
			}
		});
		assertEquals(annsFeecha, annsChannel.getFeechas().get(0).getFeechaId());
		// The header shows Ann's channel as "@" followed by her user name.
		assertEquals("@ann", ((TextView) split.findViewById(R.id.split_header_channelText)).getText().toString());
		// Opening the channel closes the profile dialog.
		assertFalse(split.otherProfile.isShowing());
	}
}
