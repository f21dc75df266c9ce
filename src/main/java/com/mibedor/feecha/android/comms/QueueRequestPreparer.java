/*
 * Callback through which a queued request adjusts itself from the queue's shared data before
 * sending.
 */
package com.mibedor.feecha.android.comms;

import java.util.Map;

public interface QueueRequestPreparer<T> {
	void prepareRequest(T request, Map<String, Object> requestData);
}
