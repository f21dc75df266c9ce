/*
 * Walks the special cards a channel's card stack can hold. Tutorials come first and show only
 * once. The empty channel's card opens its suggested feed. Rate and tell-a-friend cards appear
 * after many flips and leave once used. A location-disabled card leads to the system settings. The
 * helpers swipe up through the cards until the end card and record each card as either its special
 * type or its feecha id. The static activity they read is replaced partway through the test.
 */
package com.mibedor.feecha.android.split;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.SignedIn;
import com.mibedor.feecha.android.account.AccountTestSupport;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.shared.SharedFeechaData;

/** J6: the special cards among a channel's cards. */
@RunWith(RobolectricTestRunner.class)
public class SpecialCardsTest {

	/**
	 * Static so the static helpers can reach it; reassigned when the activity is rebuilt, and the
	 * helpers then read the new one.
	 */
	private static SplitActivity split;

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	/** The cards met by swiping up to the end card. */
	private static List<Object> swipeToTheEnd() {
		// Each card is either special or a feecha, so a card that is neither would stop the loop
		// with a NullPointerException.
		List<Object> cards = new ArrayList<Object>();
		// The isEmpty check lets the first pass run; the loop stops right after the end card is
		// recorded, having swiped once more past it.
		while (cards.isEmpty() || cards.get(cards.size() - 1) != SpecialCardType.THE_END) {
			cards.add(MainScreen.specialCard(split) != null ? MainScreen.specialCard(split) : MainScreen.feecha(split).getFeechaId());
			MainScreen.swipe(split, true);
		}
		return cards;
	}

	@Test
	public void tutorialsShowOnceTheSuggestionOpensTheCityFeedAndManyFlipsBringTheRateAndTellAFriendCards() throws Exception {
		SignedIn.asNewUser("ann");
		long durians = MainScreen.post("Durians at the market.", 1.3005, 103.83);
		split = AccountTestSupport.mainScreenAfterOnboarding();
		Device.tap(split.findViewById(R.id.split_header_channel));
		// The tutorials come before the channel's own cards on the first visit.
		assertEquals(SpecialCardType.NEWS_TUTORIAL, MainScreen.specialCard(split));
		MainScreen.swipe(split, true);
		assertEquals(SpecialCardType.SWIPE_UP_TUTORIAL, MainScreen.specialCard(split));
		MainScreen.swipe(split, true);
		assertEquals(SpecialCardType.NO_FEECHAS, MainScreen.specialCard(split));

		// Orchard has no feechas: its suggestion, from the server, is the city's feed
		Device.tap(MainScreen.card(split).specialCard);
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				return MainScreen.feecha(split) != null;
			}
		});
		assertEquals("everything", MainScreen.header(split));
		// On the first pass a swipe-menus tutorial and the tap-card placeholder sit among the
		// feed's cards.
		assertEquals(Arrays.<Object>asList(durians, SpecialCardType.SWIPE_MENUS_TUTORIAL, Feecha.TAP_CARD_FEECHA_ID, SpecialCardType.THE_END), swipeToTheEnd());
		// After a refresh the tutorials and the placeholder are gone, so each shows once.
		assertEquals(Arrays.<Object>asList(durians, SpecialCardType.THE_END), refreshAndSwipeToTheEnd());

		// Adding 800 flips at once passes the count that brings the rate and tell-a-friend cards.
		SharedFeechaData.getInstance().incrementNumberOfCardFlips(800);
		assertEquals(Arrays.<Object>asList(durians, SpecialCardType.RATE_5_STARS, SpecialCardType.NEEDS_FRIENDS, SpecialCardType.THE_END), refreshAndSwipeToTheEnd());
		// Swipes back down until the rate card is on show again.
		while (MainScreen.specialCard(split) != SpecialCardType.RATE_5_STARS) {
			MainScreen.swipe(split, false);
		}
		Device.tap(MainScreen.card(split).specialCard);
		// The rate card opens the app's store page.
		assertEquals(Uri.parse("market://details?id=com.mibedor.feecha.android"), Device.nextStartedActivity().getData());
		MainScreen.swipe(split, true);
		Device.tap(MainScreen.card(split).specialCard);
		assertEquals(Intent.ACTION_CHOOSER, Device.nextStartedActivity().getAction());
		// Both cards leave once tapped.
		assertEquals(Arrays.<Object>asList(durians, SpecialCardType.THE_END), refreshAndSwipeToTheEnd());

		LocationManager locations = (LocationManager) split.getSystemService(Context.LOCATION_SERVICE);
		// Both providers are turned off, so neither can give a fix when the activity is built
		// again.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// location turned off while away from the app: opened again, nearby has a card that leads to the location settings
		split = Robolectric.buildActivity(SplitActivity.class, SplitActivity.getSplitActivityIntent(split)).setup().get();
		Device.tap(MainScreen.channelPanel(split).findViewWithTag(UserChannel.NEARBY).findViewById(R.id.channelFeed_mainChannel));
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				return MainScreen.specialCard(split) == SpecialCardType.LOCATION_DISABLED;
			}
		});
		Device.tap(MainScreen.card(split).specialCard);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Device.nextStartedActivity().getAction());
	}

	/**
	 * Waits for the loading view to go and a feecha to show, so the swipe starts from the
	 * refreshed first card.
	 */
	private static List<Object> refreshAndSwipeToTheEnd() throws Exception {
		MainScreen.refresh(split);
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				return split.findViewById(R.id.split_loadingView).getVisibility() != View.VISIBLE && MainScreen.feecha(split) != null;
			}
		});
		return swipeToTheEnd();
	}
}
