/*
 * Callbacks for a Facebook login, receiving the access token and its expiry on success, or an
 * error message.
 */
package com.mibedor.feecha.android.share.facebook;

public interface FacebookLoginSimpleHandler {
	public void onFbLoginSuccess(String access_token, long accessTokenExpiry, String fbLoginResponseData);
	public void onFbLoginFailure(String fbLoginErrorResponse);
}
