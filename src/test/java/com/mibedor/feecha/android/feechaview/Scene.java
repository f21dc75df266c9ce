/*
 * Builds the starting state for the feecha tests through the app's own screens and service
 * initiators against the backend: onboarding, sign-up and sign-in, posting and opening the top
 * card. Calls go in order: onboard first for the main screen's intent, then signUp, which leaves
 * that user signed in, then post, which takes its owner from the signed-in profile, and
 * openTopCard last. Server calls block on an Answer's await. Screen steps poll with
 * Device.runUntil until a view or the shared data shows the result.
 */
package com.mibedor.feecha.android.feechaview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.mibedor.feecha.android.Answer;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.SplashScreenActivity;
import com.mibedor.feecha.android.account.LoginManager;
import com.mibedor.feecha.android.comms.serviceinitiator.AccountServiceInitiator;
import com.mibedor.feecha.android.comms.serviceinitiator.FeechaServiceInitiator;
import com.mibedor.feecha.android.data.FeechaMediaType;
import com.mibedor.feecha.android.data.LatLonPoint;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.data.clientserver.LocationFeedsRequest;
import com.mibedor.feecha.android.data.clientserver.NewUserSignUp;
import com.mibedor.feecha.android.data.clientserver.Profile;
import com.mibedor.feecha.android.onboarding.LocationSelectActivity;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.SplitActivity;
import com.mibedor.feecha.android.util.JSON;

/**
 * What the feecha jobs start from, set up through the app's own screens and service initiators:
 * a first start that follows Orchard, users signed up and in, feechas and comments on the server,
 * and the card of the newest one opened in the main screen.
 */
final class Scene {

	/** One server call's outcome. */

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds the context map an initiator uses to decode its reply. It always holds the class name
	 * under RESPONSE_CLASS and adds the RESPONSE_TYPE_LIST key only for a list reply.
	 */
	static Map<String, String> expecting(Class<?> type, boolean list) {
		Map<String, String> context = new HashMap<String, String>();
		context.put("RESPONSE_CLASS", type.getName());
		if (list) {
			context.put("RESPONSE_TYPE_LIST", "");
		}
		return context;
	}

	/** The first start: Orchard is picked on the neighbourhood screen; gives the main screen's intent. */
	static Intent onboard() throws Exception {
		// Builds the neighbourhood screen from the onboarding intent. Clicking row 1 of the list
		// picks Orchard, and next then starts the main screen.
		LocationSelectActivity pick = Robolectric.buildActivity(LocationSelectActivity.class,
				SplashScreenActivity.getOnBoardingIntent(app())).setup().get();
		((ListView) pick.findViewById(R.id.locationSelect_locationImageList)).getChildAt(1).performClick();
		pick.findViewById(R.id.locationSelect_nextButton).performClick();
		// Marks the four tutorial cards as already shown before the main screen is built from the
		// returned intent.
		SharedFeechaData shared = SharedFeechaData.getInstance();
		shared.setHasNewsCardBeenShown(true);
		shared.setHasSwipeUpCardBeenShown(true);
		shared.setHasSwipeMenusCardBeenShown(true);
		shared.setHasTapFeechaCardBeenShown(true);
		// Robolectric records the main screen's start without running it, so the intent is
		// returned for callers to build the screen.
		return Device.nextStartedActivity();
	}

	/** Signs a new user up, following the given interests in Orchard (none: what the device follows), and in. */
	static Profile signUp(String username, String... orchardInterests) throws Exception {
		NewUserSignUp signUp = new NewUserSignUp();
		Profile profile = new Profile();
		profile.setUsername(username);
		// signIn logs in with this same fixed password, so the two must change together.
		profile.setPassword("secret12");
		profile.setEmailAddress(username + "@example.com");
		signUp.setProfile(profile);
		// With no interests, the request carries no location feeds at all. With ("ann", "food"),
		// it maps Orchard to {food}.
		if (orchardInterests.length > 0) {
			LocationFeedsRequest feeds = new LocationFeedsRequest();
			feeds.setLocationFeeds(new HashMap<String, java.util.Set<String>>());
			feeds.getLocationFeeds().put("Orchard", new java.util.HashSet<String>(Arrays.asList(orchardInterests)));
			signUp.setLocationFeedsRequest(feeds);
		}
		Answer reply = new Answer();
		new AccountServiceInitiator(app(), reply).signUp(signUp, new HashMap<String, String>());
		// Waits for the sign-up reply, so the account exists before the login.
		reply.await();
		return signIn(username);
	}

