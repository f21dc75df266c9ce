/*
 * Lazily builds the client on the first call; the method is synchronized, so concurrent first
 * calls cannot create two clients.
 */
package com.mibedor.android.comms;

import com.loopj.android.http.AsyncHttpClient;

/**
 * One AsyncHttpClient shared by every asynchronous service initiator.
 */
public class AsyncHttpClientGenerator {

	private static AsyncHttpClient asyncHttpClient;

	public static synchronized AsyncHttpClient asyncHttpClient() {
		if (asyncHttpClient == null) {
			asyncHttpClient = new AsyncHttpClient();
		}
		return asyncHttpClient;
	}
}
