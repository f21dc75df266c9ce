/*
 * Stores the SDK's persistent state in a preference store named "appDataPrefStore" through the
 * BasePrefStore helpers. It holds the taken-off flag, beacon region UUIDs, the configuration, the
 * flag for a last scan with no beacons, the beacon and advert event counters and the feecha UUID.
 * Every accessor is synchronized on the store. The configuration is also cached in memory after
 * its first load.
 */
package com.mibedor.android.adwalk;

import android.content.Context;

import com.mibedor.android.adwalk.data.Configuration;
import com.mibedor.android.util.BasePrefStore;

import java.util.Set;

public class AppDataPrefStore extends BasePrefStore {

	private static final String KEY_HAS_TAKEN_OFF = "KEY_HAS_TAKEN_OFF";
	
	private static final String KEY_BEACON_REGION_UUIDS = "KEY_BEACON_REGION_UUIDS";
	
	private static final String KEY_CONFIGURATION = "KEY_CONFIGURATION";
	
	private static final String KEY_LAST_BEACON_EVENT_NO_BEACONS_DETECTED = "KEY_LAST_BEACON_EVENT_NO_BEACONS_DETECTED";
	
	private static final String KEY_BEACON_EVENTS_COUNT = "KEY_BEACON_EVENTS_COUNT";
	private static final String KEY_ADVERT_EVENTS_COUNT = "KEY_ADVERT_EVENTS_COUNT";
	
	private static final String KEY_FEECHA_UUID = "KEY_FEECHA_UUID";
	
	/**
	 * Once loaded, this copy is returned without reading storage again, so changes have to go
	 * through setConfiguration to reach it.
	 */
	private Configuration configuration;
	
	public AppDataPrefStore(Context context) {
		super(context, "appDataPrefStore");
	}
	
	public synchronized boolean isLastBeaconEventNoBeaconsDetected() {
		return getObject(KEY_LAST_BEACON_EVENT_NO_BEACONS_DETECTED, Boolean.class);
	}
	
	public synchronized void setLastBeaconEventNoBeaconsDetected(boolean noBeaconsEventLast) {
		saveData(KEY_LAST_BEACON_EVENT_NO_BEACONS_DETECTED, noBeaconsEventLast);
	}
	
	public synchronized boolean hasTakenOff() {
		return (boolean) getObject(KEY_HAS_TAKEN_OFF, Boolean.class);
	}
	
	public synchronized void setHasTakenOff(boolean hasTakenOff) {
		saveData(KEY_HAS_TAKEN_OFF, hasTakenOff);
	}
	
	/**
	 * A null or empty set is ignored and the earlier stored set is kept; non-empty sets are saved
	 * through the async serializing helper.
	 */
	public synchronized void setBeaconRegionUuids(Set<String> uuids) {
		if	(uuids != null && uuids.size() > 0) {
			saveDataSerializeAsync(KEY_BEACON_REGION_UUIDS, uuids);
		}
	}
	
	public synchronized Set<String> getBeaconRegionUuids() {
		return getSet(KEY_BEACON_REGION_UUIDS, String.class);
	}
	
	//CONFIGURATION CONFIGURATION CONFIGURATION CONFIGURATION CONFIGURATION
	
	public synchronized Configuration getOrCreateDefaultConfiguration() {
		// Storage is read only while nothing is cached; if nothing is stored either, the default
		// configuration is saved and cached through setConfiguration.
		if	(this.configuration == null) {
			this.configuration = 
					(Configuration) getObject(KEY_CONFIGURATION, Configuration.class);
			if	(this.configuration == null) {
				setConfiguration(Configuration.getDefaultConfiguration());
			}
		}
		return this.configuration;
	}
	
	/**
	 * Null is ignored; otherwise the cache and storage are updated together.
	 */
	public synchronized void setConfiguration(Configuration configuration) {
		if	(configuration != null) {
			this.configuration = configuration;
			saveData(KEY_CONFIGURATION, configuration);
		}
	}
	
	//STATES STATES STATES STATES STATES STATES STATES STATES STATES STATES STATES 
	
	public synchronized void setCountOfBeaconEvents(int eventCount) {
		saveData(KEY_BEACON_EVENTS_COUNT, eventCount);
	}
	
	public synchronized void setCountOfAdvertEvents(int eventCount) {
		saveData(KEY_ADVERT_EVENTS_COUNT, eventCount);
	}
	
	/**
	 * Unboxes the stored Integer; AdWalkManager increments these counters and resets them from the
	 * logger's remaining count.
	 */
	public synchronized int getCountOfBeaconEvents() {
		return (Integer) getObject(KEY_BEACON_EVENTS_COUNT, Integer.class);
	}
	
	public synchronized int getCountOfAdvertEvents() {
		return (Integer) getObject(KEY_ADVERT_EVENTS_COUNT, Integer.class);
	}
	
//USER FEECHA ID //USER FEECHA ID //USER FEECHA ID //USER FEECHA ID //USER FEECHA ID 
	public synchronized String getFeechaUUid() {
		return (String)getObject(KEY_FEECHA_UUID, String.class);
	}
	
	public synchronized void setFeechaUUid(String feechaUUid) {
		// A null UUID is ignored and the previous value is kept.
		if	(feechaUUid != null)
		saveData(KEY_FEECHA_UUID, feechaUUid);
	}

}
