/*
 * Sends beacon and advert event batches to two client REST paths. Each method serializes the
 * EventData to a JSON string, takes its UTF-8 bytes, Base64-encodes them and posts that text. A
 * FeechaHttpResponseHandler reports the reply to the callback given at construction. Both methods
 * follow the same steps and differ only in the path they post to.
 */
package com.mibedor.android.adwalk.serviceinitiators;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.mibedor.android.adwalk.data.EventData;
import com.mibedor.android.comms.BaseServiceInitiator;
import com.mibedor.android.comms.FeechaHttpResponseHandler;
import com.mibedor.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.android.util.JSON;

import net.iharder.Base64;

public class EventServiceInitiator extends BaseServiceInitiator {
    //===================================================================================================
    // SERVICE URLS
    private static final String ADVERT_EVENTS = ServiceUrls.CLIENT + "/a";
    private static final String BEACON_EVENTS = ServiceUrls.CLIENT + "/b";
    //===================================================================================================

    public EventServiceInitiator(boolean sync, HttpSimpleCallbackHandler responseHandler) {
        super(sync, responseHandler);
    }
    //===================================================================================================
    /**
     * Sends Beacon Events
     */
    public RequestHandle sendBeaconEvents(Context context, EventData data){
        // Returns null when data is null. It also returns null when serializing, encoding or
        // posting throws, because every exception is caught and dropped, so callers must check for
        // null.
        RequestHandle requestHandle = null;
        try {
            if(data != null) {
                String base64EncodedString = Base64.encodeBytes(JSON.SerializeAsString(data).getBytes("UTF-8"),
                        2);
                requestHandle = post(context, BEACON_EVENTS, base64EncodedString,
                        new FeechaHttpResponseHandler(this.responseHandler));
            }
        }catch(Exception e){
        }
        return requestHandle;
    }
    /**
     * Sends Advert Events
     */
    public RequestHandle sendAdvertEvents(Context context, EventData data){
        // Follows the same steps as sendBeaconEvents but posts to the advert path; a null return
        // likewise means no request handle was obtained.
        RequestHandle requestHandle = null;
        try {
            if(data != null) {
                String base64EncodedString = Base64.encodeBytes(JSON.SerializeAsString(data).getBytes("UTF-8"),
                        2);
                requestHandle = post(context, ADVERT_EVENTS, base64EncodedString,
                        new FeechaHttpResponseHandler(this.responseHandler));
            }
        }catch(Exception e){

        }
        return requestHandle;
    }

}
