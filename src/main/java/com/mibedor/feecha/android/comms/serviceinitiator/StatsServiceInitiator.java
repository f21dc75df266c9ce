/*
 * Builds the stats URL that reports time spent on a channel and sends it as an asynchronous POST.
 * It fills the `{channelId}` and `{time}` placeholders in a fixed template, then hands the URL to
 * the `requestor` inherited from `BaseServiceInitiator`. Replies go to an
 * `HttpCallbackDefaultHandler` that wraps the handler given at construction and the caller's
 * context map.
 */
package com.mibedor.feecha.android.comms.serviceinitiator;

import android.content.Context;

import com.mibedor.feecha.android.comms.HttpAsyncConnection;
import com.mibedor.feecha.android.comms.HttpCallbackDefaultHandler;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class StatsServiceInitiator extends BaseServiceInitiator
{   
    /**
     * Template built once at class load; each call fills in a copy of it, so the static string
     * itself is never changed.
     */
    private static final String timeSpentOnChannel = ServiceUrls.STATS +
            "/channelId/" + URLParamConstants.CHANNEL_ID +
            "/time/" + URLParamConstants.TIME;
    
    public StatsServiceInitiator(Context context, HttpSimpleCallbackHandler handler)
    {
        super(context, handler);
    }
    
    public HttpAsyncConnection timeSpentOnChannel(String channelId, long time, Map<String, String> handlerContext)
    {
        HttpAsyncConnection con = null;
        // A fresh builder per call keeps one request's values out of the next request's URL.
        StringBuilder builder = new StringBuilder(timeSpentOnChannel);  
        
        replaceUrlConstant(builder, URLParamConstants.CHANNEL_ID, "" + channelId);
        replaceUrlConstant(builder, URLParamConstants.TIME, "" + time);
     
        try
        {
            // The request sends a null body. An `UnsupportedEncodingException` is caught and
            // printed, and the method then returns null instead of a connection.
            con = requestor.sendAsyncPostRequest(builder.toString(), null, new HttpCallbackDefaultHandler(context, handler, handlerContext), "");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        
        return con;
    }
}
