/*
 * Tests email sign-up from the You drawer's sign-in dialog and the ways it can be refused. The
 * first test checks that a new account is signed in with its login method and password kept. It
 * also checks that the neighbourhood feeds chosen during onboarding stay unchanged and that the
 * server holds the email. The second walks three refusals in turn, each shown on its own field,
 * with nobody signed up.
 */
package com.mibedor.feecha.android.account;

import static com.mibedor.feecha.android.account.AccountTestSupport.errorOn;
import static com.mibedor.feecha.android.account.AccountTestSupport.fill;
import static com.mibedor.feecha.android.account.AccountTestSupport.tap;
import static com.mibedor.feecha.android.account.AccountTestSupport.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.prefs.KeyChain;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.SplitActivity;

/** J25: signing up with an email, from the You drawer's sign-in dialog. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Test
	public void signingUpFromTheDrawerSignsInAndKeepsTheNeighbourhoodFeeds() throws Exception {
		SplitActivity split = AccountTestSupport.mainScreenAfterOnboarding();
		// The feed list is captured before sign-up, so the comparison afterwards shows sign-up
		// neither added nor dropped a feed.
		List<String> feeds = AccountTestSupport.followedFeeds();
		AccountTestSupport.openYouDrawer(split);
		tap(split, split.getString(R.string.Option_signupsignin));
		tapInDialog(split.getString(R.string.Option_signUp));
		SignUpActivity signUp = AccountTestSupport.started(SignUpActivity.class);
		fill(signUp, R.id.signUp_email, "ann@example.com");
		fill(signUp, R.id.signUp_username, "ann");
		fill(signUp, R.id.signUp_password, "secret12");
		fill(signUp, R.id.signUp_confirmPassword, "secret12");
		tap(signUp, signUp.getString(R.string.Option_done));

		final SignUpActivity screen = signUp;
		// Polls until the sign-up screen is finishing; the checks below run only once it has
		// closed itself.
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return screen.isFinishing();
			}
		});
		assertEquals("ann", SharedFeechaData.getInstance().getCurrentProfile().getUsername());
		assertEquals("secret12", KeyChain.getInstance().getPassword());
		assertEquals("login", SharedFeechaData.getInstance().getLoginMethod());
		assertTrue(feeds.toString(), feeds.contains(UserChannel.NEARBY));
		assertEquals(feeds, AccountTestSupport.followedFeeds());
		assertTrue(AccountTestSupport.shows(split, split.getString(R.string.Option_settings)));
		assertFalse(AccountTestSupport.shows(split, split.getString(R.string.Option_signupsignin)));
		assertEquals("ann@example.com", AccountTestSupport.serverSignIn("ann", "secret12").getProfile().getEmailAddress());
	}

	@Test
	public void takenEmailOrUsernameAndUnmatchedPasswordsAreShownOnTheirFieldsAndSignNobodyUp() throws Exception {
		AccountTestSupport.signUp("bea");
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		// Two faults at once: the email matches the existing user's except for case, and the
		// passwords differ. Only the mismatch error is awaited first.
		fill(signUp, R.id.signUp_email, "BEA@example.com");
		fill(signUp, R.id.signUp_username, "cat");
		fill(signUp, R.id.signUp_password, "secret2");
		fill(signUp, R.id.signUp_confirmPassword, "secret3");
		tap(signUp, signUp.getString(R.string.Option_done));
		assertEquals(signUp.getString(R.string.ChangePassword_confirmPasswordError), errorOn(signUp, R.id.signUp_confirmPassword));

		// With the passwords matched, the same email now fails as taken, so emails are compared
		// without regard to case.
		fill(signUp, R.id.signUp_confirmPassword, "secret2");
		tap(signUp, signUp.getString(R.string.Option_done));
		assertTrue(errorOn(signUp, R.id.signUp_email).contains("taken"));

		fill(signUp, R.id.signUp_email, "cat@mail.example");
		// A fresh email with the existing username in another case is refused as taken too.
		fill(signUp, R.id.signUp_username, "Bea");
		tap(signUp, signUp.getString(R.string.Option_done));
		assertTrue(errorOn(signUp, R.id.signUp_username).contains("taken"));
		// The earlier user stays signed in, and the refused name never became an account.
		assertEquals("bea", SharedFeechaData.getInstance().getCurrentProfile().getUsername());
		assertNull(AccountTestSupport.serverSignIn("cat", "secret2"));
		assertNotNull(AccountTestSupport.serverSignIn("bea", "secret12"));
	}
}
