/*
 * RelativeLayout that passes its saturation state to direct children implementing
 * BaseSaturateView; nested layouts of this type pass it further down.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SaturateRelativeLayout extends RelativeLayout implements BaseSaturateView {
    private boolean isSaturated;
    
    public SaturateRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // No children exist yet, so this only flips the flag from false to true.
        setSaturated(true);
    }
    
    public SaturateRelativeLayout(Context context, AttributeSet attrs) {
        this(context,attrs, 0);
    }

    public SaturateRelativeLayout(Context context) {
        this(context, null);
    }
    
    @Override
    public boolean isSaturated() {
        return isSaturated;
    }

    public void setSaturated() {
    }
    
    @Override
    public void setSaturated(boolean saturate) {
        // Children added after the last change keep their own state until the next change, since
        // an unchanged value does nothing.
        if (isSaturated != saturate) {
            this.isSaturated = saturate;
            for (int i = 0; i < this.getChildCount(); i++) {
                View view = this.getChildAt(i);
                if (view instanceof BaseSaturateView) {
                    ((BaseSaturateView) view).setSaturated(saturate);
                }
            }
        }
    }
}
