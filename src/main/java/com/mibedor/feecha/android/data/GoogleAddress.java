package com.mibedor.feecha.android.data;

import org.codehaus.jackson.annotate.JsonIgnore;
import com.mibedor.feecha.android.data.clientserver.GoogleGeocodeAddressComponent;
import com.mibedor.feecha.android.util.GoogleAddressTypeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Pojo that represents an address from Google returned by the Geocode API
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GoogleAddress implements Comparable<GoogleAddress>{
	/**
	 * The underscore names match the Geocode JSON keys through their getters and setters. Renaming
	 * them breaks mapping.
	 */
	private String formatted_address;
	private AddressGeometry geometry;
	private List<String> types;
	
	private List<GoogleGeocodeAddressComponent> address_components;

	public String getFormatted_address() {
		return formatted_address;
	}

	public void setFormatted_address(String formatted_address) {
		this.formatted_address = formatted_address;
	}

	public AddressGeometry getGeometry() {
		return geometry;
	}

	public void setGeometry(AddressGeometry geometry) {
		this.geometry = geometry;
	}

	public List<String> getTypes() {
		return types;
	}

	public void setTypes(List<String> types) {
		this.types = types;
	}

	public List<GoogleGeocodeAddressComponent> getAddress_components() {
		return address_components;
	}

	public void setAddress_components(
			List<GoogleGeocodeAddressComponent> address_components) {
		this.address_components = address_components;
	}

	/**
	 * Orders addresses by viewport diagonal, smallest first. A null geometry on either side
	 * throws.
	 */
	@Override
	public int compareTo(GoogleAddress another) {
		
		double firstDiagonal = this.geometry.getDiagonalLengthInKM();
		double secondDiagonal = another.geometry.getDiagonalLengthInKM();
		
		if(firstDiagonal < secondDiagonal ){
			return -1;
		}else if(firstDiagonal > secondDiagonal){
			return 1;
		}else{
			return 0;
		}
	}
	
	@JsonIgnore
	public String getTypeString(){
		
		// A null or empty type list gives "".
		if(types == null || types.size() <= 0){
			return "";
		}
		
		StringBuilder buf = new StringBuilder();
		
		for(String s : types){
			if(s != null && s.length() > 0){
				buf.append(s + ",");
			}
		}
		
		// Drops the trailing comma. For example, ["locality","political"] becomes
		// "locality,political".
		if (buf.length() > 1){
			buf = new StringBuilder(buf.substring(0, buf.length() - 1));
		}
		
		return buf.toString();
	}
	
	/**
	 * Returns the street that is best associated to a geometry
	 * @param addresses the addresses to pick from
	 * @return the street that best associates to the geometry; null if error OR "" if nothing found
	 */
	public static String getStreetFromGoogleAddresses(final List<GoogleAddress> addresses){
		if(addresses == null || addresses.size() == 0){
			return null;
		}
		
		// Sorts the caller's list in place. The first "street_address" found is then the
		// smallest-area one. contains() matches substrings.
		Collections.sort(addresses);
		
		GoogleAddress streetAddress = null;
		
		for(GoogleAddress a : addresses){
			if(a.getTypeString().contains("street_address")){
				streetAddress = a;
				break;
			}
		}
		
		if(streetAddress == null){
			// With no street_address type present, falls back to the smallest-area address.
			streetAddress = addresses.get(0);
		}
		
		if(streetAddress.getFormatted_address() != null){
			// Returns the text before the first comma. For example, "12 Main St, Town" gives "12
			// Main St". Only an all-comma string splits to an empty array and falls through to "".
			String[] split = streetAddress.getFormatted_address().split(",");
			if(split != null && split.length > 0){
				return split[0];
			}
		}
		
		return "";
		
	}
	
	/**
	 * Gets the locality state, if null, try picking administrative area level 3
				then, try administrative area level 2 then administrative area level 1
				then return null
	 * @param addresses the addresses to pick from
	 * @return the first part of the best matching city address, or null
	 */
	public static String getCityFromGoogleAddresses(final List<GoogleAddress> addresses){
		if(addresses == null || addresses.size() == 0){
			return null;
		}
		
		// Any exception, such as a null geometry or formatted address, is printed and gives null.
		try {
			List<GoogleAddress> cities = new ArrayList<GoogleAddress>();
		
			for(GoogleAddress a : addresses){
				if(GoogleAddressTypeUtil.isCity(a.getTypeString(), a.getGeometry().getDiagonalLengthInKM()) ){
					cities.add(a);
				}
			}
			
			// Collections.sort is stable, so among addresses CityComparator treats as equal, input
			// order is kept.
			Collections.sort(cities, new CityComparator());
			
			if(cities.size() == 0){
				return null;
			}else{
				String[] split = cities.get(0).getFormatted_address().split(",");
				if(split != null && split.length > 0){
					return split[0];
				}else{
					return cities.get(0).getFormatted_address();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Gets the formatted address of the first address that is a country
	 * @param addresses the addresses to pick from
	 * @return the country, or null if none is found
	 */
	public static String getCountryFromGoogleAddresses(final List<GoogleAddress> addresses){
		if(addresses == null || addresses.size() == 0){
			return null;
		}
		
		// Takes the first country in list order. The list is not sorted here.
		for(GoogleAddress a : addresses){
			if(GoogleAddressTypeUtil.isCountry(a.getTypeString())){
				return a.getFormatted_address();
			}
		}
		
		return null;
	}
	
	/**
	 * Gets the short name of the first component of the first country address that has components
	 * @param addresses the addresses to pick from
	 * @return the country code, or null if none is found
	 */
	public static String getCountryCodeFromGoogleAddresses(final List<GoogleAddress> addresses){
		if(addresses == null || addresses.size() == 0){
			return null;
		}
		
		for(GoogleAddress a : addresses){
			if(GoogleAddressTypeUtil.isCountry(a.getTypeString())){
				if(a.getAddress_components() != null && a.getAddress_components().size() != 0){
					// Uses only the first component's short name.
					return a.getAddress_components().get(0).getShort_name();
				}
			}
		}
		
		return null;
	}

	/**
	 * Ranks by type: locality first, then administrative_area_level_3, 2 and 1.
	 */
	public static class CityComparator implements Comparator<GoogleAddress> {

		@Override
		public int compare(GoogleAddress arg0, GoogleAddress arg1) {
			String firstType = arg0.getTypeString(); 
			String secondType = arg1.getTypeString();
			int result = -1;
			
			if(firstType.indexOf("locality") >= 0){
				if(secondType.indexOf("locality") >= 0){
					result = 0;
				}
			}else if(firstType.indexOf("administrative_area_level_3") >= 0){
				if(secondType.indexOf("locality") >= 0){
					result = 1;
				}else{
					if(secondType.indexOf("administrative_area_level_3") >= 0){
						result = 0;
					}
				}
			}else if(firstType.indexOf("administrative_area_level_2") >= 0){
				if(secondType.indexOf("locality") >= 0){
					result = 1;
				}else if(secondType.indexOf("administrative_area_level_3") >= 0){
					result = 1;
				}else if(secondType.indexOf("administrative_area_level_2") >= 0){
					result = 0;
				}
			}else if(firstType.indexOf("administrative_area_level_1") >= 0){
				if(secondType.indexOf("locality") >= 0){
					result = 1;
				}else if(secondType.indexOf("administrative_area_level_3") >= 0){
					result = 1;
				}else if(secondType.indexOf("administrative_area_level_2") >= 0){
					result = 1;
				}else if(secondType.indexOf("administrative_area_level_1") >= 0){
					result = 0;
				}
			}else{
				result = 0;
			}
			
			return result;
		}
	}
	
	/**
	 * Puts fewer space-separated words first. If either address is null, the two compare equal.
	 */
	public static class NumWordsComparator  implements Comparator<GoogleAddress>{

		@Override
		public int compare(GoogleAddress o1, GoogleAddress o2) {
			
			if(o1.getFormatted_address() != null && o2.getFormatted_address() != null){
				String[] split1 = o1.getFormatted_address().split(" ");
				String[] split2 = o2.getFormatted_address().split(" ");
				
				return split1.length - split2.length;
			}else{
				return 0;
			}
		}
		
	}
	
	public static class BoundSizeComparator  implements Comparator<GoogleAddress>{

		@Override
		public int compare(GoogleAddress o1, GoogleAddress o2) {
			
			if(o1.getGeometry() != null && o2.getGeometry() != null){
				
				// The cast truncates, so diagonals less than 1 km apart compare equal. For
				// example, 3.9 vs 3.2 gives (int)0.7 = 0.
				return (int)(o1.getGeometry().getDiagonalLengthInKM() - o2.getGeometry().getDiagonalLengthInKM());
			}else{
				return 0;
			}
		}
		
	}
}
