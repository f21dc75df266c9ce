package com.mibedor.feecha.android.otherprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.Posting;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.account.AccountTestSupport;
import com.mibedor.feecha.android.account.LoginManager;
import com.mibedor.feecha.android.shared.CachedChannelTimeline;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.SplitActivity;

/** J22: another user's profile, opened from their avatar in one's activity log, and their feechas in a channel of their own. */
@RunWith(RobolectricTestRunner.class)
public class OtherProfileDialogTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	private static void signIn(String username) throws Exception {
		new LoginManager(RuntimeEnvironment.getApplication(), true).login(username, "secret12", true);
		AccountTestSupport.waitUntilSignedInAs(username);
	}

	@Test
	public void anotherUsersAvatarShowsTheirActivityAndViewFeechasOpensTheirChannel() throws Exception {
		final SplitActivity split = AccountTestSupport.mainScreenAfterOnboarding();
		AccountTestSupport.signUp("ann");
		long annsFeecha = Posting.feecha(split, "Book swap on Sunday.");
		AccountTestSupport.signUp("bob");
		long bobsFeecha = Posting.feecha(split, "Satay stall opens at six.");
		Posting.comment(annsFeecha, "count me in");
		signIn("ann");
		Posting.comment(bobsFeecha, "see you there");
		signIn("bob");
		AccountTestSupport.openYouDrawer(split);
		final ViewGroup log = (ViewGroup) split.findViewById(R.id.youView_actionsPanel);
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return log.getChildCount() == 1;
			}
		});

		log.getChildAt(0).findViewById(R.id.activityLog_profileIcon).performClick();
		final ViewGroup annsLog = (ViewGroup) split.otherProfile.findViewById(R.id.otherProfile_actionsPanel);
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return annsLog.getChildCount() == 1;
			}
		});
		assertEquals("ann", ((TextView) split.otherProfile.findViewById(R.id.otherProfile_username)).getText().toString());
		assertEquals("bob commented on your feecha",
				((TextView) annsLog.getChildAt(0).findViewById(R.id.activityLog_message)).getText().toString());

		AccountTestSupport.tapInDialog(split.getString(R.string.Option_viewFeechas));
		final CachedChannelTimeline annsChannel = SharedFeechaData.getInstance().getFeechaCache().getCachedChannelTimeline(
				SharedFeechaData.getInstance().getLastKnownUserChannelId());
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return annsChannel.getFeechas().size() == 1;
			}
		});
		assertEquals(annsFeecha, annsChannel.getFeechas().get(0).getFeechaId());
		assertEquals("@ann", ((TextView) split.findViewById(R.id.split_header_channelText)).getText().toString());
		assertFalse(split.otherProfile.isShowing());
	}
}
