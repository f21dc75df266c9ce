package com.mibedor.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Helper class to persist data to Android SharedPreferences
 *
 */
public abstract class BasePrefStore 
{
	protected String prefStoreKey;
	protected Context context;
	private SharedPreferences sharedPreferences;
	
	public BasePrefStore(Context context, String prefStoreKey)
	{
		this.context = context;
		this.prefStoreKey = prefStoreKey;
	}

	public BasePrefStore(Context context, int prefStoreId)
	{
		this(context, context.getString(prefStoreId));
	}
	
	
//-----------------------------------------------
// 	Serialise / persist operations
//-----------------------------------------------
	
	
	/**
	 * 
	 * Persist data asynchronously
	 * 
	 *
	 */
	protected void saveDataAsync(int objectKey, Object object)
	{
		// The write runs off the calling thread. saveData is synchronized on this store, so it
		// never interleaves with direct saves.
		AsyncWriteTask asyncTask = new AsyncWriteTask(objectKey , object );
        asyncTask.execute( new Void[]{} );
	}
	
	/**
	 * 
	 * Persist data asynchronously
	 * 
	 *
	 */
	protected void saveDataSerializeAsync(String resourceKey, Object object)
	{
        AsyncWriteTask asyncTask = new AsyncWriteTask( resourceKey , object );
        asyncTask.execute( new Void[]{} );
	}
	
	/**
	 * 
	 * Synchronously saves a key-value pair 
	 * (if object is a primitive Strin, Integer etc then it's persisted directly
	 * rather than serialised as JSON)
	 * 
	 * @param key - Constants key
	 * @param object - Object to store
	 */
	protected synchronized void saveData( String key, Object object )
	{
		// A new editor per call, so each save is its own batch.
		SharedPreferences.Editor currentUserEditor = getEditor();
		
		// String, Long, Boolean and Integer are stored natively. Every other type, including
		// Double or Float, goes through JSON.
		if(object instanceof String)
		{
			String str = (String)object;
			currentUserEditor.putString( key, str );
		}
		else if(object instanceof Long)
		{
			Long lObject = (Long)object;
			currentUserEditor.putLong( key, lObject );
		}
		else if(object instanceof Boolean)
		{
			Boolean bObject = (Boolean) object;
			currentUserEditor.putBoolean( key, bObject );
		}
		else if(object instanceof Integer)
		{
			Integer iObject = (Integer) object;
			currentUserEditor.putInt( key, iObject );
		}
		else
		{
			// Any exception in serialiseData gives "". getList, getSet and getMap treat that "" as
			// an empty collection.
			String json = serialiseData(object);
			currentUserEditor.putString( key, json );	
		}
		// apply() updates memory at once and writes to disk in the background. Later reads on this
		// store see the value immediately.
		currentUserEditor.apply();
	}
	
	/**
	 * 
	 * Synchronously saves a key-value pair 
	 * (if object is a primitive String, Integer etc then it's persisted directly
	 * rather than serialised as JSON)
	 * 
	 * @param key - Constants key
	 * @param object - Object to store
	 */
	protected synchronized void saveData( int objectKey, Object object )
	{
		// The key is the string value of the resource, not the id number.
		saveData(context.getString( objectKey ),object);
	}

	
	
	/**
	 * 
	 * Removes an item from store
	 * 
	 * @param key
	 */
	protected synchronized void remove( String key )
	{
	    // Null and "" keys are ignored rather than passed to the editor.
	    if(key != null && !key.equals(""))
	    {
		    SharedPreferences.Editor currentUserEditor = getEditor();
			currentUserEditor.remove( key );
			currentUserEditor.apply();
	    }
	}
	
//-----------------------------------------------
// 	Lists
//-----------------------------------------------	
	
	/**
	 * 
	 * Get a list of items from a string
	 * 
	 * @param listKey
	 * @return
	 */
	protected<T> List<T> getList(int listKey, Class<T> klass)
	{
		String key = context.getString(listKey);
		return getList(key, klass);
	}
	
