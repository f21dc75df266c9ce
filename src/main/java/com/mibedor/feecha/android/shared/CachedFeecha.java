/*
 * Pairs one cached Feecha with the time it was stored. shouldUpdateFeecha reports when that copy
 * is older than three minutes (1000 * 60 * 3 = 180000 ms).
 */
package com.mibedor.feecha.android.shared;

import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.util.DateUtil;

public class CachedFeecha 
{
	private Feecha feecha;
	private long updateTimestamp;
	private static int MAX_CACHE_TIME = 1000 * 60 * 3;
	
	public Feecha getFeecha() {
		return feecha;
	}
	
	public void setFeecha(Feecha feecha) {
		this.feecha = feecha;
	}
	
	public long getUpdateTimestamp() {
		return updateTimestamp;
	}
	
	public void setUpdateTimestamp(long updateTimestamp) {
		this.updateTimestamp = updateTimestamp;
	}
	
	public boolean shouldUpdateFeecha()
	{
		return DateUtil.getTimestampDiffFromCurrentTimeInMs(updateTimestamp) > MAX_CACHE_TIME;
	}
}
