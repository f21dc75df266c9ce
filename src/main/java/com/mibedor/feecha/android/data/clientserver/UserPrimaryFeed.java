/*
 * Represents a fixed primary feed known only by its display name, which is used both as the feed
 * id and as the display name. The type is always PRIMARY and the unread count is always 0.
 * MY_CHATS and BOOKMARKS are read from string resources when the class loads, so the app context
 * must exist by then.
 */
package com.mibedor.feecha.android.data.clientserver;

import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;

public class UserPrimaryFeed extends UserFeed {

	public static final String MY_CHATS = FeechaApp.getAppContext().getString(
			R.string.UserChannel_myChats);
	public static final String BOOKMARKS = FeechaApp.getAppContext().getString(
			R.string.UserChannel_bookmarks);
	
	public static final String WHATS_HOT = "what's hot";
	
	public UserPrimaryFeed() {
		super();
	}
	
	public UserPrimaryFeed(String displayName) {
		super();
		this.displayName = displayName;
	}

	@Override
    public int getUnreadCount() {
		return 0;
	}

	@Override
	protected String generateFeedId() {
		return displayName;
	}
	
	@Override
	public Type getType() {
		return Type.PRIMARY;
	}

	@Override
	protected String generateDisplayName() {
		return displayName;
	}


}
