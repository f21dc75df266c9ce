/*
 * Holds one channel's cached timeline in memory: a main list of Feecha posts and a separate list
 * for map display, under the key passed to the superclass. Adds merge posts into the main list,
 * drop duplicates, optionally sort, and optionally send the added posts to the shared FeechaCache
 * under the same key. Removals and replacements match by feecha id and touch both lists. The
 * inherited cursor and updateTimestamp drive paging and the 15-minute refresh check.
 */
package com.mibedor.feecha.android.shared;

import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.util.DateUtil;
import com.mibedor.feecha.android.util.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CachedChannelTimeline extends CachedFeechaTimeline
{
	/**
	 * Static, so every instance shares this one map, and clear() does not reset it.
	 */
	public static Map<String, Integer> channelLastCardPosition = new HashMap<String, Integer>();
	
	private List<Feecha> feechas;
	private List<Feecha> feechasOnMap = new ArrayList<Feecha>();
	private FeechaCache feechaCache;
	private UserChannel suggestedChannel;
	private boolean shouldNotifyServerMarkAsReadOnViewing;
	private boolean shouldChangeNumCountsOnViewing;
	/**
	 * 15 minutes in milliseconds: 1000 * 60 * 15 = 900000.
	 */
	private static final int MAX_CACHE_TIME = 1000 * 60 * 15;
	private boolean didLastGetContentAttemptFail;
	
	public CachedChannelTimeline(String channelName, FeechaCache feechaCache)
	{
		super(channelName);
		
		feechas = new ArrayList<Feecha>();
		this.feechaCache = feechaCache;		
	}
	
	
	/**
	 * A negative index makes the call do nothing, not even caching, and an index at or past the
	 * end appends. With sort true, the final position comes from Feecha's natural order, not from
	 * index.
	 */
	public void addFeecha(Feecha feecha, boolean sort, boolean cacheFeecha, int index)
	{
		if (index >= 0)
		{
			if (index < feechas.size())
			{
				feechas.add(index, feecha);
			}
			else
			{
				feechas.add(feecha);
			}
			
			// The field is reassigned to whatever list the helper returns, so later reads should
			// go through getFeechas() rather than an older reference.
			feechas = ListUtil.removeDuplicatesFromList(feechas);
			
			if (sort)
			{
				Collections.sort(feechas);
			}
			
			if (cacheFeecha)
			{
				feechaCache.cacheFeecha(feecha, key);
			}
		}
	}
	
	public void addFeecha(Feecha feecha, boolean sort, boolean cacheFeecha)
	{
		// The local list shadows the field; wrapping the single post lets addFeechas do the merge,
		// dedupe, sort and caching.
		List<Feecha> feechas = new ArrayList<Feecha>();
		feechas.add(feecha);
		addFeechas(feechas, sort, cacheFeecha);
	}
	
	public void addFeechas(List<Feecha> newFeechas, boolean sort, boolean cacheFeecha)
	{
		if (newFeechas == null ||
				newFeechas.size() == 0)
		{
			return;
		}
		
		feechas.addAll(newFeechas);
		feechas = ListUtil.removeDuplicatesFromList(feechas);
				
		if (sort)
		{
			Collections.sort(feechas);
		}
		
		if (cacheFeecha)
		{
			// Only the new posts are cached, not the whole merged list.
			feechaCache.cacheFeechas(newFeechas, key);
		}
	}
	
	public void removeAllFeechas()
	{
		feechas.clear();
	}
	
	/**
	 * Removes only the first post with a matching id. The index is found first and removal happens
	 * after the loop, because removing inside a for-each over an ArrayList throws
	 * ConcurrentModificationException.
	 */
	public void removeFeecha(long feechaID, List<Feecha> feechas)
	{
		boolean feechaFound = false;
		int index = 0;
		for (Feecha feecha : feechas)
		{
			if (feechaID == feecha.getFeechaId())
			{
				feechaFound = true;
				break;
			}
			
			index++;
		}
		
		if (feechaFound)
		{
			feechas.remove(index);
		}
	}
		
	public void removeFeecha(long feechaID)
	{		
		removeFeecha(feechaID, feechas);		
		removeFeecha(feechaID, feechasOnMap);		
	}
	
	@Override
	public void replaceFeecha(Feecha newFeecha)
	{
		// Replace from feechas
		replaceFeecha(newFeecha, feechas);
		
		// Replace from feechas on map
		replaceFeecha(newFeecha, feechasOnMap);
	}
	
	/**
	 * Puts newFeecha at the first matching id's position, so order is kept; a post absent from the
	 * list is not added.
	 */
	private void replaceFeecha(Feecha newFeecha, List<Feecha> feechas)
	{
		boolean feechaFound = false;
		int index = 0;
		for (Feecha feecha : feechas)
		{
			if (newFeecha.getFeechaId() == feecha.getFeechaId())
			{
				feechaFound = true;
				break;
			}
			
			index++;
		}
		
		if (feechaFound)
		{
			feechas.set(index, newFeecha);
		}
	}
	
	/**
	 * Skips duplicate removal and sorting but always caches. An index up to the size inserts there
	 * and a larger one appends; a negative index makes List.add throw IndexOutOfBoundsException.
	 */
	public void insertFeechaWithNoSortNoCheck(Feecha feecha, int index)
	{
		if (index <= feechas.size())
		{
			feechas.add(index, feecha);
		}
		else
		{
			feechas.add(feecha);
		}
				
		feechaCache.cacheFeecha(feecha, key);
	}
	
	public boolean isFeechaInTimeline(long feechaID)
	{
		for (int i = 0; i < feechas.size(); i++)
		{
			Feecha feecha = feechas.get(i);
			if (feecha.getFeechaId() == feechaID)
			{
				return true;
			}
		}
		
		return false;
	}
	
	public Feecha getFeechaFromMapList(long feechaID)
	{
		for (int i = 0; i < feechasOnMap.size(); i++)
		{
			Feecha feecha = feechasOnMap.get(i);
			if (feecha.getFeechaId() == feechaID)
			{
				return feecha;
			}
		}
		
		return null;
	}
	
	public boolean isFeechaInMapList(long feechaID)
	{
		for (int i = 0; i < feechasOnMap.size(); i++)
		{
			Feecha feecha = feechasOnMap.get(i);
			if (feecha.getFeechaId() == feechaID)
			{
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isFeechaInTimeline(Feecha feecha)
	{
		return isFeechaInTimeline(feecha.getFeechaId());
	}
	
	public List<Feecha> getFeechas()
	{
		return feechas;
	}
	
	public boolean isEmpty()
	{	
		return feechas == null || feechas.size() == 0;
	}	
	
	@Override
	public void clear()
	{
		if (feechas != null)
		{
			feechas.clear();
		}
		
		if (feechasOnMap != null)
		{
			feechasOnMap.clear();
		}
		
		// updateTimestamp is kept, so after a clear, hasMoreResults() is true only if the timeline
		// was never loaded.
		cursor = null;
	}

	public List<Feecha> getFeechasOnMap() {
		return feechasOnMap;
	}

	public void setFeechasOnMap(List<Feecha> feechasOnMap) 
	{
		// A null argument is ignored. Otherwise the caller's list becomes the field and is cached
		// under this key.
		if (feechasOnMap != null)
		{
			this.feechasOnMap = feechasOnMap;
			feechaCache.cacheFeechas(feechasOnMap, key);
		}
	}
	
	public boolean hasMoreResults()
	{
		// True while the cursor is non-empty, or before any load (updateTimestamp still 0). For
		// example, cursor "" with timestamp 0 gives true, and cursor "" with a set timestamp gives
		// false.
		return (cursor != null && !cursor.equals("")) || updateTimestamp == 0;
	}


	public UserChannel getSuggestedChannel() 
	{
		if (suggestedChannel == null)
		{
			suggestedChannel = UserChannel.getEverythingAroundSingaporeChannel();
		}
		
		return suggestedChannel;
	}


	public void setSuggestedChannel(UserChannel suggestedChannel) 
	{
		// Null is ignored, so this setter cannot bring back the default from
		// getSuggestedChannel().
		if (suggestedChannel != null)
		{this.suggestedChannel = suggestedChannel;
		}
	}


	public boolean isShouldNotifyServerMarkAsReadOnViewing() {
		return shouldNotifyServerMarkAsReadOnViewing;
	}


	public void setShouldNotifyServerMarkAsReadOnViewing(
			boolean shouldNotifyServerMarkAsReadOnViewing) 
	{
		this.shouldNotifyServerMarkAsReadOnViewing = shouldNotifyServerMarkAsReadOnViewing;
	}


	public boolean isShouldChangeNumCountsOnViewing() {
		return shouldChangeNumCountsOnViewing;
	}


	public void setShouldChangeNumCountsOnViewing(
			boolean shouldChangeNumCountsOnViewing) 
	{
		this.shouldChangeNumCountsOnViewing = shouldChangeNumCountsOnViewing;
	}
	
	@Override
	public boolean shouldUpdate() 
	{
		// True once the elapsed time from DateUtil exceeds 900000 ms; a timeline updated 16
		// minutes ago should update.
		return DateUtil.getTimestampDiffFromCurrentTimeInMs(updateTimestamp) > MAX_CACHE_TIME;
	}


	public boolean didLastGetContentAttemptFail() {
		return didLastGetContentAttemptFail;
	}


	public void setDidLastGetContentAttemptFail(boolean didLastGetContentAttemptFail) {
		this.didLastGetContentAttemptFail = didLastGetContentAttemptFail;
	}

}
