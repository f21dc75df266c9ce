package com.mibedor.feecha.android.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

public abstract class BaseClickableSpan extends ClickableSpan {

	private int textColor;
	private Typeface font;

	public BaseClickableSpan(TextView textView, int textColor, Typeface font) {
		this.textColor = textColor;
		this.font = font;

		if (textView != null) {
			// A ClickableSpan only gets clicks under LinkMovementMethod. Any movement method
			// already set on the view is replaced.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setHighlightColor(Color.TRANSPARENT); // prevent TextView
															// change selected
															// text colors
		}

	}

	/**
	 * To use the default light typeface
	 */
	public BaseClickableSpan(TextView textView, int textColor) {
		// textView must not be null here, because its context is read before the null check in the
		// other constructor.
		this(textView, textColor, FeechaFonts.getLight(textView.getContext()));
	}

	/**
	 * Removes the text decoration (eg. underline) and applies the span's
	 * color and font
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		// The color and font are applied on every draw, so these spans ignore the TextView's own
		// text color.
		ds.setUnderlineText(false);
		ds.setColor(textColor);
		CustomTypefaceSpan.applyCustomTypeFace(ds, font);
	}
}
