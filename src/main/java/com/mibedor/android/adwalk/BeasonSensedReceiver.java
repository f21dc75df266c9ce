/*
 * Receives beacon scan broadcasts and, once AdWalkManager reports it has taken off and the intent
 * carries extras, passes those extras to an AsyncTask. The task reads the beacon list and sorts it
 * with BeaconViewClosestFirstComparator. It then calls AdWalkManager.onBeaconSensed with the list
 * and the previous scan wait, or onNoBeaconsSensed when the list is null or empty.
 */
package com.mibedor.android.adwalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.mibedor.android.ble.data.BeaconView;

import java.util.ArrayList;
import java.util.Collections;

public class BeasonSensedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Beacon scan results are processed here
		
		if (intent != null && intent.getExtras() != null) {
			// Only when the manager has taken off
			if (AdWalkManager.hasTakenOff(context)) {
				BeaconSensedDataProcessor beaconSensedDataProcessor = new BeaconSensedDataProcessor(context);
				beaconSensedDataProcessor.execute(intent.getExtras());
			}
		}
	}
	
	private class BeaconSensedDataProcessor extends AsyncTask<Bundle, Void, Boolean> {
		private Context context = null;
			
		BeaconSensedDataProcessor(Context context) {
			this.context = context;
		}

		@Override
	    protected void onPostExecute(Boolean result) {
	        super.onPostExecute(result);
	    }
		
	    @Override
	    protected Boolean doInBackground(Bundle... params) {	    	
	    	boolean hasBeaconData = false;
	    	
	    	ArrayList<BeaconView> beaconData = params[0].getParcelableArrayList("BEACON_LIST_KEY");
	    	hasBeaconData = beaconData != null && beaconData.size() > 0;
	    	
	    	if (hasBeaconData) {
	    		Collections.sort(beaconData, new BeaconView.BeaconViewClosestFirstComparator());
	    		// Bundle.getLong returns 0 when PREVIOUS_SCAN_WAIT_KEY is absent, so
	    		// onBeaconSensed receives 0 in that case.
	    		AdWalkManager.instance(context).onBeaconSensed(beaconData, params[0].getLong("PREVIOUS_SCAN_WAIT_KEY"));
	    	}
	    	else {
	    		AdWalkManager.instance(context).onNoBeaconsSensed();
	    	}
	    	
	    	// onPostExecute only calls super, so nothing else uses this result.
	    	return Boolean.valueOf(hasBeaconData);
	    }
	}
}
