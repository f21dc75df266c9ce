/*
 * A text span that opens its URL in the in-app web screen when tapped.
 */
package com.mibedor.feecha.android.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.mibedor.feecha.android.ui.screens.InternalWebView;

public class WebLinkClickableSpan extends BaseClickableSpan {
	private String url;

	public WebLinkClickableSpan(TextView textView, int textColor, Typeface font, String url) {
		super(textView, textColor, font);
		this.url = url;
	}

	@Override
	public void onClick(View widget) {
		// The target is passed as the "url" extra, and the screen is started from the tapped
		// widget's context.
		Intent i = new Intent(widget.getContext(), InternalWebView.class);
		i.putExtra("url", url);
		widget.getContext().startActivity(i);
	}
}
