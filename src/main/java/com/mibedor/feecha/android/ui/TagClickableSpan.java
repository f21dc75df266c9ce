/*
 * Clickable text span whose click only logs a Flurry event carrying its tag string under the key
 * tag; colour and typeface handling come from BaseClickableSpan.
 */
package com.mibedor.feecha.android.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class TagClickableSpan extends BaseClickableSpan{

	private String tag;
	
	public TagClickableSpan(TextView textView,
			int color, Typeface typeface, String tag) {
		super(textView, color, typeface);
		this.tag = tag;
	}
	

    @Override
    public void onClick(View widget) {
    	Map<String, String> params = new HashMap<String, String>();
		params.put("tag", tag);
    	FlurryAgent.logEvent("V3_FeechaView_TagClicked", params);
	}
}
