/*
 * Static helpers with no shared state: path and admin-name checks, stream copying, random
 * integers, pixel/dp conversion by screen density, US digit grouping, mapping the default locale
 * to a supported language, and finding whole-word keyword matches.
 */
package com.mibedor.feecha.android.util;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeneralUtil {

	public static boolean containsOnlyLegalCharacters(String inputValue){
		return true;
	}
	
	public static boolean isFilepathValid(String filepath){
		boolean returnBool = false;
		// True exactly when the path is non-null and contains a '.', since the text from the last
		// dot always includes the dot.
		if(filepath!=null && filepath != ""){
			int dotIndex = filepath.lastIndexOf((int)'.');
			if(dotIndex >= 0){
				String filetype = filepath.substring(dotIndex);
				if(filetype != null && filetype!=""){
					returnBool = true;
				}
			}
			
		}
		return returnBool;
	}
	
	
	/**
	 * Copies the input stream and writes to the output stream
	 */
	public static void copyStream(InputStream input, OutputStream output){

		// Copies in 12288-byte chunks until read returns -1; errors are only printed and neither
		// stream is closed.
		try{
			byte[] buffer = new byte[24*512];  //12 KB
			int bytesRead = 0;
			while((bytesRead = input.read(buffer, 0, buffer.length)) != -1){
				output.write(buffer, 0, bytesRead);
			}
		} catch(Exception e){ 
			e.printStackTrace();
		}
	} 
	
	public static boolean isUsernameFeechaAdmin(String username){
		if(username==null){
			return false;
		}
		return (username.equalsIgnoreCase("feecha_admin"));
	}
	
	/**
	 * Get a random number between min and max inclusive
	 */
	public static int getRandomNumberBtw(int min, int max){
		// The cast applies before adding min: for min 3 and max 5 the product lies in [0,3),
		// truncates to 0..2, and gives 3..5.
		return (int) (Math.random()*((max-min)+1))+min;
	}
	
	/**
	 * A utility method to convert pixels to dp.
	 */
	public static float convertPixelToDp(float pixels, Context context){
		// Density is measured against a 160 dpi baseline: at 320 dpi the scale is 2, so 100 px
		// gives 50 dp.
		float scale = context.getResources().getDisplayMetrics().densityDpi / 160.0f;
		return pixels / scale;
	}
	
	/**
	 * A utility method to convert dp to pixels.
	 */
	public static float convertDpToPixel(float dp, Context context){
		float scale = context.getResources().getDisplayMetrics().densityDpi / 160.0f;
		return  dp * scale;
	}
	
	public static String getCommaSeperatedNumber(int number){
		// For example, 1234567 becomes "1,234,567".
		return NumberFormat.getNumberInstance(Locale.US).format(number);
	}
	
	// -------------- CURRENT LOCALE ----------------------------------
	
	/**
	 * The locale we support
	 */
	public static enum Localization {
		en,
		ja,
		zh
	}
	
	public static Localization getCurrentLocaleToSend(){
		
		Localization returnEnum = Localization.en;
			Locale currentLocale = Locale.getDefault();
			// Locale.equals compares language, country and variant together, so only these exact
			// locales match; zh_HK, for instance, falls through to en.
			if(currentLocale.equals(Locale.TRADITIONAL_CHINESE)
					||currentLocale.equals(Locale.CHINESE)
					||currentLocale.equals(Locale.PRC)
					||currentLocale.equals(Locale.SIMPLIFIED_CHINESE)
					||currentLocale.equals(Locale.TAIWAN)){
				returnEnum = Localization.zh;
			}
			else if(currentLocale.equals(Locale.JAPAN)
					||currentLocale.equals(Locale.JAPANESE)){
				returnEnum = Localization.ja;
			}
		return returnEnum;
	}
	
	public static List<IndexWrapper> findIndexesForKeyword(String keyword, 
			String fullString,
			boolean caseSensitive)
	{
			// Quoting matches the keyword literally and \b keeps whole words only: "cat" in "cat
			// scat cat." gives spans 0-3 and 9-12, end exclusive.
			String regex = "\\b" + Pattern.quote(keyword) + "\\b";
		    Matcher m ;
		    if( caseSensitive ) 
		        m = Pattern.compile( regex ).matcher(fullString );
		    else
		        m = Pattern.compile( regex, Pattern.CASE_INSENSITIVE ).matcher( fullString );
        
		    int end = 0;
		    int start = 0;
		    List<IndexWrapper> indices = new ArrayList<IndexWrapper>();
		    while( m.find( ) ) {
		        end = m.end();
		        start = m.start();
		        IndexWrapper indexWrapper = new IndexWrapper(start, end);
		        indices.add(indexWrapper);
		    }
		    return indices;
	}
}
