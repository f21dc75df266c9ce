/*
 * Builds geocode and reverse-geocode URLs for the maps geocode JSON API and sends them through
 * this class's own FeechaHttpRequestor. Forward lookups and one reverse method send asynchronously
 * with a default callback handler; the other reverse method blocks and returns the raw
 * HttpResponse. Both URL constants take their host from the feecha.server system property when it
 * is set, so requests can be pointed at another server.
 */
package com.mibedor.feecha.android.comms.serviceinitiator;

import android.content.Context;
import android.net.Uri;

import com.mibedor.feecha.android.comms.FeechaHttpRequestor;
import com.mibedor.feecha.android.comms.HttpAsyncConnection;
import com.mibedor.feecha.android.comms.HttpCallbackDefaultHandler;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.data.LatLonPoint;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

public class GoogleServiceInitiator extends BaseServiceInitiator{

	private FeechaHttpRequestor requestor = new FeechaHttpRequestor();
	
	/*
	 * address is the address to find the geocode.  Must replace {address} with this string
	 * language is the current language of the user
	 */
	public static final String GEOCODE_URL = System.getProperty("feecha.server", "http://maps.googleapis.com") + "/maps/api/geocode/json?sensor=false&address={address}&language={language}";
	/**
	 * Returns the started connection. A null address, or any exception from the send, ends in the
	 * NullPointerException thrown at the end.
	 */
	public HttpAsyncConnection getGeocodeFromAddress(String address, Map<String, String> handlerContext) throws NullPointerException
	{
		String googleMapsUrl = null;
		if(address != null && address != "")
		{
			// The address is trimmed and then percent-encoded with Uri.encode. The language is the
			// default Locale's text form, for example en_US.
			googleMapsUrl = GEOCODE_URL.replace("{address}", Uri.encode(address.trim()));
			googleMapsUrl = googleMapsUrl.replace("{language}", Locale.getDefault() + "");
			
			try
			{
				return this.requestor.sendAsyncGetRequest(googleMapsUrl, 
						null, 
						new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext));
			}
			catch(Exception e)
			{
				//falls through to the exception below
			}
		}
		
		throw new NullPointerException("address cannot be null");
	}
	
	/*
	 * point is the point to get the address for
	 * the language is the language to order the reverse search by
	 */
	public static final String REVERSE_GEOCODE_URL = System.getProperty("feecha.server", "http://maps.googleapis.com") + "/maps/api/geocode/json?sensor=false&latlng={latlng}&language={language}";
	/**
	 * Throws before any URL work when point is null. A null language is written into the URL as
	 * the text null.
	 */
	public HttpAsyncConnection getReverseGeocode(LatLonPoint point, Locale language, Map<String, String> handlerContext) throws NullPointerException
	{
		if(point == null)
		{
			throw new NullPointerException("point cannot be null");
		}
		
		String googleReverseGeocodeUrl = REVERSE_GEOCODE_URL.replace("{latlng}", point.toDecimalString()); 
		googleReverseGeocodeUrl = googleReverseGeocodeUrl.replace("{language}", language + ""); 
		
		return this.requestor.sendAsyncGetRequest(
				googleReverseGeocodeUrl, 
				null, 
				new HttpCallbackDefaultHandler(this.context, this.handler, handlerContext));
	}
	
	/**
	 * Runs on the calling thread and returns the response directly instead of going through a
	 * callback handler.
	 */
	public HttpResponse getReverseGeocodeSync(LatLonPoint point, Locale language, Map<String, String> handlerContext) throws NullPointerException, IOException
	{
		if(point == null)
		{
			throw new NullPointerException("point cannot be null");
		}
		
		String googleReverseGeocodeUrl = REVERSE_GEOCODE_URL.replace("{latlng}", point.toDecimalString()); 
		googleReverseGeocodeUrl = googleReverseGeocodeUrl.replace("{language}", language + ""); 
		
		return this.requestor.sendSyncGetResponse(googleReverseGeocodeUrl);
	}
	
	public GoogleServiceInitiator(Context context, HttpSimpleCallbackHandler handler) {
		super(context, handler);
	}

}
