package com.mibedor.feecha.android.util;

import android.content.res.AssetManager;

import com.mibedor.feecha.android.FeechaApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Utility class for reading feecha properties
 */
public class FeechaPropertiesReader {
	
	
	/**
	 * Gets the value of a property based on the
	 * given key.
	 */
	public static String getValue(String key){
		Properties p = getProperties();
		return p.getProperty(key);
	}
	
	/**
	 * Returns a new properties object for use
	 */
	public static Properties getProperties(){
		// The file is read again on every call. A missing or unreadable file leaves an empty
		// Properties, so getValue then returns null.
		Properties configFile = new Properties();
		AssetManager assetManager = FeechaApp.getAppContext().getAssets();
		try {
			InputStream inputStream = assetManager.open("feechaconfig.properties");
			configFile.load(inputStream);
		} catch (IOException e) { }
		return configFile;
	}

}
