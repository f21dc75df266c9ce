package com.mibedor.feecha.android.ui;

/**
 * Receives clicks from ProfileIconView with that icon's user ID.
 */
public interface ProfileUIListener {
	/**
	 * Called by the profile icon if clicked
	 * @param userId
	 */
	public void profileClicked(long userId);
}
