package com.mibedor.feecha.android.onboarding;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.ListView;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.SignedIn;
import com.mibedor.feecha.android.SplashScreenActivity;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.serviceinitiator.ChannelServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.ChannelFeed;
import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.data.clientserver.UserLocationFeed;
import com.mibedor.feecha.android.shared.SharedFeechaData;

/** J3: editing the interests of a followed neighbourhood. */
@RunWith(RobolectricTestRunner.class)
public class InterestSelectActivityTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Test
	public void changedInterestsOfAFollowedNeighbourhoodReachTheServer() throws Exception {
		LocationSelectActivity onboarding = Robolectric.buildActivity(LocationSelectActivity.class,
				SplashScreenActivity.getOnBoardingIntent(RuntimeEnvironment.getApplication())).setup().get();
		((ListView) onboarding.findViewById(R.id.locationSelect_locationImageList)).getChildAt(1).performClick(); // orchard
		onboarding.findViewById(R.id.locationSelect_nextButton).performClick();
		Device.nextStartedActivity();
		long userId = SignedIn.asNewUser("jthree");

		Intent edit = new Intent(RuntimeEnvironment.getApplication(), InterestSelectActivity.class);
		edit.putExtra("CHANNEL_FEED_EDIT_KEY", followed("Orchard").getUserChannelViewId());
		InterestSelectActivity activity = Robolectric.buildActivity(InterestSelectActivity.class, edit).setup().get();
		ListView grid = (ListView) activity.findViewById(R.id.interestSelect_interestGrid);
		// The neighbourhood is followed with all its interests, which no tile shows: arts and cakes
		// & cafes are picked, then arts unpicked.
		grid.getChildAt(0).findViewById(R.id.triOption_1).performClick();
		grid.getChildAt(0).findViewById(R.id.triOption_2).performClick();
		grid.getChildAt(0).findViewById(R.id.triOption_1).performClick();
		activity.findViewById(R.id.interestSelect_nextButton).performClick();
		Device.nextStartedActivity();

		final Map<String, Set<String>> onServer = new HashMap<String, Set<String>>();
		Map<String, String> context = new HashMap<String, String>();
		context.put("RESPONSE_TYPE_LIST", "");
		context.put("RESPONSE_CLASS", UserLocationFeed.class.getName());
		new ChannelServiceInitiator(RuntimeEnvironment.getApplication(), new HttpSimpleCallbackHandler() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String response, Map<String, String> handlerContext, Envelope responseData) {
				for (UserLocationFeed feed : (List<UserLocationFeed>) responseData.getData()) {
					onServer.put(feed.getLocationId(), feed.getFeedInterests());
				}
			}

			@Override
			public void onFailure(String response, Map<String, String> handlerContext, HttpResponseState state) {
			}
		}).getUserChannelFeeds(userId, null, context);
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return !onServer.isEmpty();
			}
		});
		Set<String> expected = Collections.singleton("cakesandcafes");
		assertEquals(expected, onServer.get("Orchard"));
		assertEquals(expected, followed("Orchard").getInterests());
	}

	private static UserChannel followed(String locationId) {
		for (ChannelFeed feed : SharedFeechaData.getInstance().getUserChannelFeeds()) {
			if (locationId.equals(feed.getMainChannel().getLocationId())) {
				return feed.getMainChannel();
			}
		}
		return null;
	}
}
