/*
 * Holds one mutable long timestamp, protected so subclasses can use it directly.
 */
package com.mibedor.feecha.android.data.clientserver;

public class CachedThreadItem {
	
	protected long timestamp;
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
}
