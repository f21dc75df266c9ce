package com.mibedor.feecha.android.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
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
import com.mibedor.feecha.android.SplashScreenActivity;
import com.mibedor.feecha.android.data.clientserver.ChannelFeed;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.SplitActivity;

/** J2: picking neighbourhoods on the first start. */
@RunWith(RobolectricTestRunner.class)
public class LocationSelectActivityTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Test
	public void pickingTwoNeighbourhoodsFollowsThemWithSingaporeAndCompletesOnboarding() throws Exception {
		LocationSelectActivity activity = Robolectric.buildActivity(LocationSelectActivity.class,
				SplashScreenActivity.getOnBoardingIntent(RuntimeEnvironment.getApplication())).setup().get();
		ListView images = (ListView) activity.findViewById(R.id.locationSelect_locationImageList);
		assertFalse(activity.findViewById(R.id.locationSelect_nextButton).isEnabled());

		images.getChildAt(0).performClick(); // marina bay
		images.getChildAt(1).performClick(); // orchard
		images.getChildAt(1).performClick(); // orchard again: unpicked
		images.getChildAt(2).performClick(); // city hall
		activity.findViewById(R.id.locationSelect_nextButton).performClick();

		Intent next = Device.nextStartedActivity();
		assertEquals(SplitActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("IS_ONBOARDING", false));
		assertTrue(SharedFeechaData.getInstance().hasOnBoardingCompleted());
		Set<String> followed = new HashSet<String>();
		for (ChannelFeed feed : SharedFeechaData.getInstance().getUserChannelFeeds()) {
			followed.add(feed.getMainChannel().getLocationId());
		}
		assertTrue(followed.toString(), followed.containsAll(java.util.Arrays.asList("MarinaBay", "CityHall", "Singapore")));
		assertFalse(followed.contains("Orchard"));
	}
}
