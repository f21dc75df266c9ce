/*
 * Turquoise RelativeLayout holding one Arrow centred in it and sized from the screen height;
 * inversion is delegated to that arrow.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.util.Screen;

public class SquareArrowView extends RelativeLayout {
	
	private Arrow arrow;
	int boxHeight, boxWidth;
	
	public SquareArrowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	    arrow = new Arrow(context);
	    // 14 px per 1280 px of screen height, width 25/14 of that: a 1280 screen gives 14 by 25, a
	    // 1920 screen 21 by 37.
	    int arrowHeight = Screen.getInstance().height()*14/1280;
		LayoutParams lp = new RelativeLayout.LayoutParams(
    			arrowHeight*25/14, arrowHeight);
    	lp.addRule(CENTER_IN_PARENT);
    	arrow.setArrowColor(Color.parseColor("#4b9e93"));
    	this.addView(arrow, lp);
	    setBackgroundColor(getContext().getResources().getColor(R.color.FeechaInterestsTurquoise));
	}
	
	
	public SquareArrowView(Context context, AttributeSet attrs) {
	    this(context,attrs, 0);
	}
	
	public SquareArrowView(Context context) {
	    this(context, null);
	}
	
	/**
	 * The box size is only stored; nothing in this class reads it.
	 */
	public void setBoxDimensions (int width, int height){
		this.boxHeight = height;
		this.boxWidth = width;
	}
	
	public boolean isInverted() {
		return arrow.isInverted();
	}
	
	public void setInverted(boolean inverted) {
		arrow.setInverted(inverted);
	}
}
