/*
 * Classifies address-type strings by case-insensitive substring search for type keywords; a null
 * or empty string is never a match.
 */
package com.mibedor.feecha.android.util;

import java.util.Locale;

public class GoogleAddressTypeUtil {
	
	public static boolean isCountry(String addressType){
		boolean returnBool = false;
		if(addressType!=null && !addressType.equals("")){
			if(addressType.toLowerCase().indexOf("country")>=0){
				returnBool = true;
			}
		}
		return returnBool;
	}
	
	/**
	 * See if this is a neighborhood
	 */
	public static boolean isNeighborhood(String addressType){
		boolean returnBool = false;
		if(addressType!=null && !addressType.equals("")){
			if(addressType.toLowerCase().indexOf("neighborhood")>=0){
				returnBool = true;
			}
		}
		return returnBool;
	}
	
	public static boolean isCity(String addressType, double diagonalLengthInKM){
		boolean returnBool = false;
		if(addressType!=null && !addressType.equals("")){
			// Any string containing "sublocality" fails the locality test even if "locality" also
			// appears, though an administrative level 1 to 3 can still qualify it.
			if((addressType.toLowerCase(Locale.US).indexOf("locality")>=0 && addressType.toLowerCase(Locale.US).indexOf("sublocality")<0)
			||addressType.toLowerCase(Locale.US).indexOf("administrative_area_level_1")>=0
			||addressType.toLowerCase(Locale.US).indexOf("administrative_area_level_2")>=0
			||addressType.toLowerCase(Locale.US).indexOf("administrative_area_level_3")>=0){
				returnBool = true;
			}
			// Written as a negation so a NaN diagonal is also rejected: "locality" with 12 km
			// passes, but with 8 km it fails.
			if(!(diagonalLengthInKM >= 10)){
				returnBool = false;
			}
		}
		return returnBool;
	}
}
