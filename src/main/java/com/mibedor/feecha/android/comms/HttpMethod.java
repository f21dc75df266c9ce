/*
 * Request methods for uploads; each constant's name is sent as the HTTP verb.
 */
package com.mibedor.feecha.android.comms;

public enum HttpMethod {
	GET,
	POST,
	PUT,
	DELETE
}
