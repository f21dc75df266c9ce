/*
 * Keeps the HttpCallbackHandler passed to the constructor in a private field.
 */
package com.mibedor.feecha.android.comms;

public class FeechaHttpHandler {

	@SuppressWarnings("unused")
	private HttpCallbackHandler callback;

	public FeechaHttpHandler(HttpCallbackHandler callback) {
		this.callback = callback;
	}

}
