/*
 * Checked exception that only passes a detail message on to Exception; callers must catch or
 * declare it.
 */
package com.mibedor.feecha.android.exceptions;

public class LocationNetworkNotEnabledException extends Exception {

	private static final long serialVersionUID = -3657754502610159189L;

	public LocationNetworkNotEnabledException(String detailMessage) {
		super(detailMessage);
	}

}
