/*
 * Adds no behaviour to ListView and offers only the constructor taking a context and attributes.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List under a quick-return bar: the bar that overlays its top is moved by the owner's scroll
 * listener (see ListViewScrollTracker), so the list itself is a plain ListView.
 */
public class QuickReturnListView extends ListView {

	public QuickReturnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
