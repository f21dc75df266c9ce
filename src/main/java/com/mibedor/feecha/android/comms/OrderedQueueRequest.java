/*
 * Keeps an ordered list of QueueRequest objects and a shared key/value map that is handed to
 * whichever request runs. executeNextRequest runs the head but does not remove it, so callers drop
 * it with removeHead or popQueueRequest before moving on; until then the same head runs again. The
 * queue starts as an ArrayList, and a LinkedList is created only if setQueue(null) was called
 * first.
 */
package com.mibedor.feecha.android.comms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OrderedQueueRequest {
	// The list of requests to be performed in order.
	private List<QueueRequest> queue = new ArrayList<QueueRequest>(); 
	// Data that the preparable requests can use.
	private Map<String, Object> requestData;
	
	public List<QueueRequest> getQueue() {
		return queue;
	}
	public void setQueue(List<QueueRequest> queue) {
		this.queue = queue;
	}
	public void removeHead() {
		if (queue != null && queue.size() > 0) {
			queue.remove(0);
		}
	}
	public QueueRequest getNextQueueRequest() {
		return queue != null && queue.size() > 0 ? queue.get(0) : null;
	}
	public QueueRequest popQueueRequest() {
		QueueRequest request = this.getNextQueueRequest();
		this.removeHead();
		return request;
	}
	
	public int size() {
		return (queue == null)? 0 : queue.size();
	}
	
	/**
	 * The map is created lazily, so getRequestData returns null until the first key is added, and
	 * requests then receive null as their data.
	 */
	public void addRequestData(String key, Object data) {
		if (requestData == null) {
			this.requestData = new HashMap<String, Object>();
		}
		this.requestData.put(key, data);
	}
	
	public void addQueueRequest(QueueRequest request) {
		if (this.queue == null) { 
			this.queue = new LinkedList<QueueRequest>();
		} 
		this.queue.add(request);
	}
	
	public FeechaHttpResponse executeNextRequest() {
		FeechaHttpResponse result = new FeechaHttpResponse();
		QueueRequest request = this.getNextQueueRequest();
		if (request != null) {
			result = request.executeRequest(this.requestData);
		} else {
			// An empty or null queue is reported as a 200 response with no body, so callers read
			// an empty queue as success.
			result.setStatusCode(200);
		}
		return result;
	}
	
	public Map<String, Object> getRequestData() {
		return this.requestData;
	}
	
}
