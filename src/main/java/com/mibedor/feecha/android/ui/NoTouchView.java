/*
 * A plain view whose touch handling depends on one flag. When disableTouch is true, onTouchEvent
 * consumes every event it receives; otherwise it reports them as unhandled, so they pass on.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NoTouchView extends View {
	
	public boolean disableTouch = false;
	
	public NoTouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public NoTouchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public NoTouchView(Context context) {
		this(context, null);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return disableTouch;
	}
	
	public void setDisableTouch(boolean disable){
		this.disableTouch = disable;
	}
	
}
