package com.mibedor.feecha.android.comms;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;

public abstract class HttpAsyncBaseConnection implements Runnable {
	/**
	 * HttpAsyncConnection makes one try and up to this many more, after a token renewal; the
	 * ordered queue counts total attempts with it, so 1 means a single try there.
	 */
	public static final int DEFAULT_NUM_RETRIES = 1;

	protected HttpCallbackHandler handler;

	protected HttpRequestor httpRequestor;

	protected int numRetries;

	protected HttpAsyncBaseConnection(HttpCallbackHandler callback) {
		this(callback, DEFAULT_NUM_RETRIES);
	}

	protected HttpAsyncBaseConnection(HttpCallbackHandler callback, int numRetries) {
		this.handler = callback;

		this.numRetries = numRetries;

		httpRequestor = new HttpRequestor();
	}

	public int getNumRetries() {
		return numRetries;
	}

	public void setNumRetries(int numRetries) {
		this.numRetries = numRetries;
	}

	public abstract void cancelConnection();

	/**
	 * Does nothing for a null or empty map or a null request. setHeader replaces an existing
	 * header of the same name, so the last call for a name wins.
	 */
	protected HttpUriRequest setHeaders(HttpUriRequest httpRequest, Map<String, String> map) {
		if (map != null && !map.isEmpty() && httpRequest != null) {
			Iterator<String> iter = map.keySet().iterator();
			String key;

			while (iter.hasNext()) {
				key = iter.next();
				httpRequest.setHeader(key, map.get(key));
			}
		}

		return httpRequest;
	}

}
