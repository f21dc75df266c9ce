/*
 * An IntentService named ReceiveTransitionsIntentService that accepts intents and does nothing
 * with them in onHandleIntent.
 */
package com.mibedor.android.adwalk;

import android.app.IntentService;
import android.content.Intent;

public class ReceiveTransitionsIntentService extends IntentService {
	
    public ReceiveTransitionsIntentService() {
        super("ReceiveTransitionsIntentService");
    }
	
	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
