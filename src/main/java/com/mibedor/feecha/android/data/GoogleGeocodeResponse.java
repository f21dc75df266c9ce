/*
 * Jackson target for geocode JSON: status and results come from the keys of the same names, and
 * the GoogleAddress list may be null when that key is absent.
 */
package com.mibedor.feecha.android.data;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Root of a Google geocode response: the status and the addresses found.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GoogleGeocodeResponse {

	private String status;
	private List<GoogleAddress> results;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<GoogleAddress> getResults() {
		return results;
	}

	public void setResults(List<GoogleAddress> results) {
		this.results = results;
	}
}
