/*
 * Base for the service initiators: holds the application context, the callback handler and a
 * FeechaHttpRequestor for subclasses, plus static helpers that fill {placeholder} text in URLs and
 * append query parameters.
 */
package com.mibedor.feecha.android.comms.serviceinitiator;

import android.content.Context;

import com.mibedor.feecha.android.comms.FeechaHttpRequestor;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;

import java.util.Collection;

public class BaseServiceInitiator {
	
	protected Context context;
	protected HttpSimpleCallbackHandler handler; // Receives the results of the requests
	protected FeechaHttpRequestor requestor;
	
	public BaseServiceInitiator(Context context, HttpSimpleCallbackHandler handler)
	{
		this.handler = handler;
		// Storing the application context, not the passed context, keeps the initiator from
		// holding on to an Activity.
		this.context = context.getApplicationContext();
		requestor = new FeechaHttpRequestor();
	}
	
	public void unbindResources() 
	{
		// After this call, later requests build their callbacks with a null handler.
		this.handler = null;
	}
	

	public static void replaceUrlConstant(StringBuilder sb, String var, String data) {
		int literalStart = sb.indexOf(var);
		// Only the first occurrence is replaced. A match at index 0 is treated like no match, and
		// if the placeholder is missing the builder is left unchanged.
		if (literalStart > 0) {
			sb.replace(literalStart, literalStart + var.length(), data);
		}
	}
	
	public static void appendCursor(StringBuilder sb, String cursor) {
		appendQueryParam(sb, CURSOR_VAR, cursor);
	}


	/**
	 * Convenience method for adding list of values to query param like
	 * ?tag=value&tag=value&tag=value...
	 */
	public static void appendListQueryParam(StringBuilder sb, String varName, Collection<String> data)
	{
		// A null collection or name adds nothing, and null or empty items are skipped by
		// appendQueryParam.
		if (data != null && varName != null) {
			for (String s: data) {
				appendQueryParam(sb, varName, s);
			}
		} 
	}
	
	public static void appendQueryParam(StringBuilder sb, String varName, String data) {
		if (data != null && !data.isEmpty()) {
			// For "/feeds" followed by cursor "abc" and then tag "x", the builder becomes
			// "/feeds?cursor=abc&tag=x". Null or empty values append nothing, and values are not
			// URL-encoded.
			if (sb.indexOf("?") > 0) {
				sb.append('&');
			} else {
				sb.append('?');
			}
			sb.append("" + varName + "=" + data);
		}
	}
	
	private static final String CURSOR_VAR = "cursor";
}
