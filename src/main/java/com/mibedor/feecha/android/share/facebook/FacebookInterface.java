/*
 * Contract for setting up a Facebook connection from an activity and a context.
 */
package com.mibedor.feecha.android.share.facebook;

import android.app.Activity;
import android.content.Context;

public interface FacebookInterface {
	public void setupFacebookConnect(Activity activity, Context context);
}
