/*
 * Callbacks for a profile picture upload starting, current-user info changing with a reload flag,
 * and unregistering shared-data listeners.
 */
package com.mibedor.feecha.android.shared;

public interface MyProfileListener 
{
	public void onUploadProfilePicStarted();
	public void onCurrentUserInfoChanged(boolean bNeedReload);
	public void unRegisterSharedFeechaDataListeners();
}
