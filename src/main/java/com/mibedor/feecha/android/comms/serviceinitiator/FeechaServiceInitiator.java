/*
 * Builds the server requests for one feecha and starts them asynchronously. Each reply goes to an
 * HttpCallbackDefaultHandler made from the inherited context, the handler and the caller's
 * handlerContext map. Most methods fill a path template's {feechaId} with replaceUrlConstant, send
 * through the inherited requestor, and return the connection, or null when the send threw the
 * exception they catch. createFeecha works differently for image feechas: it chains a signed-URL
 * lookup, the media upload and the feecha PUT in one OrderedQueueRequest. In that queue, the later
 * requests read the first one's result through their preparers just before they run.
 */
package com.mibedor.feecha.android.comms.serviceinitiator;

import android.content.Context;

import com.mibedor.feecha.android.comms.FeechaHttpRequestor;
import com.mibedor.feecha.android.comms.HttpAsyncBaseConnection;
import com.mibedor.feecha.android.comms.HttpAsyncConnection;
import com.mibedor.feecha.android.comms.HttpAsyncOrderedQueueConnection;
import com.mibedor.feecha.android.comms.HttpCallbackDefaultHandler;
import com.mibedor.feecha.android.comms.HttpMethod;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.OrderedQueueRequest;
import com.mibedor.feecha.android.comms.QueueHttpRequest;
import com.mibedor.feecha.android.comms.QueueRequestPreparer;
import com.mibedor.feecha.android.comms.QueueStreamUploadRequest;
import com.mibedor.feecha.android.data.FeechaMediaType;
import com.mibedor.feecha.android.data.LatLonPoint;
import com.mibedor.feecha.android.data.MediaUploadParams;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.data.clientserver.FeechaAddress;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.JSON;
import com.mibedor.feecha.android.util.MediaUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;

public class FeechaServiceInitiator extends BaseServiceInitiator{

	/*
	 * The following are identifier values for the queued requests;
	 * Used to get the signed url response for media upload and feecha upload
	 */
	public static final String MAIN_MEDIA_SIGNED_URL_REQUEST_ID = "mainMediaSignedUrlRequest";	
	public static final String THUMBNAIL_SIGNED_URL_REQUEST_ID = "thumbnailMediaSignedUrlRequest";
	public static final String MEDIA_UPLOAD_REQUEST_ID = "mainMediaUploadRequest";	
	public static final String FEECHA_UPLOAD_REQUEST_ID = "feechaUploadRequest";
	public static final String THUMBNAIL_UPLOAD_REQUEST_ID = "thumbnailMediaUploadRequest";
	
	
	public FeechaServiceInitiator(Context context,
			HttpSimpleCallbackHandler handler) {
		super(context, handler);
	}

