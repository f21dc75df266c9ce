/*
 * Serialisable holder of the UIEvent list sent in one upload.
 */
package com.mibedor.feecha.android.analytics;

import java.util.List;

/**
 * Body of the analytics upload: the UI events logged since the last upload.
 */
public class UIEventsRequest {

	private List<UIEvent> events;

	public List<UIEvent> getEvents() {
		return events;
	}

	public void setEvents(List<UIEvent> events) {
		this.events = events;
	}
}
