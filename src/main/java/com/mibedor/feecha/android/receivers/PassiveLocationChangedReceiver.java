/*
 * Reacts to location-update broadcasts by reading the Location from the intent extras and, for
 * developers, showing a short toast.
 */
package com.mibedor.feecha.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.data.LatLonPoint;
import com.mibedor.feecha.android.util.FeechaUtil;

public class PassiveLocationChangedReceiver extends BroadcastReceiver
{
    protected static String TAG = PassiveLocationChangedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String key = LocationManager.KEY_LOCATION_CHANGED;
        // Intents without the location-changed extra are ignored, so other broadcasts reaching
        // this receiver do nothing.
        if (intent.hasExtra(key))
        {
            // The extra is cast straight to Location, so a value of another type under this key
            // would throw ClassCastException.
            Location l = (Location)intent.getExtras().get(key);
            new LatLonPoint(l.getLatitude(), l.getLongitude());

            if (FeechaUtil.isDeveloper())
            {
                Toast t = Toast.makeText(context, "Location Changed: passive", Toast.LENGTH_SHORT);
                t.show();
            }

            FeechaApp.getIsInBackground();
        }
    }
}
