package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * This class represents a simple View that gives feedback to users
 * whenever they tap, by tinting its background. An OnClickListener alone
 * is not enough, as the view needs to know when to start and stop the tint.
 * Therefore, this class implements OnTouchListener instead.
 */

public class FeedbackView extends View implements View.OnTouchListener {
	
	/**
	 * Kept here instead of being passed to super, so clicks come only from onTouch.
	 */
	private OnClickListener onClickListener;
	
	public int backgroundColor;
	
	public FeedbackView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(this);
	}

	public FeedbackView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeedbackView(Context context) {
		this(context, null);
	}
	
	/*
	 *  method to tint this view when it's being tapped
	 */
	public void setTinted(boolean isDown) {
		if (isDown) {
			setBackgroundColor(UIConstants.ON_TAP_COLOR);
			invalidate();
		} else {
			setBackgroundColor(backgroundColor);
			invalidate();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any action other than DOWN, including MOVE and CANCEL, clears the tint.
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			setTinted(true);
		}
		else
			setTinted(false);
		
		// Fires on every ACTION_UP, wherever the finger was lifted.
		if (event.getAction() == MotionEvent.ACTION_UP && onClickListener != null){
			onClickListener.onClick(this);
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener){
		onClickListener = listener; 
	}
	
	// Save whatever is assigned to this background color
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		
		// The tap colour is not stored, so untinting restores the last real colour. A caller
		// setting exactly ON_TAP_COLOR is not stored either.
		if (color != UIConstants.ON_TAP_COLOR) {
			backgroundColor = color;
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Acts only on a real change. Disabling drops alpha to 52 of 255 and stores that dimmed
		// colour. Enabling rebuilds full alpha from its RGB.
		if (isEnabled() != enabled) {
			if (!enabled) {
				this.setBackgroundColor(
						Color.argb(
								UIConstants.DEFAULT_DISABLED_ALPHA, 
								Color.red(backgroundColor), 
								Color.green(backgroundColor), 
								Color.blue(backgroundColor)));
			} else {
				this.setBackgroundColor(
						Color.argb(
								255, 
								Color.red(backgroundColor), 
								Color.green(backgroundColor), 
								Color.blue(backgroundColor)));
			}
			super.setEnabled(enabled);
		}
	}

}
