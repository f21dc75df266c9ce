/*
 * Text view whose text turns the tap color while pressed and which fires its own click listener on
 * an accepted release. textColor keeps the last non-tap color, so the tint can be undone.
 * setEnabled fades the text through its alpha.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class FeedbackLetterTextView extends TextView implements View.OnTouchListener {

	private int textColor;
	private OnClickListener onClickListener;
	
	public FeedbackLetterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setOnTouchListener(this);
	}

	public FeedbackLetterTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeedbackLetterTextView(Context context) {
		this(context, null);
	}
	
	public void setTinted(boolean value) {
		if (value) {
			// Re-setting the current color first stores it in textColor, so untinting returns to
			// it.
			setTextColor(getCurrentTextColor());
			setTextColor(UIConstants.ON_TAP_COLOR);
			invalidate();
		} else {
			setTextColor(textColor);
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
		// A release clicks only if UIUtil.viewContains accepts the event's x and y.
		if (arg1.getAction() == MotionEvent.ACTION_UP && UIUtil.viewContains(this, (int) arg1.getX(), (int) arg1.getY()) && onClickListener != null) {
			onClickListener.onClick(arg0);
		}
		// Returning true consumes the touch, so only this listener handles the click and the base
		// view's never does.
		return true;
	}
	
	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);

		if (color != UIConstants.ON_TAP_COLOR)
			textColor = color;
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
			// withAlpha yields a ColorStateList, so this goes through the base overload and leaves
			// textColor unchanged; the alpha becomes DEFAULT_DISABLED_ALPHA or 255.
			if (!enabled)
				setTextColor(getTextColors().withAlpha(UIConstants.DEFAULT_DISABLED_ALPHA));
			else
				setTextColor(getTextColors().withAlpha(255));
			super.setEnabled(enabled);
		}
	}
}
