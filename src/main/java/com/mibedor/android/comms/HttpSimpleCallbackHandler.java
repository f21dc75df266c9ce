/*
 * Receives the outcome of a finished request: a parsed envelope on success, or a status code, raw
 * body and error on failure, each with the caller's context map.
 */
package com.mibedor.android.comms;

import java.util.Map;

/**
 * Called by FeechaHttpResponseHandler once a request has finished, with the handler context it was
 * given.
 */
public interface HttpSimpleCallbackHandler {

	public void onSuccess(Envelope responseData, Map<String, String> handlerContext);

	/**
	 * statusCode is the HTTP status, or a StatusCode value when there was no usable response.
	 */
	public void onFailure(int statusCode, String responseString, Map<String, String> handlerContext, Throwable error);
}
