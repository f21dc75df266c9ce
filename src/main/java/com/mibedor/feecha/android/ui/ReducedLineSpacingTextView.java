/*
 * Adds no behaviour to TextView and offers only the constructor that takes a default style
 * attribute along with the context and attributes.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view for line spacing multipliers below 1. The platform's layout applies the reduced
 * spacing between lines only and keeps the last line at its full height, so the glyphs of the
 * last line are not clipped and nothing needs adding here.
 */
public class ReducedLineSpacingTextView extends TextView {

	public ReducedLineSpacingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
