/*
 * Checks that an expired session is renewed on its own for a Facebook account, using a backend
 * started with a short session length. The test signs in through the Facebook login path and the
 * username screen, and a bookmarks call succeeds. After the session runs out, the same call must
 * still succeed and leave a different token in KeyChain.
 */
package com.mibedor.feecha.android.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.widget.EditText;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.serviceinitiator.ProfileServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.prefs.KeyChain;
import com.mibedor.feecha.android.share.facebook.FbConnect;
import com.mibedor.feecha.android.shared.SharedFeechaData;

/**
 * J38: a session that ends on the server is renewed on the next call that the server refuses; for
 * a Facebook account (no password kept) with the Facebook details kept at sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRenewalTest {

	@BeforeClass
	public static void startBackendWithShortSessions() throws Exception {
		// The property is set before the backend starts; the 3200 ms sleep below is chosen to
		// outlast this length.
		System.setProperty("feecha.sessionLength", "3000");
		Backend.start();
	}

	/** The user's bookmarks: their Envelope, or the HttpResponseState of the failure. */
	private static Object bookmarks() throws Exception {
		// A one-slot array lets the anonymous callback hand its outcome back, and runUntil then
		// polls until either callback has filled it.
		final Object[] outcome = new Object[1];
		new ProfileServiceInitiator(RuntimeEnvironment.getApplication(), new HttpSimpleCallbackHandler() {
			@Override
			public void onSuccess(String response, Map<String, String> handlerContext, Envelope responseData) {
				outcome[0] = responseData;
			}

			@Override
			public void onFailure(String response, Map<String, String> handlerContext, HttpResponseState state) {
				outcome[0] = state;
			}
		}).getUserBookmarks(SharedFeechaData.getInstance().getCurrentProfile().getUserId(), null);
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return outcome[0] != null;
			}
		});
		return outcome[0];
	}

	@Test
	public void anExpiredFacebookSessionIsRenewedWithTheKeptFacebookDetails() throws Exception {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("kim@mail.example", "com.google"));
		NewUsernameActivity newUsername = Robolectric.buildActivity(NewUsernameActivity.class).setup().get();
		// Starts the Facebook flow from the username screen itself, then waits until the Facebook
		// id is kept in KeyChain, the detail renewal needs for an account without a password.
		new LoginManager(newUsername, false).startFbLoginProcess(newUsername, null);
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return KeyChain.getInstance().getString(FbConnect.FB_ID) != null;
			}
		});
		((EditText) newUsername.findViewById(R.id.newUsername_username)).setText("kim");
		// The submit button is found by its tag inside the options view rather than by the text it
		// shows.
		Device.tap(newUsername.findViewById(R.id.newUsername_options).findViewWithTag(newUsername.getString(R.string.Option_submit)));
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return SharedFeechaData.getInstance().isUserLoggedIn();
			}
		});
		assertTrue(bookmarks() instanceof Envelope);

		Thread.sleep(3200); // the session ends on the server
		// The token is read after the sleep but before the call, so a different token afterwards
		// proves the refused call led to a renewal.
		String endedToken = KeyChain.getInstance().getString("token");
		assertTrue(bookmarks() instanceof Envelope);
		assertFalse(endedToken.equals(KeyChain.getInstance().getString("token")));
	}
}
