/*
 * Callbacks for fetching nearby channel data: the start and completion of the nearby feed fetch,
 * bulk and single user-channel count results, and changes to the nearby feed or local channel.
 */
package com.mibedor.feecha.android.shared;

import com.mibedor.feecha.android.data.clientserver.ChannelFeed;
import com.mibedor.feecha.android.data.clientserver.UserChannel;

public interface LoadupChannelsFetchListener 
{
	public void onGetNearbyChannelFeedComplete(boolean success);
	public void onNearbyChannelFeedChanged(ChannelFeed nearbyFeed);
	
	public void onGetNearbyUserChannelCountsComplete(boolean success);
	public void onGetSingleNearbyUserChannelCountComplete(UserChannel userChannel);
	
	public void onLocalChannelChanged(UserChannel userChannel);
	public void OnGetNearbyChannelStart();
}
