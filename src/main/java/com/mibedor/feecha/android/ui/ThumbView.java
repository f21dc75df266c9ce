/*
 * A RelativeLayout that can be forced into a square whose side is a given pixel width.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ThumbView extends RelativeLayout {

	private static final float THUMB_TOP_MARGIN_TO_HEIGHT_RATIO = 0.0816326f;

	public ThumbView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ThumbView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ThumbView(Context context) {
		this(context, null);
	}

	/**
	 * Edits the existing layout params in place and requests no layout pass; the params must
	 * already be set and must be RelativeLayout params.
	 */
	public void setupDimensions(int width) {
		RelativeLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
		lp.height = width;
		lp.width = width;
	}
}
