/*
 * Refreshes the stored neighbourhood list from the location service, at most about once per
 * interval. updateNeighbourhoodsIsNecessary checks the last-update timestamp, sends the request
 * and stamps the time. The response comes back through onSuccess, which replaces the stored
 * neighbourhoods, or through onFailure, which zeroes the timestamp so the next check retries.
 */
package com.mibedor.feecha.android.shared;

import android.content.Context;

import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.serviceinitiator.LocationServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.AddressLocation;
import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.stores.NeighbourhoodPrefStore;
import com.mibedor.feecha.android.util.DateUtil;

import java.util.List;
import java.util.Map;

public class NeighbourhoodUpdater implements HttpSimpleCallbackHandler {

	/**
	 * 86,400,000 ms; a refresh is requested only when the time elapsed since the last update is
	 * greater than this.
	 */
	private static long UPDATE_INTERVAL = 1000 * 60 * 60 * 24;	//1 day
	private LocationServiceInitiator locationService = null;
	private NeighbourhoodPrefStore neighbourhoodPrefStore = null;
	
	
	public NeighbourhoodUpdater(Context context, NeighbourhoodPrefStore pNeighbourhoodPrefStore){
		this.locationService = new LocationServiceInitiator(context, this);
		neighbourhoodPrefStore = pNeighbourhoodPrefStore;
	}
	
	
	public void updateNeighbourhoodsIsNecessary(){
		// The timestamp is read and written through SharedFeechaData's store, while the callbacks
		// use the store passed to the constructor.
		long ts = DateUtil.getTimestampDiffFromCurrentTimeInMs(SharedFeechaData.getInstance().getNeighbourHoodPrefStore().getLastUpdateTimestamp());
		//do not update every time, only update when a certain interval has passed
		if (ts > UPDATE_INTERVAL){
			this.locationService.getSingaporeNeighbourhoods(null);
			// The time is stamped when the request is sent, not when it completes, so later calls
			// within the interval send no duplicate request; onFailure undoes this.
			SharedFeechaData.getInstance().getNeighbourHoodPrefStore().setLastUpdateTimestamp(DateUtil.getTimeInMs());
		}
	}
	
	
	@Override
	public void onSuccess(String response, Map<String, String> handlerContext, Envelope responseData) {
		// The cast is unchecked, so the elements are assumed to be AddressLocation objects.
		if (responseData != null && responseData.getData() != null && responseData.getData() instanceof List<?>) {
			@SuppressWarnings("unchecked")
			List<AddressLocation> addresses = (List<AddressLocation>) responseData.getData();
			// An empty list leaves the existing neighbourhoods in place; only a non-empty result
			// clears and replaces them.
			if ( addresses != null && addresses.size() > 0){
				this.neighbourhoodPrefStore.clearNeighbourhoodData();
				this.neighbourhoodPrefStore.addNeighbourhoods(addresses);
			}
		}
	}
	
	
	@Override
	public void onFailure(String response, Map<String, String> handlerContext, HttpResponseState state) {
		 //Reset the last update Timestamp so that the Neighbourhoods are re-attempted to be retrieved on the next update check
		this.neighbourhoodPrefStore.setLastUpdateTimestamp(0l);
	}

}
