/*
 * Relative layout that swaps its background to the tap color while pressed and fires its click
 * listener on an accepted release. backgroundColor holds the last non-tap color for restoring.
 * setEnabled swaps in a disabled color and rebuilds an opaque one when the view is enabled again.
 * With changeColorOnTouch off, touches fall through to normal click handling.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class FeedbackRelativeLayout extends RelativeLayout implements View.OnTouchListener {

	protected int backgroundColor;
	private OnClickListener onClickListener;
	/**
	 * On by default; turning it off stops both the tinting and this view's own click dispatch.
	 */
	private boolean changeColorOnTouch = true;
	
	public FeedbackRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setOnTouchListener(this);
	}
	
	public boolean isChangeColorOnTouch() {
		return changeColorOnTouch;
	}

	public void setChangeColorOnTouch(boolean changeColorOnTouch) {
		this.changeColorOnTouch = changeColorOnTouch;
	}

	public FeedbackRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeedbackRelativeLayout(Context context) {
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
		// With touch color off, this listener neither tints nor clicks. Returning false leaves the
		// event to normal handling, which clicks through the listener the base view also holds.
		if (!changeColorOnTouch)
			return false;
		
		if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
			setTinted(true);
		} else {
			if (arg1.getAction() == MotionEvent.ACTION_UP &&
					UIUtil.viewContains(arg0, (int) arg1.getX(), (int) arg1.getY()) && onClickListener != null) {
				// The click runs before the tint is cleared, and only when UIUtil.viewContains
				// accepts the release point.
				onClickListener.onClick(arg0);
			}
			setTinted(false);
		}
		return true;
	}
	
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		
		if (color != UIConstants.ON_TAP_COLOR)
			backgroundColor = color;
	}
	
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		// The listener is also handed to the base view, so clicks still work when onTouch returns
		// false.
		super.setOnClickListener(onClickListener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (isEnabled() != enabled) {
			if (!enabled) {
				// The disabled color is stored in backgroundColor, so enabling again rebuilds an
				// opaque color from its red, green and blue.
				setBackgroundColor(UIConstants.getDiabledColor(backgroundColor));
			} else {
				setBackgroundColor(Color.argb(255, Color.red(backgroundColor),
						Color.green(backgroundColor), Color.blue(backgroundColor)));
			}
			super.setEnabled(enabled);
		}
	}
}
