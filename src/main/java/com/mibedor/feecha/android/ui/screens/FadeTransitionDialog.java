/*
 * Dialog that fades its rootView in on show and out on dismiss, and closes the window only after
 * the fade-out ends. Subclasses must assign rootView before show or dismiss is called.
 */
package com.mibedor.feecha.android.ui.screens;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.ui.slidingmenu.SinusoidalInterpolator;

public class FadeTransitionDialog extends BaseDialog implements
		Animation.AnimationListener {
	/**
	 * Length of each fade, in milliseconds.
	 */
	public static final int FADE_DURATION = 220;
	protected View rootView;
	protected AlphaAnimation showAnimation = new AlphaAnimation(0, 1),
	hideAnimation;

	public FadeTransitionDialog(Context context) {
		super(context, R.style.DialogTransparentBg);

		showAnimation.setDuration(FADE_DURATION);
		showAnimation.setInterpolator(new SinusoidalInterpolator());
		showAnimation.setAnimationListener(this);

		hideAnimation = new AlphaAnimation(1, 0);
		hideAnimation.setDuration(FADE_DURATION);
		hideAnimation.setInterpolator(new SinusoidalInterpolator());
		hideAnimation.setAnimationListener(this);
	}

	@Override
	public void show() {
		// Kept hidden until the window is shown, then revealed together with the fade-in.
		rootView.setVisibility(View.GONE);
		super.show();
		rootView.clearAnimation();
		rootView.startAnimation(showAnimation);
		rootView.setVisibility(View.VISIBLE);
	}

	@Override
	public void unbindResources() {

	}

	@Override
	public void dismiss() {
		// Only starts the fade-out; the real dismissal, including removal from the active set,
		// waits for onAnimationEnd.
		rootView.clearAnimation();
		rootView.startAnimation(hideAnimation);
		rootView.setVisibility(View.GONE);
	}

	/**
	 * Skips the fade and closes at once.
	 */
	public void dismissWithoutFade() {
		super.dismiss();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the fade-out ends the dialog; the end of the fade-in does nothing here.
		if (animation.equals(hideAnimation)) {
			super.dismiss();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
