/*
 * Checks the profile picture flow: a tap on one's own avatar in the You drawer, then the library
 * option, then a picked photo. The new picture must be set on the local profile and on the server.
 * Both the picture and its thumbnail must then be fetchable as JPEG.
 */
package com.mibedor.feecha.android.split;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.Posting;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.account.AccountTestSupport;
import com.mibedor.feecha.android.shared.SharedFeechaData;

/** J20: a new profile picture, from the gallery after a tap on one's own avatar in the You drawer. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePictureTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Test
	public void thePictureChosenAfterATapOnOnesAvatarIsUploadedAndSet() throws Exception {
		// The main screen is built before sign-up, so the drawer shows the user who signs up next.
		final SplitActivity split = AccountTestSupport.mainScreenAfterOnboarding();
		AccountTestSupport.signUp("ann");
		assertFalse(SharedFeechaData.getInstance().getCurrentProfile().hasSetProfilePic());
		AccountTestSupport.openYouDrawer(split);
		split.findViewById(R.id.youView_profileIcon).performClick();
		AccountTestSupport.tapInDialog(split.getString(R.string.Option_chooseFromLibrary));
		// The two strings are the GPS metadata written into the picked photo.
		Posting.pickPhoto(split, "1/1,18/1,0/1", "103/1,50/1,0/1");
		// The upload finishes in the background; the profile flag turns true only once it is done.
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return SharedFeechaData.getInstance().getCurrentProfile().hasSetProfilePic();
			}
		});

		// A fresh server sign-in proves the server stored the picture, not only the local profile.
		assertTrue(AccountTestSupport.serverSignIn("ann", "secret12").getProfile().hasSetProfilePic());
		for (String url : new String[] {SharedFeechaData.getInstance().getCurrentProfile().getPictureUrl(),
				SharedFeechaData.getInstance().getCurrentProfile().getPictureThumbUrl()}) {
			// Each URL is fetched over HTTP; both must answer 200 with a JPEG content type.
			HttpURLConnection picture = (HttpURLConnection) new URL(url).openConnection();
			assertEquals(200, picture.getResponseCode());
			assertEquals("image/jpeg", picture.getContentType());
		}
	}
}
