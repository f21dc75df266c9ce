/*
 * On each received broadcast, asks the subclass for a service intent, tags it with an action key
 * taken from the broadcast, and starts it as a wakeful service.
 */
package com.mibedor.android.util;

import android.content.Context;
import android.content.Intent;

public abstract class WakefulAlarmReceiver extends BaseWakefulAlarmReceiver {
	
	public static final String ACTION_KEY = "ACTION_KEY";
	
    @Override
    public void onReceive(Context context, Intent intent) {
        // Start the service, keeping the device awake while it is launching.
    	Intent serviceIntent = getWakefulServiceIntent(context,intent);
    	if(serviceIntent != null){
    		serviceIntent.putExtra(ACTION_KEY, getActionKeyFromReceiverIntent(intent));
	        System.out.println("Starting wakeful service:" + serviceIntent);
	    	startWakefulService(context,serviceIntent);
    	}
    }
    
    /**
     * Returning null means nothing is started for this broadcast.
     */
    protected abstract Intent getWakefulServiceIntent(Context context, Intent intent);
    
}
