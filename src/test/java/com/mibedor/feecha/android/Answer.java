/*
 * Collects one HTTP answer. The comms layer calls onSuccess or onFailure, which fill the public
 * fields and set done, and await polls done while running the main looper. Read the fields only
 * after await has returned.
 */
package com.mibedor.feecha.android;

import java.util.Map;

import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.data.clientserver.Envelope;

/** What the backend answered a call the tests make through the app's own service initiators. */
public final class Answer implements HttpSimpleCallbackHandler {
	public String body;
	public Envelope envelope;
	public HttpResponseState failure;
	/**
	 * Set by either callback. await keeps stepping the looper until it is true, or fails after ten
	 * seconds.
	 */
	private boolean done;

	@Override
	public void onSuccess(String response, Map<String, String> handlerContext, Envelope responseData) {
		body = response;
		envelope = responseData;
		done = true;
	}

	@Override
	public void onFailure(String response, Map<String, String> handlerContext, HttpResponseState state) {
		// On failure the envelope stays null, so callers check failure first.
		body = response;
		failure = state;
		done = true;
	}

	/** Runs the main looper until the answer is in. */
	public Answer await() throws Exception {
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return done;
			}
		});
		return this;
	}
}
