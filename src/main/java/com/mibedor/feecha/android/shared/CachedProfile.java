/*
 * Holds a cached Profile with a flag for whether its full version is available and when that was
 * updated; it only stores values.
 */
package com.mibedor.feecha.android.shared;

import com.mibedor.feecha.android.data.clientserver.Profile;

public class CachedProfile 
{
	private Profile profile;
	/**
	 * Set apart from profile, so callers must keep the flag, timestamp and profile in step.
	 */
	private boolean fullProfileAvailable;
	private long fullProfileUpdatedTimestamp;
	
	public Profile getProfile() {
		return profile;
	}
	public void setProfile(Profile profile) {
		this.profile = profile;
	}
	public boolean isFullProfileAvailable() {
		return fullProfileAvailable;
	}
	public void setFullProfileAvailable(boolean fullProfileAvailable) {
		this.fullProfileAvailable = fullProfileAvailable;
	}
	
	public long getFullProfileUpdatedTimestamp() {
		return fullProfileUpdatedTimestamp;
	}
	
	public void setFullProfileUpdatedTimestamp(long fullProfileUpdatedTimestamp) {
		this.fullProfileUpdatedTimestamp = fullProfileUpdatedTimestamp;
	}
}
