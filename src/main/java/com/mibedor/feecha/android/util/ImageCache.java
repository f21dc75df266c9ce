package com.mibedor.feecha.android.util;

import android.graphics.drawable.Drawable;

import com.mibedor.feecha.android.FeechaApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A cache for images used throughout the app.
 */
public class ImageCache {

	/**
	 * A key stored with an empty id list makes the single-drawable getters throw
	 * IndexOutOfBoundsException.
	 */
	private Map<String, List<Drawable>> cachedDrawables;
	private int maxNumOfItems;
	
	/**
	 * @param maxNumOfItems is the maximum number of items we want in our cache
	 * before we clear it.  0 or less for unlimited size.
	 */
	public ImageCache(int maxNumOfItems){
		cachedDrawables = new HashMap<String, List<Drawable>>();
		this.maxNumOfItems = maxNumOfItems;
	}
	
	/**
	 * @param key is the string key to look for in the map
	 * @param resourceId is the resourceId of the drawable
	 */
	public Drawable get(String key, int resourceId){
		// The key alone identifies the entry, so a later call with a different resourceId still
		// returns the first cached drawable.
		if(!cachedDrawables.containsKey(key)){
			List<Integer> drawableList = new ArrayList<Integer>();
			drawableList.add(resourceId);
			put(key, drawableList);
		}
		return cachedDrawables.get(key).get(0);
	}
	
	/**
	 * Returns the cached drawable, or asks the imageCacheUser for one and caches it
	 * @param key is the string key to look for in the map
	 */
	public Drawable get(String key, ImageCacheUser imageCacheUser){
		// A null returned by the user is cached and returned on later calls without asking again.
		List<Drawable> returnDrawableList = cachedDrawables.get(key);
		if(returnDrawableList != null){
		return cachedDrawables.get(key).get(0);
		}
		else if(imageCacheUser!=null){
			Drawable drawable = imageCacheUser.addDrawableToCache(key);
			this.put(key, drawable);
			return drawable;
		}
		return null;
	}
	
	/**
	 * @param key is the string key to look for in the map
	 * @param resourceIds is the list of resourceIds of the drawables we want 
	 * if we need to add
	 */
	public List<Drawable> get(String key, List<Integer> resourceIds){
		if(!cachedDrawables.containsKey(key)){
			put(key, resourceIds);
		}
		return cachedDrawables.get(key);
	}
	
	/**
	 * Clears this cache
	 */
	public void clear(){
		cachedDrawables.clear();
	}
	
	/**
	 * Puts the list of resources into the map
	 * @throws IllegalArgumentException if a resourceId is less than 0
	 */
	@SuppressWarnings("deprecation")
	private void put(String key, List<Integer> resourceIds) throws IllegalArgumentException{
		// Eviction wipes the whole map rather than single entries. With a max of 5, the map is
		// cleared once it already holds 4.
		if(maxNumOfItems>0 
				&& cachedDrawables.size() >= maxNumOfItems -1){
			this.clear();
		}
		List<Drawable> temp = new ArrayList<Drawable>();
		for(int i = 0; i<resourceIds.size();i++){
			// Ids are checked one at a time, so an exception leaves nothing stored for the key,
			// even though the cache may already have been cleared.
			if(resourceIds.get(i)<0){
				throw new IllegalArgumentException("ResourceId cannot be less that 0 (" 
			+ resourceIds.get(i) + ")");
			}
			temp.add(FeechaApp.getAppContext().getResources().getDrawable(resourceIds.get(i)));
		}
		cachedDrawables.put(key, temp);
	}
	
	/**
	 * Puts just one drawable object into the cache
	 */
	private void put(String key, Drawable drawable){
		List<Drawable> temp = new ArrayList<Drawable>();
		temp.add(drawable);
		cachedDrawables.put(key, temp);
	}
	
	/**
	 * Used to obtain a reference to the drawable if it is 
	 * currently not in our hashmap.  It will then be added to our image cache.
	 */
	public interface ImageCacheUser{
		public Drawable addDrawableToCache(String key);
	}
	
	
}
