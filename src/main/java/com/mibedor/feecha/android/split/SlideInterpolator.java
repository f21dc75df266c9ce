/*
 * Animation timing curve that delegates to a DecelerateInterpolator with factor 3.5, giving 1 - (1
 * - t)^7, so input 0.5 already yields about 0.992.
 */
package com.mibedor.feecha.android.split;

import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class SlideInterpolator implements Interpolator {
	private Interpolator accelerateInterpolator = new DecelerateInterpolator(3.5f);
	
	private Interpolator mBounceInterpolator = new BounceInterpolator();
	
  public SlideInterpolator() {

  }

  public float getInterpolation(float input) {  
    return accelerateInterpolator.getInterpolation(input);
  }  
}
