/*
 * Each callback first runs the ScrollView behaviour and then forwards the same values to the
 * single listener, if one is set; setting a new listener replaces the old one, and null stops the
 * reports.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll view that reports its scroll changes, and its over-scrolls (a pull past the top or
 * bottom), to a listener.
 */
public class ObservableScrollView extends ScrollView {

	/**
	 * Because it extends ScrollViewListener, onScrollChanged gets this view as its first argument,
	 * while onOverScrolled gets only the values.
	 */
	public interface Listener extends ScrollViewListener {
		void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
	}

	private Listener scrollViewListener;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(Listener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null)
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (scrollViewListener != null)
			scrollViewListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
}
