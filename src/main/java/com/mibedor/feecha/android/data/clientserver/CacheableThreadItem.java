package com.mibedor.feecha.android.data.clientserver;

/**
 * Base class for items that carry a cache id.
 */
public class CacheableThreadItem {
	
	/**
	 * Primitive, so an unset cache id reads as 0.
	 */
	private long cacheId;
	
	public long getCacheId() {
		return cacheId;
	}

	public void setCacheId(long id) {
		this.cacheId = id;
	}

}
