package com.mibedor.feecha.android.comms;

import com.mibedor.feecha.android.data.clientserver.Envelope;

import java.util.Map;

/**
 * An interface that is called by the HttpCallbackDefaultHandler, which in turn is called whenever the execution
 * of a request has finished.
 *
 */
public interface HttpSimpleCallbackHandler {
	public static final String RESPONSE_CLASS = "RESPONSE_CLASS";
	public static final String RESPONSE_TYPE_LIST = "RESPONSE_TYPE_LIST";
	
	public void onSuccess(String message, Map<String, String> handlerContext, Envelope returnObject);
	/**
	 * Gets the raw response text for every error kind; state tells them apart.
	 */
	public void onFailure(String message , Map<String, String> handlerContext, HttpResponseState state);
}
