/*
 * Callbacks for the start and completion of loading local and nearby channels, and for changes to
 * either.
 */
package com.mibedor.feecha.android.shared;

import com.mibedor.feecha.android.data.clientserver.UserChannel;

public interface LoadupChannelsListener 
{
	public void onLocalChannelChanged(UserChannel userChannel);
	public void onNearbyChannelChanged();
	public void OnGetLocalAndNearbyChannelsStart();
	public void onGetLocalAndNearbyChannelsComplete();
}
