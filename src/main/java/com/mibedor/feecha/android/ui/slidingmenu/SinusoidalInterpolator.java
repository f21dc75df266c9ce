/*
 * Eases in and out along half a sine wave: inputs 0, 0.5 and 1 map to 0, 0.5 and 1.
 */
package com.mibedor.feecha.android.ui.slidingmenu;

import android.view.animation.Interpolator;

public class SinusoidalInterpolator implements Interpolator
{
    @Override
    public float getInterpolation(float input)
    {
        return (float)(0.5D * Math.sin(3.141592653589793D * input - 1.5707963267948966D) + 0.5D);
    }

}
