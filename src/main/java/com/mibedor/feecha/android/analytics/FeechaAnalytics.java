package com.mibedor.feecha.android.analytics;

import com.mibedor.feecha.android.comms.FeechaHttpRequestor;
import com.mibedor.feecha.android.comms.HttpCallbackDefaultHandler;
import com.mibedor.feecha.android.comms.serviceinitiator.ServiceUrls;
import com.mibedor.feecha.android.util.DateUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state is static, so every caller in the process shares one session's worth of events until
 * endSession clears it.
 */
public class FeechaAnalytics {

	// single events - events logged one by one, each kept as its own entry
	// batched events - events keyed by id whose count or time value is accumulated on the client
	// 			and posted to the server all in one go
	// start time of events - map used to keep track of the timestamp of a started event, keyed by event id,
	//			so its duration can be worked out when it ends

	public static final int NUMBER_OF_APP_OPENS_FOR_SPECIAL_PROCESSING = 10;

	private static List<UIEvent> singleEvents = new ArrayList<UIEvent>();
	private static Map<String, Long> startTimeOfEvents = new HashMap<String, Long>();
	private static Map<String, UIEvent> batchedEvents = new HashMap<String, UIEvent>();

	// -----------
	// Public api
	// -----------
	public static void startSession() {
		// Session length is tracked as a timed event whose id is the type name; a second start
		// before the end keeps the first start time.
		FeechaAnalytics.logEventTimeStart(UIEventType.APP_SESSION_TIME.toString());
	}

	public static void endSession() {
		// This end must run before sending, so the session duration goes into the batch being
		// posted.
		FeechaAnalytics.logEventTimeEnd(UIEventType.APP_SESSION_TIME.toString(),
				UIEvent.builder(UIEventType.APP_SESSION_TIME)
					.build());
		
		// The send comes before clearing because the request is built from these live collections;
		// clearing first would post nothing.
		sendEventsToServer();
		clearCurrentEventSessionData();
	}

	public static void logEvent(UIEvent event) {
		if (event != null) {
			if (singleEvents == null) {
				singleEvents = new ArrayList<UIEvent>();
			}
			singleEvents.add(event);
		}
	}
	
	public static void logEventTimeStart(String eventId) {
		if (startTimeOfEvents == null) {
			startTimeOfEvents = new HashMap<String, Long>();
		}

		// Only the first start for an id counts; repeated starts are ignored until logEventTimeEnd
		// removes the entry.
		if (startTimeOfEvents.get(eventId) == null) {
			startTimeOfEvents.put(eventId, DateUtil.getTimeInMs());
		}
	}

	public static void logEventTimeEnd(String eventId, UIEvent event) {
		// An end with no matching start is dropped and nothing is logged.
		if (startTimeOfEvents.get(eventId) != null) {
			// cannot be null because we checked above. put here to silence warnings
			@SuppressWarnings("null")
			Long startTime = startTimeOfEvents.get(eventId);

			// Duration in ms since the start; e.g. a start of 1000 and a current time of 4500 give
			// TIME_MS "3500".
			Long timeDuration = DateUtil.getTimestampDiffFromCurrentTimeInMs(startTime);
			event.addParam(UIEventParam.TIME_MS.toString(), "" + timeDuration);

			logEventBatchTime(eventId, event);

			// Removing the start lets the same id be timed again later.
			startTimeOfEvents.remove(eventId);
		}
	}

	public static void logEventBatchCount(String eventId, UIEvent event) {
		addEventToBatch(eventId, event, UIEventParam.COUNT);
	}
	
	public static void logEventBatchTime(String eventId, UIEvent event) {
		addEventToBatch(eventId, event, UIEventParam.TIME_MS);
	}
	// -----------
	
