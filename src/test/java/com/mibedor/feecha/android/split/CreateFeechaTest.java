/*
 * An Android test (Robolectric) for creating a feecha from the You drawer. withAPhoto builds the
 * main screen, signs up a new user, opens the create screen, enters the text and picks a photo
 * with GPS tags. It stores the main screen and the create intent in static fields, which
 * Posting.submit then uses. One test posts with the photo and checks the location it gives and the
 * uploaded JPEG. The other takes the photo back and checks that the feecha has no media and stands
 * at the app's last known location.
 */
package com.mibedor.feecha.android.split;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.Posting;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.account.AccountTestSupport;
import com.mibedor.feecha.android.chat.CreateFeechaInputActivity;
import com.mibedor.feecha.android.data.FeechaMediaType;
import com.mibedor.feecha.android.data.LatLonPoint;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.LocationUtil;

/** J19: a feecha, with a photo from the gallery or without, from the You drawer's create box. */
@RunWith(RobolectricTestRunner.class)
public class CreateFeechaTest {

	/**
	 * The backend is started once for the class, before any sign-up or post.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	/**
	 * Set by withAPhoto, so each test must call withAPhoto before it uses these fields.
	 */
	private static SplitActivity split;
	private static Intent input;

	/** A new user opens the create screen from the You drawer, writes the text and picks a photo from the gallery. */
	private static CreateFeechaInputActivity withAPhoto(String username, String text) throws Exception {
		split = AccountTestSupport.mainScreenAfterOnboarding();
		// The user signs up with the main screen already built, so the You drawer's create box
		// belongs to this user.
		AccountTestSupport.signUp(username);
		split.findViewById(R.id.youView_createFeecha).performClick();
		// The create screen is built from the intent the You drawer started, and the same intent
		// is kept for submit.
		input = Device.nextStartedActivity();
		final CreateFeechaInputActivity create = Robolectric.buildActivity(CreateFeechaInputActivity.class, input).setup().get();
		((EditText) create.findViewById(R.id.createFeechaInput_textBox)).setText(text);
		Device.tap(Posting.option(create, R.string.Option_chooseFromLibrary));
		// These are EXIF-style degree, minute and second rationals: 1°18'0" gives 1 + 18/60 = 1.3,
		// and 103°50'0" gives 103 + 50/60 ≈ 103.8333, the location checked below.
		Posting.pickPhoto(create, "1/1,18/1,0/1", "103/1,50/1,0/1");
		// The picked photo is loaded asynchronously, and its frame becomes visible once the photo
		// is shown.
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return create.findViewById(R.id.createFeechaInput_imageParent).getVisibility() == View.VISIBLE;
			}
		});
		return create;
	}

	@Test
	public void aPhotoIsUploadedWithTheFeechaWhereItWasTakenAndTheFeechaOpensInMyPosts() throws Exception {
		CreateFeechaInputActivity create = withAPhoto("ann", "Durians at the corner. Come early");
		long id = Posting.submit(split, input, create);

		// The new feecha is what the main screen's card shows after the post.
		assertTrue(((TextView) split.findViewById(R.id.splitActivity_actualView).findViewById(R.id.card_description)).getText()
				.toString().startsWith("Durians at the corner."));
		Feecha posted = Posting.fetch(id);
		assertEquals("Durians at the corner. Come early", posted.getDescription());
		// The feecha takes its location from the photo's GPS tags, not from the device's location.
		assertEquals(1.3, posted.getLocation().getLatitude(), 1e-4);
		assertEquals(103.8333, posted.getLocation().getLongitude(), 1e-4);
		// The large media URL must serve the uploaded photo as a JPEG.
		HttpURLConnection photo = (HttpURLConnection) new URL(posted.getMedia().getLargeMedia()).openConnection();
		assertEquals(200, photo.getResponseCode());
		assertEquals("image/jpeg", photo.getContentType());
	}

	@Test
	public void aPhotoTakenBackWithTheCrossStaysOffAndTheFeechaStandsAtTheLastKnownPlace() throws Exception {
		CreateFeechaInputActivity create = withAPhoto("bob", "No photo after all.");
		// The cross takes the photo back before the post is submitted.
		create.findViewById(R.id.createFeechaInput_crossButton).performClick();
		Feecha posted = Posting.fetch(Posting.submit(split, input, create));

		assertEquals(FeechaMediaType.none, posted.getMediaType());
		// With no photo, the feecha stands at the app's last known location. DEFAULT_LOCATION is
		// only the fallback passed in.
		LatLonPoint lastKnown = SharedFeechaData.getInstance().getLastKnownLocation(LocationUtil.DEFAULT_LOCATION);
		assertEquals(lastKnown.getLatitude(), posted.getLocation().getLatitude(), 1e-6);
		assertEquals(lastKnown.getLongitude(), posted.getLocation().getLongitude(), 1e-6);
	}
}
