/*
 * Image view that tints itself while touched and runs its own click dispatch instead of the
 * framework's. onTouch tints on press and untints on every other event. On release it posts the
 * click listener 5 ms later. setEnabled reuses the same tint, with a disabled color.
 * backgroundColor keeps the last real background, so untinting can restore it.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class FeedbackImageView extends ImageView implements View.OnTouchListener {

	/**
	 * This field skips tap and disabled colors, so a tint never becomes the color that is restored
	 * later.
	 */
	protected int backgroundColor;
	private boolean changeBackgroundOnTouch;
	private OnClickListener onClickListener;
	private Runnable onClickRunnable = new Runnable() {
		
		@Override
		public void run() {
			onClickListener.onClick(FeedbackImageView.this);
		}
	};
	
	public FeedbackImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setOnTouchListener(this);
	}

	public FeedbackImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeedbackImageView(Context context) {
		this(context, null);
	}
	
	public void setTinted(boolean value, int tintColor) {
		if (value) {
			setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
			if (changeBackgroundOnTouch)
				setBackgroundColor(tintColor);
			invalidate();
		} else {
			clearColorFilter();
			if (changeBackgroundOnTouch) {
				setBackgroundColor(backgroundColor);
			}
			invalidate();
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
			setTinted(true, UIConstants.ON_TAP_COLOR);
		} else {
			setTinted(false, UIConstants.ON_TAP_COLOR);
		}
		if (arg1.getAction() == MotionEvent.ACTION_UP && onClickListener != null && isClickable()) {
			// The click fires on any release while the view is clickable, without testing where
			// the finger ended. Posting defers it until this touch event has been handled.
			postDelayed(onClickRunnable, 5);
		}
		// Consuming every event keeps the framework from running its own click; the listener is
		// held only here and is never passed to super.
		return true;
	}

	public OnClickListener getOnClickListener() {
		return onClickListener;
	}

	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public boolean isChangeBackgroundOnTouch() {
		return changeBackgroundOnTouch;
	}

	public void setChangeBackgroundOnTouch(boolean changeBackgroundOnTouch) {
		this.changeBackgroundOnTouch = changeBackgroundOnTouch;
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		
		// Example: with blue stored, setting the tap color or blue's disabled color leaves blue
		// stored, while any other color replaces it.
		if (color != UIConstants.ON_TAP_COLOR && color != UIConstants.getDiabledColor(backgroundColor))
			backgroundColor = color;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (isEnabled() != enabled) {
			setTinted(!enabled, UIConstants.getDiabledColor(backgroundColor));
			super.setEnabled(enabled);
		}
	}
}
