/*
 * Runs the SDK's advert and beacon event flow behind one lazily created singleton that holds the
 * application context, a preference store and an event file logger. Static entry points resolve
 * the instance and ignore advert events until takeOff has marked the store. Each event handler
 * logs an event enriched with location and Bluetooth state, bumps a stored counter and schedules a
 * one-shot alarm, kept separately for beacon and advert events, that wakes EventsSyncService
 * through AdWalkAlarmReceiver. A separate recurring alarm wakes AppDataSyncService to fetch
 * configuration, and updateConfigurationAndStartScanning saves the result, reschedules that alarm
 * when needed and starts or stops periodic beacon scanning.
 */
package com.mibedor.android.adwalk;

import android.content.Context;

import com.mibedor.android.adwalk.data.Configuration;
import com.mibedor.android.adwalk.data.Event;
import com.mibedor.android.adwalk.data.EventCategory;
import com.mibedor.android.ble.BeaconScanService;
import com.mibedor.android.ble.BeaconScanner;
import com.mibedor.android.ble.BleNotSupportedException;
import com.mibedor.android.ble.TestListener;
import com.mibedor.android.ble.data.BeaconView;
import com.mibedor.android.ble.data.ScanConfiguration;
import com.mibedor.android.util.DateUtil;
import com.mibedor.android.util.LocationUtil;
import com.mibedor.android.util.WakefulBroadcastAlarmManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdWalkManager {
	
	public static final boolean DEV_BUILD = false;
	
	/**
	 * Created by instance(Context) and then shared by every static and instance entry point.
	 */
	private static AdWalkManager	instance;
	
	private Context appContext;
	private AppDataPrefStore appPrefStore;
	private BaseEventFileLogger eventFileLogger;
	
	/**
	 * Keeps only the application context; with a null context every field stays null and later
	 * calls that use them throw NullPointerException.
	 */
	private AdWalkManager(Context context) {
		if	(context != null) {
			this.appContext = context.getApplicationContext();
			this.appPrefStore = new AppDataPrefStore(this.appContext);
			this.eventFileLogger = new BaseEventFileLogger(this.appContext);
		}
	}
	
	/**
	 * Each step checks stored or alarm state first, so repeat calls only mark the store once,
	 * start scanning only when no periodic scan is running, and schedule the recurring sync alarm,
	 * 5 seconds ahead, only when it is absent.
	 */
	public static void takeOff(Context context) {
		
		AdWalkManager instance = instance(context);
		
		//Check sp file to see if takeoff was called
		if	(!hasTakenOff(context)) {
			//Do one time initialize here
			
			instance.appPrefStore.setHasTakenOff(true);
		}
		
		//Make sure scanning is running
		if	(!BeaconScanService.isPeriodicScanInProgress(context)) {
			instance.startBeaconScanning();
		}
		
		//set the alarm here if not already set
		if	(!isAppSyncDataAlarmSet(context)) {
			setAppDataSyncRecurringAlarm(context);
		}
		
	}
	
	public static void setFeechaUuid(Context context, String uuidStr) {
		AdWalkManager instance = instance(context);
		instance.appPrefStore.setFeechaUUid(uuidStr);
	}
	
	static String getFeechaUuid(Context context) {
		return instance(context).appPrefStore.getFeechaUUid();
	}

	/**
	 * Dropped silently until takeOff has been called; otherwise forwards to the instance method.
	 */
	public static void onAdvertSeen(Context context, String advUuid) {
		
		if	(AdWalkManager.hasTakenOff(context)) {
			AdWalkManager instance = instance(context);
			instance.onAdvertSeen(advUuid);
		}
	}

	public static void onAdvertNotifTapped(Context context, String advUuid) {
		if	(AdWalkManager.hasTakenOff(context)) {
			AdWalkManager instance = instance(context);
			instance.onAdvertNotifTapped(advUuid);
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls create a single instance; the context of the
	 * first call is the one kept and later contexts are ignored.
	 */
	public synchronized static AdWalkManager instance(Context context) {
		if	(instance == null) {
			instance = new AdWalkManager(context);
		}
		return instance;
	}
	
	/**
	 * Null or empty UUIDs are dropped. An accepted sighting is logged, the advert counter goes up
	 * by one and the advert sync alarm is reset to fire the configured advert wait time after now.
	 */
	public synchronized void onAdvertSeen(String advUuid) {
		if	(advUuid != null && !"".equals(advUuid))	{
			
			sendTestOnAdvertSeenEvents();
			
			this.eventFileLogger.logAdvertEvent(
					addDeviceDetails(Event.
							builder(EventCategory.USER_EVENT, "seen_ad").
							addAdvertParam(advUuid)
							).build()
					);
			
			this.appPrefStore.setCountOfAdvertEvents(
					this.appPrefStore.getCountOfAdvertEvents() + 1
					);
			
			setEventsDataSyncAlarm(
					this.getConfiguration().getSendAdvertEventsWaitTime(), 
					false
					);
		}
	}
	
	/**
	 * Same flow as onAdvertSeen, except the event is stamped one millisecond before now, e.g. a
	 * tap read at 1000 ms is logged at 999 ms.
	 */
	public synchronized void onAdvertNotifTapped(String advUuid){
		if	(advUuid != null && !"".equals(advUuid)) {
			
			sendTestOnAdvertNotifTappedEvents();
			
			this.eventFileLogger.logAdvertEvent(
					addDeviceDetails(Event.
							builder(EventCategory.USER_EVENT, "tapped_ad_notif").
							addAdvertParam(advUuid).
							setTimestamp(DateUtil.getTimeInMs() - 1)
							).build());
			
			this.appPrefStore.setCountOfAdvertEvents(
					this.appPrefStore.getCountOfAdvertEvents() + 1
					);
			
			setEventsDataSyncAlarm(
				this.getConfiguration().getSendAdvertEventsWaitTime(), 
				false);
		}
	}
	
	/**
	 * Acts only on the change from a sensed state to no beacons: the stored flag makes repeat
	 * calls no-ops until onBeaconSensed clears it, so the beacon alarm is reset once per empty
	 * stretch, using the after-no-beacons wait.
	 */
	synchronized void onNoBeaconsSensed() {
		if	(!this.appPrefStore.isLastBeaconEventNoBeaconsDetected()) {
			setEventsDataSyncAlarm(
					this.appPrefStore.getOrCreateDefaultConfiguration().getSendEventsWaitTimeAfterNoBeacons(), 
					true
					);
			this.appPrefStore.setLastBeaconEventNoBeaconsDetected(true);
		}
	}
	
	synchronized void onBeaconSensed(List<BeaconView> beaconView, long previousScankWaitTime) {
		
		if	(beaconView != null && beaconView.size() > 0) {
		
			// Set only when absent, with the maximum wait, so continued sightings do not move an
			// already scheduled beacon sync.
			if	(!isEventsDataSyncAlarmSet(true)) {
				setEventsDataSyncAlarm(
						this.getConfiguration().getMaxSendEventsWaitTime(), 
						true
						);
			}
			
			// Only the first list entry is logged as the closest beacon, along with the wait that
			// came before the scan that found it.
			this.eventFileLogger.logBeaconEvent(
					addDeviceDetails(Event.
							builder(EventCategory.USER_EVENT, "beacon_sensed").
							addClosestBeaconDataParams(beaconView.get(0))	
							).
							addEventDataParam("last_scan_wait_time", Long.toString(previousScankWaitTime)).
							build()
					);
		
			this.appPrefStore.setCountOfBeaconEvents(
					this.appPrefStore.getCountOfBeaconEvents() + 1
					);
		}
			// Runs even for a null or empty list, so the next onNoBeaconsSensed call will reset
			// the beacon alarm again.
			this.appPrefStore.setLastBeaconEventNoBeaconsDetected(false);
	}
	
	List<Event> getBeaconEvents() {
		return this.eventFileLogger.getBeaconEvents();
	}
	
	/**
	 * Answers from the stored counter, not by reading the log file.
	 */
	boolean hasStoredBeaconEvents() {
		return this.appPrefStore.getCountOfBeaconEvents() > 0;
	}
	
	List<Event> getAdvertEvents() {
		return this.eventFileLogger.getAdvertEvents();
	}
	
	boolean hasStoredAdvertEvents() {
		return this.appPrefStore.getCountOfAdvertEvents() > 0;
	}
	
	/**
	 * Both paths remove logged events up to endTimeStamp and store the count the logger reports as
	 * remaining, keeping the hasStored checks in step with the files.
	 */
	void clearEvents(boolean forBeaconEvent, long endTimeStamp) {
		if	(forBeaconEvent) {
			clearBeaconEvents(endTimeStamp);
		} else {
			clearAdvertEvents(endTimeStamp);
		}
	}
	
	void clearBeaconEvents(long endTimeStamp){
		int eventsLeft =
				this.eventFileLogger.removeBeaconEvents(endTimeStamp);
		this.appPrefStore.setCountOfBeaconEvents(eventsLeft);
	}
	
	void clearAdvertEvents(long endTimeStamp){
		int eventsLeft =
				this.eventFileLogger.removeAdvertEvents(endTimeStamp);
		this.appPrefStore.setCountOfAdvertEvents(eventsLeft);
	}
	
	/**
	 * Returns the store's cached configuration, loading it or saving the default on first use.
	 */
	Configuration getConfiguration() {
		return this.appPrefStore.getOrCreateDefaultConfiguration();
	}
	
	/**
	 * This is called only to save fetched configuration, does not trigger any other activity.
	 */
	void setConfiguration(Configuration newConfig) {
		this.appPrefStore.setConfiguration(newConfig);
	}
	
	/**
	 * Call this method whenever a new configuration is available. What this does :
	 * 1 - Resets the recurring alarm to fetch configuration if the update interval changed or it is not set
	 * 2 - Saves the new configuration
	 * 3 - Stops or starts beacon scanning as the new configuration says
	 */
	public void updateConfigurationAndStartScanning(Configuration newConfig) {
		if	(newConfig != null) {
			
			// Computed before setConfiguration so the comparison still sees the old interval; an
			// alarm that is not set at all also forces a reset.
			boolean resetSyncAlarm =
					getConfiguration().getConfigurationUpdateInterval() != newConfig.getConfigurationUpdateInterval() ||
					!isAppSyncDataAlarmSet(appContext);
			
			// Must come before setAppDataSyncRecurringAlarm below, which reads the repeat interval
			// from the saved configuration.
			this.setConfiguration(newConfig);
			
			if	(resetSyncAlarm) {
				
				 cancelAppDataSyncRecurringAlarm(appContext);
				 
				 // With an interval of 900000 ms the first sync comes 870000 ms from now; with
				 // 20000 ms it comes at once. Later runs repeat at the full interval.
				 long nextTriggerOffsetInMilliSec = newConfig.getConfigurationUpdateInterval();
				 
				 //Fire the first sync 30 seconds early, or right away for short intervals
				 if	(nextTriggerOffsetInMilliSec < TimeUnit.SECONDS.toMillis(30)) {
					 nextTriggerOffsetInMilliSec =  0;
				 } else {
					 nextTriggerOffsetInMilliSec -= TimeUnit.SECONDS.toMillis(30);
				 }
				
				System.out.println("Setting a recurring alarm");
				setAppDataSyncRecurringAlarm(appContext, nextTriggerOffsetInMilliSec);
			}
			
			if (newConfig.isStopBeaconScanning()) {
				stopBeaconScanning();
			} else {
				startBeaconScanning(newConfig);
			}
		}
	}
	
	/**
	 * Scans the configuration's region UUIDs using the derived scan settings; a null configuration
	 * does nothing, and a BleNotSupportedException is ignored.
	 */
	private void startBeaconScanning(Configuration configuration) {
		if (configuration != null) {
			try {
				BeaconScanService.startPeriodicScan(appContext, configuration.getBeaconRegionUuids(), getScanConfiguration(configuration));
			} catch (BleNotSupportedException ex) {
			}
		}
	}
	
	/**
	 * BleNotSupportedException is ignored here as well, so callers get no signal on devices
	 * without BLE.
	 */
	private void stopBeaconScanning() {
		try {
			BeaconScanService.stopPeriodicScanning(appContext);
		} catch (BleNotSupportedException ex) {
		}
	}
	
	void startBeaconScanning() {
		startBeaconScanning(this.appPrefStore.getOrCreateDefaultConfiguration());
	}
	
	/**
	 * Location goes out as a "lat,lon" string, or null when there is no last known location;
	 * bluetooth_on stays false when BLE is not supported.
	 */
	private Event.Builder addDeviceDetails(Event.Builder builderEvent) {
		
		double [] locationCoordinates = 
				LocationUtil.getLastKnownLocation(appContext);
		
		boolean bLeIsEnabled = false;
		
		try {
			bLeIsEnabled = BeaconScanner.isBleEnabled(appContext);
		} catch (BleNotSupportedException e) {}
		
		return builderEvent.addUserLatLonParam(
				locationCoordinates == null ? null : locationCoordinates[0] + "," + locationCoordinates[1]
				).
				addEventDataParam("bluetooth_on", Boolean.toString(bLeIsEnabled));
		
	}
	
	static boolean hasTakenOff(Context context) {
		return instance(context).appPrefStore.hasTakenOff();
	}
	
	/**
	 * The alarm time is absolute: now plus the offset. The id picks one of two separate alarms and
	 * has to match the strings in isEventsDataSyncAlarmSet.
	 */
	void setEventsDataSyncAlarm(long triggertAfterInMills, boolean forBeaconEvents) {
		long triggerTime = DateUtil.getTimeInMs() + triggertAfterInMills;
		
		String alarmId = forBeaconEvents ?
				"BEACON_EVENT_SYNC_KEY" : "ADVERT_EVENT_SYNC_KEY";
				
		WakefulBroadcastAlarmManager.resetAlarm(appContext, 
				triggerTime, AdWalkAlarmReceiver.class, 
				EventsSyncService.class, 
				alarmId);
	}
	
	/**
	 * Default used by takeOff: first run 5 seconds from now.
	 */
	static void setAppDataSyncRecurringAlarm(Context context) {
		setAppDataSyncRecurringAlarm(context, TimeUnit.SECONDS.toMillis(5));
	}
	
	/**
	 * The first run is offset from now, and the repeat interval is read from the configuration
	 * currently saved in the store.
	 */
	static void setAppDataSyncRecurringAlarm(Context context, long triggerTimeOffsetInMilliSec) {
		long triggerTime = DateUtil.getTimeInMs()
				+ triggerTimeOffsetInMilliSec;
		
		WakefulBroadcastAlarmManager
				.setRecurringAlarm(
						context, triggerTime, instance(context).getConfiguration()
								.getConfigurationUpdateInterval(),
						AdWalkAlarmReceiver.class, AppDataSyncService.class);
	}
	
	static void cancelAppDataSyncRecurringAlarm(Context context) {
		WakefulBroadcastAlarmManager
				.cancelAlarm(context, AdWalkAlarmReceiver.class,
						AppDataSyncService.class);
	}
	
	static boolean isAppSyncDataAlarmSet(Context context) {
		return WakefulBroadcastAlarmManager
				.isAlarmSet(context, AdWalkAlarmReceiver.class,
						AppDataSyncService.class);
	}
	
	/**
	 * Copies the five scan fields from the server configuration into a ScanConfiguration; a null
	 * input gives null.
	 */
	static ScanConfiguration getScanConfiguration(Configuration serverConfigData) {
		ScanConfiguration scanConfig = null;
		
		if	(serverConfigData != null) {
			scanConfig = ScanConfiguration.builder().
					setForceBluetoothOn(serverConfigData.isForceBluetoothOn()).
					setLongScanWaitThreshold(serverConfigData.getLongScanWaitThreshold()).
					setLongScanWaitTime(serverConfigData.getLongScanWaitTime()).
					setScanDuration(serverConfigData.getScanDuration()).
					setShortScanWaitTime(serverConfigData.getShortScanWaitTime()).build();
		}
		
		return scanConfig;
	}
	
	private boolean isEventsDataSyncAlarmSet(boolean forBeaconsEvent) {
		String alarmId = forBeaconsEvent ?
				"BEACON_EVENT_SYNC_KEY" : "ADVERT_EVENT_SYNC_KEY";
				
		return WakefulBroadcastAlarmManager.isAlarmSet(appContext, AdWalkAlarmReceiver.class,
				EventsSyncService.class, alarmId);
	}
	
	/**
	 * Notifies listeners only while BeaconScanService is in testing state and has at least one
	 * listener.
	 */
	private void sendTestOnAdvertSeenEvents() {
		if	(BeaconScanService.TESTING_STATE &&
				(BeaconScanService.getTestListeners() != null &&
				BeaconScanService.getTestListeners().size() > 0)) {
			for	(TestListener listener : BeaconScanService.getTestListeners()) {
				listener.onAdvertSeen();
			}
		}
	}
	
	private void sendTestOnAdvertNotifTappedEvents() {
		if	(BeaconScanService.TESTING_STATE &&
				(BeaconScanService.getTestListeners() != null &&
				BeaconScanService.getTestListeners().size() > 0)) {
			for	(TestListener listener : BeaconScanService.getTestListeners()) {
				listener.onAdvertNotifTapped();
			}
		}
	}
	
	/**
	 * Clears both log files and then the preference store, which holds the counters describing
	 * them.
	 */
	public void clearPersistentData() {
		this.eventFileLogger.clearAdvertEventsLog();
		this.eventFileLogger.clearBeaconEventsLog();
		
		this.appPrefStore.clearPreferences();
	}

}
