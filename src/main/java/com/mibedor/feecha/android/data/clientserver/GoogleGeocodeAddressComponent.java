/*
 * Jackson target for one address component: a long name, a short name and its type tags.
 */
package com.mibedor.feecha.android.data.clientserver;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One component of a Google geocode address. The underscore names match the JSON keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GoogleGeocodeAddressComponent {

	private String long_name;
	private String short_name;
	private List<String> types;

	/**
	 * Jackson derives the property name long_name from this getter and setter pair, which matches
	 * the JSON key directly.
	 */
	public String getLong_name() {
		return long_name;
	}

	public void setLong_name(String long_name) {
		this.long_name = long_name;
	}

	public String getShort_name() {
		return short_name;
	}

	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}

	/**
	 * The type tags in the order the JSON lists them; null when the key is absent.
	 */
	public List<String> getTypes() {
		return types;
	}

	public void setTypes(List<String> types) {
		this.types = types;
	}
}
