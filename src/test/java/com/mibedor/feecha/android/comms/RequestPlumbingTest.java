/*
 * Makes real service calls to the backend and checks how each kind of answer reaches the caller,
 * and that an expired session is renewed without the caller seeing it. signUpAndIn registers
 * through the account service, asking for the response data to be read as a LoginResponse. It then
 * signs in through LoginManager and pumps the main looper until the shared current profile shows
 * the new user. Each request hands its outcome to an Answer, whose await gives the failure kind,
 * the envelope and the raw body. Sessions are shared app state: the last user signed in is the one
 * every later request runs as.
 */
package com.mibedor.feecha.android.comms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mibedor.feecha.android.Answer;
import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.account.LoginManager;
import com.mibedor.feecha.android.comms.serviceinitiator.AccountServiceInitiator;
import com.mibedor.feecha.android.comms.serviceinitiator.ProfileServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.LoginResponse;
import com.mibedor.feecha.android.data.clientserver.NewUserSignUp;
import com.mibedor.feecha.android.data.clientserver.Profile;
import com.mibedor.feecha.android.data.clientserver.StatusCode;
import com.mibedor.feecha.android.data.clientserver.StatusResponse;
import com.mibedor.feecha.android.prefs.KeyChain;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Real service calls against the backend stand-in: how each kind of answer reaches the caller, and
 * the silent renewal of an expired session.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPlumbingTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	/** Records the one outcome of a request. */

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Signs a new user up and in, with the credentials kept in the key chain as sign-in does. */
	private static long signUpAndIn(String username, String password) throws Exception {
		Profile profile = new Profile();
		profile.setUsername(username);
		profile.setPassword(password);
		NewUserSignUp signUp = new NewUserSignUp();
		signUp.setProfile(profile);
		Map<String, String> context = new HashMap<String, String>();
		// The handler takes the response type from this context entry; the cast of the envelope
		// data after await relies on it.
		context.put(HttpSimpleCallbackHandler.RESPONSE_CLASS, LoginResponse.class.getName());
		Answer signedUp = new Answer();
		new AccountServiceInitiator(app(), signedUp).signUp(signUp, context);
		LoginResponse login = (LoginResponse) signedUp.await().envelope.getData();
		assertTrue(login.getSession().getToken().length() > 0);

		new LoginManager(app(), false).login(username, password, true);
		// Sign-in completes through callbacks on the main looper, so each pass idles the looper
		// and sleeps 10 ms, for up to 500 passes (about five seconds). The loop stops as soon as
		// the shared profile matches, and the assertion after it reports a timeout.
		for (int i = 0; i < 500 && !username.equals(SharedFeechaData.getInstance().getCurrentProfile().getUsername()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(username, SharedFeechaData.getInstance().getCurrentProfile().getUsername());
		// The id comes from the sign-up response, not from the later sign-in.
		return login.getProfile().getUserId();
	}

	@Test
	public void eachAnswerReachesTheCallerAsItsKind() throws Exception {
		long other = signUpAndIn("plumbing_other", "pw");
		// Signed in second, so this user's session is the current one and the other user's id
		// belongs to someone else.
		long me = signUpAndIn("plumbing_me", "pw");

		Answer own = new Answer();
		new ProfileServiceInitiator(app(), own).getUserBookmarks(me, null);
		assertNull(own.await().failure);
		// A new user's own bookmarks come back as an empty list with no failure.
		assertTrue(((List<?>) own.envelope.getData()).isEmpty());

		// 401 with INCORRECT_PASSWORD is the user's mistake, not an expired session
		Answer wrongPassword = new Answer();
		new AccountServiceInitiator(app(), wrongPassword).login("plumbing_me", "nope");
		assertEquals(HttpResponseState.CLIENT_ERROR, wrongPassword.await().failure);
		assertEquals(StatusCode.INCORRECT_PASSWORD,
				JSON.DeserializeAsObject(wrongPassword.body, StatusResponse.class).getStatus().getStatusCode());

		Answer missing = new Answer();
		new ProfileServiceInitiator(app(), missing).getUserProfileViaUsername("nobody_here", null);
		// An unknown username also ends as a client error.
		assertEquals(HttpResponseState.CLIENT_ERROR, missing.await().failure);

		Answer othersBookmarks = new Answer();
		new ProfileServiceInitiator(app(), othersBookmarks).getUserBookmarks(other, null);
		// Asking for another user's bookmarks is an authorisation error, kept apart from client
		// errors, and is not retried as an expired session.
		assertEquals(HttpResponseState.AUTHORISATION_ERROR, othersBookmarks.await().failure);
	}

	@Test
	public void expiredSessionIsRenewedWithTheStoredPassword() throws Exception {
		// A password with non-ASCII characters checks that the stored password still works when it
		// is used again for renewal.
		long me = signUpAndIn("plumbing_renew", "密码pw");
		// Overwriting the stored token makes the next request run on a session the server will not
		// accept.
		KeyChain.getInstance().saveString("token", "expired");

		Answer retried = new Answer();
		new ProfileServiceInitiator(app(), retried).getUserBookmarks(me, null);
		assertNotNull(retried.await().envelope);
		// The token being replaced shows a fresh sign-in took place before the request was
		// retried.
		assertFalse("expired".equals(KeyChain.getInstance().getString("token")));
	}
}
