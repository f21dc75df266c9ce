package com.mibedor.feecha.android.util;

import android.graphics.Color;

import com.mibedor.feecha.android.FeechaApp;

public class ColorUtil {

    /**
     * Get color resource
     * @param resId color resource id
     * @return the color value
     */
    public static int color(int resId)
    {
        return FeechaApp.getAppContext().getResources().getColor(resId);
    }
    
    /**
     * Get color with alpha component
     * @param resId resource id of target color
     * @param alphaPercent alpha value as percentage
     * @return the color value with the given alpha
     */
    public static int color(int resId, float alphaPercent)
    {
        int rgb = FeechaApp.getAppContext().getResources().getColor(resId);
        // alphaPercent is read as a fraction from 0 to 1. For example, 0.5 gives 127 because the
        // cast truncates 127.5.
        int alphaValue = (int) (alphaPercent * 255); // alpha as 0 - 255 scale
        return Color.argb(alphaValue, Color.red(rgb), Color.green(rgb), Color.blue(rgb));
        
    }
    

}
