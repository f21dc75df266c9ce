/*
 * Dialog that hosts a FloatingOptionsView under a transparent NoTouchView overlay and fades in and
 * out through FadeTransitionDialog. It forwards option events to an outer listener. For certain
 * options it relabels the tapped header, blocks touches and closes after a short delay. The
 * overlay also blocks touches while any fade runs. metaData carries an id that decides whether
 * some options get that treatment.
 */
package com.mibedor.feecha.android.ui.screens;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.ui.FloatingOptionsView;
import com.mibedor.feecha.android.ui.FloatingOptionsView.Listener;
import com.mibedor.feecha.android.ui.NoTouchView;
import com.mibedor.feecha.android.ui.OptionHeaderView;

public class FloatingOptionsDialog extends FadeTransitionDialog implements
		FloatingOptionsView.Listener {
	/**
	 * Delay in milliseconds between relabeling a header and closing.
	 */
	private static final int DISMISS_DELAY = 650;

	/**
	 * When true, an option with no special handling closes the dialog at once.
	 */
	private boolean dismissOnOptionClick = true;
	private Listener listener;
	private NoTouchView noTouch;
	private FloatingOptionsView view;
	private RelativeLayout parent;
	// additional info associated with an option
	private String metaData;

	public FloatingOptionsDialog(Context context, FloatingOptionsView view,
			Listener listener) {
		super(context);

		parent = new RelativeLayout(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// this layout is transparent
		parent.setLayoutParams(params);
		parent.setBackgroundColor(Color.TRANSPARENT);
		// The overlay is added after the options view, so it sits above it.
		parent.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// transparent overlay that can block clicks on the options view
		params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		noTouch = new NoTouchView(context);
		parent.addView(noTouch, params);

		setContentView(parent, params);

		view.setListener(this);
		// This id must match rootViewId so BaseDialog.show can find and recolor the view.
		view.setId(23);
		view.setBackgroundColor(context.getResources().getColor(
				R.color.FeechaWhite93percent));
		rootViewId = 23;

		this.listener = listener;
		// Makes the options view the target of the fade animations.
		rootView = view;
		this.view = view;
	}

	public FloatingOptionsView getView() {
		return view;
	}

	@Override
	public void show() {
		// Repeated calls while the dialog is showing do not restart the fade-in.
		if (!isShowing())
			super.show();
	}

	@Override
	public void unbindResources() {

	}	

	@Override
	public void optionsViewVisible() {
		if (listener != null)
			listener.optionsViewVisible();
	}

	@Override
	public void optionToggled(String tag, int newValue) {
		if (listener != null)
			listener.optionToggled(tag, newValue);
	}

	@Override
	public void optionClicked(String tag) {
		// The outer listener hears every click before any local handling.
		if (listener != null)
			listener.optionClicked(tag);

		boolean isUserLoggedIn = SharedFeechaData.getInstance()
				.isUserLoggedIn();
		long feechaId = 0;
		// A null or non-numeric metaData leaves feechaId at 0, which passes the -237 checks below.
		try {
			feechaId = Long.valueOf(metaData);
		} catch (Exception e) {
			// let 0 be the default feechaId
		}

		// Example: a logged-in user taps the bookmark option with metaData "42". The id parses to
		// 42, the header shows the bookmarked text, touches lock and the dialog closes after 650
		// ms. The tagged view must be an OptionHeaderView or the cast fails.
		if (tag.equalsIgnoreCase(getContext().getString(R.string.Option_bookmark))				
				&& isUserLoggedIn 
				&& feechaId != -237L) {
			OptionHeaderView headerView = (OptionHeaderView) view
					.findViewWithTag(tag);
			headerView.setText(getContext().getString(
					R.string.Option_bookmarked));
			noTouch.disableTouch = true;
			dimissAfterDelay(DISMISS_DELAY);
		} else if (tag.equalsIgnoreCase(getContext().getString(R.string.Option_unbookmark))
				&& isUserLoggedIn) {
			OptionHeaderView headerView = (OptionHeaderView) view
					.findViewWithTag(tag);
			headerView.setText(getContext().getString(
					R.string.Option_unbookmarked));
			noTouch.disableTouch = true;
			dimissAfterDelay(DISMISS_DELAY);
		} else if (tag.equalsIgnoreCase(getContext().getString(R.string.Option_copyLink)) && feechaId != -237L) {
			OptionHeaderView headerView = (OptionHeaderView) view
					.findViewWithTag(tag);
			headerView.setText(getContext().getString(R.string.Option_copiedLink));
			noTouch.disableTouch = true;
			dimissAfterDelay(DISMISS_DELAY);
		} else if (tag.equalsIgnoreCase(getContext().getString(R.string.Option_flagAsOffensive)) && feechaId != -237L) {
			OptionHeaderView headerView = (OptionHeaderView) view
					.findViewWithTag(tag);
			headerView.setText(getContext().getString(R.string.Option_flaggedAsOffensive));
			noTouch.disableTouch = true;
			dimissAfterDelay(DISMISS_DELAY);
		} else if (tag.equalsIgnoreCase(getContext().getString(R.string.Option_unflagAsOffensive))) {
			OptionHeaderView headerView = (OptionHeaderView) view
					.findViewWithTag(tag);
			headerView.setText(getContext().getString(R.string.Option_unflaggedAsOffensive));
			noTouch.disableTouch = true;
			dimissAfterDelay(DISMISS_DELAY);
		} else if (dismissOnOptionClick) {
			dismiss();
		}
	}

	public boolean isDismissOnOptionClick() {
		return dismissOnOptionClick;
	}

	public void setDismissOnOptionClick(boolean dismissOnOptionClick) {
		this.dismissOnOptionClick = dismissOnOptionClick;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Touches stay blocked during both fades; when the fade-out ends they are unblocked just
		// before the dialog is dismissed.
		noTouch.disableTouch = true;
		super.onAnimationStart(animation);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		noTouch.disableTouch = false;
		super.onAnimationEnd(animation);
	}

	public Listener getListener() {
		return listener;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public String getMetaData() {
		return metaData;
	}

	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}

	public void setMessage(String message) {
		if (view != null)
			view.setMessage(message);
	}
}
