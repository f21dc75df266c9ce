/*
 * Image view that fades in over 200 ms with a smooth interpolator each time a new image arrives
 * through setImageDrawable or setImageBitmap.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.mibedor.feecha.android.ui.slidingmenu.SmoothInterpolator;

public class FeechaImageView extends ImageView {

	/**
	 * The same animation instance is reused for every fade, always from fully transparent to
	 * opaque.
	 */
	private AlphaAnimation animation = new AlphaAnimation(0f, 1f);
	
	public FeechaImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		animation.setDuration(200);
		animation.setInterpolator(new SmoothInterpolator());
	}

	public FeechaImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeechaImageView(Context context) {
		this(context, null);
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		
		// Clearing first cancels a fade that is still running, so each new image restarts from
		// transparent.
		clearAnimation();
		startAnimation(animation);
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		
		clearAnimation();
		startAnimation(animation);
	}
}
