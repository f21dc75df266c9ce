/*
 * Text view that dims its text colour to a configurable alpha when unsaturated and restores full
 * alpha when saturated, on a transparent background.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class SaturateTextView extends ReducedLineSpacingTextView implements BaseSaturateView {
    private boolean isSaturated;
	private int saturateAlpha;
    
    public SaturateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        this.setBackgroundColor(Color.TRANSPARENT);
        // Runs before saturateAlpha is set, which is harmless because the saturated branch uses
        // 255.
        setSaturated(true);
		saturateAlpha = 102; // 40%;
    }
    
    public SaturateTextView(Context context, AttributeSet attrs) {
        this(context,attrs, 0);
    }

    public SaturateTextView(Context context) {
        this(context, null);
    }
    
    @Override
    public boolean isSaturated() {
        return isSaturated;
    }

    @Override
    public void setSaturated(boolean saturate) {
        if (isSaturated != saturate) {
            this.isSaturated = saturate;
            // withAlpha replaces the alpha of every state colour and keeps the RGB values.
            if (isSaturated)
				super.setTextColor(getTextColors().withAlpha(255));
			else {
				super.setTextColor(getTextColors().withAlpha(saturateAlpha));
			}
        }
    }

	public int getSaturateAlpha() {
		return saturateAlpha;
	}

	public void setSaturateAlpha(int saturateAlpha) {
		// Takes effect only on the next switch to unsaturated; a view already unsaturated keeps
		// its old alpha.
		this.saturateAlpha = saturateAlpha;
	}
}
