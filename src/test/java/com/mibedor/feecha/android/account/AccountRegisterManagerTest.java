/*
 * Walks the Facebook sign-in from the main screen's You drawer in three passes. With no account on
 * the device, nothing starts and nobody is signed in. Once a device account is added, a new
 * account is sent to the username screen, which rejects a name already taken in another case and
 * then signs in with a free one. After signing out, the same sign-in goes straight through without
 * the username screen.
 */
package com.mibedor.feecha.android.account;

import static com.mibedor.feecha.android.account.AccountTestSupport.errorOn;
import static com.mibedor.feecha.android.account.AccountTestSupport.fill;
import static com.mibedor.feecha.android.account.AccountTestSupport.started;
import static com.mibedor.feecha.android.account.AccountTestSupport.tap;
import static com.mibedor.feecha.android.account.AccountTestSupport.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.SplitActivity;

/**
 * J27: signing in with Facebook (the SDK stand-in signs in the device's account): a new account
 * picks a username first, a known one is signed straight in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterManagerTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	/**
	 * Opens the drawer and taps the sign-up/sign-in row, then waits for the dialog option and taps
	 * it; the caller does its own idling or waiting afterwards.
	 */
	private static void signInWithFacebook(SplitActivity split) throws Exception {
		AccountTestSupport.openYouDrawer(split);
		tap(split, split.getString(R.string.Option_signupsignin));
		tapInDialog(split.getString(R.string.Option_signInWithFacebook));
	}

	@Test
	public void aNewFacebookAccountPicksAFreeUsernameAndIsKnownAtTheNextSignIn() throws Exception {
		SplitActivity split = AccountTestSupport.mainScreenAfterOnboarding();
		// Signs up a separate user first, so that the name typed later, which differs only in
		// case, is already taken on the server.
		AccountTestSupport.signUp("ivy");
		// Logs that user out so the Facebook attempt starts from the anonymous state.
		new LoginManager(split, false).logout();
		signInWithFacebook(split);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("no account on the device to sign in with", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(SharedFeechaData.getInstance().isUserLoggedIn());

		// With a device account present, the same sign-in now reaches the username screen instead
		// of doing nothing.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("hal@mail.example", "com.google"));
		signInWithFacebook(split);
		NewUsernameActivity newUsername = started(NewUsernameActivity.class);
		fill(newUsername, R.id.newUsername_username, "Ivy");
		tap(newUsername, newUsername.getString(R.string.Option_submit));
		assertTrue(errorOn(newUsername, R.id.newUsername_username).contains("taken"));
		fill(newUsername, R.id.newUsername_username, "hal");
		tap(newUsername, newUsername.getString(R.string.Option_submit));
		AccountTestSupport.waitUntilSignedInAs("hal");
		assertEquals("externalLogin", SharedFeechaData.getInstance().getLoginMethod());
		assertTrue(AccountTestSupport.followedFeeds().contains(UserChannel.NEARBY));
		tap(split, split.getString(R.string.Option_settings));
		// This account has no kept password, so Settings offers no change-password row.
		assertFalse(AccountTestSupport.dialogShows(split.getString(R.string.Option_changePassword)));
		tapInDialog(split.getString(R.string.Option_signOut));

		signInWithFacebook(split);
		AccountTestSupport.waitUntilSignedInAs("hal");
		// No username screen this time, because the account is known from the earlier sign-in.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
