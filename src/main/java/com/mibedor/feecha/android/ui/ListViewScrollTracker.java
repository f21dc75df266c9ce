/*
 * Each call records the top of every visible row by adapter position and returns the shift of the
 * first row, in the previous call's order, that is still visible. The first call, or a call that
 * shares no row with the previous one, returns 0.
 */
package com.mibedor.feecha.android.ui;

import android.util.SparseIntArray;
import android.widget.AbsListView;

/**
 * Works out how far a list's content moved between two scroll callbacks, in pixels: positive when
 * the content moved down (towards earlier items), negative when it moved up. It compares the top
 * of a row that is visible in both calls.
 */
public class ListViewScrollTracker {

	private final AbsListView listView;
	private SparseIntArray positions;

	public ListViewScrollTracker(AbsListView listView) {
		this.listView = listView;
	}

	public int calculateIncrementalOffset(int firstVisiblePosition, int visibleItemCount) {
		SparseIntArray previousPositions = positions;
		positions = new SparseIntArray();
		for (int i = 0; i < visibleItemCount && i < listView.getChildCount(); i++) {
			positions.put(firstVisiblePosition + i, listView.getChildAt(i).getTop());
		}
		if (previousPositions != null) {
			for (int i = 0; i < previousPositions.size(); i++) {
				int position = previousPositions.keyAt(i);
				// MIN_VALUE marks a position that is not visible now; for example, row 5 at top
				// 120 before and at 90 now gives -30, so the content moved up.
				int newTop = positions.get(position, Integer.MIN_VALUE);
				if (newTop != Integer.MIN_VALUE)
					return newTop - previousPositions.valueAt(i);
			}
		}
		return 0;
	}
}
