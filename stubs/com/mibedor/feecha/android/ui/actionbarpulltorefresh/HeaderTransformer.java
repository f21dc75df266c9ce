// Stands in for ActionBar-PullToRefresh's HeaderTransformer (not served): the header a PullToRefreshLayout shows while pulled and refreshing.
package com.mibedor.feecha.android.ui.actionbarpulltorefresh;

import android.view.View;

public abstract class HeaderTransformer {

	public abstract View getHeaderView();

	/**
	 * @param percentagePulled how far towards a refresh the pull has come, 0 to 1
	 */
	public abstract void onPulled(float percentagePulled);

	public abstract void onRefreshStarted();

	public abstract void onRefreshMinimized();

	public abstract void onReset();
}
