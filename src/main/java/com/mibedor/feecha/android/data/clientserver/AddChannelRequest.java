/*
 * Carries a request to add a channel. It holds a location display name with an optional point, the
 * viewport corners and the raw geocode response, plus an interest. It can be built empty, from an
 * interest and a name, or from a GoogleAddress.
 */
package com.mibedor.feecha.android.data.clientserver;

import com.mibedor.feecha.android.data.GoogleAddress;
import com.mibedor.feecha.android.data.LatLonPoint;

public class AddChannelRequest {
	private String locationDisplayName;
	private LatLonPoint location;
	private LatLonPoint northEastVP;
	private LatLonPoint southWestVP;
	private String geocodeResponse;
	private String interest;
	
	public AddChannelRequest() {
		
	}
	/**
	 * Assigns interest directly, so CLIENT_ALL is not turned into null here, unlike in
	 * setInterest.
	 */
	public AddChannelRequest(String interest, String locationDisplayName) {
		this.interest = interest;
		this.locationDisplayName = locationDisplayName;
	}
	/**
	 * The address, its geometry and its viewport must all be non-null. The interest goes through
	 * setInterest so that its normalization applies.
	 */
	public AddChannelRequest(GoogleAddress address, String geocodeResponse, String interest) {
		this.locationDisplayName = address.getFormatted_address();
		this.location = address.getGeometry().getLocation();
		this.northEastVP = address.getGeometry().getViewport().getNortheast();
		this.southWestVP = address.getGeometry().getViewport().getSouthwest();
		this.geocodeResponse = geocodeResponse;
		this.setInterest(interest);
	}
	
	public String getLocationDisplayName() {
		return locationDisplayName;
	}
	public void setLocationDisplayName(String locationDisplayName) {
		this.locationDisplayName = locationDisplayName;
	}
	public LatLonPoint getLocation() {
		return location;
	}
	public void setLocation(LatLonPoint location) {
		this.location = location;
	}
	public LatLonPoint getNorthEastVP() {
		return northEastVP;
	}
	public void setNorthEastVP(LatLonPoint northEastVP) {
		this.northEastVP = northEastVP;
	}
	public LatLonPoint getSouthWestVP() {
		return southWestVP;
	}
	public void setSouthWestVP(LatLonPoint southWestVP) {
		this.southWestVP = southWestVP;
	}
	public String getGeocodeResponse() {
		return geocodeResponse;
	}
	public void setGeocodeResponse(String geocodeResponse) {
		this.geocodeResponse = geocodeResponse;
	}
	public String getInterest() {
		return interest;
	}
	/**
	 * CLIENT_ALL is matched ignoring case, and the interest is then stored as null, so the request
	 * carries no interest.
	 */
	public void setInterest(String interest) {
		this.interest = interest;
		if (this.interest != null && this.interest.equalsIgnoreCase(UserChannel.CLIENT_ALL)) {
			this.interest = null;
		}
	} 
}
