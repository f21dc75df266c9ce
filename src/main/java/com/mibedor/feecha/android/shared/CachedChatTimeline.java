/*
 * Caches a location's chat list, where each Chat pairs a Feecha post with its comments. Added
 * chats are merged with duplicates removed and their comments sorted, and their posts can be
 * stored in the shared FeechaCache under this timeline's key. Replacement and removal match on the
 * post's id. The timeline refreshes after two minutes and pages with the cursor inherited from the
 * base timeline.
 */
package com.mibedor.feecha.android.shared;

import com.mibedor.feecha.android.data.clientserver.Chat;
import com.mibedor.feecha.android.data.clientserver.Comment;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.util.DateUtil;
import com.mibedor.feecha.android.util.ListUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CachedChatTimeline extends CachedFeechaTimeline
{
	private List<Chat> chats;
	private FeechaCache feechaCache;
	private String locationId;
	private String locationName;
	/**
	 * 2 minutes in milliseconds: 1000 * 60 * 2 = 120000.
	 */
	private static final int MAX_CACHE_TIME = 1000 * 60 * 2;
	
	
	public CachedChatTimeline(String key, FeechaCache feechaCache) 
	{
		super(key);
		
		this.feechaCache = feechaCache;
		this.chats = new ArrayList<Chat>();
	}

	public String getLocationId() {
		return locationId;
	}


	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getLocationName() {
		return locationName;
	}


	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	
	public void setLocationInfo(String locationId, String locationName)
	{
		this.locationId = locationId;
		this.locationName = locationName;
	}
	
	/**
	 * Inserts at index 0 without removing duplicates; a null chat is neither added nor cached.
	 */
	public void addChatToFront(Chat chat, boolean cacheFeecha)
	{
		if (chat != null &&
				chats != null)
		{
			if (chats.size() == 0)
			{
				chats.add(chat);
			}
			else
			{
				chats.add(0, chat);
			}
		}
		
		if (cacheFeecha && chat != null)
		{
			feechaCache.cacheFeecha(chat.getFeecha(), key);
		}
	}
	
	public void addChat(Chat chat, boolean cacheFeecha)
	{
		if (chat != null)
		{
			// Arrays.asList gives a fixed-size list, which works here because addChats only reads
			// its argument.
			addChats(Arrays.asList(chat), cacheFeecha);			
		}
	}
	
	/**
	 * The parameter shadows the field, so the loop below visits only the new chats: only their
	 * comments are sorted and only their posts cached. A chat with a null post still joins the
	 * list but is never cached.
	 */
	public void addChats(List<Chat> chats, boolean cacheFeechas)
	{
		// Check inputs
		if (chats == null ||
				chats.size() <= 0)
		{
			return;
		}
		
		this.chats.addAll(chats);
		this.chats = ListUtil.removeDuplicatesFromList(this.chats);
				
		List<Feecha> feechas = null;
		if (cacheFeechas)
		{
			feechas = new ArrayList<Feecha>();
		}
		
		for (Chat chat : chats)
		{
			if (chat != null &&
					chat.getFeecha() != null)
			{
				// Sort comments
				if (chat.getComments() != null)
				{
					Collections.sort(chat.getComments());
				}
					
				if (cacheFeechas)
				{
					// Store feecha
					feechas.add(chat.getFeecha());
				}
			}
		}
		
		if (cacheFeechas)
		{
			feechaCache.cacheFeechas(feechas, key);
		}
	}
	
	private void removeChat(long feechaID)
	{
		if (chats != null)
		{
			Iterator<Chat> iterator = chats.iterator();
			while (iterator.hasNext())
			{
				Chat chat = iterator.next();
				if (chat != null &&
						chat.getFeecha() != null &&
						chat.getFeecha().getFeechaId() == feechaID)
				{
					iterator.remove();
				}
			}
		}
	}
	
	public Chat getChat(long feechaID)
	{
		if (chats != null)
		{
			for (Chat chat : chats)
			{
				if (chat != null &&
						chat.getFeecha() != null &&
						chat.getFeecha().getFeechaId() == feechaID)
				{
					return chat;
				}
			}
		}
		
		return null;
	}
	
	public List<Chat> getChats()
	{
		return chats;
	}
	

	@Override
	public boolean shouldUpdate() 
	{
		return DateUtil.getTimestampDiffFromCurrentTimeInMs(updateTimestamp) > MAX_CACHE_TIME;
	}
		
	public boolean hasMoreResults()
	{
		return (cursor != null && !cursor.equals("")) || updateTimestamp == 0;
	}
	
	@Override
	public void replaceFeecha(Feecha newFeecha) 
	{
		// Replace from chats
		boolean feechaFound = false;
		int index = 0;
		List<Comment> comments = null;
		for (Chat chat : chats)
		{			
			if (chat != null &&
					chat.getFeecha() != null && 
					newFeecha.getFeechaId() == chat.getFeecha().getFeechaId())
			{
				// Store comments from chat
				comments = chat.getComments();
				feechaFound = true;
				break;
			}
			
			index++;
		}
		
		if (feechaFound)
		{
			// A new Chat carries over the old comments, so replacing a post keeps its comments; a
			// post not in the list is not added.
			chats.set(index, new Chat(newFeecha, comments));
		}
	}

	@Override
	public void removeFeecha(long feechaID) 
	{
		// Remove chat with feecha
		removeChat(feechaID);		
	}
	
	public static String generateKey(String locationId)
	{
		// Uses string concatenation, so a null locationId yields "CHAT_null".
		return "CHAT_" + locationId;
	}

	/**
	 * Location info and updateTimestamp are kept; only the chats and the cursor are reset.
	 */
	public void clear() {
		
		if (chats != null)
		{
			chats.clear();
		}
		
		cursor = null;
	}
	
}
