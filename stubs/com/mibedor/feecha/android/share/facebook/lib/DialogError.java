// Stand-in for the Facebook SDK copy's DialogError (a sign-in service, not rebuilt): the sign-in could not be shown or done.
package com.mibedor.feecha.android.share.facebook.lib;

/**
 * Takes a message only; the SDK's DialogError also takes an error code and the failing URL.
 */
public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
