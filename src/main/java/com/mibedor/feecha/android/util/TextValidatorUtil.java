/*
 * Checks sign-up input and returns false for null. Both methods need the whole string to match,
 * not just a part of it.
 */
package com.mibedor.feecha.android.util;

import android.util.Patterns;

/**
 * Checks what users type into the account screens before it is sent.
 */
public class TextValidatorUtil {

	/**
	 * Letters, digits and underscores only, at least one of them.
	 */
	public static boolean isUsernameValid(String username) {
		// String.matches anchors the pattern at both ends, so "ab c" fails, and the + makes the
		// empty string fail.
		return username != null && username.matches("[A-Za-z0-9_]+");
	}

	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