	static Profile signIn(final String username) throws Exception {
		// Login completes asynchronously. The wait ends only when the shared data shows a
		// logged-in user with this name, so a previous user's session is not taken for it.
		new LoginManager(app(), false).login(username, "secret12", true);
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				return SharedFeechaData.getInstance().isUserLoggedIn()
						&& username.equals(SharedFeechaData.getInstance().getCurrentProfile().getUsername());
			}
		});
		return SharedFeechaData.getInstance().getCurrentProfile();
	}

	/** The current user posts a text feecha in Orchard; gives its id. */
	static long post(String text, String tag) throws Exception {
		// A text post carries no file name and no picture.
		return post(feecha(text, tag), null, null);
	}

	/** A text feecha of the current user's in Orchard, not yet posted. */
	static Feecha feecha(String text, String tag) {
		Feecha feecha = new Feecha();
		feecha.setOwnerProfile(SharedFeechaData.getInstance().getCurrentProfile());
		feecha.setDescription(text);
		// The title runs through the first period, inclusive. For "Bob's news. More…", indexOf
		// gives 10, so the end index is 11. With no period, indexOf gives −1 and the end index is
		// 0.
		feecha.setTitleEndIndex(text.indexOf('.') + 1);
		feecha.setMediaType(FeechaMediaType.none);
		feecha.setTags(new ArrayList<String>(Arrays.asList(tag)));
		feecha.setLocationIds(new ArrayList<String>(Arrays.asList("Orchard")));
		feecha.setLocation(LatLonPoint.valueOf("1.3048,103.8318"));
		return feecha;
	}

	/** Posts the feecha, with its picture when a file name is given; gives its id. */
	static long post(Feecha feecha, String fileName, byte[] picture) throws Exception {
		Answer reply = new Answer();
		// Asks for a Long reply, the new feecha's id.
		new FeechaServiceInitiator(app(), reply).createFeecha(feecha, fileName, picture, expecting(Long.class, false));
		reply.await();
		// a picture's feecha answers after its upload queue, each request's answer under its id
		String answer = fileName == null ? reply.body
				: new ObjectMapper().readTree(reply.body).get(FeechaServiceInitiator.FEECHA_UPLOAD_REQUEST_ID).getTextValue();
		// Either way, the chosen text is decoded as a Long response and its data is the id.
		return JSON.DeserializeObjectResponse(answer, Long.class).getData();
	}

	/** Starts the main screen and taps its top card; gives the screen once the feecha view shows. */
	static SplitActivity openTopCard(Intent splitIntent) throws Exception {
		final SplitActivity split = Robolectric.buildActivity(SplitActivity.class, splitIntent).setup().get();
		final View card = split.findViewById(R.id.splitActivity_actualView);
		// The card area turns visible once the feed has loaded; only then is the card's clickable
		// view clicked.
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				return card.getVisibility() == View.VISIBLE;
			}
		});
		card.findViewById(R.id.card_clickableView).performClick();
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				return split.findViewById(R.id.split_feechaView).getVisibility() == View.VISIBLE;
			}
		});
		return split;
	}

	static void awaitToast(final String text) throws Exception {
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				// Only the latest toast is compared, so a later toast hides an earlier match.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * A finger's tap straight on the view (Device.tap aims at the screen point, where the feecha
	 * view's scrolled content is not): the app's option rows click on the touch itself.
	 */
	static void tap(View view) {
		if (view.hasOnClickListeners()) {
			view.performClick();
		} else {
			// The down and up events use (1,1) in the view's own coordinates, so the view is hit
			// wherever it is scrolled to.
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		}
	}

	/** Taps the "more" button and then the option row with the given text. */
	static void chooseMore(Activity activity, int option) throws Exception {
		tap(activity.findViewById(R.id.feechaView_moreButton));
		// The row is found by its tag, the option's label string, in the latest dialog's window,
		// so the menu must be the newest dialog.
		View row = ShadowDialog.getLatestDialog().getWindow().getDecorView()
				.findViewWithTag(activity.getString(option));
		tap(row);
	}
}
