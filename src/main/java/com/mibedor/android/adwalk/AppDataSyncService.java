/*
 * Handles the recurring app-data alarm. Once takeOff has happened, it asks AppDataServiceInitiator
 * for the configuration. On success it passes the returned Configuration to AdWalkManager, which
 * saves it and starts or stops scanning. Both the success and failure callbacks complete the
 * wakeful intent.
 */
package com.mibedor.android.adwalk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.widget.Toast;

import com.mibedor.android.adwalk.data.Configuration;
import com.mibedor.android.adwalk.serviceinitiators.AppDataServiceInitiator;
import com.mibedor.android.comms.Envelope;
import com.mibedor.android.comms.HttpSimpleCallbackHandler;

import java.util.Map;

public class AppDataSyncService extends IntentService {

	//Text for the app data sync toast
	public static final String APP_DATA_SYNC_TOAST_TEXT = "Syncing app data.";
	
	/**
	 * Kept so the response handler can complete the wakeful intent that started the current run.
	 */
	private Intent	intent;
	
	public AppDataSyncService() {
		super("AppDataSyncService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if	(AdWalkManager.hasTakenOff(this)) {
			
			this.intent = intent;
			
			AppDataServiceInitiator dataServiceInitiator =
					new AppDataServiceInitiator(
							true,
							new DataSyncHttpResponseHandler()
							);
			dataServiceInitiator.getConfiguration();
		}
	}
	
    private class DataSyncHttpResponseHandler implements HttpSimpleCallbackHandler {

		@Override
		public void onSuccess(Envelope responseData, Map<String, String> dataSet) {

	        // A null envelope or null data leaves the saved configuration and scanning unchanged,
	        // but the wakeful intent is still completed.
	        if (responseData != null) {
	        	Configuration configuration = 
	                    (Configuration)responseData.getData();
	        	if	(configuration != null) {
	        		AdWalkManager.instance(getApplicationContext()).updateConfigurationAndStartScanning(configuration);
	        	}
	        }
			
			if	(intent != null) WakefulBroadcastReceiver.completeWakefulIntent(intent);
			
		}

		@Override
		public void onFailure(int statusCode, String responseStr,
				Map<String, String> dataSet, Throwable errorCause) {
			
			if	(intent != null) WakefulBroadcastReceiver.completeWakefulIntent(intent);
			
		}

    }

	/**
	 * Toasts need a Looper thread and onHandleIntent runs on a worker thread, so the toast is
	 * posted to the main looper.
	 */
	private void showToastInIntentService(final String sText) {
	    final Context context = this;
	    new Handler(Looper.getMainLooper()).post(new Runnable() {
	        @Override
	        public void run() {
	            Toast toast = Toast.makeText(context, sText, Toast.LENGTH_SHORT);
	            toast.show();
	        }
	    });
	}
}
