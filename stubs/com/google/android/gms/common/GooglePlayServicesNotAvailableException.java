// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (not served).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

	/**
	 * Unlike the library's exception, no public errorCode field keeps the code.
	 */
	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Google Play services not available: " + errorCode);
	}
}
