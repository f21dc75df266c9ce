/*
 * Keeps in-memory caches keyed by feecha id (the feechas with their update times, comment and
 * activity threads, and sets of request locations and addresses) plus channel and chat timelines
 * keyed by string. Storing feechas through cacheFeechas pushes each one into every timeline except
 * an optional originator. It also flags a cached comment or activity thread for refresh when the
 * feecha reports a newer last comment. Deleting feechas removes them from every timeline and drops
 * their feecha, comment-thread and activity entries. The shouldUpdate methods answer true when
 * nothing is cached for a key, so the first use triggers a fetch; all maps are plain HashMaps with
 * no synchronization.
 */
package com.mibedor.feecha.android.shared;

import com.mibedor.feecha.android.data.LatLonPoint;
import com.mibedor.feecha.android.data.clientserver.ActionLog;
import com.mibedor.feecha.android.data.clientserver.Chat;
import com.mibedor.feecha.android.data.clientserver.Comment;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.data.clientserver.FeechaAddress;
import com.mibedor.feecha.android.data.clientserver.LikeType;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeechaCache 
{
	/**
	 * One wrapper per feecha id holding the latest Feecha and the time it was stored; cacheFeechas
	 * creates it on first sight of an id.
	 */
	private Map<Long, CachedFeecha> cachedFeechas;
	private Map<Long, CachedThread<Comment>> cachedCommentThreads;

	/**
	 * Channel and chat timelines share this one map, and the typed getters cast whatever is
	 * stored, so a key must only ever hold one kind of timeline.
	 */
	private Map<String, CachedFeechaTimeline> cachedFeechaTimelines;
	private Map<Long, CachedThread<ActionLog>> cachedActivites;
	
	/**
	 * Filled by addFeechaLocationToLookup and addFeechaAddressToLookUp; deleteFeechas leaves these
	 * entries in place and only clearCache empties them.
	 */
	private Map<Long, Set<LatLonPoint> > feechaLocationsLookUp;
	private Map<Long, Set<FeechaAddress> > feechaAddressesLookUp;
	
	private ArrayList<FeechaCacheListener> listeners;
	
	public FeechaCache()
	{
		listeners = new ArrayList<FeechaCacheListener>();
		cachedFeechas = new HashMap<Long, CachedFeecha>();
		cachedCommentThreads = new HashMap<Long, CachedThread<Comment>>();
		cachedFeechaTimelines = new HashMap<String, CachedFeechaTimeline>();
		cachedActivites = new HashMap<Long, CachedThread<ActionLog>>();
		feechaLocationsLookUp = new HashMap<Long, Set<LatLonPoint> >();
		feechaAddressesLookUp = new HashMap<Long, Set<FeechaAddress> >();
	}
	
	/**
	 * Replaces rather than merges the cached comments for the chat's feecha with the chat's
	 * comments and cursor, and does nothing when the chat, its comments or its feecha is null. An
	 * existing thread object is cleared and refilled, so anyone holding that object sees the new
	 * comments.
	 */
	public void cacheChatComments(Chat item)
	{
		if (item != null && item.getComments() != null && item.getFeecha() != null)
		{
			CachedThread<Comment> thread = getCachedCommentThread(item.getFeecha().getFeechaId());
			
			if (thread == null)
			{
				cachedCommentThreads.put(item.getFeecha().getFeechaId(), new CachedThread<Comment>(false, item.getComments(), item.getCommentsCursor()));
			}
			else
			{
				thread.clear();
				thread.appendItems(item.getComments());
				thread.setCursor(item.getCommentsCursor());
			}
		}
	}
	
	/**
	 * Overwrites any thread already cached for this id.
	 */
	public void cacheCommentThread(CachedThread<Comment> cachedThread, long feechaId)
	{
		cachedCommentThreads.put(feechaId, cachedThread);
	}
	
	public CachedThread<Comment> getCachedCommentThread(long feechaId)
	{
		return cachedCommentThreads.get(feechaId);
	}

	public void removeCachedCommentThread(long feechaId)
	{
		cachedCommentThreads.remove(feechaId);
	}
	
    /**
     * Creates and registers an empty timeline on first request, so it never returns null; if the
     * key already holds a chat timeline the cast throws ClassCastException.
     */
    public CachedChannelTimeline getCachedChannelTimeline(String key) 
    {
    	CachedChannelTimeline val = (CachedChannelTimeline) cachedFeechaTimelines.get(key);
    	
    	if (val == null)
    	{
    		val = new CachedChannelTimeline(key, this);
    		cachedFeechaTimelines.put(key, val);
    	}
    	
    	return val;
    }
    
    /**
     * Same get-or-create as getCachedChannelTimeline; the key must not already hold a channel
     * timeline.
     */
    public CachedChatTimeline getCachedChatTimeline(String key) 
    {
    	CachedChatTimeline val = (CachedChatTimeline) cachedFeechaTimelines.get(key);
    	
    	if (val == null)
    	{
    		val = new CachedChatTimeline(key, this);
    		cachedFeechaTimelines.put(key, val);
    	}
    	
    	return val;
    }

    
    /**
     * Ids not in cachedFeechas are removed from the caller's own list, so it must be mutable: ids
     * [5, 9] with only 9 cached leaves the caller holding [9]. Each remaining id is then dropped
     * from every timeline and from the feecha, comment-thread and activity maps. A duplicate id is
     * handled once, because its second lookup finds nothing.
     */
    public void deleteFeechas(List<Long> ids)
	{
		if (ids != null)
		{
			List<Feecha> itemsToNotify = new ArrayList<Feecha>();
			List<Long> itemsToRemove = new ArrayList<Long>();
			
			//collect up all the feechas first to notify. 
			for (int i = 0; i < ids.size(); ++i)
			{
				if (!cachedFeechas.containsKey(ids.get(i)))
				{
					itemsToRemove.add(ids.get(i)); 
				}
				else
				{
					itemsToNotify.add(cachedFeechas.get(ids.get(i)).getFeecha());
				}
			}
	
			//remove the feechas that aren't in cache from the ids list.
			ids.removeAll(itemsToRemove);

			//remove feechas from all other lists.
			for (int i = 0; i < ids.size(); ++i)
			{
				long feechaId = ids.get(i);

				CachedFeecha removed = cachedFeechas.get(feechaId);
				
				if (removed != null)
				{
					// Every timeline, channel or chat, is asked to drop the feecha, whether or not
					// it contains it.
					Iterator<CachedFeechaTimeline> iter = cachedFeechaTimelines.values().iterator();
					while (iter.hasNext())
					{
						iter.next().removeFeecha(feechaId);
					}
				
					cachedFeechas.remove(feechaId);
					cachedCommentThreads.remove(feechaId);
					cachedActivites.remove(feechaId);
				}
				else
				{
					itemsToRemove.add(feechaId);
				}
				
			}
		}
	}

    /**
     * Wraps the id in an ArrayList because deleteFeechas may remove entries from the list it is
     * given.
     */
    public void deleteFeecha(long feechaId)
	{
    	List<Long> items = new ArrayList<Long>();
    	items.add(feechaId);
    	deleteFeechas(items);
	}

    /**
     * Ids not cached are simply absent from the result, so an empty list or all misses gives an
     * empty map.
     */
    public HashMap<Long, Feecha>  getCachedFeechas(List<Long> feechaIds)
    {
    	HashMap<Long, Feecha> result = new HashMap<Long, Feecha>();
    	for (int i = 0; i < feechaIds.size(); ++i)
    	{
    		CachedFeecha item = cachedFeechas.get(feechaIds.get(i));
    		
			if (item != null)
			{
				result.put(feechaIds.get(i), item.getFeecha());
			}
    	}

		return result;
    }
    
	public Feecha getCachedFeecha(long feechaId) 
	{
		CachedFeecha item = cachedFeechas.get(feechaId);
		
		return (item != null) ? item.getFeecha() : null;
	}
	
	/**
	 * With no originator, every timeline receives the new copies.
	 */
	public void cacheFeechas(List<Feecha> feechas)
	{
		cacheFeechas(feechas, null);
	}
	
    /**
     * For each feecha it gets or creates the wrapper, keeps the old address if the new copy lacks
     * one, and stores and timestamps the copy. It then rechecks that feecha's threads; only after
     * the whole batch is cached are the copies pushed into the timelines.
     */
    public void cacheFeechas(List<Feecha> feechas, String originatorChannelKey)
	{
		for (int i = 0; i < feechas.size(); ++i)
		{
			Feecha item = feechas.get(i);
			long feechaId = item.getFeechaId();
			
			CachedFeecha cf = cachedFeechas.get(feechaId);
			
			if (cf == null)
			{
				cf = new CachedFeecha();
				cachedFeechas.put(feechaId, cf);
			}
			
			Feecha cachedData = cf.getFeecha();
			
			//if the new cache is missing address, copy from the old feecha.
			if (item.getAddress() == null && cachedData != null)
			{
				// This writes into the passed Feecha itself: if the cached copy has address A and
				// the new one has none, the new object gets A, so a fetch that omits the address
				// doesn't lose it.
				item.setAddress(cachedData.getAddress());
			}
			
			//set all other data.
			cf.setFeecha(item);
			
			//record the update time.
			cf.setUpdateTimestamp(DateUtil.getTimeInMs());
			
			//check to see if the cached related activities and comments are out of date.
			CachedThread<Comment> thCom = cachedCommentThreads.get(item.getFeechaId());
			if (thCom != null)
			{
				// Example: a thread last updated at 1000 with the feecha's last comment at 1500 is
				// marked invalid; with a last comment at 900 it is set valid, clearing any earlier
				// mark.
				thCom.setInvalidate(thCom.getLastUpdateTime() < item.getLastCommentTime());
			}
			
			CachedThread<ActionLog> thAction = cachedActivites.get(item.getFeechaId());
			if (thAction != null)
			{
				thAction.setInvalidate(thAction.getLastUpdateTime() < item.getLastCommentTime());
			}
			
		}
		
		// The originator timeline, when given, is skipped.
		refreshFeechasInChannelCache(feechas, originatorChannelKey);
	}
	
	public void cacheFeecha(Feecha f, String originatorChannelKey)
	{
		List<Feecha> list = new ArrayList<Feecha>();
		list.add(f);
		
		cacheFeechas(list, originatorChannelKey);
	}
	
	public void cacheFeecha(Feecha f)
	{
		cacheFeecha(f, null);
	}
	
    /**
     * Pushes an edited feecha into every timeline without touching cachedFeechas, timestamps or
     * threads.
     */
    public void userEdittedFeecha(Feecha f)
	{
		List<Feecha> flist = new ArrayList<Feecha>();
		flist.add(f);
		
		refreshFeechasInChannelCache(flist, null);
	}
	
	/**
	 * For each feecha, every timeline whose key differs from originatorChannelKey gets
	 * replaceFeecha, and a null key skips none. The work grows as feechas times timelines.
	 */
	private void refreshFeechasInChannelCache(List<Feecha> feechas, String originatorChannelKey)
	{
		for (int i = 0; i < feechas.size(); ++i)
		{
			Feecha item = feechas.get(i);
			
			//update the feechas in any caches it is in.
			for (Map.Entry<String, CachedFeechaTimeline> j : cachedFeechaTimelines.entrySet())
			{
				//don't update if it is the originator list.
				if (originatorChannelKey == null || !j.getKey().equals(originatorChannelKey))
				{
					j.getValue().replaceFeecha(item);
				}
			}
		}
	}	
	
	/**
	 * Changes the like type on the cached Feecha object in place; nothing happens when the id
	 * isn't cached.
	 */
	public void onUserFeechaAction(long feechaId, LikeType likeType)
	{
		Feecha f = getCachedFeecha(feechaId);
		
		if (f != null)
		{
			f.getUserFeechaInfo().setLikeActionType(likeType);
		}
	}
	
	public void addListener(FeechaCacheListener listener)
	{
		listeners.add(listener);
	}
	
	public void removeListener(FeechaCacheListener l)
	{
		listeners.remove(l);
	}

	/**
	 * True when no thread is cached or the cached thread asks for an update.
	 */
	public boolean shouldUpdateCommentThread(long feechaId) 
	{
		CachedThread<Comment> item = cachedCommentThreads.get(feechaId);
		
		return (item == null || item.shouldUpdate());
	}

	public CachedThread<ActionLog> getCachedActivityThread(long feechaId) {
		return cachedActivites.get(feechaId);
	}

	public void cacheActivityThread(long feechaId, CachedThread<ActionLog> val) {
		cachedActivites.put(feechaId, val);
	}
	
	public boolean shouldUpdateActivityLog(long feechaId)
	{
		CachedThread<ActionLog> item = cachedActivites.get(feechaId);
		
		return (item == null || item.shouldUpdate());
	}
	
	public void removeActivityLog(long feechaId)
	{
		cachedActivites.remove(feechaId);
	}
	
	/**
	 * An uncached id answers true, so the feecha is fetched on first use.
	 */
	public boolean shouldUpdateFeecha(long feechaId)
	{
		return (!cachedFeechas.containsKey(feechaId) || cachedFeechas.get(feechaId).shouldUpdateFeecha());
	}

	/**
	 * A missing timeline key answers true.
	 */
	public boolean shouldUpdateChannelTimeline(String timelineKey) 
	{
		return (!cachedFeechaTimelines.containsKey(timelineKey) || cachedFeechaTimelines.get(timelineKey).shouldUpdate());
	}
	
	/**
	 * Listeners stay registered; later getCachedChannelTimeline or getCachedChatTimeline calls
	 * build fresh empty timelines.
	 */
	public void clearCache()
	{
		cachedFeechas.clear();
		cachedCommentThreads.clear();
		cachedFeechaTimelines.clear();
		cachedActivites.clear();
		feechaLocationsLookUp.clear();
		feechaAddressesLookUp.clear();
	}
	
	/**
	 * A null key zeroes the update timestamp of every timeline; otherwise all but the named one
	 * are zeroed.
	 */
	public void invalidateTimelinesExceptCurrentOne(String timelineKey)
	{
		for (Map.Entry<String, CachedFeechaTimeline> i : cachedFeechaTimelines.entrySet())
		{
			if (timelineKey == null || !i.getKey().equals(timelineKey))
			{
				i.getValue().setUpdateTimestamp(0);
			}
		}
	}
	
	//keep the locations the feecha was requested from.
	public void addFeechaLocationToLookup(long feechaId, LatLonPoint location)
	{
		// Ids of 0 or below and null locations are ignored; the set stores each equal point once.
		if (feechaId > 0 && location != null)
		{
			Set<LatLonPoint> points = feechaLocationsLookUp.get(feechaId);
			if (points == null)
			{
				points = new HashSet<LatLonPoint>();
				feechaLocationsLookUp.put(feechaId, points);
			}
			
			points.add(location);
		}
	}
	
	/**
	 * Returns the first stored point inside the channel's bounds. With several matches, HashSet
	 * order decides which one wins, so the choice isn't fixed. defValue comes back when the id is
	 * 0 or below, the channel or its bounds is null, nothing is stored, or no point lies inside.
	 */
	public LatLonPoint getFeechaLocationForChannel(long feechaId, UserChannel channel, LatLonPoint defValue)
	{
		LatLonPoint location = defValue;
		
		if (feechaId > 0 && channel != null && channel.getChannelBounds() != null)
		{
			Set<LatLonPoint> points = feechaLocationsLookUp.get(feechaId);
			if (points != null)
			{
				for (LatLonPoint point: points)
				{
					if (channel.getChannelBounds().isPointInBox(point))
					{
						location = point;
						break;
					}
				}
			}
		}
		
		return location;
	}

	public void addFeechaAddressToLookUp(long feechaId, FeechaAddress address)
	{
		// Ids of 0 or below and null addresses are ignored; equal addresses are stored once.
		if (feechaId > 0 && address != null)
		{
			Set<FeechaAddress> addresses = feechaAddressesLookUp.get(feechaId);
			if (addresses == null)
			{
				addresses = new HashSet<FeechaAddress>();
				feechaAddressesLookUp.put(feechaId, addresses);
			}
			
			addresses.add(address);
		}
	}
	
	/**
	 * Matches only when both coordinates are equal by ==, so a point that differs in the last
	 * digit finds nothing. Addresses without a location are skipped, and defAddress is returned
	 * when no match exists.
	 */
	public FeechaAddress getFeechaAddressForLatLonPoint(long feechaId, LatLonPoint point, FeechaAddress defAddress)
	{
		FeechaAddress address = defAddress;
		
		if (feechaId > 0 && point != null)
		{
			Set<FeechaAddress> addresses = feechaAddressesLookUp.get(feechaId);
			if (addresses != null)
			{
				for (FeechaAddress faddr: addresses)
				{
					if (faddr.getLocation() != null && 
							point.getLatitude() == faddr.getLocation().getLatitude() &&
							point.getLongitude() == faddr.getLocation().getLongitude())
					{
						address = faddr;
						break;
					}
				}
			}
		}
		
		return address;
	}
}
