/*
 * Signs up a new user, posts a feecha at fixed coordinates, marks the tutorials seen and reaches
 * the main screen with its header on "orchard". It then deletes the Orchard location feed from the
 * channel panel and waits for the header to fall back to "singapore". Next it checks that neither
 * the local channel feeds nor the server still list Orchard. Last it opens the Singapore city
 * channel and waits until the posted feecha is the one shown.
 */
package com.mibedor.feecha.android.channelview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.SignedIn;
import com.mibedor.feecha.android.account.AccountTestSupport;
import com.mibedor.feecha.android.data.clientserver.ChannelFeed;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.MainScreen;
import com.mibedor.feecha.android.split.SplitActivity;

/** J4: the channel panel of the main screen, where a channel is picked and a location feed deleted. */
@RunWith(RobolectricTestRunner.class)
public class ChannelViewTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Test
	public void deletingTheChannelOnShowLeavesTheCityAndPickingAChannelShowsItsFeechas() throws Exception {
		// The user id is kept for the server-side feed check after the delete.
		long userId = SignedIn.asNewUser("ann");
		// The returned id is what the final wait compares the shown feecha against.
		final long durians = MainScreen.post("Durians at the market.", 1.3005, 103.8300);
		MainScreen.tutorialsSeen();
		final SplitActivity split = AccountTestSupport.mainScreenAfterOnboarding();
		assertEquals("orchard", MainScreen.header(split));

		// the first start leaves the panel open on Orchard's row; its edit button offers the delete
		View orchard = split.findViewById(R.id.split_ChannelView).findViewWithTag("Orchard______all__");
		Device.tap(orchard.findViewById(0xd184));
		AccountTestSupport.tapInDialog(split.getString(R.string.Option_deleteChannel));
		// The delete goes to the server and back, so the header changes only after some delay; the
		// loop waits for that rather than asserting at once.
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				return "singapore".equals(MainScreen.header(split));
			}
		});
		// Checks the client-side copy; the next assertion checks the server, so a delete applied
		// on only one side still fails the test.
		for (ChannelFeed feed : SharedFeechaData.getInstance().getUserChannelFeeds()) {
			assertFalse(feed.getUserChannelFeedId().startsWith("Orchard"));
		}
		assertFalse(SignedIn.feedsOnServer(userId).containsKey("Orchard"));

		MainScreen.openChannel(split, "CITY", "Singapore______all__");
		assertEquals("everything", MainScreen.header(split));
		// The city feed loads after the channel opens, so feecha(split) can be null until the
		// first card arrives.
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				return MainScreen.feecha(split) != null && MainScreen.feecha(split).getFeechaId() == durians;
			}
		});
	}
}
