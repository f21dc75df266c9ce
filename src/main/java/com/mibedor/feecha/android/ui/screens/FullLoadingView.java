/*
 * Full-size overlay that inflates a layout holding a LoadingView and toggles its own visibility
 * together with that spinner. It starts hidden. startLoading shows it and starts the spinner, and
 * stopLoading reverses both.
 */
package com.mibedor.feecha.android.ui.screens;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.ui.LoadingView;

public class FullLoadingView extends RelativeLayout {

	private LoadingView loadingView;

	public FullLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.full_loading_view, this);

		// Stays hidden until startLoading is called.
		setVisibility(View.GONE);

		loadingView = (LoadingView) findViewById(R.id.fullLoading_loading);
	}

	public FullLoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Chains to the three-argument constructor with null attributes and style 0.
	 */
	public FullLoadingView(Context context) {
		this(context, null);
	}

	public void startLoading() {
		setVisibility(View.VISIBLE);
		loadingView.startLoading();
	}

	public void stopLoading() {
		setVisibility(View.GONE);
		loadingView.stopLoading();
	}
	
	public LoadingView getLoadingView() {
		return loadingView;
	}
}
