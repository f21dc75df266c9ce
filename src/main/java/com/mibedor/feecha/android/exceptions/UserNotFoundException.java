/*
 * Checked exception whose only behaviour is passing its detail message to Exception.
 */
package com.mibedor.feecha.android.exceptions;

public class UserNotFoundException extends Exception {

	private static final long serialVersionUID = -608255738549253033L;

	public UserNotFoundException(String detailMessage) {
		super(detailMessage);
	}

}
