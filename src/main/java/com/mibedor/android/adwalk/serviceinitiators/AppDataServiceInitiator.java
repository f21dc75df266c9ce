/*
 * Requests the app configuration from the client REST endpoint and passes the response to a
 * FeechaHttpResponseHandler built for the Configuration type, which reports to the callback
 * handler given at construction. The sync flag passed to the base class decides whether the
 * request runs synchronously.
 */
package com.mibedor.android.adwalk.serviceinitiators;

import com.loopj.android.http.RequestHandle;
import com.mibedor.android.adwalk.data.Configuration;
import com.mibedor.android.comms.BaseServiceInitiator;
import com.mibedor.android.comms.FeechaHttpResponseHandler;
import com.mibedor.android.comms.HttpSimpleCallbackHandler;

public class AppDataServiceInitiator extends BaseServiceInitiator{
    //===================================================================================================
    // SERVICE URLS
    private static final String CONFIGURATION = ServiceUrls.CLIENT + "/c"; // Retrieves app configuration data
    //===================================================================================================
    public AppDataServiceInitiator(boolean sync, HttpSimpleCallbackHandler responseHandler) {
        super(sync, responseHandler);
    }
    //===================================================================================================
    /**
     * Retrieve the configuration data
     */
    public RequestHandle getConfiguration(){
        // Returns the handle for the GET so the caller can track or cancel the request.
        return get(AppDataServiceInitiator.CONFIGURATION,
                        new FeechaHttpResponseHandler(this.responseHandler, Configuration.class));
    }


}
