/*
 * Checked exception that only hands a detail message to Exception, so callers must handle it.
 */
package com.mibedor.feecha.android.exceptions;

public class NotLoggedInException extends Exception {

	private static final long serialVersionUID = 6305105479340066684L;

	public NotLoggedInException(String detailMessage) {
		super(detailMessage);
	}

}
