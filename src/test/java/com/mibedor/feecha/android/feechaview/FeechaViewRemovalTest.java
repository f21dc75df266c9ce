/*
 * Follows a user on the Orchard food channel who deletes their own feecha and then takes another
 * user's feecha out of the channel. The @Before method builds the shared state only once:
 * onboarding, one user posting a food feecha, a second user signing up with food and news
 * interests, and the shared data pointed at the Orchard food channel. j15 posts its own feecha,
 * which becomes the top card, and deletes it. j16 then expects the other user's feecha on top, so
 * it depends on j15 having run first in the same process.
 */
package com.mibedor.feecha.android.feechaview;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.Posting;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.SplitActivity;

/**
 * J15 and J16 from the main screen: an employee who follows food and news in Orchard reads the
 * food channel, deletes a feecha of their own and takes bob's out of the channel. The tests run
 * in name order in one app process.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FeechaViewRemovalTest {

	/**
	 * The intent every test rebuilds the main screen from; null means the shared setup has not run
	 * yet.
	 */
	private static Intent main;
	/**
	 * Server id of the other user's food feecha, fetched back to check its tags.
	 */
	private static long bobs;

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Before
	public void anEmployeeOnTheFoodChannel() throws Exception {
		if (main == null) {
			main = Scene.onboard();
			Scene.signUp("bob");
			bobs = Scene.post("Bob's food news. Noodles", "food");
			Scene.signUp("employee1", "food", "news");
			// Sets the channel the main screen opens on, so every test starts on the food channel.
			SharedFeechaData.getInstance().setLastKnownChannel(SharedFeechaData.getInstance().getChannel("Orchard____food"));
		}
	}

	@Test
	public void j15DeletesAnOwnFeechaFromTheServerAndTheCards() throws Exception {
		// Posted after the other user's feecha, so it is the top card opened next.
		long own = Scene.post("My food news. Rice", "food");
		SplitActivity split = Scene.openTopCard(main);
		Scene.chooseMore(split, R.string.Option_deleteFeecha);
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				return split.findViewById(R.id.split_feechaView).getVisibility() != View.VISIBLE;
			}
		});
		// With the own feecha gone, the card underneath is the other user's.
		assertEquals("Bob's food news. Noodles", cardHeader(split));
		assertEquals(null, Posting.fetch(own));
	}

	@Test
	public void j16TakesAFeechaOutOfTheInterestChannel() throws Exception {
		SplitActivity split = Scene.openTopCard(main);
		assertEquals("Bob's food news. Noodles", ((TextView) split.findViewById(R.id.feechaView_textOnlyHeader)).getText().toString());
		Scene.chooseMore(split, R.string.Option_removeFromChannel);
		Device.runUntil(new Device.Condition() {
			public boolean holds() throws Exception {
				// The fetch must still find the feecha: taking it out of the channel only drops
				// the food tag, it does not delete it.
				return !Posting.fetch(bobs).getTags().contains("food");
			}
		});
		// the channel's last card is gone: its end card shows
		assertEquals(View.GONE, split.findViewById(R.id.split_feechaView).getVisibility());
		// The special card is looked up in the actual view, the same place cardHeader reads the
		// card header.
		assertEquals(View.VISIBLE, split.findViewById(R.id.splitActivity_actualView).findViewById(R.id.card_specialCard).getVisibility());
	}

	private static String cardHeader(SplitActivity split) {
		return ((TextView) split.findViewById(R.id.splitActivity_actualView).findViewById(R.id.card_header)).getText().toString();
	}
}
