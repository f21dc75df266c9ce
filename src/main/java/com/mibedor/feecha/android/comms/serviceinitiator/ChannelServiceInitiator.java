/*
 * Builds request URLs for the channel and location-feed endpoints and sends them asynchronously
 * through the inherited requestor. Each method copies a template constant into a StringBuilder,
 * fills its placeholder tokens with replaceUrlConstant, and adds any query parameters. It then
 * issues a GET, POST, PUT or DELETE. The outcome goes to a new HttpCallbackDefaultHandler built
 * from the shared context, the shared handler and the per-call handlerContext map. Methods ending
 * in Anon target endpoints that take no user id. Each method returns the HttpAsyncConnection, or
 * null when a caught exception stops the send.
 */
package com.mibedor.feecha.android.comms.serviceinitiator;

import android.content.Context;

import com.mibedor.feecha.android.comms.HttpAsyncConnection;
import com.mibedor.feecha.android.comms.HttpCallbackDefaultHandler;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.data.LatLonPoint;
import com.mibedor.feecha.android.data.clientserver.LocationFeedsRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

/**
 * Keeps no state of its own beyond the static URL templates; the context, handler and requestor it
 * uses come through the super constructor.
 */
public class ChannelServiceInitiator extends BaseServiceInitiator {
	
	/**
	 * Shares its template with addUserChannelFeeds below; only the HTTP verb differs, POST here
	 * and PUT there.
	 */
	private static final String getUserChannelFeeds = ServiceUrls.LOCATION_FEED
			+ "/userid/{userId}";

	private static final String getUserChannelFeedsAnon = ServiceUrls.CHANNEL
			+ "/getfeeds";

	private static final String addUserChannelFeeds = ServiceUrls.LOCATION_FEED
			+ "/userid/{userId}";

	/**
	 * The anonymous add goes to the bare location-feed root with no path tokens, so the whole
	 * request travels in the LocationFeedsRequest body.
	 */
	private static final String addUserChannelFeedsAnon = ServiceUrls.LOCATION_FEED;

	/**
	 * The {locationId} token is filled with the channelId argument of removeChannelFeed.
	 */
	private static final String removeChannelFeed = ServiceUrls.LOCATION_FEED
			+ "/userid/{userId}/locationid/{locationId}";

	/**
	 * The anonymous nearby lookup sits under the location-feed root and is a POST with a body,
	 * while the signed-in variant below sits under the channel root and is a GET.
	 */
	private static final String getNearbyChannelFeedAnon = ServiceUrls.LOCATION_FEED
			+ "/nearby/location/{location}";

	private static final String getNearbyChannelFeed = ServiceUrls.CHANNEL
			+ "/userId/{userId}/nearbyFeed/location/{location}";

	/**
	 * Has no user token; the channels to count go in the tags query parameter instead.
	 */
	private static final String getUnreadChannelCount = ServiceUrls.CHANNEL
			+ "/feeds/location/{location}/unreadCount";

	private static final String markChannelAsReadAnon = ServiceUrls.CHANNEL
			+ "/{channelId}/read";
	
	private static final String markChannelAsRead = ServiceUrls.CHANNEL
			+ "/userid/{userId}/channel/{channelId}/read";

	private static final String editChannel = ServiceUrls.LOCATION_FEED
			+ "/userid/{userId}/location";
	
	private static final String setNearbyInterests = ServiceUrls.LOCATION_FEED
			+ "/userid/{userId}/nearbyinterests/location/{location}";
	
	/**
	 * Same path as addUserChannelFeeds plus a trailing segment, and reached with POST rather than
	 * PUT.
	 */
	private static final String resetUserChannelFeeds = ServiceUrls.LOCATION_FEED
			+ "/userid/{userId}/new"; 

	public ChannelServiceInitiator(Context context,
			HttpSimpleCallbackHandler handler) {
		super(context, handler);
	}

