/*
 * Sends an admin DELETE that removes a feecha from a channel by filling the {feechaId} and {tag}
 * placeholders of a fixed admin URL.
 */
package com.mibedor.feecha.android.comms.serviceinitiator;

import android.content.Context;

import com.mibedor.feecha.android.comms.HttpAsyncConnection;
import com.mibedor.feecha.android.comms.HttpCallbackDefaultHandler;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;

import java.util.Map;

/**
 * This service initiator is specifically for administrator functions.
 *
 */
public class AdminServiceInitiator extends BaseServiceInitiator {
	public AdminServiceInitiator(Context context,	HttpSimpleCallbackHandler handler) {
		super(context, handler);
	}

	/**
	 * Delete feecha from channel.
	 */
	public HttpAsyncConnection deleteFeechaFromChannel(long feechaId, String channelId, Map<String, String> headers) {
		HttpAsyncConnection conn = null;

		StringBuilder sb = new StringBuilder(deleteFeechaFromChannel);
		// For feechaId 7 and channelId "news", the URL ends in
		// "/locationfeed/feechaId/7?tag=news". A null channelId becomes the text "null".
		replaceUrlConstant(sb, c1, "" + feechaId);
		replaceUrlConstant(sb, c2, "" + channelId);

		try {
			// The headers map is passed as the callback handler's context, not as HTTP headers,
			// which are null here. If sending throws, null is returned.
			conn = requestor.sendAsyncDeleteRequest(sb.toString(), null, new HttpCallbackDefaultHandler(context, handler, headers));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return conn;
	}

	private static final String c1 = "{feechaId}";
	private static final String c2 = "{tag}";
	private static final String deleteFeechaFromChannel =
			ServiceUrls.ADMIN + "/locationfeed/feechaId/" + c1 + "?tag=" + c2;
}