	/**
	 * 
	 * Get a list of items from a string
	 * 
	 * If for any reason we are unable to deserialize the stored JSON,
	 * an empty list is returned.
	 * @param listKey Key to store list of items
	 * @param klass Class of the item to store
	 * @return
	 */
	protected<T> List<T> getList(String listKey, Class<T> klass)
	{
		String listJson = getPreferences().getString(listKey, "");
		List<T> list;
		// A missing key, "" or unparseable JSON all give an empty, non-null list.
		if (listJson == null || listJson.equals("")) {
			list = new ArrayList<T>();
		} else
		{
			list = deserialiseListObject(klass, listJson);
			if(list == null)
			{
			//there is a list in Sharedpreference but we are unable to deserialize it,
			// so return an empty list
				list = new ArrayList<T>();
			}
			
		}
		return list;
	}
	
	protected<T> Set<T> getSet(String setKeyString, Class<T> klass)
	{
	    Set<T> set = new HashSet<T>();
	    // A null key gives an empty set without reading preferences. Duplicate list items collapse
	    // into one.
	    if(setKeyString != null)
	    {
            String listJson = getPreferences().getString(setKeyString, "");
            if ( listJson == null || listJson.equals("")) {
                //as set is already created as empty set above.
                //so just return this empty set
                return set;
    
            } else
            {
                List<T> list = deserialiseListObject(klass, listJson);
                // an undeserializable list leaves the set empty
                if(list != null)
                {
                    set = new HashSet<T>(list);
                }
            }
	    }
        return set;
	}
	
	
	protected<T> Set<T> getSet(int listKey, Class<T> klass)
	{
		String key = context.getString(listKey);
		return getSet(key, klass);
	}
	
	
	protected<K,V> Map<K,V> getMap(String mapKey, Class<K> key, Class<V> value)
	{
		String mapJson = getPreferences().getString(mapKey, "");
        Map<K,V> map;
        if ( mapJson == null || mapJson.equals("")) {
            map = new HashMap<>();

        } else
        {
        	map = deserialiseMapObject(key, value, mapJson);
            if(map != null)
            {
            	// Copied into a HashMap so callers always get a mutable map of a known type.
            	map = new HashMap<K,V>(map);
            }
            else
            {
            	map = new HashMap<K,V>();
            }
        }
        return map;	
	}
	
	protected<K,V> Map<K,V> getMap(int listKey, Class<K> key, Class<V> value)
	{
		String storeKey = context.getString(listKey);
		return getMap(storeKey, key, value);
	}
	
	
	protected<K,V> LinkedHashMap<K,V> getLinkedHashMap(int listKey, Class<K> key, Class<V> value)
	{
		String storeKey = context.getString(listKey);
		String mapJson = getPreferences().getString(storeKey, "");
		LinkedHashMap<K,V> map;
        if ( mapJson == null || mapJson.equals("")) {
            map = new LinkedHashMap<>();

        } else
        {
        	Map<K,V> tmpMap = deserialiseMapObject(key, value, mapJson);
            if(tmpMap != null)
            {
            	// The copy keeps the iteration order of the deserialised map, so it is only as
            	// ordered as that map.
            	map = new LinkedHashMap<K,V>(tmpMap);
            }
            else
            {
            	map = new LinkedHashMap<K,V>();
            }
        }
        return map;	
	}
	
//-----------------------------------------------
//	Get Objects
//-----------------------------------------------
	
