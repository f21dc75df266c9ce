/*
 * Builds profile-service requests and sends them asynchronously through the inherited requestor,
 * using GET, form POST, plain POST or PUT. Most methods fill placeholders in a URL template. Each
 * wraps the shared callback handler and the caller's context map in an HttpCallbackDefaultHandler,
 * so results arrive through that handler rather than as return values. Methods that expect typed
 * or list responses add RESPONSE_CLASS and RESPONSE_TYPE_LIST keys to the context, creating the
 * map when it is null and otherwise writing into the caller's own map. Methods that wrap the send
 * in try/catch print any caught exception and return null in place of a connection.
 * changeProfilePic chains several dependent requests in an OrderedQueueRequest that is run by an
 * HttpAsyncOrderedQueueConnection.
 */
package com.mibedor.feecha.android.comms.serviceinitiator;

import android.content.Context;

import com.mibedor.feecha.android.comms.FeechaHttpRequestor;
import com.mibedor.feecha.android.comms.HttpAsyncConnection;
import com.mibedor.feecha.android.comms.HttpAsyncOrderedQueueConnection;
import com.mibedor.feecha.android.comms.HttpCallbackDefaultHandler;
import com.mibedor.feecha.android.comms.HttpMethod;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.OrderedQueueRequest;
import com.mibedor.feecha.android.comms.QueueHttpRequest;
import com.mibedor.feecha.android.comms.QueueRequestPreparer;
import com.mibedor.feecha.android.comms.QueueStreamUploadRequest;
import com.mibedor.feecha.android.data.LatLonPoint;
import com.mibedor.feecha.android.data.MediaUploadParams;
import com.mibedor.feecha.android.data.clientserver.ActionLog;
import com.mibedor.feecha.android.data.clientserver.InitRequest;
import com.mibedor.feecha.android.data.clientserver.InitResponse;
import com.mibedor.feecha.android.exceptions.NotLoggedInException;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.JSON;
import com.mibedor.feecha.android.util.MediaUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ProfileServiceInitiator extends BaseServiceInitiator
{
    /**
     * These are the queue request ids used by changeProfilePic. The two signed-URL ids are also
     * the keys under which the upload preparers look up the earlier GET responses in their
     * mapData.
     */
    public static final String MAIN_MEDIA_SIGNED_URL_REQUEST_ID = "mainMediaSignedUrlRequest";
    public static final String THUMBNAIL_SIGNED_URL_REQUEST_ID = "thumbnailMediaSignedUrlRequest";
    public static final String MEDIA_UPLOAD_REQUEST_ID = "mainMediaUploadRequest";
    public static final String THUMBNAIL_UPLOAD_REQUEST_ID = "thumbnailMediaUploadRequest";
    /**
     * Id of the optional final POST that marks the profile picture as set.
     */
    public static final String PROFILE_UPLOAD_REQUEST_ID = "profileUploadRequest";
    /**
     * Fills the {uploadType} placeholder of both signed-URL requests.
     */
    public static final String PROFILE_KEY = "profile";
    /**
     * This template is relative to ServiceUrls.MEDIA. Its five placeholders are filled with
     * String.replace, which substitutes the text literally and at every occurrence. For example,
     * fileName "me.jpg" yields "fileName=me.jpg".
     */
    private static final String mediaSignedUrl = "/s3/uploadParams?" + "userId={userId}&uploadType={uploadType}&fileName={fileName}&method={method}&contentType={contentType}";

    private static final String getUserProfile = ServiceUrls.PROFILE + "/userid/{userId}";
    private static final String getUserProfileViaUsername = ServiceUrls.PROFILE + "/username/{username}";
    /**
     * numResults and logType are filled into the query string, and a cursor is appended afterwards
     * by appendCursor.
     */
    private static final String getUserActivityLog = ServiceUrls.PROFILE + "/userid/{userId}/log?numResults={numResults}&logType={logType}";
    private static final String getAnonUserActivityLog = ServiceUrls.PROFILE + "/anon/log?numResults={numResults}&logType={logType}";
    private static final String getUserBookmarks = ServiceUrls.PROFILE + "/userid/{userId}/bookmarks";
    private static final String changePassword = ServiceUrls.PROFILE + "/userid/{userId}/changepassword";
    private static final String forgotPassword = ServiceUrls.PROFILE + "/email/{email}/forgotpassword";
    private static final String changeEmailAddress = ServiceUrls.PROFILE + "/userid/{userId}/email/{email}";
    private static final String updateClientInfo = ServiceUrls.PROFILE + "/userid/{userId}/init";
    private static final String registerAnonDeviceToken = ServiceUrls.PROFILE + "/anon/devicetoken";
    private static final String markChannelAsRead = ServiceUrls.PROFILE + "/userid/{userId}/channel/{channelId}/read";
    private static final String changeProfilePic = ServiceUrls.PROFILE + "/userid/{userId}/picture/hasset/{flag}";
    private static final String setReceiveNotifications = ServiceUrls.PROFILE + "/userid/{userId}/pushnotifications/{flag}";
    private static final String setReceiveNotificationsAnon = ServiceUrls.PROFILE + "/anon/notificationson/{flag}";
    private static final String setInstagramConnect = ServiceUrls.PROFILE + "/userid/{userId}/instagram/off";
    private static final String updateLocation = ServiceUrls.PROFILE + "/userid/{userId}/location/{location}";

    private final int numResults = 10;

    public ProfileServiceInitiator(final Context context, final HttpSimpleCallbackHandler handler)
    {
        super(context, handler);
    }

    public HttpAsyncConnection getUserProfile(final long profileId, final Map<String, String> handlerContext)
    {
        final StringBuilder urlBuilder = new StringBuilder(ProfileServiceInitiator.getUserProfile);
        this.replaceUrlConstant(urlBuilder, "{userId}", "" + profileId);
        return this.requestor.sendAsyncGetRequest(urlBuilder.toString(), null, new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext));
    }

    /**
     * Since the value is built with "" + logType, a null logType becomes the text "null" in the
     * URL. fromDate is appended as a query parameter before the cursor, after the template's own
     * numResults and logType.
     */
    public HttpAsyncConnection getAnonUserActivityLog(final String logType, final int numType, final String cursor, final long fromDate, final Map<String,String> handlerContext) {
        final StringBuilder urlBuilder = new StringBuilder(ProfileServiceInitiator.getAnonUserActivityLog);
        this.replaceUrlConstant(urlBuilder, "{numResults}", "" + 10);
        this.replaceUrlConstant(urlBuilder, "{logType}", "" + logType);
        this.appendQueryParam(urlBuilder, "fromDate", "" + fromDate);
        this.appendCursor(urlBuilder, cursor);
        Map<String, String> hContext;
        // A null context is replaced with a new map. Otherwise the caller's map receives the
        // response keys below.
        if (handlerContext == null) {
            hContext = new HashMap<String, String>();
        }
        else {
            hContext = handlerContext;
        }
        // Declares the response as a list of ActionLog objects for the default handler.
        hContext.put("RESPONSE_TYPE_LIST", "");
        hContext.put("RESPONSE_CLASS", ActionLog.class.getName());
        return this.requestor.sendAsyncGetRequest(urlBuilder.toString(), null, new HttpCallbackDefaultHandler(this.context, this.handler, hContext));
    }

    /**
     * The numResults parameter, not the field of the same name, fills the template. For example,
     * profileId 42 and numResults 20 give ".../userid/42/log?numResults=20&logType=...".
     */
    public HttpAsyncConnection getUserActivityLog(final long profileId, final String logType, final int numResults, final String cursor, final Map<String,String> handlerContext) {
        final StringBuilder urlBuilder = new StringBuilder(ProfileServiceInitiator.getUserActivityLog);
        this.replaceUrlConstant(urlBuilder, "{userId}", "" + profileId);
        this.replaceUrlConstant(urlBuilder, "{numResults}", "" + numResults);
        this.replaceUrlConstant(urlBuilder, "{logType}", "" + logType);
        this.appendCursor(urlBuilder, cursor);
        Map<String, String> hContext;
        if (handlerContext == null) {
            hContext = new HashMap<String, String>();
        }
        else {
            hContext = handlerContext;
        }
        hContext.put("RESPONSE_TYPE_LIST", "");
        hContext.put("RESPONSE_CLASS", ActionLog.class.getName());
        return this.requestor.sendAsyncGetRequest(urlBuilder.toString(), null, new HttpCallbackDefaultHandler(this.context, this.handler, hContext));
    }

    /**
     * The response is declared as a list of Long values through the two context keys set below.
     */
    public HttpAsyncConnection getUserBookmarks(final long profileId, final Map<String, String> handlerContext)
    {
        final StringBuilder urlBuilder = new StringBuilder(ProfileServiceInitiator.getUserBookmarks);
        this.replaceUrlConstant(urlBuilder, "{userId}", "" + profileId);
        Map<String, String> hContext;
        if (handlerContext == null)
        {
            hContext = new HashMap<String, String>();
        }
        else
        {
            hContext = handlerContext;
        }
        hContext.put("RESPONSE_TYPE_LIST", "");
        hContext.put("RESPONSE_CLASS", Long.class.getName());
        return this.requestor.sendAsyncGetRequest(urlBuilder.toString(), null, new HttpCallbackDefaultHandler(this.context, this.handler, hContext));
    }

    /**
     * Because of "" + username, a null username becomes the text "null" in the path.
     */
    public HttpAsyncConnection getUserProfileViaUsername(final String username, final Map<String, String> handlerContext)
    {
        final StringBuilder urlBuilder = new StringBuilder(ProfileServiceInitiator.getUserProfileViaUsername);
        this.replaceUrlConstant(urlBuilder, "{username}", "" + username);
        return this.requestor.sendAsyncGetRequest(urlBuilder.toString(), null, new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext));
    }

    /**
     * Both passwords travel as form fields in the POST body, not in the URL. If form encoding
     * throws UnsupportedEncodingException, the trace is printed and null is returned, so callers
     * must handle a null connection.
     */
    public HttpAsyncConnection changePassword(final long profileId, final String oldPassword,
            final String newPassword, final Map<String, String> handlerContext)
    {
        HttpAsyncConnection connection = null;
        final StringBuilder urlBuilder = new StringBuilder(ProfileServiceInitiator.changePassword);
        this.replaceUrlConstant(urlBuilder, "{userId}", "" + profileId);
        try
        {
            final Map<String, String> formData = new HashMap<String, String>();
            formData.put("oldPassword", oldPassword);
            formData.put("newPassword", newPassword);
            connection = this.requestor.sendAsyncFormPostRequest(urlBuilder.toString(), formData, null, new HttpCallbackDefaultHandler(this.context,
                    this.handler, handlerContext));
        }
        catch (final UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * The email goes into the path and the POST body is an empty string. Null is returned if the
     * send throws UnsupportedEncodingException.
     */
    public HttpAsyncConnection forgotPassword(final String email, final Map<String, String> handlerContext)
    {
        HttpAsyncConnection connection = null;
        final StringBuilder urlBuilder = new StringBuilder(ProfileServiceInitiator.forgotPassword);
        this.replaceUrlConstant(urlBuilder, "{email}", "" + email);
        try
        {
            connection = this.requestor.sendAsyncPostRequest(urlBuilder.toString(), null, new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext), "");
        }
        catch (final UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * Both the user id and the new email are path segments, and the body is empty.
     */
    public HttpAsyncConnection changeEmailAddress(final long profileId, final String email, final Map<String, String> handlerContext)
    {
        HttpAsyncConnection connection = null;
        final StringBuilder urlBuilder = new StringBuilder(ProfileServiceInitiator.changeEmailAddress);
        this.replaceUrlConstant(urlBuilder, "{userId}", "" + profileId);
        this.replaceUrlConstant(urlBuilder, "{email}", "" + email);
        try
        {
            connection = this.requestor.sendAsyncPostRequest(urlBuilder.toString(), null, new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext), "");
        }
        catch (final UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * The boolean becomes the path segment "true" or "false". Any Exception from the send is
     * caught, not only encoding failures, and leads to a null return.
     */
    public HttpAsyncConnection setReceiveNotifications(final long channelId, final boolean flag,
            final Map<String, String> handlerContext)
    {
        HttpAsyncConnection connection = null;
        final StringBuilder urlBuilder = new StringBuilder(ProfileServiceInitiator.setReceiveNotifications);
        this.replaceUrlConstant(urlBuilder, "{userId}", "" + channelId);
        this.replaceUrlConstant(urlBuilder, "{flag}", "" + flag);
        try
        {
            connection = this.requestor.sendAsyncPostRequest(urlBuilder.toString(), null, new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext), "");
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * This is the anonymous variant: it has no user id in the path, only the flag text "true" or
     * "false".
     */
    public HttpAsyncConnection setReceiveNotificationsAnon(final boolean flag, final Map<String, String> handlerContext) {
        HttpAsyncConnection connection = null;
        final StringBuilder urlBuilder = new StringBuilder(ProfileServiceInitiator.setReceiveNotificationsAnon);
        this.replaceUrlConstant(urlBuilder, "{flag}", "" + flag);
        try
        {
            connection = this.requestor.sendAsyncPostRequest(urlBuilder.toString(), null, new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext), "");
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * The InitRequest object itself is passed as the body, unlike the empty-string bodies of the
     * other POSTs. The context is tagged so the handler gets the response as an InitResponse.
     */
    public HttpAsyncConnection updateClientInfo(final long ownerId, final InitRequest initRequest,
            final Map<String, String> handlerContext)
    {
        HttpAsyncConnection connection = null;
        Map<String, String> hContext;
        if (handlerContext == null)
        {
            hContext = new HashMap<String, String>();
        }
        else
        {
            hContext = handlerContext;
        }
        hContext.put("RESPONSE_CLASS", InitResponse.class.getName());
        final StringBuilder urlBuilder = new StringBuilder(ProfileServiceInitiator.updateClientInfo);
        this.replaceUrlConstant(urlBuilder, "{userId}", "" + ownerId);
        try
        {
            connection = this.requestor.sendAsyncPostRequest(urlBuilder.toString(), null, new HttpCallbackDefaultHandler(this.context, this.handler, hContext), initRequest);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * Sends a PUT to a fixed URL that has no placeholders, with an empty body. The context setup
     * sits inside the try, so any failure there also ends in a null return.
     */
    public HttpAsyncConnection registerAnonDeviceToken(final Map<String, String> handlerContext) {
        HttpAsyncConnection connection = null;
        try {
            Map<String, String> hContext;
            if (handlerContext == null) {
                hContext = new HashMap<String, String>();
            }
            else {
                hContext = handlerContext;
            }
            hContext.put("RESPONSE_CLASS", InitResponse.class.getName());
            connection = this.requestor.sendAsyncPutRequest(ProfileServiceInitiator.registerAnonDeviceToken, null, new HttpCallbackDefaultHandler(this.context, this.handler, hContext), "");
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * The path ends in a fixed "off" segment, so this call only ever switches the setting off.
     */
    public HttpAsyncConnection setInstagramConnect(final long ownerId, final Map<String, String> handlerContext)
    {
        HttpAsyncConnection connection = null;
        final StringBuilder urlBuilder = new StringBuilder(ProfileServiceInitiator.setInstagramConnect);
        this.replaceUrlConstant(urlBuilder, "{userId}", "" + ownerId);
        try
        {
            connection = this.requestor.sendAsyncPostRequest(urlBuilder.toString(), null, new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext), "");
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * A null location sends nothing and returns null, the same result as a failed send.
     */
    public HttpAsyncConnection updateLocation(final long userId, final LatLonPoint location, final Map<String, String> handlerContext) {
        HttpAsyncConnection connection = null;
        if (location != null) {
            final StringBuilder urlBuilder = new StringBuilder(ProfileServiceInitiator.updateLocation);
            this.replaceUrlConstant(urlBuilder, "{userId}", "" + userId);
            this.replaceUrlConstant(urlBuilder, "{location}", location.toDecimalString());
            try
            {
                connection = this.requestor.sendAsyncPostRequest(urlBuilder.toString(), null, new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext), "");
            }
            catch (final Exception e)
            {
                e.printStackTrace();
            }
        }
        return connection;
    }

    /**
     * Throws NotLoggedInException before building anything when the shared state reports no
     * logged-in user. Otherwise it queues, in this order: GET the signed URL for the main file,
     * GET the signed URL for the thumbnail, PUT the main bytes, PUT the thumbnail bytes, and, only
     * when notifyServer is true, a POST marking the picture as set. The result is reported through
     * the handler. This method returns null whether or not the queue started, and other exceptions
     * are printed and swallowed.
     */
    public HttpAsyncConnection changeProfilePic(final long userId, final boolean notifyServer, final byte[] encodedMediaThumb,
            final byte[] encodedMedia, final String fileName, final Map<String, String> handlerContext) throws NotLoggedInException
    {
        if (!SharedFeechaData.getInstance().isUserLoggedIn())
        {
            throw new NotLoggedInException("User must be logged in to access this url");
        }
        try
        {
            final OrderedQueueRequest requestQueue = new OrderedQueueRequest();
            // The content type is taken from the main file name and reused for the thumbnail URL
            // and both uploads.
            final String contentType = MediaUtil.getContentType(fileName);

            final String mainSignUrlRequestId = ProfileServiceInitiator.MAIN_MEDIA_SIGNED_URL_REQUEST_ID;
            final String thumbSignUrlRequestId = ProfileServiceInitiator.THUMBNAIL_SIGNED_URL_REQUEST_ID;

            String url = ServiceUrls.MEDIA + mediaSignedUrl;

            url = url.replace("{uploadType}", ProfileServiceInitiator.PROFILE_KEY);
            url = url.replace("{fileName}", fileName);
            url = url.replace("{method}", "PUT");
            url = url.replace("{contentType}", contentType);
            url = url.replace("{userId}", "" + userId);
            final QueueHttpRequest mainSignedUrlRequest = new QueueHttpRequest(mainSignUrlRequestId, this.context, HttpMethod.GET, url);

            String thumbUrl = ServiceUrls.MEDIA + mediaSignedUrl;
            // Keeps everything before the last dot, then appends "_thumb." and MediaUtil's
            // extension for the file name. For example, "pic.jpg" becomes "pic_thumb." followed by
            // that extension. With no dot, lastIndexOf returns -1, substring throws, and the outer
            // catch swallows it.
            final String thumbFileName = fileName.substring(0, fileName.lastIndexOf(".")) + "_thumb." + MediaUtil.getFileExtension(fileName);

            thumbUrl = thumbUrl.replace("{uploadType}", ProfileServiceInitiator.PROFILE_KEY);
            thumbUrl = thumbUrl.replace("{fileName}", thumbFileName);
            thumbUrl = thumbUrl.replace("{method}", "PUT");
            thumbUrl = thumbUrl.replace("{contentType}", contentType);
            thumbUrl = thumbUrl.replace("{userId}", userId + "");
            final QueueHttpRequest thumbSignedUrlRequest = new QueueHttpRequest(thumbSignUrlRequestId, this.context, HttpMethod.GET, thumbUrl);

            // Both uploads share this header map: the same content type sent in the signed-URL
            // requests, plus x-amz-acl public-read on the stored objects.
            final Map<String, String> amzHeaders = new HashMap<String, String>();
            amzHeaders.put("Content-Type", contentType);
            amzHeaders.put("x-amz-acl", "public-read");

            // Fills in the main upload's target URL. It reads the text stored under the main
            // signed-URL request id in mapData, deserializes it as MediaUploadParams and sets its
            // signed URL on the request. The upload is constructed with a null URL and relies on
            // this step. If parsing fails, the trace is printed and the URL is left unset.
            final QueueRequestPreparer<QueueStreamUploadRequest> mainMediaPreparer = new QueueRequestPreparer<QueueStreamUploadRequest>()
            {
                @Override
                public void prepareRequest(final QueueStreamUploadRequest request, final Map<String, Object> mapData)
                {
                    try
                    {
                        final MediaUploadParams params = JSON.DeserializeAsObject((String) mapData.get(mainSignUrlRequestId),
                                MediaUploadParams.class);
                        request.setUrl(params.getSignedUrl());
                    }
                    catch (final Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            // A PUT with the shared headers and the encoded main media bytes as its body. Its URL
            // comes only from mainMediaPreparer.
            final QueueStreamUploadRequest mainMediaRequest = new QueueStreamUploadRequest(ProfileServiceInitiator.MEDIA_UPLOAD_REQUEST_ID,
                    this.context, HttpMethod.PUT, null, amzHeaders, encodedMedia, mainMediaPreparer);

            // Same as the main preparer, but it reads the thumbnail signed-URL response and
            // targets the thumbnail upload.
            final QueueRequestPreparer<QueueStreamUploadRequest> thumbMediaPreparer = new QueueRequestPreparer<QueueStreamUploadRequest>()
            {
                @Override
                public void prepareRequest(final QueueStreamUploadRequest request, final Map<String, Object> mapData)
                {
                    try
                    {
                        final MediaUploadParams params = JSON.DeserializeAsObject((String) mapData.get(thumbSignUrlRequestId),
                                MediaUploadParams.class);
                        request.setUrl(params.getSignedUrl());
                    }
                    catch (final Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            final QueueStreamUploadRequest thumbMediaRequest = new QueueStreamUploadRequest(ProfileServiceInitiator.THUMBNAIL_UPLOAD_REQUEST_ID,
                    this.context, HttpMethod.PUT, null, amzHeaders, encodedMediaThumb, thumbMediaPreparer);

            // Auth headers are attached only to the notify POST. The signed-URL GETs and both
            // uploads are built without them.
            final Map<String, String> feechaAuthHeaders = FeechaHttpRequestor.createFeechaAuthHeader();

            // Insertion order puts both signed-URL requests ahead of the uploads whose preparers
            // read their responses.
            requestQueue.addQueueRequest(mainSignedUrlRequest);
            requestQueue.addQueueRequest(thumbSignedUrlRequest);
            requestQueue.addQueueRequest(mainMediaRequest);
            requestQueue.addQueueRequest(thumbMediaRequest);
            if (notifyServer)
            {
                final StringBuilder urlBuilder = new StringBuilder(ProfileServiceInitiator.changeProfilePic);

                this.replaceUrlConstant(urlBuilder, "{userId}", "" + userId);
                // The flag segment is always "true" here.
                this.replaceUrlConstant(urlBuilder, "{flag}", "true");

                final QueueHttpRequest serverNotifyRequest = new QueueHttpRequest(ProfileServiceInitiator.PROFILE_UPLOAD_REQUEST_ID,
                        this.context, HttpMethod.POST, urlBuilder.toString(), feechaAuthHeaders, "", null);
                requestQueue.addQueueRequest(serverNotifyRequest);
            }

            // The caller's context is passed through unchanged, since no RESPONSE_CLASS is set for
            // this queue. start() launches the queue asynchronously.
            final HttpAsyncOrderedQueueConnection queueConnection = new HttpAsyncOrderedQueueConnection(requestQueue, new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext));
            queueConnection.start();
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
