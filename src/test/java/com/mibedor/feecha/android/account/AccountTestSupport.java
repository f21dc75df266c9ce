/*
 * Provides shared steps for the account tests, built on Device's polling and view lookup and on
 * Robolectric's shadows. Screen helpers find views by the text they show and tap them after idling
 * the main looper. Waiting helpers poll a condition with Device.runUntil until the app's
 * asynchronous work has landed. The server side is read through the app's own synchronous login
 * call, and by swapping System.out for a buffer that listenToServer and serverOutput must bracket
 * in that order.
 */
package com.mibedor.feecha.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.SignedIn;
import com.mibedor.feecha.android.SplashScreenActivity;
import com.mibedor.feecha.android.comms.HttpRequestor;
import com.mibedor.feecha.android.comms.serviceinitiator.AccountServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.ChannelFeed;
import com.mibedor.feecha.android.data.clientserver.LoginResponse;
import com.mibedor.feecha.android.onboarding.LocationSelectActivity;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.SplitActivity;
import com.mibedor.feecha.android.util.JSON;

/**
 * The user's and the server's part in the account and settings tests: the main screen after the
 * first start's neighbourhood pick, the You drawer and its Settings, taps on the view that shows a
 * text, and a sign-in sent with the app's own call to read back what the server holds for an
 * account.
 */
public final class AccountTestSupport {

	/**
	 * These hold the console saved by listenToServer and the buffer that takes its place. Both
	 * stay set between the two calls and are shared by every test in the process.
	 */
	private static PrintStream console;
	private static ByteArrayOutputStream serverOutput;

	public static SplitActivity mainScreenAfterOnboarding() throws Exception {
		// Builds the location pick with the same onboarding intent the splash sends, picks the
		// second neighbourhood row and presses next. The intent that click starts is then used to
		// build the main screen.
		LocationSelectActivity pick = Robolectric.buildActivity(LocationSelectActivity.class,
				SplashScreenActivity.getOnBoardingIntent(RuntimeEnvironment.getApplication())).setup().get();
		((ListView) pick.findViewById(R.id.locationSelect_locationImageList)).getChildAt(1).performClick();
		pick.findViewById(R.id.locationSelect_nextButton).performClick();
		return Robolectric.buildActivity(SplitActivity.class, Device.nextStartedActivity()).setup().get();
	}

	/** Taps the profile header until the You drawer shows (after onboarding the first tap closes the channel panel). */
	public static void openYouDrawer(final SplitActivity split) throws Exception {
		// Each poll taps the header only while Settings is not visible. A first tap that merely
		// closes another panel is therefore followed by another tap on the next poll.
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				boolean open = shows(split, split.getString(R.string.Option_settings));
				if (!open) {
					split.findViewById(R.id.split_header_you).performClick();
				}
				return open;
			}
		});
	}

	/** Opens Settings in the You drawer and taps the option there. */
	public static void tapSetting(SplitActivity split, int option) throws Exception {
		openYouDrawer(split);
		tap(split, split.getString(R.string.Option_settings));
		tapInDialog(split.getString(option));
	}

	/** Signs a new user up (SignedIn: password secret12, email at example.com), also when another one is signed in. */
	public static void signUp(String username) throws Exception {
		SignedIn.asNewUser(username);
		waitUntilSignedInAs(username);
	}

	public static void waitUntilSignedInAs(final String username) throws Exception {
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				// Compares the current profile's username exactly, so case matters.
				return username.equals(SharedFeechaData.getInstance().getCurrentProfile().getUsername());
			}
		});
	}

	/** From now on, what the backend stand-in prints (the mail it would send, the reports it gets) is kept for serverOutput(). */
	public static void listenToServer() {
		// Auto-flush is on so that every println reaches the buffer as it is written.
		console = System.out;
		serverOutput = new ByteArrayOutputStream();
		System.setOut(new PrintStream(serverOutput, true));
	}

	public static String serverOutput() {
		// Restores the console before returning the buffer's contents.
		System.setOut(console);
		return serverOutput.toString();
	}

	/** The ids of the feeds the channel panel lists. */
	public static List<String> followedFeeds() {
		List<String> ids = new ArrayList<String>();
		for (ChannelFeed feed : SharedFeechaData.getInstance().getUserChannelFeeds()) {
			ids.add(feed.getUserChannelFeedId());
		}
		return ids;
	}

	/** Creates the activity the app started last, as the system would, after checking which it is. */
	public static <T extends Activity> T started(Class<T> type) throws Exception {
		// Asserts the target class of the next started intent, so a wrong screen fails here rather
		// than at a later cast.
		Intent intent = Device.nextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static void fill(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	/** Waits for the field to show an error, and returns it. */
	public static String errorOn(Activity activity, int field) throws Exception {
		final EditText edit = (EditText) activity.findViewById(field);
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				// Ends the wait as soon as any error is set; a test that expects particular
				// wording checks the returned string itself.
				return edit.getError() != null;
			}
		});
		return edit.getError().toString();
	}

	public static boolean shows(Activity activity, String text) {
		return Device.showing(activity.getWindow().getDecorView(), text) != null;
	}

	public static void tap(Activity activity, String text) {
		touch(activity.getWindow().getDecorView(), text);
	}

	public static boolean dialogShows(String text) {
		// Reads only the latest dialog; unlike tapInDialog, it does not wait or check that the
		// dialog is showing.
		return Device.showing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
	}

	/** Waits until the dialog shown last shows the text, and taps it. */
	public static void tapInDialog(final String text) throws Exception {
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				// The null and isShowing checks come first, so a poll made before any dialog
				// exists, or while a dismissed dialog is still the latest, keeps waiting.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
						&& Device.showing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
			}
		});
		touch(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/** The server's answer to signing in with these credentials; null when it refuses them. */
	public static LoginResponse serverSignIn(String username, String password) throws Exception {
		HttpResponse response = new AccountServiceInitiator(RuntimeEnvironment.getApplication(), null).loginSync(username, password);
		// Any status other than 200 counts as refused, so a server error also reads as null.
		if (response.getStatusLine().getStatusCode() != 200) {
			return null;
		}
		// Unwraps the body from its response envelope into a LoginResponse via getData.
		return JSON.DeserializeObjectResponse(HttpRequestor.getResponseAsString(response), LoginResponse.class).getData();
	}

	private static void touch(View root, String text) {
		// Idles the main looper first so that pending layout and posted work are done before the
		// text is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		View view = Device.showing(root, text);
		assertNotNull("\"" + text + "\" is not on the screen", view);
		Device.tap(view);
	}

}
