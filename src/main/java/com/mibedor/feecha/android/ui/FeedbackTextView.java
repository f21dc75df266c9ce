/*
 * Text view that shows the tap color as its background while pressed and calls its own click
 * listener on release. backgroundColor keeps the last non-tap background to restore. Enabling and
 * disabling both go through changeEnableState, which fades text and background together.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class FeedbackTextView extends TextView implements View.OnTouchListener {

	private int backgroundColor;
	private OnClickListener onClickListener;
	
	public FeedbackTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setOnTouchListener(this);
	}

	public FeedbackTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeedbackTextView(Context context) {
		this(context, null);
	}
	
	public void setTinted(boolean value) {
		if (value) {
			setBackgroundColor(UIConstants.ON_TAP_COLOR);
			invalidate();
		} else {
			setBackgroundColor(backgroundColor);
			invalidate();
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
			setTinted(true);
		} else {
			setTinted(false);
		}
		// Any release clicks, wherever the finger ends, and returning true keeps the base view's
		// click handling out.
		if (arg1.getAction() == MotionEvent.ACTION_UP && onClickListener != null) {
			onClickListener.onClick(this);
		}
		return true;
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		
		if (color != UIConstants.ON_TAP_COLOR)
			backgroundColor = color;
	}
	
	public OnClickListener getOnClickListener() {
		return onClickListener;
	}

	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (isEnabled() != enabled) {
			changeEnableState(enabled);
		}
	}
	
	/**
	 * force re-applies the state's colors even when enabled is unchanged, for example after the
	 * background color has been set again.
	 */
	public void setEnabled(boolean enabled, boolean force) {
		if (isEnabled() != enabled || force) {
			changeEnableState(enabled);
		}
	}
	
	private void changeEnableState(boolean enabled) {
		if (!enabled) {
			setTextColor(getTextColors().withAlpha(UIConstants.DEFAULT_DISABLED_ALPHA));
			// The disabled background becomes the stored backgroundColor, so enabling rebuilds an
			// opaque color from it: alpha 255 with the same red, green and blue.
			setBackgroundColor(UIConstants.getDiabledColor(backgroundColor));
		} else {
			setTextColor(getTextColors().withAlpha(255));
			setBackgroundColor(Color.argb(255, Color.red(backgroundColor),
					Color.green(backgroundColor), Color.blue(backgroundColor)));
		}
		super.setEnabled(enabled);
	}
}
