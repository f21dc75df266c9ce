/*
 * Transparent dialog that wraps a FullLoadingView. Starting shows the dialog and spinner together,
 * and stopping hides both.
 */
package com.mibedor.feecha.android.ui.screens;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.util.Screen;

public class LoadingViewDialog extends BaseDialog {

	private FullLoadingView loadingView;

	public LoadingViewDialog(Context context) {
		super(context, R.style.DialogTransparentBg);

		loadingView = new FullLoadingView(context);
		// make loading view square and at 1/4 width of screen wide
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loadingView
				.getLoadingView().getLayoutParams();
		if (lp != null) {
			final int base = 4;
			lp.height = Screen.getInstance().width() / base;
			lp.width = lp.height;
		}

		setContentView(loadingView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void startLoading() {
		// Shows the window only if it is not already up, so repeated calls do not show it again.
		if (!isShowing())
			show();

		loadingView.startLoading();
	}

	public void stopLoading() {
		// The spinner stops first, then the window closes if it is showing; calling while hidden
		// only stops the spinner.
		loadingView.stopLoading();

		if (isShowing()) {
			dismiss();
		}
	}

	@Override
	public void unbindResources() {

	}
}
