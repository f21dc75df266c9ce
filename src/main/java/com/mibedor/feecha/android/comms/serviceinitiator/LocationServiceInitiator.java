/*
 * Builds location-service request URLs and sends them as asynchronous GET requests, returning the
 * connection handle. Responses go to the shared callback handler, wrapped in an
 * HttpCallbackDefaultHandler that also carries the caller's context map.
 */
package com.mibedor.feecha.android.comms.serviceinitiator;

import android.content.Context;

import com.mibedor.feecha.android.comms.HttpAsyncConnection;
import com.mibedor.feecha.android.comms.HttpCallbackDefaultHandler;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.data.LatLonPoint;
import com.mibedor.feecha.android.data.clientserver.AddressLocation;

import java.util.HashMap;
import java.util.Map;

public class LocationServiceInitiator extends BaseServiceInitiator
{
    /**
     * The {location} placeholder is filled by getAddresses from the point's decimal string.
     */
    private static final String getAddresses = ServiceUrls.LOCATION + "/addresslevels/{location}";
    private static final String getSingaporeNeighbourhoods = ServiceUrls.LOCATION + "/sgneighbourhoods";

    public LocationServiceInitiator(final Context context, final HttpSimpleCallbackHandler handler)
    {
        super(context, handler);
    }

    /**
     * The location must be non-null because toDecimalString is called on it. The caller's
     * handlerContext is passed on unchanged, so no response class is set here.
     */
    public HttpAsyncConnection getAddresses(final LatLonPoint location, final Map<String, String> handlerContext)
    {
        final StringBuilder urlBuilder = new StringBuilder(LocationServiceInitiator.getAddresses);
        this.replaceUrlConstant(urlBuilder, "{location}", "" + location.toDecimalString());
        return this.requestor.sendAsyncGetRequest(urlBuilder.toString(), null,
                new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext));
    }

    public HttpAsyncConnection getSingaporeNeighbourhoods(final Map<String, String> handlerContext)
    {
        final StringBuilder urlBuilder = new StringBuilder(LocationServiceInitiator.getSingaporeNeighbourhoods);
        Map<String, String> hContext;
        // A null context is replaced with a fresh map so the response keys can be added. A
        // caller-supplied map is written into in place, so the caller sees these keys afterwards.
        if (handlerContext == null)
        {
            hContext = new HashMap<String, String>();
        }
        else
        {
            hContext = handlerContext;
        }
        // Tags the context with the AddressLocation class name and a RESPONSE_TYPE_LIST key
        // holding an empty value. The default handler receives both with the response.
        hContext.put("RESPONSE_CLASS", AddressLocation.class.getName());
        hContext.put("RESPONSE_TYPE_LIST", "");
        return this.requestor.sendAsyncGetRequest(urlBuilder.toString(), null,
                new HttpCallbackDefaultHandler(this.context, this.handler, hContext));
    }
}
