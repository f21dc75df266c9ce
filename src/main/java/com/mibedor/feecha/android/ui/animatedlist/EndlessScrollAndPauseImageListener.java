/*
 * onScroll first lets PauseOnScrollListener handle image pausing, then runs a small state machine
 * over loading, previousTotalItemCount and currentPage. While loading, it waits for the item count
 * to grow, which counts as a page arrived. While idle, it asks for the next page once the end is
 * near.
 */
package com.mibedor.feecha.android.ui.animatedlist;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

/**
 * Scroll listener of an endless list. It pauses image loading while the list scrolls or flings
 * (as asked), and calls onLoadMore once the last item comes within visibleThreshold items of the
 * screen. After that call it waits until the list has grown before it calls again; reset starts
 * it over for a list that is loaded anew.
 */
public abstract class EndlessScrollAndPauseImageListener extends PauseOnScrollListener {

	private final int visibleThreshold;
	private int currentPage;
	private int previousTotalItemCount;
	/**
	 * Starts true so that the first non-empty count is taken as page 1 before any request is made.
	 */
	private boolean loading = true;

	public EndlessScrollAndPauseImageListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling, int visibleThreshold) {
		super(imageLoader, pauseOnScroll, pauseOnFling);
		this.visibleThreshold = visibleThreshold;
	}

	public abstract void onLoadMore(int page, int totalItemsCount);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// A list that shrank was loaded anew: count its pages from the start.
		if (totalItemCount < previousTotalItemCount) {
			currentPage = 0;
			previousTotalItemCount = 0;
			loading = true;
		}
		if (loading && totalItemCount > previousTotalItemCount) {
			loading = false;
			previousTotalItemCount = totalItemCount;
			currentPage++;
		}
		// Example: threshold 5 and 20 items, with item 12 first and 4 visible, gives 12 + 4 + 5 =
		// 21 >= 20, so onLoadMore(2, 20) follows page 1. loading then stays true until the total
		// grows, so a request that adds nothing stops further calls.
		if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
			loading = true;
			onLoadMore(currentPage + 1, totalItemCount);
		}
	}

	public void reset() {
		currentPage = 0;
		previousTotalItemCount = 0;
		loading = true;
	}
}
