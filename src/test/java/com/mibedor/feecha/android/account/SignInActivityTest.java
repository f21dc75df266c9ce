/*
 * Covers username-and-password sign-in and the forgotten-password path against a running backend.
 * The first test signs in from the You drawer and checks the stored token, expiry, password and
 * drawer. The second captures the mailed temporary password from the server's printed output,
 * signs in with it, and reaches the change-password screen without the current-password field. The
 * third checks that each kind of refusal lands as an error on its own field.
 */
package com.mibedor.feecha.android.account;

import static com.mibedor.feecha.android.account.AccountTestSupport.errorOn;
import static com.mibedor.feecha.android.account.AccountTestSupport.fill;
import static com.mibedor.feecha.android.account.AccountTestSupport.started;
import static com.mibedor.feecha.android.account.AccountTestSupport.tap;
import static com.mibedor.feecha.android.account.AccountTestSupport.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.prefs.KeyChain;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.SplitActivity;

/**
 * J26: signing in with a username and password from the You drawer; J28: a forgotten password,
 * whose temporary replacement signs in to the change-password screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Test
	public void signingInFromTheDrawerStoresTheSession() throws Exception {
		SplitActivity split = AccountTestSupport.mainScreenAfterOnboarding();
		AccountTestSupport.signUp("dan");
		// Logs out so the drawer shows the sign-up/sign-in row again, while the account stays on
		// the server to sign in to.
		new LoginManager(split, false).logout();
		AccountTestSupport.openYouDrawer(split);
		tap(split, split.getString(R.string.Option_signupsignin));
		tapInDialog(split.getString(R.string.Option_signInWithEmail));
		SignInActivity signIn = started(SignInActivity.class);
		fill(signIn, R.id.signIn_username, "dan");
		fill(signIn, R.id.signIn_password, "secret12");
		tap(signIn, signIn.getString(R.string.Option_signIn));

		AccountTestSupport.waitUntilSignedInAs("dan");
		assertTrue(KeyChain.getInstance().getString("token").length() > 0);
		// The expiry must lie in the future, and LoginManager's own expiry check must agree.
		assertTrue(KeyChain.getInstance().getLong("expiryTime") > System.currentTimeMillis());
		assertFalse(new LoginManager(split, false).hasFeechaAuthTokenExpired());
		assertEquals("secret12", KeyChain.getInstance().getPassword());
		assertTrue(AccountTestSupport.followedFeeds().contains(UserChannel.NEARBY));
		assertTrue(AccountTestSupport.shows(split, split.getString(R.string.Option_settings)));
		assertFalse(AccountTestSupport.shows(split, split.getString(R.string.Option_signupsignin)));
	}

	@Test
	public void aForgottenPasswordIsMailedAsATemporaryOneThatSignsInToChangeIt() throws Exception {
		SplitActivity split = AccountTestSupport.mainScreenAfterOnboarding();
		AccountTestSupport.signUp("eve");
		new LoginManager(split, false).logout();
		// Built directly, without the drawer, since only the forgot-password link is needed.
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		tap(signIn, signIn.getString(R.string.Option_forgotPassword));
		ForgotPasswordActivity forgot = started(ForgotPasswordActivity.class);
		// The forgot-password screen reuses the change-email field id for its email entry.
		fill(forgot, R.id.changeEmail_newEmail, "eve@example.com");
		AccountTestSupport.listenToServer();
		tap(forgot, forgot.getString(R.string.Option_submit));
		tapInDialog(forgot.getString(R.string.Option_ok));
		String mailbox = AccountTestSupport.serverOutput();
		// Picks the temporary password out of the printed mail; \S+ takes everything up to the
		// next whitespace.
		Matcher mail = Pattern.compile("eve@example.com: your temporary password is (\\S+)").matcher(mailbox);
		assertTrue(mailbox, mail.find());
		String temporary = mail.group(1);

		signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		fill(signIn, R.id.signIn_username, "eve");
		fill(signIn, R.id.signIn_password, temporary);
		tap(signIn, signIn.getString(R.string.Option_signIn));
		ChangePasswordActivity change = started(ChangePasswordActivity.class);
		// A temporary password opens the change screen with the current-password field gone, so
		// only the new and confirm fields are filled.
		assertEquals(View.GONE, change.findViewById(R.id.changePassword_oldPassword).getVisibility());
		fill(change, R.id.changePassword_newPassword, "secret2");
		fill(change, R.id.changePassword_confirmPassword, "secret2");
		tap(change, change.getString(R.string.Option_done));
		tapInDialog(change.getString(R.string.Option_ok));

		assertEquals("secret2", KeyChain.getInstance().getPassword());
		// After the change, the temporary flag is cleared and the temporary password no longer
		// signs in.
		assertFalse(SharedFeechaData.getInstance().isPasswordTemp());
		assertNotNull(AccountTestSupport.serverSignIn("eve", "secret2"));
		assertNull(AccountTestSupport.serverSignIn("eve", temporary));
	}

	@Test
	public void aWrongPasswordOrAnUnknownNameOrEmailIsShownOnItsField() throws Exception {
		AccountTestSupport.signUp("fay");
		// The activity is only built, not set up, to give LoginManager a context for the logout.
		new LoginManager(Robolectric.buildActivity(SignInActivity.class).get(), false).logout();
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		fill(signIn, R.id.signIn_username, "fay");
		fill(signIn, R.id.signIn_password, "secret2");
		tap(signIn, signIn.getString(R.string.Option_signIn));
		// A known name with the wrong password marks the password field.
		assertTrue(errorOn(signIn, R.id.signIn_password).length() > 0);

		// The wrong password stays in its field and only the username changes; the error for an
		// unknown name includes that name.
		fill(signIn, R.id.signIn_username, "gus");
		tap(signIn, signIn.getString(R.string.Option_signIn));
		assertTrue(errorOn(signIn, R.id.signIn_username).contains("gus"));
		assertFalse(SharedFeechaData.getInstance().isUserLoggedIn());

		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		fill(forgot, R.id.changeEmail_newEmail, "gus@mail.example");
		tap(forgot, forgot.getString(R.string.Option_submit));
		// An email that no account holds is refused on the field, and the message includes the
		// email.
		assertTrue(errorOn(forgot, R.id.changeEmail_newEmail).contains("gus@mail.example"));
	}
}
