/*
 * Deserializes location feeds from JSON, converts them to channel feeds through UserFeedsManager
 * and back through UserLocationFeed.convert, and checks the ids that come out.
 */
package com.mibedor.feecha.android.data.clientserver;

import static org.junit.Assert.assertEquals;

import com.mibedor.feecha.android.shared.UserFeedsManager;
import com.mibedor.feecha.android.util.JSON;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserLocationFeedTest {

	@Test
	public void aFeedKeepsItsIdAsAChannelFeedAndBackAndOneWithNoInterestsStillGetsOne() throws Exception {
		ChannelFeed bishan = UserFeedsManager.convert(JSON.DeserializeAsObject(
				"{\"locationId\":\"loc1\",\"locationName\":\"Bishan\",\"feedInterests\":[\"food\",\"art\"]}", UserLocationFeed.class));
		// The interests arrive as food,art, yet the id lists them as art,food after four
		// underscores.
		assertEquals("loc1____art,food", UserLocationFeed.convert(Arrays.asList(bishan)).get(0).getFeedId());
		ChannelFeed empty = UserFeedsManager.convert(JSON.DeserializeAsObject(
				"{\"locationId\":\"loc2\",\"locationName\":\"Bedok\",\"feedInterests\":[]}", UserLocationFeed.class));
		// With no interests, the id ends at the underscores.
		assertEquals("loc2____", empty.getChannelFeedId());
	}
}
