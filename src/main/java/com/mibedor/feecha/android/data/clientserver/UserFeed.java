/*
 * Base for a feed whose display name and ID come from subclass hooks on first read and are then
 * cached, unless a setter supplied them earlier.
 */
package com.mibedor.feecha.android.data.clientserver;

public abstract class UserFeed
{
	protected String displayName;
	protected String feedId;
	protected Type type;
	
	
	public static enum Type
	{
		PRIMARY, CUSTOM_FEED, INTEREST, PEOPLE
	}
	
	public String getDisplayName()
	{
		// A null value, including one passed to setDisplayName, makes the next call regenerate the
		// name.
		if(displayName == null)
		{
			displayName = generateDisplayName();
		}
		
		return displayName;
	}
	
	public String getFeedId()
	{
		if(feedId == null)
		{
			feedId = generateFeedId();
		}
		
		return feedId;
	}
	
	public void setFeedId(String feedId)
	{
		this.feedId = feedId;
	}
	
	public void setDisplayName(String s)
	{
		displayName = s;
	}
	
	
	protected abstract String generateDisplayName();
	protected abstract String generateFeedId();
	public abstract int getUnreadCount();
	public abstract Type getType();
	
}
