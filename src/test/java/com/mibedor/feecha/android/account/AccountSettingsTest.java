/*
 * Exercises the account rows of the You drawer's Settings against a running backend. Each test
 * signs up its own user, so the tests share no account. Every change is checked on both sides:
 * what the app keeps in KeyChain and SharedFeechaData, and what the server now holds, read back
 * through serverSignIn with the app's own login call. Refused input is checked to leave an error
 * on its field and the stored values untouched.
 */
package com.mibedor.feecha.android.account;

import static com.mibedor.feecha.android.account.AccountTestSupport.errorOn;
import static com.mibedor.feecha.android.account.AccountTestSupport.fill;
import static com.mibedor.feecha.android.account.AccountTestSupport.serverSignIn;
import static com.mibedor.feecha.android.account.AccountTestSupport.started;
import static com.mibedor.feecha.android.account.AccountTestSupport.tap;
import static com.mibedor.feecha.android.account.AccountTestSupport.tapInDialog;
import static com.mibedor.feecha.android.account.AccountTestSupport.tapSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.comms.FeechaHttpRequestor;
import com.mibedor.feecha.android.comms.serviceinitiator.ServiceUrls;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.prefs.KeyChain;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.SplitActivity;

/**
 * The account rows of the You drawer's Settings: J29 change password, J30 change email, J31 sign
 * out, J32 contact us.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Test
	public void changingThePasswordStoresTheNewOneForRenewal() throws Exception {
		SplitActivity split = AccountTestSupport.mainScreenAfterOnboarding();
		AccountTestSupport.signUp("kim");
		tapSetting(split, R.string.Option_changePassword);
		ChangePasswordActivity change = started(ChangePasswordActivity.class);
		// signUp gives every user the same known password, so this is the correct current
		// password.
		fill(change, R.id.changePassword_oldPassword, "secret12");
		fill(change, R.id.changePassword_newPassword, "secret2");
		fill(change, R.id.changePassword_confirmPassword, "secret2");
		tap(change, change.getString(R.string.Option_done));
		tapInDialog(change.getString(R.string.Option_ok));

		// KeyChain must hold the new password for renewal. The server accepts the new password and
		// refuses the old one; a null from serverSignIn means a non-200 answer.
		assertEquals("secret2", KeyChain.getInstance().getPassword());
		assertNotNull(serverSignIn("kim", "secret2"));
		assertNull(serverSignIn("kim", "secret12"));
	}

	@Test
	public void changingTheEmailMovesTheAccountAndTheAppToIt() throws Exception {
		SplitActivity split = AccountTestSupport.mainScreenAfterOnboarding();
		AccountTestSupport.signUp("lee");
		tapSetting(split, R.string.Option_changeEmail);
		ChangeEmailActivity change = started(ChangeEmailActivity.class);
		fill(change, R.id.changeEmail_newEmail, "lee.new@mail.example");
		tap(change, change.getString(R.string.Option_done));
		// The success dialog is dismissed by tapping its own success text, so this step also waits
		// until that dialog appears.
		tapInDialog(change.getString(R.string.ChangeEmail_success));

		// All three copies of the email must agree: the server's profile, the current profile and
		// the stored user info.
		assertEquals("lee.new@mail.example", serverSignIn("lee", "secret12").getProfile().getEmailAddress());
		assertEquals("lee.new@mail.example", SharedFeechaData.getInstance().getCurrentProfile().getEmailAddress());
		assertEquals("lee.new@mail.example", SharedFeechaData.getInstance().getCurrentUserInfoStore().getCurrentUserInfo().getEmailAddress());
	}

	@Test
	public void aWrongCurrentPasswordOrATakenEmailIsShownOnItsField() throws Exception {
		// No main screen is built here; both activities are created directly. The second sign-up
		// leaves the later user signed in, so the changes below apply to that user.
		AccountTestSupport.signUp("max");
		AccountTestSupport.signUp("ned");
		ChangePasswordActivity password = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		fill(password, R.id.changePassword_oldPassword, "secret9");
		fill(password, R.id.changePassword_newPassword, "secret2");
		fill(password, R.id.changePassword_confirmPassword, "secret2");
		tap(password, password.getString(R.string.Option_done));
		assertTrue(errorOn(password, R.id.changePassword_oldPassword).length() > 0);
		// A wrong current password leaves the stored one at its sign-up value.
		assertEquals("secret12", KeyChain.getInstance().getPassword());

		ChangeEmailActivity email = Robolectric.buildActivity(ChangeEmailActivity.class).setup().get();
		fill(email, R.id.changeEmail_newEmail, "max@example.com");
		tap(email, email.getString(R.string.Option_done));
		// Asking for the first user's email, which the server already holds, fails on the field,
		// and the signed-in user keeps the email from sign-up.
		assertTrue(errorOn(email, R.id.changeEmail_newEmail).contains("taken"));
		assertEquals("ned@example.com", serverSignIn("ned", "secret12").getProfile().getEmailAddress());
	}

	@Test
	public void signingOutEndsTheSessionForgetsTheAccountAndRestoresTheAnonymousDrawer() throws Exception {
		SplitActivity split = AccountTestSupport.mainScreenAfterOnboarding();
		AccountTestSupport.signUp("oli");
		// Captures the auth headers before signing out. The x-feecha-uid value forms the bookmarks
		// URL, and the same headers are replayed after the sign-out.
		final Map<String, String> session = FeechaHttpRequestor.createFeechaAuthHeader();
		final String bookmarks = ServiceUrls.PROFILE + "/userid/" + session.get("x-feecha-uid") + "/bookmarks";
		tapSetting(split, R.string.Option_signOut);
		// Polls with the old session until the server answers 401, which shows the sign-out ended
		// the session on the server as well as on the device.
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() throws Exception {
				return new FeechaHttpRequestor().sendSyncGetResponse(bookmarks, session).getStatusLine().getStatusCode() == 401;
			}
		});

		assertFalse(SharedFeechaData.getInstance().isUserLoggedIn());
		assertNull(KeyChain.getInstance().getUsername());
		assertNull(KeyChain.getInstance().getPassword());
		// After sign-out, the app falls back to the anonymous drawer and still follows the NEARBY
		// feed.
		assertTrue(AccountTestSupport.followedFeeds().contains(UserChannel.NEARBY));
		assertTrue(AccountTestSupport.shows(split, split.getString(R.string.Option_signupsignin)));
	}

	@Test
	public void aReportGoesToTheServerFromTheUsersEmail() throws Exception {
		SplitActivity split = AccountTestSupport.mainScreenAfterOnboarding();
		AccountTestSupport.signUp("pam");
		tapSetting(split, R.string.Option_contactUs);
		ContactUsActivity contact = started(ContactUsActivity.class);
		// The contact form comes prefilled with the signed-in user's email from sign-up.
		assertEquals("pam@example.com", ((EditText) contact.findViewById(R.id.contactUs_email)).getText().toString());
		fill(contact, R.id.contactUs_textBox, "the map stays blank");
		// Captures System.out from this point so the report the server prints can be searched;
		// serverOutput must follow to restore the console.
		AccountTestSupport.listenToServer();
		tap(contact, contact.getString(R.string.Option_submit));
		tapInDialog(contact.getString(R.string.Option_ok));
		String report = AccountTestSupport.serverOutput();
		assertTrue(report, report.contains("\"description\":\"the map stays blank\""));
		assertTrue(report, report.contains("\"email\":\"pam@example.com\""));
		// The report's JSON carries the user id unquoted, as a number.
		assertTrue(report, report.contains("\"userId\":" + SharedFeechaData.getInstance().getCurrentProfile().getUserId()));
	}
}
