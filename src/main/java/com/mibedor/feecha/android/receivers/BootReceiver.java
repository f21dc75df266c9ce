/*
 * A broadcast receiver whose onReceive leaves the delivered intent and all app state untouched.
 */
package com.mibedor.feecha.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
