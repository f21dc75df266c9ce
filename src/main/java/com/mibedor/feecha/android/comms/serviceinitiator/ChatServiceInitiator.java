/*
 * Builds and sends the asynchronous GET that pages through chats for one location, adding result
 * and comment counts, an optional prepend id and the cursor to the query.
 */
package com.mibedor.feecha.android.comms.serviceinitiator;

import android.content.Context;

import com.mibedor.feecha.android.comms.HttpAsyncConnection;
import com.mibedor.feecha.android.comms.HttpCallbackDefaultHandler;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.util.StringUtil;

import java.util.Map;

/**
 * Chat service
 */
public class ChatServiceInitiator extends BaseServiceInitiator {

	private static final String getChats =
		ServiceUrls.CHAT + "/locationid/{locationId}";

	public ChatServiceInitiator(Context context,
			HttpSimpleCallbackHandler handler) {
		super(context, handler);
	}

	public HttpAsyncConnection getChats(String locationId, int numResults, int numComments, 
			String cursor, Map<String, String> handlerContext, Long prependFeechaId)
			throws IllegalArgumentException {
		// Rejects a null or empty location id before any URL is built, so nothing is sent and the
		// caller receives the exception.
		if (!StringUtil.notNullorEmpty(locationId)) {
			throw new IllegalArgumentException("location Id cannot be null or empty");
		}
		StringBuilder url = new StringBuilder(getChats);
		replaceUrlConstant(url, "{locationId}", locationId);
		appendQueryParam(url, "numComments", "" + numComments);
		appendQueryParam(url, "numResults", "" + numResults);
		// prependfids is added only for a positive id; null, zero or a negative value leaves it
		// out, so 0 sends no prependfids.
		if (prependFeechaId != null && prependFeechaId > 0) {
			appendQueryParam(url, "prependfids", prependFeechaId.toString());
		}
		appendCursor(url, cursor);
		return requestor.sendAsyncGetRequest(url.toString(), null,
				new HttpCallbackDefaultHandler(context, handler, handlerContext));		
	}
	
}
