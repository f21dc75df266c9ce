/*
 * Combines click and menu-item click listening with a method that fills a context menu for a given
 * view.
 */
package com.mibedor.feecha.android.ui;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

public interface ContextMenuButton extends View.OnClickListener, MenuItem.OnMenuItemClickListener
{
    void setupContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);
}
