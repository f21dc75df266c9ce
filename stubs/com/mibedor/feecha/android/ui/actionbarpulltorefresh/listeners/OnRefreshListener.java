// Stands in for ActionBar-PullToRefresh's OnRefreshListener (not served): told when a pull starts a refresh.
package com.mibedor.feecha.android.ui.actionbarpulltorefresh.listeners;

import android.view.View;

public interface OnRefreshListener {

	/**
	 * @param view the pullable view that was pulled
	 */
	void onRefreshStarted(View view);
}