	/**
	 * 
	 * Get object from string 
	 * 
	 * @param objectKey
	 * @param klass
	 * @return
	 */
	protected<T> T getObject(int objectKey, Class<T> klass )
	{
		String key = context.getString(objectKey);
		return getObject(key, klass);
	}

	
	/**
	 * 
	 * Get object from string 
	 * 
	 * @param key
	 * @param klass
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected<T> T getObject( String key, Class<T> klass)
	{
		T object = null;
		// Missing keys give 0, false or "" for these types. Reading a key stored as another type
		// throws ClassCastException, for example an Integer read as Long.
		if(klass == Long.class)
		{
			long lObject = getPreferences().getLong( key, 0 );
			object = (T)((Long)lObject);
		}
		else if (klass == Boolean.class)
		{
			boolean bObject = getPreferences().getBoolean( key, false );
			object = (T)((Boolean)bObject);
		}
		else if (klass == Integer.class)
		{
			int iObject = getPreferences().getInt( key, 0 );
			object = (T)((Integer)iObject);
		}
		else if (klass == String.class)
		{
			String sObject = getPreferences().getString( key, "" );
			object = (T)sObject;
		}
		else
		{
			// A missing key passes "" to the parser. Any exception from the parser gives null.
			String objectJson = getPreferences().getString( key, "" );
			object = deserialiseObject(klass,objectJson);
		}		
		return object;

	}
	
//-----------------------------------------------
//	Serialise / deserialise data
//-----------------------------------------------	
	
	protected String serialiseData(Object obj)
	{
		String json = "";
		try
		{
			json = JSON.SerializeAsString(obj);
		}
		catch(Exception ex){}
		return json;
	}
	
	protected<T> List<T> deserialiseListObject(Class<T> klass, String json)
	{
		List<T> list = null;
		try
		{
			list = JSON.deserializeAsList(json, klass);
		}
		catch(Exception ex){}
		return list;
	}
	
	protected<K,V> Map<K,V> deserialiseMapObject(Class<K> key, Class<V> value,String json)
	{
		Map<K,V> map = null;
		try
		{
			map = JSON.deserialiseAsMap(json,key,value);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return map;
	}
	
	/**
	 * 
	 * Remove all items from preferences store
	 */
	protected synchronized void removeAll(Collection<String> keys)
	{
		// All keys are removed in one editor and one apply, so the removals land together.
		if(keys != null && keys.size() > 0){
			SharedPreferences.Editor currentUserEditor = getEditor();
			for (String cKey : keys) {
				currentUserEditor.remove(cKey);
			}
			currentUserEditor.apply();
		}
	}
	
	protected<T> T deserialiseObject(Class<T> klass, String json)
	{
		T t = null;
		try
		{
			t = JSON.DeserializeAsObject(json, klass);
		}
		catch(Exception ex){
		}
		return t;
	}
	
//-----------------------------------------------
//	Store Operations
//-----------------------------------------------
	
	/**
	 * 
	 * Get the Android sharedpreference
	 * 
	 * @return
	 */
	protected SharedPreferences getPreferences()
	{
		if (sharedPreferences == null) {
			// Cached after the first call, so changing prefStoreKey later has no effect on this
			// instance.
			sharedPreferences = context.getSharedPreferences(prefStoreKey, Context.MODE_PRIVATE);
		}
		return sharedPreferences;
	}

	protected SharedPreferences.Editor getEditor()
	{
		SharedPreferences prefs = getPreferences();
		return prefs.edit();
	}
	
	/**
	 * 
	 * Clears all preference keys 
	 * 
	 */
	public void clearPreferences()
	{
		SharedPreferences.Editor editor = getEditor();
		editor.clear();
		// commit() blocks until written, unlike the apply() used everywhere else.
		editor.commit();
		
	}
	
	
	
//-----------------------------------------------
//	Helper Classes
//-----------------------------------------------
	
	protected class AsyncWriteTask extends AsyncTask<Void, Void, Void> {
		Object object;
		int resourceId;
		String resourceKey;

		public AsyncWriteTask(int resourceId, Object object) {
			this.resourceId = resourceId;
			this.object = object;
		}
		
		public AsyncWriteTask(String key, Object object) {
			this.resourceKey = key;
			this.object = object;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A non-null key takes priority. The int constructor leaves resourceKey null, so
			// resourceId is used.
			if(resourceKey != null){
				saveData( resourceKey  , object );	
			}else{
				saveData( resourceId  , object );
			}
			
			return null;
		}
	} 
	
}
