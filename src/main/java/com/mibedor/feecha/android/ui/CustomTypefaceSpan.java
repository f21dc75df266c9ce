/*
 * A text span that puts its own typeface on the paint both when the text is measured and when it
 * is drawn, so line breaking and drawing use the same font metrics.
 */
package com.mibedor.feecha.android.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Span that draws its text in a given Typeface (TypefaceSpan only takes a family name).
 */
public class CustomTypefaceSpan extends TypefaceSpan {

	private final Typeface newType;

	public CustomTypefaceSpan(String family, Typeface type) {
		super(family);
		newType = type;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		applyCustomTypeFace(ds, newType);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		applyCustomTypeFace(paint, newType);
	}

	/**
	 * Sets tf on the paint. A bold or italic style that the paint's old typeface had and tf lacks
	 * is faked. A null tf leaves the paint as it is.
	 */
	public static void applyCustomTypeFace(Paint paint, Typeface tf) {
		if (tf == null)
			return;
		Typeface old = paint.getTypeface();
		int oldStyle = old == null ? 0 : old.getStyle();
		// Style bits the old typeface had that tf lacks: with an old BOLD_ITALIC (3) and a tf of
		// BOLD (1), fake is ITALIC (2), so only the skew is added.
		int fake = oldStyle & ~tf.getStyle();
		if ((fake & Typeface.BOLD) != 0)
			paint.setFakeBoldText(true);
		if ((fake & Typeface.ITALIC) != 0)
			paint.setTextSkewX(-0.25f);
		paint.setTypeface(tf);
	}
}
