/*
 * Callback contract for channel events: user and default channel loads finishing, added feeds, an
 * edited channel, a deleted channel, and primary channel changes.
 */
package com.mibedor.feecha.android.shared;

import com.mibedor.feecha.android.data.clientserver.ChannelFeed;

import java.util.List;

public interface ChannelChangeListener
{	
	public void onGetUserChannelsComplete(boolean successful);
	public void onGetDefaultChannelsComplete();
	public void onUserChannelFeedsAdded(List<ChannelFeed> channelFeeds);
	public void onChannelEditted(String oldChannelName, ChannelFeed editedChannelFeed);
	public void onChannelDeleted(String channelName);
	public void onPrimaryChannelsChanged();
}
