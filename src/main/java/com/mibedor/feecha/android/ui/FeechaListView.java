/*
 * A ListView subclass that only forwards the three standard view constructors to ListView and adds
 * no behaviour of its own.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FeechaListView extends ListView {

	public FeechaListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FeechaListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FeechaListView(Context context) {
		super(context);
	}
}
