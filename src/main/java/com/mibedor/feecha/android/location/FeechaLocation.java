/*
 * Copies a Location and adds a creator-set flag telling whether the fix counts as fresh.
 */
package com.mibedor.feecha.android.location;

import android.location.Location;

public class FeechaLocation extends Location{
	public final boolean locationFresh;
	public FeechaLocation(Location l, boolean freshLocation){
		super(l);
		locationFresh = freshLocation;
	}
}
