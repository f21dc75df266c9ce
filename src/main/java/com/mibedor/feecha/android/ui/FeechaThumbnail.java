/*
 * Image view that carries a thumbnail URL and a full-size image URL alongside its picture.
 * initThumbnailParams sets both together, and nothing else in this class reads or loads them.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FeechaThumbnail extends ImageView {

	private String fullImageUrl;
	private String thumbnailImageUrl;
	
	public FeechaThumbnail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FeechaThumbnail(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeechaThumbnail(Context context) {
		this(context, null);
	}
	
	public void initThumbnailParams(String thumbnailImageUrl, String fullImageUrl) {
		this.thumbnailImageUrl = thumbnailImageUrl;
		this.fullImageUrl = fullImageUrl;
	}
}
