/*
 * Gives failures that have no HTTP response a numeric code, kept in the public httpStatusCode
 * field.
 */
package com.mibedor.android.comms;

/**
 * Failures that come with no HTTP status of their own.
 */
public enum StatusCode {
	// The response arrived but did not parse
	PARSE_ERROR(-1),
	// No response: the connection failed
	BAD_CONNECTION(0);

	public int httpStatusCode;

	private StatusCode(int httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}
}
