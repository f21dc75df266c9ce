/*
 * Button that darkens its background while pressed and fades its text when disabled. The touch
 * listener only applies or clears a color filter and returns false, so the normal button click
 * still happens.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class FeedbackButton extends Button implements View.OnTouchListener {

	public FeedbackButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setOnTouchListener(this);
	}

	public FeedbackButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeedbackButton(Context context) {
		this(context, null);
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Disabled buttons, and buttons without a background, get no tint.
		if (!isEnabled() || getBackground() == null)
			return false;
		
		if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
			getBackground().setColorFilter(UIConstants.ON_TAP_COLOR, PorterDuff.Mode.MULTIPLY);
			invalidate();
		} else {
			// Any event other than a press clears the tint, so a move or cancel ends it too.
			getBackground().clearColorFilter();
			invalidate();
		}
		return false;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		int currentColor = getCurrentTextColor();
		// Only the alpha changes: text color 0xFF336699 becomes 0x32336699 (alpha 50) when
		// disabled and turns opaque again when enabled.
		if (enabled)
			setTextColor(Color.argb(255, Color.red(currentColor), Color.green(currentColor), Color.blue(currentColor)));
		else
			setTextColor(Color.argb(50, Color.red(currentColor), Color.green(currentColor), Color.blue(currentColor)));
	}
}
