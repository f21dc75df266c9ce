/*
 * Keeps in-memory caches of profiles and activity threads, keyed by user ID. Each profile entry
 * records whether the full profile is held and when it was last fully refreshed.
 * shouldUpdateFullProfile compares that time against a one-hour grace period. Activity threads are
 * stored as given and decide their own staleness, and invalidateActivityLog flags one for refresh.
 * Nothing expires on its own; entries leave only through removeActivityLog or clearCache.
 */
package com.mibedor.feecha.android.shared;

import com.mibedor.feecha.android.data.clientserver.ActionLog;
import com.mibedor.feecha.android.data.clientserver.Profile;
import com.mibedor.feecha.android.util.DateUtil;

import java.util.HashMap;
import java.util.Map;

public class ProfileCache {

	/**
	 * 3,600,000 ms, which is one hour.
	 */
	private static final int UPDATE_FULL_PROFILE_GRACE_PERIOD = 1000 * 60 * 60 * 1;
	
	private Map<Long,CachedProfile> cachedProfiles = new HashMap<Long, CachedProfile>();
	private Map<Long,CachedThread<ActionLog>> cachedActivites = new HashMap<Long,CachedThread<ActionLog>>();
	
	
	public Profile getCachedProfile(long profileID){
		CachedProfile cp = this.cachedProfiles.get(profileID);
		return cp != null ? cp.getProfile() : null;
	}
	
	
	public boolean isFullProfileAvailable(long profileId){
		CachedProfile cp = this.cachedProfiles.get(profileId);
	
		return cp == null ? false : cp.isFullProfileAvailable();
	}
	
	
	public void cacheProfile(Profile profile, boolean fullProfileAvailable){
		long key = profile.getUserId();
		// The existing entry is reused, so its full-profile timestamp survives a partial update.
		CachedProfile cp = this.cachedProfiles.get(key);
		if (cp == null){
			cp = new CachedProfile();
			this.cachedProfiles.put(key, cp);
		}
		
		//Keep the previously cached profile picture urls when the new profile
		//does not carry a thumbnail url
		if (cp.getProfile() != null && (profile.getPictureThumbUrl() == null || profile.getPictureThumbUrl().isEmpty()) && 
				cp.getProfile().getPictureThumbUrl() != null && !cp.getProfile().getPictureThumbUrl().isEmpty()){

			// This mutates the caller's Profile. The full picture URL is copied along with the
			// thumbnail, overwriting any picture URL the new profile carries.
			profile.setPictureThumbUrl(cp.getProfile().getPictureThumbUrl());
			profile.setPictureUrl(cp.getProfile().getPictureUrl());
		}
		
		cp.setProfile(profile);
		// A partial update clears the flag but keeps the older timestamp, so
		// shouldUpdateFullProfile still measures from the last full fetch.
		cp.setFullProfileAvailable(fullProfileAvailable);
		
		//The timestamp is only set to the current time, when the full profile is available
		if (fullProfileAvailable){
			cp.setFullProfileUpdatedTimestamp(DateUtil.getTimeInMs());
		}
	}
	
	
	public void setFullProfileAvailableFor(long profileID){
		CachedProfile cp = this.cachedProfiles.get(profileID);
		// Does nothing for an uncached ID, so the profile must be cached first.
		if (cp != null){
			cp.setFullProfileAvailable(true);
			cp.setFullProfileUpdatedTimestamp(DateUtil.getTimeInMs());
		}
	}
	
	public boolean shouldUpdateFullProfile(long profileID){
		CachedProfile cp = this.cachedProfiles.get(profileID);
		// Only the timestamp is checked, not the flag. For example, a full fetch 90 minutes ago
		// gives 5,400,000 > 3,600,000, so an update is due.
		return (cp == null || DateUtil.getTimestampDiffFromCurrentTimeInMs(cp.getFullProfileUpdatedTimestamp()) > UPDATE_FULL_PROFILE_GRACE_PERIOD);
	}

	public CachedThread<ActionLog> getCachedActivityThread(long userId){
		return cachedActivites.get(userId);
	}
	
	public void cacheActivityThread(long userId, CachedThread<ActionLog> value){
		cachedActivites.put(userId, value);
	}
	
	
	public void invalidateActivityLog(long userId){
		CachedThread<ActionLog> activity = cachedActivites.get(userId);
		// A no-op when no thread is cached; a missing thread already counts as needing an update.
		if (activity != null){
			activity.setInvalidate(true);
		}
	}
	
	
	public boolean shouldUpdateActivityLog(long userId){
		CachedThread<ActionLog> activity = cachedActivites.get(userId);
		// A missing thread means an update is needed.
		return activity == null ? true : activity.shouldUpdate();
	}
	
	
	public void removeActivityLog(long userId){
		cachedActivites.remove(userId);
	}
	
	
	public void clearCache(){
		cachedProfiles.clear();
		cachedActivites.clear();
	}

}
