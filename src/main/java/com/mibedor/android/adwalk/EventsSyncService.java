/*
 * Sends stored beacon or advert events to a server from a background IntentService, and runs only
 * after AdWalkManager has taken off. The ACTION_KEY extra picks the kind of event. The events are
 * read through AdWalkManager and wrapped in an EventData with device details, the event list and
 * scan waits, then posted through EventServiceInitiator. A response handler either clears the sent
 * events or sets a retry alarm. In both cases it hands the saved intent to
 * AdWalkAlarmReceiver.completeWakefulIntent, and the savedIntent field carries that intent from
 * onHandleIntent to the handler.
 */
package com.mibedor.android.adwalk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mibedor.android.adwalk.data.Configuration;
import com.mibedor.android.adwalk.data.Event;
import com.mibedor.android.adwalk.data.EventData;
import com.mibedor.android.adwalk.serviceinitiators.EventServiceInitiator;
import com.mibedor.android.ble.BeaconScanService;
import com.mibedor.android.ble.BeaconScanner;
import com.mibedor.android.ble.TestListener;
import com.mibedor.android.comms.Envelope;
import com.mibedor.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.android.util.DateUtil;
import com.mibedor.android.util.DeviceIdentifierUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class EventsSyncService extends IntentService {
	public static final String RETRY_KEY = "RETRY_KEY";
	
	public static final String BEACON_EVENT_SYNC_KEY = "BEACON_EVENT_SYNC_KEY";
	public static final String ADVERT_EVENT_SYNC_KEY = "ADVERT_EVENT_SYNC_KEY";
	
	/**
	 * Set in onHandleIntent before the request starts, because the response handler needs it later
	 * to complete the wakeful intent.
	 */
	private Intent savedIntent;
	
	public EventsSyncService() {
		super("ServerSyncService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {		
		if (AdWalkManager.hasTakenOff(this)) { // only run if manager has taken off
			savedIntent = intent;
						
			// getExtras is used without a null check, so the intent must carry extras.
			String actionString = intent.getExtras().getString("ACTION_KEY");
			if (actionString != null) {
				// Any action not starting with BEACON_EVENT_SYNC_KEY is treated as an advert sync.
				// The test callbacks below fire after initiateEventsSync returns, whether or not
				// the sync succeeded.
				initiateEventsSync(actionString.startsWith(BEACON_EVENT_SYNC_KEY));
				
				// TESTING
				if (actionString.startsWith(BEACON_EVENT_SYNC_KEY)) {
					sendTestBeaconEventsSentCallback();
				}
				else {
					sendTestAdvertEventsSentCallback();
				}
			}
		}
	}
	
	private void initiateEventsSync(boolean beaconEvents) {
		List<Event> events;
		if (beaconEvents) {
			events = AdWalkManager.instance(this).getBeaconEvents(); 
		}
		else {
			events = AdWalkManager.instance(this).getAdvertEvents();
		}
		
		if (events != null && events.size() > 0) {
			EventData data = EventsSyncService.generateEventData(this, events);
			
			EventServiceInitiator eventService;
			try {
				// The handler is given the time from DateUtil.getTimeInMs when the request is
				// built, and passes it to clearEvents on success. Exceptions from building or
				// sending the request are swallowed with no further action.
				eventService = new EventServiceInitiator(true, new EventSyncResponseHandler(beaconEvents, DateUtil.getTimeInMs()));
				if (beaconEvents) {
					eventService.sendBeaconEvents(this, data);					
				}
				else {
					eventService.sendAdvertEvents(this, data);
				}
			} catch (Exception e) {
			}
		}
	}
	
	private static EventData generateEventData(Context context, List<Event> events) {
		EventData data = new EventData();
		
		populateDeviceInfo(context, data);
		populateEventInfo(context, data, events);
		populateScanConfiguration(context, data);
		
		return data;
	}
	
	private static void populateEventInfo(Context context, EventData data, List<Event> events) {
		if (context != null && data != null && events != null && events.size() > 0) {
			// Sorts the caller's list in place, in the reverse of EventLatestFirstComparator's
			// order; this order decides which event's scan wait is read first.
			Collections.sort(events, Collections.reverseOrder(new Event.EventLatestFirstComparator()));
			
			for (Event event : events) {
				if (event.getEventData() != null && event.getEventData().containsKey("last_scan_wait_time")) {
					// Only the first found scan wait value is used
					if (data.getFirstScanWait() <= 0) {
						try {
							long previousScanWait = Long.parseLong((String) event.getEventData().get("last_scan_wait_time"));
							data.setFirstScanWait(previousScanWait);
						}
						catch (NumberFormatException nfe) {}
					}
					
					// Runs for every event that holds the key, whether or not its value was used,
					// so none of the sent payloads carry it.
					event.getEventData().remove("last_scan_wait_time"); // remove these entries from event payload
				}
			}
			
			// If none of the events contain a last scan wait value, use the configured long scan wait time.
			if (data.getFirstScanWait() <= 0) {
				data.setFirstScanWait(AdWalkManager.instance(context).getConfiguration().getLongScanWaitTime());
			}
			
			data.setEvents(events);
		}
	}
	
	private static void populateScanConfiguration(Context context, EventData data) {
		if (context != null && data != null) {
			Configuration configuration = AdWalkManager.instance(context).getConfiguration();
			data.setLongScanWait(configuration.getLongScanWaitTime());
			data.setShortScanWait(configuration.getShortScanWaitTime());
		}
	}
	
	private static void populateDeviceInfo(Context context, EventData data) {
		if (context != null && data != null) {
			data.setDeviceInfo(getDeviceInfoMap(context));
		}
	}
	
	private static Map<String, String> getDeviceInfoMap(Context context) {
		Map<String, String> deviceInfoMap = new HashMap<String, String>();
		deviceInfoMap.put("app_id", context.getPackageName());
		deviceInfoMap.put("ble_enabled_device", Boolean.toString(BeaconScanner.doesDeviceHaveBle(context)));
		deviceInfoMap.put("os", "android");
		// SDK_INT is sent as a decimal string, for example "19".
		deviceInfoMap.put("os_version", Integer.valueOf(Build.VERSION.SDK_INT) + "");
		deviceInfoMap.put("udid", DeviceIdentifierUtil.generateUuid(context));
		deviceInfoMap.put("f_uuid", AdWalkManager.getFeechaUuid(context));
		
		return deviceInfoMap;
	}

	private class EventSyncResponseHandler implements HttpSimpleCallbackHandler {
		private boolean beaconEvents;
		private long timeStampToClearEventsBefore;
		
		EventSyncResponseHandler(boolean beaconEvents, long timeStampOfLastEventToBeSubmitted) {
			this.beaconEvents = beaconEvents;
			this.timeStampToClearEventsBefore = timeStampOfLastEventToBeSubmitted;
		}
		
		@Override
		public void onSuccess(Envelope responseData, Map<String, String> handlerContext) {			
			// Uses the timestamp taken when the request was built; the beaconEvents flag chooses
			// which store to clear.
			AdWalkManager.instance(EventsSyncService.this).clearEvents(beaconEvents, this.timeStampToClearEventsBefore);
			System.out.println("events left:" + AdWalkManager.instance(EventsSyncService.this).getBeaconEvents());
			AdWalkAlarmReceiver.completeWakefulIntent(savedIntent);
		}
		
		@Override
		public void onFailure(int statusCode, String response, Map<String, String> handlerContext, Throwable e) {
			// Schedules another sync of the same event kind 5 minutes later (300000 ms). Nothing
			// is cleared here, so the events stay stored for that sync.
			AdWalkManager.instance(EventsSyncService.this).setEventsDataSyncAlarm(TimeUnit.MINUTES.toMillis(5), beaconEvents);
			AdWalkAlarmReceiver.completeWakefulIntent(savedIntent);
		}
	}
	
	private void sendTestBeaconEventsSentCallback() {
		// Listeners are told only while BeaconScanService.TESTING_STATE is true and the listener
		// list is non-empty.
		if (BeaconScanService.TESTING_STATE && BeaconScanService.getTestListeners() != null && BeaconScanService.getTestListeners().size() != 0) {
			for (TestListener testListener : BeaconScanService.getTestListeners()) {
				testListener.beaconEventsSent();
			}
		}
	}
	
	private void sendTestAdvertEventsSentCallback() {
		if (BeaconScanService.TESTING_STATE && BeaconScanService.getTestListeners() != null && BeaconScanService.getTestListeners().size() != 0) {
			for (TestListener testListener : BeaconScanService.getTestListeners()) {
				testListener.advertEventsSent();
			}
		}
	}
}
