// Stand-in for the Facebook SDK copy's AsyncFacebookRunner (a sign-in service, not rebuilt): answers the signed-in account's requests.
package com.mibedor.feecha.android.share.facebook.lib;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Requests are answered from a background thread, as Graph requests are. "me" gives the signed-in
 * account's id (a number made from its name) and, when asked for, its email (the account's name);
 * "me/friends" gives no friends, as none are known on the device.
 */
public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final Bundle parameters, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				String account = facebook.signedInAccount();
				if (account == null) {
					listener.onFacebookError(new FacebookError("No session: sign in first"), null);
					return;
				}
				try {
					if ("me".equals(graphPath)) {
						// Masking reads the hash as unsigned, so a hash of -1 gives the id
						// 4294967295 and an id never has a minus sign.
						JSONObject me = new JSONObject().put("id", String.valueOf(account.hashCode() & 0xffffffffL));
						String fields = parameters != null ? parameters.getString("fields") : null;
						if (fields != null && fields.contains("email")) {
							me.put("email", account);
						}
						listener.onComplete(me.toString(), null);
					} else if ("me/friends".equals(graphPath)) {
						listener.onComplete(new JSONObject().put("data", new JSONArray()).toString(), null);
					} else {
						listener.onFacebookError(new FacebookError("Unsupported request: " + graphPath), null);
					}
				} catch (JSONException e) {
					listener.onFacebookError(new FacebookError(e.getMessage()), null);
				}
			}
		}.start();
	}

	/**
	 * Ends the session and answers "true".
	 */
	public void logout(Context context, final RequestListener listener) {
		// context goes unused here, whereas the SDK's logout uses it to clear the sign-in cookies.
		new Thread() {
			@Override
			public void run() {
				Facebook.sessions.remove(facebook.getAccessToken());
				facebook.setAccessToken(null);
				facebook.setAccessExpires(0);
				listener.onComplete("true", null);
			}
		}.start();
	}
}
