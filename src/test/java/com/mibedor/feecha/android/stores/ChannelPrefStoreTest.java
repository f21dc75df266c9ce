/*
 * Checks that unread timestamps stored per channel are keyed by location and then by interest in
 * the feeds request. A later write for the same location and interest replaces the earlier one,
 * and a channel with no location is left out.
 */
package com.mibedor.feecha.android.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mibedor.feecha.android.comms.serviceinitiator.AccountServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.UserChannel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelPrefStoreTest {

	private static UserChannel channel(String locationId, String... interests) {
		UserChannel channel = new UserChannel();
		channel.setLocationId(locationId);
		// With no interests given the channel's interests are null rather than an empty set.
		channel.setInterests(interests.length == 0 ? null : new HashSet<String>(Arrays.asList(interests)));
		return channel;
	}

	@Test
	public void readTimestampsGoWithTheFeedsRequestPerLocationAndInterest() {
		// Stores 100 for both food and art at this location.
		ChannelPrefStore.instance().setUnreadTimestamp(channel("prefTestLoc", "food", "art"), 100L);
		ChannelPrefStore.instance().setUnreadTimestamp(channel("prefTestLoc", "food"), 200L);
		ChannelPrefStore.instance().setUnreadTimestamp(channel(null, "food"), 300L);

		Map<String, Map<String, Long>> sent = AccountServiceInitiator.getCurrentUserLocationFeeds().getLastUnreadTimestamps();
		// Food at this location was set to 100 and then to 200, and the later write wins.
		assertEquals(Long.valueOf(200L), sent.get("prefTestLoc").get("food"));
		// Art keeps the 100 from the first write, since only food was written again.
		assertEquals(Long.valueOf(100L), sent.get("prefTestLoc").get("art"));
		// The channel with a null location gives no entry in the request.
		assertFalse(sent.containsKey(null));
		// The unread-count map for the location holds the same interest map as the request.
		assertEquals(sent.get("prefTestLoc"), ChannelPrefStore.instance().getUnreadCountMap("prefTestLoc").get("prefTestLoc"));
	}
}