	/**
	 * Get user channel feeds, posting the timestamps held for each channel.
	 * 
	 * @param userId
	 * @param feedsTimestampMap timestamps per channel, sent as the request body
	 * @param handlerContext
	 * @return the connection, or null if the request could not be sent
	 */
	public HttpAsyncConnection getUserChannelFeeds(long userId,
			Map<String, Map<String, Long>> feedsTimestampMap, Map<String, String> handlerContext) {
		HttpAsyncConnection connection = null;
		try {
			StringBuilder url = new StringBuilder(getUserChannelFeeds);
			// A long user id becomes its decimal text, so 42 fills the token with 42; the whole
			// map of per-channel timestamps is handed to the requestor as the POST body.
			replaceUrlConstant(url, "{userId}", "" + userId);
			connection = requestor.sendAsyncPostRequest(url.toString(), null,
					new HttpCallbackDefaultHandler(context, handler,
							handlerContext), feedsTimestampMap);
		} catch (Exception e) {
			// Any failure, including one thrown while building the URL, is printed and swallowed,
			// so callers must check for a null connection rather than expect an exception.
			e.printStackTrace();
		}

		return connection;
	}

	public HttpAsyncConnection getUserChannelFeedsAnon(
			Set<String> channelFeeds, Map<String, String> handlerContext) {
		HttpAsyncConnection connection = null;
		try {
			// No token to fill; the set of channel feeds itself is the POST body.
			StringBuilder url = new StringBuilder(getUserChannelFeedsAnon);

			connection = requestor.sendAsyncPostRequest(url.toString(), null,
					new HttpCallbackDefaultHandler(context, handler,
							handlerContext), channelFeeds);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return connection;
	}

	public HttpAsyncConnection addUserChannelFeedsAnon(
			LocationFeedsRequest addChannelFeeds, Map<String, String> handlerContext) {
		HttpAsyncConnection connection = null;
		try {
			StringBuilder url = new StringBuilder(addUserChannelFeedsAnon);

			connection = requestor.sendAsyncPostRequest(url.toString(), null,
					new HttpCallbackDefaultHandler(context, handler,
							handlerContext), addChannelFeeds);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return connection;
	}

	public HttpAsyncConnection addUserChannelFeeds(long userId,
			LocationFeedsRequest addChannelFeeds, Map<String, String> handlerContext) {
		HttpAsyncConnection connection = null;
		try {
			StringBuilder url = new StringBuilder(addUserChannelFeeds);
			replaceUrlConstant(url, "{userId}", "" + userId);
			
			// PUT is what separates this call from getUserChannelFeeds, which uses the same URL
			// with POST.
			connection = requestor.sendAsyncPutRequest(url.toString(), null,
					new HttpCallbackDefaultHandler(context, handler,
							handlerContext), addChannelFeeds);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return connection;
	}

	public HttpAsyncConnection resetUserChannelFeeds(long userId, 
			LocationFeedsRequest locationFeedsRequest, Map<String, String> handlerContext) {
		HttpAsyncConnection connection = null;
		// Here the URL is built outside the try and only UnsupportedEncodingException is caught,
		// so an unchecked exception while filling the token reaches the caller instead of yielding
		// null.
		StringBuilder url = new StringBuilder(resetUserChannelFeeds);
		replaceUrlConstant(url, "{userId}", "" + userId);
		try {
			connection = requestor.sendAsyncPostRequest(url.toString(), null,
					new HttpCallbackDefaultHandler(context, handler,
							handlerContext), locationFeedsRequest);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return connection;
		
	}
	
	public HttpAsyncConnection removeChannelFeed(long userId, String channelId,
			Map<String, String> handlerContext) {
		HttpAsyncConnection connection = null;
		try {
			StringBuilder url = new StringBuilder(removeChannelFeed);
			replaceUrlConstant(url, "{userId}", "" + userId);
			replaceUrlConstant(url, "{locationId}", "" + channelId);
			// DELETE carries no body; both ids travel in the path.
			connection = requestor.sendAsyncDeleteRequest(url.toString(), null,
					new HttpCallbackDefaultHandler(context, handler,
							handlerContext));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return connection;
	}

	public HttpAsyncConnection getNearbyChannelFeedAnon(
			LatLonPoint latLon, LocationFeedsRequest request, Map<String, String> handlerContext) {
		HttpAsyncConnection connection = null;
		try {
			StringBuilder url = new StringBuilder(getNearbyChannelFeedAnon);
			// A null latLon throws inside the try, so the method prints the error and returns null
			// without sending anything.
			replaceUrlConstant(url, "{location}", latLon.toDecimalString());

			connection = requestor.sendAsyncPostRequest(url.toString(), null,
					new HttpCallbackDefaultHandler(context, handler,
							handlerContext), request);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return connection;
	}

	public HttpAsyncConnection getNearbyChannelFeed(long userId,
			LatLonPoint latLon, Map<String, String> handlerContext) {
		HttpAsyncConnection connection = null;
		try {
			StringBuilder url = new StringBuilder(getNearbyChannelFeed);
			replaceUrlConstant(url, "{userId}", "" + userId);
			replaceUrlConstant(url, "{location}", latLon.toDecimalString());

			connection = requestor.sendAsyncGetRequest(url.toString(), null,
					new HttpCallbackDefaultHandler(context, handler,
							handlerContext));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return connection;
	}

	/**
	 * Get a count of unread channel feechas given certain channels and a
	 * latLonPoint
	 * 
	 * @param location
	 * @param channelIds
	 * @param handlerContext
	 * @return the connection, or null if the request could not be sent
	 */
	public HttpAsyncConnection getUnreadChannelCount(LatLonPoint location, String channelIds,
			Map<String, String> handlerContext) {
		HttpAsyncConnection connection = null;
		try {
			StringBuilder url = new StringBuilder(getUnreadChannelCount);
			replaceUrlConstant(url, "{location}", location.toDecimalString());
			// The channelIds string is passed unchanged as the single tags value; this method does
			// no splitting or joining.
			appendQueryParam(url, "tags", channelIds);

			connection = requestor.sendAsyncGetRequest(url.toString(), null,
					new HttpCallbackDefaultHandler(context, handler,
							handlerContext));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return connection;
	}

	public HttpAsyncConnection markChannelAsReadAnon(String channelId, long latestFeechaTimestamp,
			Map<String, String> handlerContext) {
		HttpAsyncConnection connection = null;
		try {
			StringBuilder url = new StringBuilder(markChannelAsReadAnon);
			replaceUrlConstant(url, "{channelId}", channelId);
			// The timestamp goes in the query string and the POST body is an empty string, since
			// every input travels in the URL.
			appendQueryParam(url, "latestfeechatimestamp", ""
					+ latestFeechaTimestamp);

			connection = requestor.sendAsyncPostRequest(url.toString(), null,
					new HttpCallbackDefaultHandler(context, handler,
							handlerContext), "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return connection;
	}
	
	public HttpAsyncConnection markChannelAsRead(String channelId, long userId, long latestFeechaTimestamp,
			Map<String, String> handlerContext) {
		HttpAsyncConnection connection = null;
		try {
			StringBuilder url = new StringBuilder(markChannelAsRead);
			// Differs from markChannelAsReadAnon only in also placing the user id in the path.
			replaceUrlConstant(url, "{userId}", "" + userId);
			replaceUrlConstant(url, "{channelId}", channelId);
			appendQueryParam(url, "latestfeechatimestamp", ""
					+ latestFeechaTimestamp);

			connection = requestor.sendAsyncPostRequest(url.toString(), null,
					new HttpCallbackDefaultHandler(context, handler,
							handlerContext), "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return connection;
	}

	public HttpAsyncConnection editChannel(long userId,
			LocationFeedsRequest addChannelFeeds, Map<String, String> handlerContext) {
		HttpAsyncConnection connection = null;
		try {
			StringBuilder url = new StringBuilder(editChannel);
			replaceUrlConstant(url, "{userId}", "" + userId);

			connection = requestor.sendAsyncPostRequest(url.toString(), null,
					new HttpCallbackDefaultHandler(context, handler,
							handlerContext), addChannelFeeds);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return connection;
	}

	
	public HttpAsyncConnection setNearbyInterests(long userId,
			LatLonPoint location, LocationFeedsRequest request,
			Map<String, String> handlerContext) {
		HttpAsyncConnection connection = null;
		try {
			StringBuilder url = new StringBuilder(setNearbyInterests);
			replaceUrlConstant(url, "{userId}", "" + userId);
			// Needs both a user id and a position; a null location is caught like the other
			// failures and yields null.
			replaceUrlConstant(url, "{location}", location.toDecimalString());

			connection = requestor.sendAsyncPostRequest(url.toString(), null,
					new HttpCallbackDefaultHandler(context, handler,
							handlerContext), request);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return connection;
	}

}
