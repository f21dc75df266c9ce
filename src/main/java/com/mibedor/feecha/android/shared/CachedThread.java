/*
 * Caches one thread of timestamped items in a list that the class keeps ordered, acting as its own
 * Comparator, along with a paging cursor and a last-update time. Appending merges, removes
 * duplicates and re-sorts. shouldUpdate reports staleness once cacheTime has elapsed or invalidate
 * is set.
 */
package com.mibedor.feecha.android.shared;

import com.mibedor.feecha.android.data.clientserver.CachedThreadItem;
import com.mibedor.feecha.android.util.DateUtil;
import com.mibedor.feecha.android.util.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CachedThread<E extends CachedThreadItem> implements Comparator<E>
{
	private List<E> items;
	private long lastUpdateTime;
	private String cursor;	
	private boolean sortAscending;
	private boolean invalidate;
	
	/**
	 * Defaults to 10 minutes (600000 ms); setCacheTime changes it per thread.
	 */
	private int cacheTime = MAX_CACHE_TIME;
	private static final int MAX_CACHE_TIME = 1000 * 60 * 10;
	
	
	public CachedThread(boolean sortAscending)
	{
		this.sortAscending = sortAscending;
		// lastUpdateTime stays 0 here, while the other constructors stamp the current time.
		items = new ArrayList<E>();			
	}
	
	public CachedThread(boolean sortAscending, List<E> items)
	{
		this.sortAscending = sortAscending;
		// The caller's list is taken as is, then deduplicated and sorted.
		this.items = items;
		this.lastUpdateTime = DateUtil.getTimeInMs();
		
		this.items = ListUtil.removeDuplicatesFromList(this.items);
		Collections.sort(this.items, this);
	}
	
	public CachedThread(boolean sortAscending, E item)
	{
		this(sortAscending);
		this.items.add(item);
		this.lastUpdateTime = DateUtil.getTimeInMs();
	}
	
	public CachedThread(boolean sortAscending, List<E> items, String cursor)
	{
		this(sortAscending, items);
		this.cursor = cursor;
	}

	public List<E> getItems() {
		return items;
	}

	/**
	 * Replaces the list and sorts it in place, but skips duplicate removal and leaves
	 * lastUpdateTime alone.
	 */
	public void setActions(List<E> items) 
	{
		this.items = items;
		Collections.sort(this.items, this);
	}
	
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}
	
	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	
	public String getCursor() {
		return cursor;
	}
	
	public void setCursor(String cursor) {
		this.cursor = cursor;
	}
	
	public void appendItem(E item)
	{
		// Append
		items.add(item);
		
		// Remove duplicates
		this.items = ListUtil.removeDuplicatesFromList(this.items);
		
		// Sort
		Collections.sort(items, this);
	}
	
	public void appendItems(List<E> items)
	{
		// Append
		this.items.addAll(items);
		
		// Remove duplicates
		this.items = ListUtil.removeDuplicatesFromList(this.items);
		
		// Sort
		Collections.sort(this.items, this);
	}
	
	public void removeItem(E item)
	{
		items.remove(item);		
		Collections.sort(items, this);
	}
	
	public boolean hasMoreItems()
	{
		return cursor != null && !cursor.equals("");
	}
	
	public boolean shouldUpdate()
	{
		// invalidate stays set until setInvalidate(false), so every call reports stale in the
		// meantime.
		return DateUtil.getTimestampDiffFromCurrentTimeInMs(lastUpdateTime) > cacheTime
				|| invalidate;
	}

	public boolean isInvalidate() {
		return invalidate;
	}

	public void setInvalidate(boolean invalidate) {
		this.invalidate = invalidate;
	}
	
	private void printItems()
	{
		for (CachedThreadItem item : items)
		{
			System.out.println(item.toString());
		}
	}

	@Override
	public int compare(E item1, E item2) 
	{	
		// Going by the code, sortAscending true puts larger timestamps first: timestamps 5 and 9
		// give 9 then 5, while false gives 5 then 9. Equal timestamps compare as 0, and
		// Collections.sort keeps their relative order.
		if (sortAscending)
		{			
			if (item2.getTimestamp() > item1.getTimestamp())
			{
				return 1;
			}
			else if (item2.getTimestamp() < item1.getTimestamp())
			{
				return -1;
			}
			else
			{
				return 0;
			}
		}
		else
		{
			if (item2.getTimestamp() > item1.getTimestamp())
			{
				return -1;
			}
			else if (item2.getTimestamp() < item1.getTimestamp())
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}		
	}

	public int getCacheTime() {
		return cacheTime;
	}

	public void setCacheTime(int cacheTime) {
		this.cacheTime = cacheTime;
	}
	
	public void clear()
	{
		// Resets to the never-updated value 0 that the single-argument constructor also leaves;
		// invalidate and cacheTime keep their values.
		lastUpdateTime = 0;
		cursor = null;
		
		if (items != null)
		{
			items.clear();
		}
	}
	
}