	private static void addEventToBatch(String eventId, UIEvent event, UIEventParam batchEventValueType) {
		if (event != null) {

			if (batchedEvents == null) {
				batchedEvents = new HashMap<String, UIEvent>();
			}

			// get the batch event to add the incremental counter to
			UIEvent storedUIEvent = batchedEvents.get(eventId);
			// if its never been added before, just put the counter in
			if (storedUIEvent == null) {
				Map<String, String> eventParams = new HashMap<String, String>();
				String initialValue = event.getParams().get(batchEventValueType.toString());
				eventParams.put(batchEventValueType.toString(), initialValue != null ? initialValue
						: (batchEventValueType == UIEventParam.COUNT ? "1" : "0"));
				event.getParams().putAll(eventParams);
				// The first event for an id is stored with its counter and becomes the accumulator;
				// later events only change its params and timestamp.
				batchedEvents.put(eventId, event);
			}
			// if its already been added before, add this events count to the counter
			else {
				Map<String, String> eventParams = storedUIEvent.getParams();
				// The stored value is parsed from its string form on each call, so it must be a
				// decimal number under this key.
				Long count = Long.parseLong(eventParams.get(batchEventValueType.toString()));
				if (batchEventValueType == UIEventParam.COUNT) {
					// Count ignores the incoming event's own COUNT and adds 1 per call; e.g. a
					// stored "3" becomes "4".
					count = count + 1;
				}
				else if (batchEventValueType == UIEventParam.TIME_MS) {
					// TIME_MS adds up durations; e.g. "3500" plus an incoming "1200" gives "4700".
					// An incoming event without TIME_MS leaves the total as it is.
					if (event.getParams().get(UIEventParam.TIME_MS.toString()) != null) {
						count = count + Long.parseLong(event.getParams().get(UIEventParam.TIME_MS.toString()));
					}
				}
				// set it to the timestamp of the latest event
				if (event.getTimestamp() > storedUIEvent.getTimestamp()) {
					// Keeps the newest timestamp, so the batch reports when it was last hit.
					storedUIEvent.setTimestamp(event.getTimestamp());
				}

				eventParams.put(batchEventValueType.toString(), "" + count);
				storedUIEvent.setParams(eventParams);
			}
		}
	}

	public static String generateEventId(UIEventType eventType, String uniqueIdentifier) {
		// e.g. SHARE_TAP and "42" give "SHARE_TAP_42", so batches are kept per type and per
		// identifier.
		return eventType.toString() + "_" + uniqueIdentifier;
	}

	/**
	 * Returns null when there is nothing to send, and the caller then skips the request. Single
	 * events come before batched ones.
	 */
	private static UIEventsRequest generateUILogRequest() {
		UIEventsRequest logEventRequest = null;
		List<UIEvent> eventList = new ArrayList<UIEvent>();

		if (singleEvents != null && singleEvents.size() > 0) {
			eventList.addAll(singleEvents);
		}

		if (batchedEvents != null && batchedEvents.size() > 0) {
			eventList.addAll(batchedEvents.values());
		}

		if (eventList.size() > 0) {
			logEventRequest = new UIEventsRequest();
			logEventRequest.setEvents(eventList);
		}

		return logEventRequest;
	}

	private static void clearCurrentEventSessionData() {
		// The request holds its own ArrayList, so clearing these does not empty a list already
		// handed to the send.
		singleEvents.clear();
		batchedEvents.clear();
		startTimeOfEvents.clear();
	}

	private static void sendEventsToServer() {
		UIEventsRequest eventsRequest = generateUILogRequest();
		if (eventsRequest != null) {
			try {
				FeechaHttpRequestor requestor = new FeechaHttpRequestor();
				// The send is asynchronous and the events are cleared right after, so a failed
				// send is not retried here.
				requestor.sendAsyncPutRequest(ServiceUrls.SERVER_REST_URL + "/analytics/logs", 
						null, new HttpCallbackDefaultHandler(null, null, null), eventsRequest);
			} catch (IOException e) {
				// The events are still cleared after this, so they are lost for the session.
				System.out.println("FeechaAnalytics: sendEventsToServer() - Could not parse UILogEventsRequest into JSON. > " + e.getMessage());
			}
		}
	}
}
