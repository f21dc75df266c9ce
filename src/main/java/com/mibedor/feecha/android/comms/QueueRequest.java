/*
 * Base for each step of an ordered request queue: a subclass implements executeRequest, which runs
 * synchronously and receives the shared data map holding the results of earlier steps.
 */
package com.mibedor.feecha.android.comms;

import android.content.Context;

import java.util.Map;

/**
 * One request of an OrderedQueueRequest. Its id keys its response in the queue's shared request
 * data, which later requests may read.
 */
public abstract class QueueRequest {
	private String id;
	protected Context context;

	public QueueRequest(String requestId, Context context) {
		this.id = requestId;
		this.context = context;
	}

	public String getId() {
		return id;
	}

	public abstract FeechaHttpResponse executeRequest(Map<String, Object> data);
}
