/*
 * Signs a new user up through SignUpActivity, waits until SharedFeechaData reports a login, and
 * reads the user's location feeds back with ChannelServiceInitiator. The signed-in state lives in
 * SharedFeechaData, so later helpers such as Posting act as this user.
 */
package com.mibedor.feecha.android;

import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.widget.EditText;

import com.mibedor.feecha.android.account.SignUpActivity;
import com.mibedor.feecha.android.comms.serviceinitiator.ChannelServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.UserLocationFeed;
import com.mibedor.feecha.android.shared.SharedFeechaData;

/** A signed-in user for the jobs that need one: signs up on the app's sign-up screen. */
public final class SignedIn {

	/**
	 * The email is the username at example.com. The same password fills both password fields, so
	 * they match.
	 */
	public static long asNewUser(String username) throws Exception {
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		((EditText) signUp.findViewById(R.id.signUp_email)).setText(username + "@example.com");
		((EditText) signUp.findViewById(R.id.signUp_username)).setText(username);
		((EditText) signUp.findViewById(R.id.signUp_password)).setText("secret12");
		((EditText) signUp.findViewById(R.id.signUp_confirmPassword)).setText("secret12");
		// Done is found by its tag within the options row and tapped like a finger.
		Device.tap(signUp.findViewById(R.id.signUp_options).findViewWithTag(signUp.getString(R.string.Option_done)));
		// Waits on the shared login flag. A sign-up that fails shows up as the ten-second failure.
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return SharedFeechaData.getInstance().isUserLoggedIn();
			}
		});
		// Whatever the sign-up screen started on its way out is behind the test now.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return SharedFeechaData.getInstance().getCurrentProfile().getUserId();
	}

	/** The location feeds the server holds for the user, with their interests. */
	public static Map<String, Set<String>> feedsOnServer(long userId) throws Exception {
		Map<String, String> context = new HashMap<String, String>();
		// RESPONSE_TYPE_LIST with RESPONSE_CLASS asks for a list of UserLocationFeed, which the
		// casts below rely on.
		context.put("RESPONSE_TYPE_LIST", "");
		context.put("RESPONSE_CLASS", UserLocationFeed.class.getName());
		Answer answer = new Answer();
		new ChannelServiceInitiator(RuntimeEnvironment.getApplication(), answer).getUserChannelFeeds(userId, null, context);
		Map<String, Set<String>> onServer = new HashMap<String, Set<String>>();
		// Expects a successful answer, since a failure leaves the envelope null.
		for (Object feed : (List<?>) answer.await().envelope.getData()) {
			// Keyed by location id. A repeated id keeps the interests of the last feed with that
			// id.
			onServer.put(((UserLocationFeed) feed).getLocationId(), ((UserLocationFeed) feed).getFeedInterests());
		}
		return onServer;
	}
}
