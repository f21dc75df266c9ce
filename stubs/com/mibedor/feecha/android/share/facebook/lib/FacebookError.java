// Stand-in for the Facebook SDK copy's FacebookError (a sign-in service, not rebuilt): the service refused a request.
package com.mibedor.feecha.android.share.facebook.lib;

/**
 * Takes a message only; the SDK's FacebookError can also carry an error type and code.
 */
public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
