package com.mibedor.feecha.android;

import org.robolectric.Robolectric;

import android.widget.EditText;

import com.mibedor.feecha.android.account.SignUpActivity;
import com.mibedor.feecha.android.shared.SharedFeechaData;

/** A signed-in user for the jobs that need one: signs up on the app's sign-up screen. */
public final class SignedIn {

	public static long asNewUser(String username) throws Exception {
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		((EditText) signUp.findViewById(R.id.signUp_email)).setText(username + "@example.com");
		((EditText) signUp.findViewById(R.id.signUp_username)).setText(username);
		((EditText) signUp.findViewById(R.id.signUp_password)).setText("secret12");
		((EditText) signUp.findViewById(R.id.signUp_confirmPassword)).setText("secret12");
		Device.tap(signUp.findViewById(R.id.signUp_options).findViewWithTag(signUp.getString(R.string.Option_done)));
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return SharedFeechaData.getInstance().isUserLoggedIn();
			}
		});
		return SharedFeechaData.getInstance().getCurrentProfile().getUserId();
	}
}