	//Uploading of the thumbnail is not implemented; only the main media is queued
	public HttpAsyncBaseConnection createFeecha(final Feecha feecha, 
			String fileName, 
			byte[] data,
			Map<String, String> handlerContext)
	{
		//requires the user to be logged in in order to create feechas
		if(SharedFeechaData.getInstance().isUserLoggedIn()){				
			// Any exception thrown while building or starting the queue is printed and returns
			// null, the same result as a logged-out user. Exceptions inside the preparers happen
			// later and are caught there instead.
			try
			{
				// Only image feechas go through the signed-URL and upload queue. Any other media
				// type is sent on its own as a single PUT in the else branch.
				if(feecha.getMediaType() == FeechaMediaType.image)
				{
					//Main Media request
					OrderedQueueRequest requests = new OrderedQueueRequest();
					HttpAsyncOrderedQueueConnection connection;
					
					// The same contentType goes into the signed-URL query and into the upload's
					// Content-Type header. This matters because the upload must use the method and
					// content type the URL was requested for.
					String contentType = MediaUtil.getContentType(fileName);
					
					// Placeholders are filled with plain String.replace, so fileName, contentType
					// and userId enter the query exactly as given.
					String urlGetMainMediaSignedUrl = ServiceUrls.MEDIA + mediaSignedUrl;
					urlGetMainMediaSignedUrl = urlGetMainMediaSignedUrl.replace("{uploadType}", "feecha");
					urlGetMainMediaSignedUrl = urlGetMainMediaSignedUrl.replace("{fileName}", fileName);
					urlGetMainMediaSignedUrl = urlGetMainMediaSignedUrl.replace("{method}", "PUT");
					urlGetMainMediaSignedUrl = urlGetMainMediaSignedUrl.replace("{contentType}", contentType);
					// A feecha without an owner profile throws here and ends in the null return
					// from the outer catch.
					urlGetMainMediaSignedUrl = urlGetMainMediaSignedUrl.replace("{userId}", feecha.getOwnerProfile().getUserId() + "");
											
					// This GET's response is the text that both preparers later read back under
					// MAIN_MEDIA_SIGNED_URL_REQUEST_ID.
					QueueHttpRequest requestMainMediaSignedUrl = new QueueHttpRequest(MAIN_MEDIA_SIGNED_URL_REQUEST_ID, context, HttpMethod.GET, urlGetMainMediaSignedUrl);
				
					//Thumbnail request
					String urlGetThumbnailSignedUrl = ServiceUrls.MEDIA + mediaSignedUrl;
					// For example, if getFileExtension returns jpg, photo.jpg becomes
					// photo_mob.jpg. A name with no dot makes lastIndexOf return -1, so substring
					// throws and createFeecha returns null.
					String thumbnailFileName = fileName.substring(0, fileName.lastIndexOf("."));
					thumbnailFileName += "_mob.";
					thumbnailFileName += MediaUtil.getFileExtension(fileName);
					urlGetThumbnailSignedUrl = urlGetThumbnailSignedUrl.replace("{uploadType}", "feecha");
					urlGetThumbnailSignedUrl = urlGetThumbnailSignedUrl.replace("{fileName}", thumbnailFileName);
					urlGetThumbnailSignedUrl = urlGetThumbnailSignedUrl.replace("{method}", "PUT");
					urlGetThumbnailSignedUrl = urlGetThumbnailSignedUrl.replace("{contentType}", contentType);
					urlGetThumbnailSignedUrl = urlGetThumbnailSignedUrl.replace("{userId}", feecha.getOwnerProfile().getUserId() + "");
					QueueHttpRequest requestThumbnailSignedUrl = new QueueHttpRequest(THUMBNAIL_SIGNED_URL_REQUEST_ID, context, HttpMethod.GET, urlGetThumbnailSignedUrl);
					
					Map<String, String> headersMainMedia = new HashMap<String, String>();
					headersMainMedia.put("Content-Type", contentType);
					headersMainMedia.put("x-amz-acl", "public-read");							
					// Runs before the upload is sent. It parses the signed-URL response as
					// MediaUploadParams and points the upload at its signedUrl. If parsing fails,
					// the trace is printed and the request keeps the null URL it was built with.
					QueueRequestPreparer<QueueStreamUploadRequest> preparerMainMedia = 
							     new QueueRequestPreparer<QueueStreamUploadRequest>() {
								    
										@Override
										public void prepareRequest(QueueStreamUploadRequest request, 
												Map<String, Object> preparerData) {
											
											MediaUploadParams mediaUploadParams;
											try {
												mediaUploadParams = (MediaUploadParams)JSON.DeserializeAsObject
														( (String)preparerData.get(MAIN_MEDIA_SIGNED_URL_REQUEST_ID),
														MediaUploadParams.class);
												request.setUrl(mediaUploadParams.getSignedUrl());
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									};
							
					// Built with a null URL, which the preparer replaces. The raw data bytes are
					// the PUT body.
					QueueStreamUploadRequest requestUploadMainMedia = new QueueStreamUploadRequest(MEDIA_UPLOAD_REQUEST_ID, 
							context, 
							HttpMethod.PUT, 
							null, 
							headersMainMedia, 
							data,
							preparerMainMedia);
					
					// The auth header is attached only to the feecha PUT; the signed-URL GET and
					// the upload are built without it.
					Map<String, String> headersFeechaData = FeechaHttpRequestor.createFeechaAuthHeader();
					// The feecha preparer reads this object back from preparerData under the same
					// "feecha" key, so the two strings must stay equal.
					requests.addRequestData("feecha", feecha); //to append feecha
					
					QueueRequestPreparer<QueueHttpRequest> preparerFeechaData = 
							     new QueueRequestPreparer<QueueHttpRequest>() {
								    
										@Override
										public void prepareRequest(QueueHttpRequest request, 
												Map<String, Object> preparerData) {
											
											MediaUploadParams mediaUploadParams;
											try {
												mediaUploadParams = (MediaUploadParams)JSON.DeserializeAsObject
														((String)preparerData.get(MAIN_MEDIA_SIGNED_URL_REQUEST_ID),
														MediaUploadParams.class);
												//we will create the post parameters..
												//set large media param
												Feecha feecha = (Feecha)preparerData.get("feecha");
												// The serialized body carries the relative media
												// path. Afterwards the same object is set to the
												// full path, so the local feecha ends up holding the
												// full path while the server received the relative
												// one.
												feecha.getMedia().setLargeMedia(mediaUploadParams.getRelativeMediaPath());
												
												// This cast holds because the request was built with
												// HttpMethod.PUT; building it with another method
												// would make it fail and land in the catch below.
												HttpPut putRequest = (HttpPut)request.getRequest();
												StringEntity se = new StringEntity(JSON.SerializeAsString(feecha), "UTF-8");
												putRequest.setEntity(se);
												request.setRequest(putRequest);
												//reset to full value after setting the request body
												feecha.getMedia().setLargeMedia(mediaUploadParams.getFullMediaPath());

											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									};						
							
					
					// Targets the same ServiceUrls.FEECHA endpoint as the non-image branch, but
					// with the auth header and a body set by the preparer.
					QueueHttpRequest requestFeechaData = new QueueHttpRequest(FEECHA_UPLOAD_REQUEST_ID, 
							context, 
							HttpMethod.PUT,
							ServiceUrls.FEECHA,
							headersFeechaData, 
							"", //some dummy data which will be overridden
							preparerFeechaData);
					
					// Order matters: both preparers need the signed-URL response, so that request
					// must be first, and the feecha PUT comes after the upload it describes.
					requests.addQueueRequest(requestMainMediaSignedUrl);
					requests.addQueueRequest(requestUploadMainMedia);
					requests.addQueueRequest(requestFeechaData);
					
					connection = new HttpAsyncOrderedQueueConnection(requests, 
							new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext));
					// The connection is started here, so callers receive a connection already in
					// progress.
					connection.start();
					return connection;
				}
				else
				{
					// Non-image feechas are sent as one PUT of the serialized feecha, with no
					// media upload and no extra headers.
					return this.requestor.sendAsyncPutRequest(ServiceUrls.FEECHA, 
							null, 
							new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext),
							JSON.SerializeAsString(feecha));
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		else
		{
			return null;
		}
	}
	
	private static final String getFeecha = ServiceUrls.FEECHA + "/feechaid/{feechaId}";
	public HttpAsyncConnection getFeecha(long feechaId, 
			Map<String, String> handlerContext,
			boolean cc)
	{
		StringBuilder stringBuilder = new StringBuilder(getFeecha);
		super.replaceUrlConstant(stringBuilder, "{feechaId}", feechaId+"");
		
		// The cc parameter is appended only when true; false sends no cc parameter at all.
		if(cc)
		{
			super.appendQueryParam(stringBuilder, "cc", cc + "");
		}
		
		return this.requestor.sendAsyncGetRequest(
				stringBuilder.toString(), 
				null, 
				new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext));
	}
	
    
	private static final String likeFeecha = ServiceUrls.FEECHA + "/feechaid/{feechaId}/like";
	/**
	 * POSTs an empty body to the like path. It returns null only when the send raises
	 * UnsupportedEncodingException; other exceptions reach the caller.
	 */
	public HttpAsyncConnection likeFeecha( long feechaId, 
			Map<String, String> handlerContext)
	{
		HttpAsyncConnection connection = null;
		
		try
		{
			StringBuilder stringBuilder = new StringBuilder(likeFeecha);
			super.replaceUrlConstant(stringBuilder, "{feechaId}", feechaId + "");
		
			connection = this.requestor.sendAsyncPostRequest(stringBuilder.toString(), 
					null, 
					new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext),
					"");
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return connection;
	}
	
	private static final String dislikeFeecha = ServiceUrls.FEECHA + "/feechaid/{feechaId}/dislike";
	/**
	 * Same flow as likeFeecha, against the dislike path.
	 */
	public HttpAsyncConnection dislikeFeecha(long feechaId, 
			Map<String, String> handlerContext)
	{
		HttpAsyncConnection connection = null;
		
		try
		{
			StringBuilder stringBuilder = new StringBuilder(dislikeFeecha);
			super.replaceUrlConstant(stringBuilder, "{feechaId}", feechaId + "");
		
			connection = this.requestor.sendAsyncPostRequest(stringBuilder.toString(), 
					null, 
					new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext),
					"");
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return connection;
	}
	
	private static final String likeFeechaAnon = ServiceUrls.FEECHA + "/feechaid/{feechaId}/anonLike";
	/**
	 * Same flow as likeFeecha, against the anonLike path.
	 */
	public HttpAsyncConnection likeFeechaAnon( long feechaId, 
			Map<String, String> handlerContext)
	{
		HttpAsyncConnection connection = null;
		
		try
		{
			StringBuilder stringBuilder = new StringBuilder(likeFeechaAnon);
			super.replaceUrlConstant(stringBuilder, "{feechaId}", feechaId + "");
		
			connection = this.requestor.sendAsyncPostRequest(stringBuilder.toString(), 
					null, 
					new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext),
					"");
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return connection;
	}
	
	private static final String dislikeFeechaAnon = ServiceUrls.FEECHA + "/feechaid/{feechaId}/anonDislike";
	/**
	 * Same flow as likeFeecha, against the anonDislike path.
	 */
	public HttpAsyncConnection dislikeFeechaAnon(long feechaId, 
			Map<String, String> handlerContext)
	{
		HttpAsyncConnection connection = null;
		
		try
		{
			StringBuilder stringBuilder = new StringBuilder(dislikeFeechaAnon);
			super.replaceUrlConstant(stringBuilder, "{feechaId}", feechaId + "");
		
			connection = this.requestor.sendAsyncPostRequest(stringBuilder.toString(), 
					null, 
					new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext),
					"");
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return connection;
	}
	
	private static final String bookmarkFeecha = ServiceUrls.FEECHA + "/feechaid/{feechaId}/bookmark";
	public HttpAsyncConnection bookmarkFeecha(
			long feechaId, 
			String feechaChannelId,
			Map<String, String> handlerContext)
	{
		HttpAsyncConnection connection = null;
		
		try
		{
			StringBuilder stringBuilder = new StringBuilder(bookmarkFeecha);
			super.replaceUrlConstant(stringBuilder, "{feechaId}", feechaId + "");
			
			Map<String, String> postBodyParams = new HashMap<String, String>();
			// The channel goes in the POST body under channelId, not in the URL; a null
			// feechaChannelId is stored as a null value.
			postBodyParams.put("channelId", feechaChannelId);
		
			connection = this.requestor.sendAsyncPostRequest(stringBuilder.toString(), 
					null, 
					new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext),
					postBodyParams);
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return connection;
	}
	
	/**
	 * The same path as bookmarkFeecha; removal is told apart only by using DELETE instead of POST.
	 */
	private static final String unbookmarkFeecha = ServiceUrls.FEECHA + "/feechaid/{feechaId}/bookmark";
	public HttpAsyncConnection unbookmarkFeecha(long feechaId, 
			Map<String, String> handlerContext)
	{
		HttpAsyncConnection connection = null;
		
		StringBuilder stringBuilder = new StringBuilder(unbookmarkFeecha);
		super.replaceUrlConstant(stringBuilder, "{feechaId}", feechaId + "");
		
		try
		{
			// Unlike the POST methods, this catches every exception from the send and returns null
			// for all of them.
			connection = this.requestor.sendAsyncDeleteRequest(stringBuilder.toString(), 
					null, 
					new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return connection;
	}
	
	private static final String flagFeecha = ServiceUrls.FEECHA + "/feechaid/{feechaId}/flag";
	/**
	 * Same flow as likeFeecha, against the flag path.
	 */
	public HttpAsyncConnection flagFeecha(long feechaId, 
			Map<String, String> handlerContext)
	{
		HttpAsyncConnection connection = null;
		
		try
		{
			StringBuilder stringBuilder = new StringBuilder(flagFeecha);
			super.replaceUrlConstant(stringBuilder, "{feechaId}", feechaId + "");
		
			connection = this.requestor.sendAsyncPostRequest(stringBuilder.toString(), 
					null, 
					new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext),
					"");
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return connection;
	}
	
	private static final String unflagFeecha = ServiceUrls.FEECHA + "/feechaid/{feechaId}/unflag";
	/**
	 * Same flow as likeFeecha, against the unflag path.
	 */
	public HttpAsyncConnection unflagFeecha(long feechaId, 
			Map<String, String> handlerContext)
	{
		HttpAsyncConnection connection = null;
		
		try
		{
			StringBuilder stringBuilder = new StringBuilder(unflagFeecha);
			super.replaceUrlConstant(stringBuilder, "{feechaId}", feechaId + "");
		
			connection = this.requestor.sendAsyncPostRequest(stringBuilder.toString(), 
					null, 
					new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext),
					"");
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return connection;
	}
	
	private static final String deleteFeecha = ServiceUrls.FEECHA + "/feechaid/{feechaId}";
	/**
	 * DELETE on the bare feecha path, the same template getFeecha reads with GET.
	 */
	public HttpAsyncConnection deleteFeecha(long feechaId, 
			Map<String, String> handlerContext)
	{
		HttpAsyncConnection connection = null;

		StringBuilder stringBuilder = new StringBuilder(deleteFeecha);
		super.replaceUrlConstant(stringBuilder, "{feechaId}", feechaId + "");
		
		try
		{
			connection = this.requestor.sendAsyncDeleteRequest(stringBuilder.toString(), 
					null, 
					new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return connection;
	}
	
	
	/*
	 * Sharing a feecha requires the channel id to be shared with
	 */
	private static final String shareFeecha = ServiceUrls.FEECHA + "/feechaid/{feechaId}/shared";
	public HttpAsyncConnection shareFeecha(long feechaId, String channelId, Map<String, String> handlerContext)
	{
		HttpAsyncConnection connection = null;

		try
		{
			StringBuilder stringBuilder = new StringBuilder(shareFeecha);
			super.replaceUrlConstant(stringBuilder, "{feechaId}", feechaId + "");
			// The target channel travels as the channelid query parameter; the POST body stays
			// empty.
			super.appendQueryParam(stringBuilder, "channelid", channelId);
			
			connection = this.requestor.sendAsyncPostRequest(stringBuilder.toString(), 
					null,
					new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext), 
					"");
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return connection;
	}
	
	
	/*
	 * changes the location of a feecha
	 */
	private static final String adjustLocation = ServiceUrls.FEECHA + "/feechaid/{feechaId}/location/{location}";
	public HttpAsyncConnection adjustLocation(long feechaId, 
			LatLonPoint location,
			FeechaAddress newAddress,
			Map<String, String> handlerContext)
	{
		HttpAsyncConnection connection = null;

		StringBuilder stringBuilder = new StringBuilder(adjustLocation);
		super.replaceUrlConstant(stringBuilder, "{feechaId}", feechaId + "");
		// The location is built into the path outside the try, so a null location throws to the
		// caller instead of returning null.
		super.replaceUrlConstant(stringBuilder, "{location}", location.toDecimalString() + "");
		
		try
		{
			// The new address object is the POST body, while the coordinates travel only in the
			// URL.
			connection = this.requestor.sendAsyncPostRequest(stringBuilder.toString(), 
					null, 
					new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext),
					newAddress);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return connection;
	}
	
	/*
	 * This returns the activity log for a feecha
	 */
	private static final String getActivityLog = ServiceUrls.FEECHA + "/feechaid/{feechaId}/log?numResults={numResults}";
	public HttpAsyncConnection getActivityLog(long feechaId, 
			int numResults,
			String cursor,
			Map<String, String> handlerContext)
	{
		StringBuilder stringBuilder = new StringBuilder(getActivityLog);
		super.replaceUrlConstant(stringBuilder, "{feechaId}", feechaId + "");
		// The template already carries the query string with numResults, so appendCursor adds the
		// cursor after it.
		super.replaceUrlConstant(stringBuilder, "{numResults}", numResults + "");
		super.appendCursor(stringBuilder, cursor);
		
		return this.requestor.sendAsyncGetRequest(
				stringBuilder.toString(), 
				null, 
				new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext));
	}
	
	//for updating a single feecha's place name
	private static final String setPlaceName = ServiceUrls.FEECHA + "/feechaid/{feechaId}/place";
	public HttpAsyncConnection setPlaceName(long feechaId, String placeName, Map<String, String> handlerContext)
	{
		HttpAsyncConnection connection = null;

		StringBuilder stringBuilder = new StringBuilder(setPlaceName);
		super.replaceUrlConstant(stringBuilder, "{feechaId}", feechaId + "");
		
		try
		{
			// The place name itself is passed as the POST body; the URL carries only the feecha
			// id.
			connection = this.requestor.sendAsyncPostRequest(stringBuilder.toString(), 
					null, 
					new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext),
					placeName);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return connection;
	}
	
	private static final String updateAddresses = ServiceUrls.FEECHA + "/addresses";
	public HttpAsyncConnection updatePlaceNames(Map<String, FeechaAddress> mapUpdatedAddresses, Map<String, String> handlerContext)
	{
		HttpAsyncConnection connection = null;

		try
		{
			// All updated addresses go in one POST to a fixed path with no feecha id, as the map
			// passed in.
			connection = this.requestor.sendAsyncPostRequest(updateAddresses,
					null, 
					new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext),
					mapUpdatedAddresses);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return connection;
	}
	
    
    // SIGNED MEDIA URL
    // used to retrieve the signed url
    private static final String mediaSignedUrl = "/s3/uploadParams?userId={userId}&uploadType={uploadType}&fileName={fileName}&method={method}&contentType={contentType}";
}
