/*
 * Issues feecha listing queries: a user's own feechas, bookmarks and chats, the feed for one
 * channel location, and the hot list. Methods copy a template, fill path tokens, and append query
 * parameters such as the paging cursor and result count. Most then send a GET whose response goes
 * to an HttpCallbackDefaultHandler for the shared handler with the per-call handlerContext. One
 * channel variant instead calls sendSyncGetResponse and returns the raw HttpResponse, letting
 * IOException through.
 */
package com.mibedor.feecha.android.comms.serviceinitiator;

import android.content.Context;

import com.mibedor.feecha.android.comms.HttpAsyncConnection;
import com.mibedor.feecha.android.comms.HttpCallbackDefaultHandler;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Feecha search service
 */
public class FeechaSearchServiceInitiator extends BaseServiceInitiator {

	/**
	 * numResults is already a query parameter in these three templates, so appendCursor adds to a
	 * query string that exists.
	 */
	private static final String getUserFeechasById =
		ServiceUrls.FEECHA_SEARCH + "/userid/{userId}?numResults={numResults}";
	
	private static final String getUserBookmarks =
		ServiceUrls.FEECHA_SEARCH + "/userid/{userId}/bookmarks?numResults={numResults}";
	
	private static final String getUserChats =
		ServiceUrls.FEECHA_SEARCH + "/userid/{userId}/chats?numResults={numResults}";
	
	private static final String getFeechasFromChannel = ServiceUrls.FEECHA_SEARCH
			+ "/channelfeed/locationid/{locationId}";
	
	private static final String getWhatsHotFeechas = ServiceUrls.FEECHA_SEARCH
			+ "/channelfeed/hot";

	public FeechaSearchServiceInitiator(Context context,
			HttpSimpleCallbackHandler handler) {
		super(context, handler);
	}

	public HttpAsyncConnection getUserFeechas(long userId, int numResults,
			String cursor, Map<String, String> handlerContext) {
		StringBuilder url = new StringBuilder(getUserFeechasById);
		replaceUrlConstant(url, "{userId}", "" + userId);
		replaceUrlConstant(url, "{numResults}", "" + numResults);
		appendCursor(url, cursor);
		return requestor.sendAsyncGetRequest(url.toString(), null,
				new HttpCallbackDefaultHandler(context, handler,
						handlerContext));
	}
	
	public HttpAsyncConnection getUserBookmarks(long userId, int numResults,
			String cursor, Map<String, String> handlerContext) {
		StringBuilder url = new StringBuilder(getUserBookmarks);
		replaceUrlConstant(url, "{userId}", "" + userId);
		replaceUrlConstant(url, "{numResults}", "" + numResults);
		appendCursor(url, cursor);
		return requestor.sendAsyncGetRequest(url.toString(), null,
				new HttpCallbackDefaultHandler(context, handler,
						handlerContext));
	}
	
	public HttpAsyncConnection getUserChats(long userId, int numResults,
			String cursor, Map<String, String> handlerContext) {
		StringBuilder url = new StringBuilder(getUserChats);
		replaceUrlConstant(url, "{userId}", "" + userId);
		replaceUrlConstant(url, "{numResults}", "" + numResults);
		appendCursor(url, cursor);
		return requestor.sendAsyncGetRequest(url.toString(), null,
				new HttpCallbackDefaultHandler(context, handler,
						handlerContext));
	}

	public HttpAsyncConnection getFeechasFromChannel(String locationId,
			List<String> interests, int numResults, String cursor,
			boolean includeTop, boolean includeAllClients,
			Map<String, String> handlerContext) 
	{
		HttpAsyncConnection connection = null;
		// Returns null without sending when the location id or interest list is null or the list
		// is empty, so an empty list yields no request.
		if (interests != null && locationId != null && interests.size() != 0) {
			StringBuilder url = new StringBuilder(getFeechasFromChannel);
			replaceUrlConstant(url, "{locationId}", locationId);
			appendQueryParam(url, "cc", "true");
			appendCursor(url, cursor);
			// Sorting reorders the caller's own list in place, and the interests reach
			// appendListQueryParam in that order, so b then a is sent as a then b.
			Collections.sort(interests);
			appendListQueryParam(url, "interests", interests);
			appendQueryParam(url, "numResults", "" + numResults);
			// The read parameter carries includeAllClients and top carries includeTop; the literal
			// cc=true is sent on every channel-feed and hot query.
			appendQueryParam(url, "read", "" + includeAllClients);
			appendQueryParam(url, "top", "" +  includeTop);

			connection = requestor.sendAsyncGetRequest(url
					.toString(), null, new HttpCallbackDefaultHandler(
					context, handler, handlerContext));
		}

		return connection;
	}
	
	public HttpResponse getFeechasFromChannelForAnonUserSync(
			String channelId, int numResults, String cursor, boolean includeTop, boolean includeAllClients,
			Map<String, String> handlerContext, String lastFeechaId) throws IOException {
		// Adds no interests parameter and performs no up-front checks, so a request is built from
		// whatever channelId holds.
		StringBuilder url = new StringBuilder(getFeechasFromChannel);
		replaceUrlConstant(url, "{locationId}", "" + channelId);
		appendQueryParam(url, "cc", "true");
		appendCursor(url, cursor);
		appendQueryParam(url, "numResults", "" + numResults);
		appendQueryParam(url, "read", "" + includeAllClients);
		appendQueryParam(url, "top", "" +  includeTop);

		// The response comes back to the caller directly rather than through a callback handler,
		// and any IOException propagates.
		return requestor.sendSyncGetResponse(url
				.toString());
	}

	public HttpAsyncConnection getWhatsHotFeechas(int numResults, String cursor, 
			Map<String, String> handlerContext) 
	{
			// Takes no location or user, so only the cursor and result count vary between calls.
			StringBuilder url = new StringBuilder(getWhatsHotFeechas);
			appendQueryParam(url, "cc", "true");
			appendCursor(url, cursor);
			appendQueryParam(url, "numResults", "" + numResults);

			return requestor.sendAsyncGetRequest(url
					.toString(), null, new HttpCallbackDefaultHandler(
					context, handler, handlerContext));
	}	
	
}
