/*
 * Declares three visibility hooks a screen implements: will appear, will hide, gone.
 */
package com.mibedor.feecha.android.ui.screens;

public interface BaseView {
	public void onViewWillAppear();
	public void onViewWillHide();
	public void onViewGone();
}
