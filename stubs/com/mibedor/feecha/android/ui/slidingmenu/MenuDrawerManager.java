// Stands in for MenuDrawer 1.x's MenuDrawerManager (not served): puts an activity's content in a MenuDrawer and opens, closes and saves the menu.
package com.mibedor.feecha.android.ui.slidingmenu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MenuDrawerManager {

	private static final String MENU_OPEN = "menuOpen";

	private final Activity activity;
	private final MenuDrawer menuDrawer;

	/**
	 * @param dragMode 0: the drawer holds the activity's content view, the one mode the app uses
	 */
	public MenuDrawerManager(Activity activity, int dragMode) {
		this.activity = activity;
		menuDrawer = new MenuDrawer(activity);
	}

	public MenuDrawer getMenuDrawer() {
		return menuDrawer;
	}

	/**
	 * Inflates the layout as the drawer's content and makes the drawer the activity's content view.
	 */
	public void setContentView(int layoutResId) {
		ViewGroup content = menuDrawer.getContentContainer();
		content.removeAllViews();
		LayoutInflater.from(activity).inflate(layoutResId, content, true);
		activity.setContentView(menuDrawer);
	}

	public void setMenuView(View view) {
		ViewGroup menu = menuDrawer.getMenuContainer();
		menu.removeAllViews();
		menu.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void toggleMenu(boolean animate) {
		if (isMenuVisible())
			menuDrawer.closeMenu(animate);
		else
			menuDrawer.openMenu(animate);
	}

	public void closeMenu() {
		closeMenu(true);
	}

	public void closeMenu(boolean animate) {
		menuDrawer.closeMenu(animate);
	}

	public int getDrawerState() {
		return menuDrawer.getDrawerState();
	}

	/**
	 * Whether the menu is open or opening.
	 */
	public boolean isMenuVisible() {
		int state = menuDrawer.getDrawerState();
		return state == MenuDrawer.STATE_OPEN || state == MenuDrawer.STATE_OPENING;
	}

	public Parcelable onSaveDrawerState() {
		Bundle state = new Bundle();
		state.putBoolean(MENU_OPEN, isMenuVisible());
		return state;
	}

	public void onRestoreDrawerState(Parcelable in) {
		if (in instanceof Bundle && ((Bundle) in).getBoolean(MENU_OPEN))
			menuDrawer.openMenu(false);
	}
}
