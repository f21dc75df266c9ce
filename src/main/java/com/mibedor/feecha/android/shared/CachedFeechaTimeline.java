/*
 * Base for cached timelines: holds the cache key, the last update time and the paging cursor. Each
 * subclass defines its own staleness, paging, removal, replacement and clearing.
 */
package com.mibedor.feecha.android.shared;

import com.mibedor.feecha.android.data.clientserver.Feecha;

public abstract class CachedFeechaTimeline 
{
	/**
	 * Final, so it is set once; subclasses pass it with each FeechaCache call.
	 */
	protected final String key;
	protected long updateTimestamp;
	protected String cursor;
	
	
	public CachedFeechaTimeline(String key) {
		this.key = key;		
	}

	public long getUpdateTimestamp() {
		return updateTimestamp;
	}
	
	public void setUpdateTimestamp(long updateTime) {
		this.updateTimestamp = updateTime;
	}
	
	public String getCursor() {
		return cursor;
	}
	
	public void setCursor(String cursor) {
		this.cursor = cursor;
	}
	
	public abstract boolean shouldUpdate();
	
	public String getKey()
	{
		return key;
	}
	
	public abstract boolean hasMoreResults();
	public abstract void removeFeecha(long feechaID);
	public abstract void replaceFeecha(Feecha feecha);
	public abstract void clear();
}
