/*
 * Keeps a single lazily built instance that stores the screen size measured from the default
 * display on the first call, always treating the shorter side as the width. Later rotations do not
 * change the stored values. Static helpers read density values from a WindowManager and convert
 * pixel points to density-independent points.
 */
package com.mibedor.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 
 * Facilitate grabbing height and width of Screen port
 * 
 *
 */
public class Screen
{
	public enum Orientation 
	{
		LANDSCAPE,
		PORTRAIT
	}
	
	public enum ImageSetType
	{
		Image_Set_1280,
		Image_Set_800
	}
	
	/**
	 * Created on the first getInstance call and reused afterwards, so the context passed later has
	 * no effect.
	 */
	private static Screen screen;

	private int screenHeight;
	
	private int screenWidth;
	
	private double imageWidthRatio = 1.0;
	
	private double imageHeightRatio = 1.0;

	private Context context;
	
	private Screen(Context context)
	{
		// The application context is stored so the long-lived instance does not hold on to the
		// caller's context.
		this.context = context.getApplicationContext();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // In portrait, 25 dp is taken off the height, scaled by density: at density 2.0 that is 50
        // pixels. In landscape the sides are swapped without that reduction.
        if (display.getWidth() < display.getHeight())
        {
        	this.screenWidth = display.getWidth();
        	this.screenHeight = display.getHeight() - (int) Math.ceil(25 * context.getResources().getDisplayMetrics().density);
        }
        else
        {
        	this.screenWidth = display.getHeight();
        	this.screenHeight = display.getWidth();	
        }
	}
	
	public static Screen getInstance(Context context)
	{
		if (screen == null)
		{
			screen = new Screen(context);
		}
		return screen;
	}

	public int height()
	{
		return this.screenHeight;
	}

	public int width()
	{
		return this.screenWidth;
	}
	
	public double imageWidthRatio()
	{	
		return this.imageWidthRatio;
	}
	
	public double imageHeightRatio()
	{
		return this.imageHeightRatio;
	}
	
	public Orientation getScreenOrientation()
	{
		// Reads the live configuration, so unlike the stored size this follows the current
		// rotation.
		if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			return Orientation.LANDSCAPE;
		}
		else
		{
			return Orientation.PORTRAIT;
		}
	}
	
	/**
	 * Returns the logical density of the default display
	 * @param windowManager
	 * @return
	 */
	public static float getScreenDPScaleFactor(WindowManager windowManager){
		DisplayMetrics displaymetrics = new DisplayMetrics();
	    windowManager.getDefaultDisplay().getMetrics(displaymetrics);
	    return displaymetrics.density;
	}
	
	public static int getScreenDensity(WindowManager windowManager) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
	    windowManager.getDefaultDisplay().getMetrics(displaymetrics);
	    return displaymetrics.densityDpi;
	}
	
	public static Point getDPPointFromPixel(WindowManager windowManager, Point pixPoint) {
		getScreenDPScaleFactor(windowManager);
		int dpi = getScreenDensity(windowManager);
		// Dividing by dpi over 160 converts pixels to dp: at 480 dpi, 300 pixels becomes 100.
		return new Point((int) Math.round(pixPoint.x / (dpi / 160.0)),
				(int) Math.round(pixPoint.y / (dpi / 160.0)));
	}
}
