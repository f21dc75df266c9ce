/*
 * An Android test (Robolectric) that checks the app's key chain. It shows that a saved password is
 * kept in the secure preferences in a form that differs from the plain text. It also shows that
 * the login manager reads its session expiry from the key chain, and that removing a key clears
 * it.
 */
package com.mibedor.feecha.android.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.account.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyChainTest {

	@Test
	public void secretsAreStoredEncryptedAndTheSessionExpiryIsRead() {
		Context context = FeechaApp.getAppContext();
		KeyChain.getInstance().savePassword("s3cret");
		// Reads the raw value straight from the preferences file that R.string.securePref names,
		// without going through the key chain.
		String stored = context.getSharedPreferences(context.getString(R.string.securePref), Context.MODE_PRIVATE).getString("password", null);
		// The stored value differs from the plain text, yet getPassword gives the plain text back.
		assertFalse("s3cret".equals(stored));
		assertEquals("s3cret", KeyChain.getInstance().getPassword());

		// The login manager reads the session expiry from the "expiryTime" key in the key chain,
		// as the two checks below show.
		LoginManager loginManager = new LoginManager(context, false);
		// An expiry one minute ahead means the token has not expired.
		KeyChain.getInstance().saveLong("expiryTime", System.currentTimeMillis() + 60000);
		assertFalse(loginManager.hasFeechaAuthTokenExpired());
		// An expiry one minute in the past means the token has expired.
		KeyChain.getInstance().saveLong("expiryTime", System.currentTimeMillis() - 60000);
		assertTrue(loginManager.hasFeechaAuthTokenExpired());

		KeyChain.getInstance().removeValue("password");
		// After the key is removed, getPassword gives null.
		assertNull(KeyChain.getInstance().getPassword());
	}
}
