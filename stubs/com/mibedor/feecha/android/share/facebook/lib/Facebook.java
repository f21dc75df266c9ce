// Stand-in for the Facebook SDK copy's Facebook (a sign-in service, not rebuilt): signs in the device's account for this process.
package com.mibedor.feecha.android.share.facebook.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Authorising signs in the first account on the device, with no dialog. A session holds for
 * SESSION_LENGTH but only in the process that opened it: a token kept from an earlier run is no
 * longer valid, so the code signs in again.
 */
public class Facebook {

	private static final long SESSION_LENGTH = 60L * 24 * 60 * 60 * 1000;

	/** The account each session of this process signed in, by access token. */
	static final Map<String, String> sessions = new HashMap<String, String>();

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		// permissions are never asked for, whereas the SDK requests them from the user.
		Account[] accounts = AccountManager.get(activity).getAccounts();
		if (accounts.length == 0) {
			listener.onError(new DialogError("No account on this device to sign in with"));
			return;
		}
		accessToken = UUID.randomUUID().toString();
		accessExpires = System.currentTimeMillis() + SESSION_LENGTH;
		sessions.put(accessToken, accounts[0].name);
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(SESSION_LENGTH / 1000));
		listener.onComplete(values);
	}

	public boolean isSessionValid() {
		// An expiry of 0 counts as expired here, where the SDK reads it as never expiring; a
		// stored token also fails unless this process opened it.
		return signedInAccount() != null && System.currentTimeMillis() < accessExpires;
	}

	/**
	 * Null when this process opened no session with the access token.
	 */
	String signedInAccount() {
		return accessToken != null ? sessions.get(accessToken) : null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long accessExpires) {
		this.accessExpires = accessExpires;
	}
}
