/*
 * TextView preset with the light app font and grey text; every constructor chains to the
 * three-argument one, so all creation paths get that styling.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mibedor.feecha.android.R;

public class Tag extends TextView {

	public Tag(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
		setTypeface(FeechaFonts.getLight(context));
		setTextColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
	} 
	
	public Tag(Context context, AttributeSet attrs) {
	    this(context,attrs,0);
	}
	
	public Tag(Context context) {
	    this(context,null);
	}
	
	
}
