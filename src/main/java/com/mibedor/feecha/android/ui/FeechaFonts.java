/*
 * Loads typefaces from assets once and hands out the cached instances, keyed by asset path. Each
 * getter holds the cache lock across its check, load and lookup, so two threads cannot both create
 * the same font. The Context is used only for assets and string resources.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Typeface;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.util.Screen;

import java.util.Hashtable;

public class FeechaFonts {

	/**
	 * Keys are asset paths: two come from string resources, and one is the literal regular font
	 * file name.
	 */
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
	
	public static Typeface getBold(Context c) {
		synchronized(cache) {
			if(!cache.containsKey(c.getString(R.string.font_bold))) {
				Typeface t = Typeface.createFromAsset(c.getAssets(), c.getString(R.string.font_bold));
				cache.put(c.getString(R.string.font_bold), t);
			}
			return cache.get(c.getString(R.string.font_bold));
		}
	}

	public static Typeface getLight(Context c) {
		synchronized(cache) {
			if (!cache.containsKey(c.getString(R.string.font_normal))) {
				Typeface t = Typeface.createFromAsset(c.getAssets(), c.getString(R.string.font_normal));
				cache.put(c.getString(R.string.font_normal), t);
			}
			// getLight loads both fonts before choosing, so the screen-height test below can
			// return either one from the cache.
			if (!cache.containsKey("omnes-regular.ttf")) {
				Typeface t = Typeface.createFromAsset(c.getAssets(), "omnes-regular.ttf");
				cache.put("omnes-regular.ttf", t);
			}
			/* Screens up to 850 px high get the regular font instead. */
			return Screen.getInstance().height() > 850 ? cache.get(c.getString(R.string.font_normal))
								: cache.get("omnes-regular.ttf");
		}
	}
	
	public static Typeface getRegular(Context c) {
		synchronized(cache) {
			if (!cache.containsKey("omnes-regular.ttf")) {
				Typeface t = Typeface.createFromAsset(c.getAssets(), "omnes-regular.ttf");
				cache.put("omnes-regular.ttf", t);
			}
			return cache.get("omnes-regular.ttf");
		}
	}
	
}
