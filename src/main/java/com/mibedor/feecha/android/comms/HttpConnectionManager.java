/*
 * Limits concurrent work to MAX_CONNECTIONS runnables, each run on its own new Thread, and holds
 * the rest in a first-in, first-out waiting list. All state lives in one lazily created shared
 * instance, and the public queue methods synchronize on it. A slot is freed only through
 * didComplete, cancel or pause, so a running task must report completion before the next one can
 * start.
 */
package com.mibedor.feecha.android.comms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpConnectionManager {
	private static HttpConnectionManager instance;
	
	public static final int MAX_CONNECTIONS = 5; 
	private List<Runnable> activeQueue = new ArrayList<Runnable>();
	private List<Runnable> queue = new ArrayList<Runnable>();
	private Map<Runnable, Thread> activeMap = new HashMap<Runnable, Thread>();
	/**
	 * While this is true, pushQueue only queues; didComplete and cancel still start the next
	 * waiting runnable.
	 */
	private boolean renewingToken; // If login/relogin is occurring, this is set true.
	
	public static HttpConnectionManager getInstance() {
		if (instance == null) instance = new HttpConnectionManager();
		return instance;
	}
	
	public synchronized void pushQueue(Runnable runnable) {
		queue.add(runnable);
		
		if (activeQueue.size() < MAX_CONNECTIONS && !isRenewingToken()) {
			// There is room to start the next runnable.
			startNext();
		}
	}
	
	private void startNext() {
		if (queue != null && queue.size() > 0) {
			Runnable toStart = queue.get(0);
			queue.remove(0);
			activeQueue.add(toStart);
			Thread thread = new Thread(toStart);
			thread.start();
			activeMap.put(toStart, thread);
		}
	}
	
	public synchronized void didComplete(Runnable runnable) {
		activeQueue.remove(runnable);
		activeMap.remove(runnable);
		
		// Start the next runnable.
		startNext();
	}
	
	public synchronized void cancel(Runnable runnable) {
		Thread t = activeMap.get(runnable);
		if (t != null) {
			t.interrupt();
			didComplete(runnable);
		}
	}
	
	/**
	 * Interrupts the thread and moves the runnable to the back of the waiting list without
	 * starting another. When it is started again, it runs on a new thread.
	 */
	public synchronized void pause(Runnable runnable) {
		Thread t = activeMap.get(runnable);
		if (t != null) {
			t.interrupt();
			
			activeMap.remove(runnable);
			activeQueue.remove(runnable);
			queue.add(runnable);
		}
	}
	
	public boolean isRenewingToken() {
		return renewingToken;
	}

	public void setRenewingToken(boolean renewingToken) {
		this.renewingToken = renewingToken;
	}
}
