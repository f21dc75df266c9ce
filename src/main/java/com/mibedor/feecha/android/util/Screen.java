/*
 * Measures the screen once and derives scaling ratios for image assets, alongside static helpers
 * for display metrics. getInstance builds the single Screen lazily from the application context.
 * Its constructor reads the default display and then scales against the asset set named in
 * screenconfig.properties. getCurrentImageSet rereads that file on its own, parsing the same key
 * the same way.
 */
package com.mibedor.feecha.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.mibedor.feecha.android.FeechaApp;

import java.io.IOException;
import java.util.Properties;

public class Screen {
	public static enum ImageSetType {
		Image_Set_1280,
		Image_Set_800;
	}
	
	public static enum Orientation {
		LANDSCAPE,
		PORTRAIT;
	}
	
	private double imageWidthRatio = 1.0;
	private double imageHeightRatio = 1.0;	
	
	private int screenWidth;
	private int screenHeight;	
	private Context context;
	
	private static Screen screen;
	
	private Screen(Context context) {
		this.context = context;
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Width always ends up as the shorter side. In portrait the height loses 25 dp, rounded up
		// to whole pixels; in landscape the two sides are swapped and nothing is subtracted.
		if (display.getWidth() < display.getHeight()) {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight() - (int) Math.ceil(25 * context.getResources().getDisplayMetrics().density);
		} else {
			screenWidth = display.getHeight();
			screenHeight = display.getWidth();
		}
				
		Properties screenProps = new Properties();
		// If the file can't be opened or the key is blank, both ratios stay at 1.0.
		try {
			screenProps.load(FeechaApp.getAppContext().getAssets().open("screenconfig.properties"));
			String imageResolution = screenProps.getProperty("asset_resolution");
			if(imageResolution != null && !imageResolution.equals("")) {
				// Any value other than 1280x720 uses the 800x480 set. For example, a 480x800
				// portrait display at density 1.5 gives a height of 800-38=762, so the ratios are
				// 480/800=0.6 and 762/480=1.5875.
				int imageSetWidth = 800;
				int imageSetHeight = 480;
				if(imageResolution.equals("1280x720")) {
					imageSetWidth = 1280;
					imageSetHeight = 720;
				} 
				
				imageWidthRatio = (double) screenWidth / imageSetWidth;
				imageHeightRatio = (double) screenHeight / imageSetHeight;
			}
		} catch (IOException e) {
			// ignore if file cannot open
		}
	}
	
	public static Screen getInstance() {
		if(screen == null) {
			screen = new Screen(FeechaApp.getAppContext());
		}
		return screen;
	}
	
	public int height() {
		return screenHeight;
	}
	
	public int width() {
		return screenWidth;
	}
	
	public double imageWidthRatio() {
		return imageWidthRatio;
	}
	
	public double imageHeightRatio() {
		return imageHeightRatio;
	}
	
	/**
	 * Read from the current configuration on each call, whereas width and height are fixed when
	 * the single instance is built.
	 */
	public Orientation getScreenOrientation() {
	    return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Orientation.LANDSCAPE : Orientation.PORTRAIT ;
	}
	
	public static float getScreenDPScaleFactor(WindowManager manager) {
	    DisplayMetrics metrics = new DisplayMetrics();
	    manager.getDefaultDisplay().getMetrics(metrics);
	    return metrics.density;
	}
	
	public static int getScreenDensity(WindowManager manager) {
		DisplayMetrics metrics = new DisplayMetrics();
	    manager.getDefaultDisplay().getMetrics(metrics);
	    return metrics.densityDpi;
	}
	
	/**
	 * Converts pixels to dp by dividing by densityDpi/160 and rounding to the nearest integer; for
	 * example, x=300 at 240 dpi gives 300/1.5=200.
	 */
	public static Point getDPPointFromPixel(WindowManager manager, Point pixPoint) {
		getScreenDPScaleFactor(manager);
		double dpi = getScreenDensity(manager);
		Point dpPoint = new Point((int) Math.round(pixPoint.x / (dpi / 160)), (int) Math.round(pixPoint.y / (dpi / 160)));
		return dpPoint;
	}
	
	/**
	 * Returns Image_Set_800 whenever the file can't be read or names anything other than 1280x720.
	 */
	public static ImageSetType getCurrentImageSet() {
		Properties screenProps = new Properties();
		try {
			screenProps.load(FeechaApp.getAppContext().getAssets().open("screenconfig.properties"));
			String imageResolution = screenProps.getProperty("asset_resolution");
			if(imageResolution != null && !imageResolution.equals("")) {
				if(imageResolution.equals("1280x720")) {
					return ImageSetType.Image_Set_1280;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ImageSetType.Image_Set_800;
	}
}
