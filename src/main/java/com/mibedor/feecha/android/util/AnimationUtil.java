/*
 * Static animation helpers. expand builds a height animation that either grows a view from zero to
 * its measured height or shrinks it to zero and hides it. The other methods start property
 * animators, some with a fade in or out and an optional listener.
 */
package com.mibedor.feecha.android.util;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.lang.reflect.Method;

public class AnimationUtil {

	public static final boolean USE_TRANSLATIONS = Build.VERSION.SDK_INT >= 11;

	public static Animation expand(final View v, final boolean expand, int duration) {
		try {
			// Calls the view's own onMeasure reflectively, with the parent's width as an upper
			// bound and an unbounded height, so that getMeasuredHeight gives its natural height.
			// Any failure, including a missing parent, is only printed, and the previous
			// measurement is used.
			Method m = v.getClass().getDeclaredMethod("onMeasure", Integer.TYPE, Integer.TYPE);
			m.setAccessible(true);
			m.invoke(
					v,
					View.MeasureSpec.makeMeasureSpec(((View)v.getParent()).getMeasuredWidth(), View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		} catch (Exception e) {
			e.printStackTrace();
		}

		final int initialHeight = v.getMeasuredHeight();

		if (expand) {
			// Expanding starts from zero height; the view is made visible in both cases so the
			// animation can be seen.
			v.getLayoutParams().height = 0;
		} else {
			v.getLayoutParams().height = initialHeight;
		}

		v.setVisibility(View.VISIBLE);

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				int newHeight;
				if (expand) {
					// With a measured height of 200 and interpolatedTime 0.25, expanding sets 50
					// and collapsing sets 150.
					newHeight = (int)(initialHeight * interpolatedTime);
				} else {
					newHeight = (int)(initialHeight * (1 - interpolatedTime));
				}
				v.getLayoutParams().height = newHeight;
				v.requestLayout();

				// Only a finished collapse hides the view, so it takes no space once it reaches
				// zero height.
				if (interpolatedTime == 1 && !expand) {
					v.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setDuration(duration);
		return a;
	}

	public static void cancelAnimation(Animation a) {
		if (a != null) {
			a.cancel();
			a.reset();
		}
	}

	public static void enterAnimate(View view, int duration, int delayTime, String property, float... values) {
		// Alpha is zeroed before the start delay so the view stays invisible until it fades in;
		// exitAnimate mirrors this starting from 1.
		ViewHelper.setAlpha(view, 0);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0, 1), ObjectAnimator.ofFloat(view, property, values));
		set.setStartDelay(delayTime);
		set.setDuration(duration);
		set.start();
	}

	public static void animate(final View view, int duration, int delayTime, String property, Animator.AnimatorListener listener, float... values) {
		Animator a = ObjectAnimator.ofFloat(view, property, values);
		a.setStartDelay(delayTime);
		a.setDuration(duration);
		if (listener != null) {
			a.addListener(listener);
		}
		a.start();
	}

	public static void exitAnimate(View view, int duration, int delayTime, String property,
			Animator.AnimatorListener listener, float... values) {
		ViewHelper.setAlpha(view, 1);
		final AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1, 0), ObjectAnimator.ofFloat(view, property, values));
		if (listener != null) {
			set.addListener(listener);
		}
		set.setStartDelay(delayTime);
		set.setDuration(duration);
		set.start();
	}

}
