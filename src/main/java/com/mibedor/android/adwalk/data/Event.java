/*
 * Models one recorded event, made of a category, a name, a creation time and a map of strings to
 * strings, as a Jackson bean. Builder writes straight into a single Event, and build() fills in a
 * timestamp and an empty map where none were set, then hands back that same instance. Its add
 * helpers put values under keys from EventDataParamKeys and skip any null key or value.
 * EventLatestFirstComparator orders events with the newest first.
 */
package com.mibedor.android.adwalk.data;

import com.mibedor.android.ble.data.BeaconView;
import com.mibedor.android.util.DateUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are ignored while reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Event {

	private EventCategory eventCategory;
	private String eventName;
	private long creationTimestamp;
	private Map<String, String> eventData;

	public Event() {
	}

	public EventCategory getEventCategory() {
		return eventCategory;
	}

	public void setEventCategory(final EventCategory eventType) {
		this.eventCategory = eventType;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(final String eventName) {
		this.eventName = eventName;
	}

	public long getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(final long creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public Map<String, String> getEventData() {
		return eventData;
	}

	public void setEventData(final Map<String, String> eventData) {
		this.eventData = eventData;
	}

	public static Builder builder(final EventCategory eventCategory,
			final String eventName) {
		return new Builder(eventCategory, eventName);
	}

	@Override
	public String toString() {
		return "Event [eventCategory=" + eventCategory + ", eventName="
				+ eventName + ", creationTimestamp=" + creationTimestamp
				+ ", eventData=" + eventData + "]";
	}

	public static class Builder {

		/**
		 * Every setter changes this one instance, and build() returns it without copying; calling
		 * build() twice, or using the builder after build(), changes the same Event.
		 */
		private Event builderEvent;

		public Builder(final EventCategory eventCategory,
				final String eventName) {
			builderEvent = new Event();
			builderEvent.setEventCategory(eventCategory);
			builderEvent.setEventName(eventName);
		}

		public Builder setEventName(final String eventName) {
			builderEvent.setEventName(eventName);
			return this;
		}

		public Builder setTimestamp(final long timestamp) {
			builderEvent.setCreationTimestamp(timestamp);
			return this;
		}

		/**
		 * Replaces the whole map, so any entries added earlier through addEventDataParam are
		 * dropped, and later adds go into the caller's map.
		 */
		public Builder setEventData(final Map<String, String> eventData) {
			builderEvent.setEventData(eventData);
			return this;
		}

		/**
		 * A null key or value is ignored without error, so optional values can be passed straight
		 * in. The map is created on the first add, and adding an existing key again overwrites its
		 * value.
		 */
		public Builder addEventDataParam(final String key, final String value) {
			if (key == null || value == null) {
				return this;
			}

			Map<String, String> paramsMap = builderEvent.getEventData();

			if (paramsMap == null) {
				paramsMap = new HashMap<String, String>();
				builderEvent.setEventData(paramsMap);
			}

			paramsMap.put(key, value);

			return this;
		}

		/**
		 * A null advertId adds no entry.
		 */
		public Builder addAdvertParam(final String advertId) {
			addEventDataParam(EventDataParamKeys.ADVERT_ID, advertId);

			return this;
		}

		/**
		 * Adds up to five entries. The distance goes through Double.toString, so 1.5 becomes
		 * "1.5". The proximity and tx values become text by concatenation with "". A null UUID
		 * skips only the UUID entry.
		 */
		public Builder addClosestBeaconDataParams(
				final BeaconView beaconView) {
			if (beaconView == null) {
				return this;
			}

			addEventDataParam(EventDataParamKeys.CLOSEST_BEACON_DISTANCE,
					Double.toString(beaconView.getDistance()));
			addEventDataParam(EventDataParamKeys.CLOSEST_BEACON_FULL_ID,
					BeaconView.createFullId(beaconView.getUUID(),
							beaconView.getMajorID(), beaconView.getMinorID()));
			addEventDataParam(EventDataParamKeys.CLOSEST_BEACON_PROXIMITY,
					beaconView.getProximity() + "");
			addEventDataParam(EventDataParamKeys.CLOSEST_BEACON_TX,
					beaconView.getTx() + "");
			addEventDataParam(EventDataParamKeys.CLOSEST_BEACON_UUID,
					beaconView.getUUID());

			return this;
		}

		public Builder addUserLatLonParam(final String latLonString) {
			addEventDataParam(EventDataParamKeys.USER_LAT_LON, latLonString);

			return this;
		}

		/**
		 * A timestamp of zero or less counts as unset and is replaced with DateUtil.getTimeInMs().
		 * The empty map means getEventData() is never null after build().
		 */
		public Event build() {
			if (builderEvent.getCreationTimestamp() <= 0l) {
				builderEvent.setCreationTimestamp(DateUtil.getTimeInMs());
			}

			if (builderEvent.getEventData() == null) {
				builderEvent.setEventData(new HashMap<String, String>());
			}

			return builderEvent;
		}

	}

	/**
	 * Sorts from newest to oldest. It returns 1 when the first event is older, so timestamps 100
	 * and 200 sort as 200, 100, and equal times return 0. Comparing the values, rather than
	 * subtracting them, avoids overflowing the long-to-int result.
	 */
	public static class EventLatestFirstComparator implements
			Comparator<Event> {

		@Override
		public int compare(final Event event1, final Event event2) {
			return event1.getCreationTimestamp() < event2
					.getCreationTimestamp() ? 1 : event1
					.getCreationTimestamp() > event2.getCreationTimestamp() ? -1
					: 0;
		}

	}

}
