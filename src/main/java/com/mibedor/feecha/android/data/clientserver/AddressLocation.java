/*
 * Describes a location by id, bounding box, address type and display name. compareTo orders
 * locations by bounding radius, with "world" handled specially. DISPLAY_NAME_COMPARATOR orders
 * them by display name.
 */
package com.mibedor.feecha.android.data.clientserver;

import java.util.Comparator;

public class AddressLocation implements Comparable<AddressLocation> {
	
	private String locationId;
	private BoundingBox locationBounds;
	private String addressType;
	private String displayName;
	
	public String getLocationId() {
		return locationId;
	}
	public void setLocationId(String locationId) {
		// The id "world" forces the display name to UserChannel.CLIENT_WORLD. Any other id leaves
		// the display name unchanged. A later setDisplayName call overrides either.
		this.locationId = locationId;
		if (locationId != null) {
			displayName = locationId.equals("world") ? UserChannel.CLIENT_WORLD : displayName;
		}
	}
	public BoundingBox getLocationBounds() {
		return locationBounds;
	}
	public void setLocationBounds(BoundingBox locationBounds) {
		this.locationBounds = locationBounds;
	}
	public String getAddressType() {
		return addressType;
	}
	public void setAddressType(String addressType) {
		this.addressType = addressType;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	@Override
	public String toString() {
		return "AddressLocation [locationId=" + locationId
				+ ", locationBounds=" + locationBounds + ", addressType="
				+ addressType + ", displayName=" + displayName + "]";
	}
	
	/**
	 * Returns -1 whenever the other id is "world", even when this id is too. Otherwise the smaller
	 * radius comes first, and equal radii return 1, so the result is never 0. The other locationId
	 * and both bounds must be non-null.
	 */
	@Override
	public int compareTo(AddressLocation another) {
		return another.locationId.equals("world") ? -1
			: (this.getLocationBounds().getRadiusInMeters() - another.getLocationBounds().getRadiusInMeters() < 0) ? -1
				: (1);
	}
	
	/**
	 * Null display names sort first, and two nulls compare equal. Otherwise names are compared
	 * with case-sensitive String.compareTo.
	 */
	public static Comparator<AddressLocation> DISPLAY_NAME_COMPARATOR = new Comparator<AddressLocation>() {
		@Override
		public int compare(AddressLocation first, AddressLocation second) {
			return (first.getDisplayName() == null && second.getDisplayName() != null) ? -1
				: (first.getDisplayName() == null && second.getDisplayName() == null) ? 0
					: (first.getDisplayName() != null && second.getDisplayName() == null) ? 1
							: first.getDisplayName().compareTo(second.getDisplayName());
		}
	};
	
}
