/*
 * A text span that reports its fixed user id to a profile listener when tapped; the colour and
 * font styling is handed to the base span.
 */
package com.mibedor.feecha.android.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public class UsernameClickableSpan extends BaseClickableSpan {
	private ProfileUIListener listener;
	private long userId;

	public UsernameClickableSpan(TextView textView, int textColor, Typeface font, long userId, ProfileUIListener listener) {
		super(textView, textColor, font);
		this.listener = listener;
		this.userId = userId;
	}

	@Override
	public void onClick(View widget) {
		// A null listener makes the tap a no-op.
		if (listener != null) {
			listener.profileClicked(userId);
		}
	}

}
