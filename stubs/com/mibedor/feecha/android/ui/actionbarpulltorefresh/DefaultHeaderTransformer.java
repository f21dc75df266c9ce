// Stands in for ActionBar-PullToRefresh's DefaultHeaderTransformer (not served): a line of text over a progress bar.
package com.mibedor.feecha.android.ui.actionbarpulltorefresh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DefaultHeaderTransformer extends HeaderTransformer {

	private static final int PROGRESS_BAR_HEIGHT = 6;

	private final LinearLayout headerView;
	private final TextView headerText;
	private final ProgressBar progressBar;
	private CharSequence pullText = "Pull to refresh";
	private CharSequence refreshingText = "Loading…";

	public DefaultHeaderTransformer(Context context) {
		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerView.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		headerView.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PROGRESS_BAR_HEIGHT));
		headerView.setVisibility(View.GONE);
	}

	@Override
	public View getHeaderView() {
		return headerView;
	}

	public void setProgressBarColor(int color) {
		progressBar.setProgressTintList(ColorStateList.valueOf(color));
		progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
	}

	public void setTextColor(int color) {
		headerText.setTextColor(color);
	}

	public void setTextTypeface(Typeface typeface) {
		headerText.setTypeface(typeface);
	}

	public void setRefreshingText(CharSequence refreshingText) {
		this.refreshingText = refreshingText;
	}

	public void setPullText(CharSequence pullText) {
		this.pullText = pullText;
	}

	public void setTextBackgroundColor(int color) {
		headerText.setBackgroundColor(color);
	}

	public void setContentHeight(int height) {
		headerText.getLayoutParams().height = height;
		headerText.requestLayout();
	}

	@Override
	public void onPulled(float percentagePulled) {
		headerView.setVisibility(View.VISIBLE);
		headerText.setVisibility(View.VISIBLE);
		headerText.setText(pullText);
		progressBar.setIndeterminate(false);
		progressBar.setProgress((int) (percentagePulled * 100));
	}

	@Override
	public void onRefreshStarted() {
		headerView.setVisibility(View.VISIBLE);
		headerText.setText(refreshingText);
		progressBar.setIndeterminate(true);
	}

	@Override
	public void onRefreshMinimized() {
		// Hides the text at once, whereas the library animates it away and leaves only the
		// progress bar.
		headerText.setVisibility(View.GONE);
	}

	@Override
	public void onReset() {
		// Hidden at once, whereas the library fades the header out.
		headerView.setVisibility(View.GONE);
		headerText.setVisibility(View.VISIBLE);
	}
}
