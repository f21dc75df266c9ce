/*
 * Quintic ease-out: 1 + (x−1)^5 is 0 at 0 and 1 at 1, and 0.5 gives 0.96875.
 */
package com.mibedor.feecha.android.ui.slidingmenu;

import android.view.animation.Interpolator;

public class SmoothInterpolator implements Interpolator
{
    public float getInterpolation(float input)
    {
        float f = input - 1.0F;
        return f * f * f * f * f + 1.0F;
    }
}
