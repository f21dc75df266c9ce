/*
 * An Android test (Robolectric) that pages through the city channel's cards. One user posts 30
 * feechas, the main screen opens the city channel, and the test swipes until the second page is
 * fetched and the end card shows. The test then posts one more feecha and refreshes the feeds from
 * the server. It checks that the read channel counts only that new one as unread. The cached
 * timeline is shared with the screen, so it shows how many feechas have been fetched.
 */
package com.mibedor.feecha.android.split;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.SignedIn;
import com.mibedor.feecha.android.account.AccountTestSupport;
import com.mibedor.feecha.android.shared.CachedChannelTimeline;
import com.mibedor.feecha.android.shared.SharedFeechaData;

/** J5: a channel's feechas on the cards of the main screen, page after page, and what is left unread. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

	/**
	 * The view id of the city channel that shows every feecha.
	 */
	private static final String CITY_EVERYTHING = "Singapore______all__";

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Test
	public void swipingNearTheEndFetchesTheNextPageAndAReadChannelCountsOnlyNewerFeechas() throws Exception {
		SignedIn.asNewUser("ann");
		// Twenty-nine feechas are posted at latitudes from 1.300 up to 1.328, in steps of 0.001.
		for (int i = 0; i < 29; i++) {
			MainScreen.post("Feecha " + i + ".", 1.30 + i * 0.001, 103.83);
		}
		// Posted last, this feecha shows first: the checks below show that newer feechas come
		// first.
		MainScreen.post("Satay stalls in the east.", 1.33, 103.83);
		MainScreen.tutorialsSeen();
		final SplitActivity split = AccountTestSupport.mainScreenAfterOnboarding();
		MainScreen.openChannel(split, "CITY", CITY_EVERYTHING);
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				return MainScreen.feecha(split) != null;
			}
		});
		// a text that ends in a word such as "east" is no title like "St." and shows whole
		assertEquals("Satay stalls in the east.", MainScreen.card(split).feechaHeader.getText().toString());
		final CachedChannelTimeline timeline = SharedFeechaData.getInstance().getFeechaCache().getCachedChannelTimeline(CITY_EVERYTHING);
		// The first page holds 25 of the 30 feechas.
		assertEquals(25, timeline.getFeechas().size());

		// ten cards before the end of the first page the next one is fetched, and the end card closes the channel
		for (int card = 1; card <= 15; card++) {
			MainScreen.swipe(split, true);
		}
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				return timeline.getFeechas().size() == 30;
			}
		});
		// Keeps swiping through the second page until a special card shows.
		while (MainScreen.specialCard(split) == null) {
			MainScreen.swipe(split, true);
		}
		assertEquals(SpecialCardType.THE_END, MainScreen.specialCard(split));
		// The oldest feecha is last, at index 29 out of the 30.
		assertEquals("Feecha 0.", timeline.getFeechas().get(29).getDescription());

		// the channel was read: the server counts only a feecha posted after it
		MainScreen.post("Feecha 30.", 1.29, 103.83);
		// Refreshes the feeds from the server, which updates the channel's unread count.
		SharedFeechaData.getInstance().updateUserChannelFeedsFromServer();
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				return SharedFeechaData.getInstance().getChannel(CITY_EVERYTHING).getUnreadFeechaCount() == 1;
			}
		});
	}
}
