/*
 * Holds one beacon sighting (UUID, major and minor IDs, identity, proximity, rssi, distance and
 * tx) as a Parcelable, so Android can pass it between components in a Parcel. The Parcel
 * constructor and writeToParcel must use the same field order, and CREATOR calls that constructor
 * to rebuild instances. createFullId builds a composite key from an ID and its major and minor
 * numbers, and the nested comparator sorts views closest first.
 */
package com.mibedor.android.ble.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class BeaconView implements Parcelable {

	private String UUID;
	private int majorID;
	private int minorID;
	private String identity;
	private int proximity;
	private int rssi;
	private double distance;
	private int tx;

	public BeaconView() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: UUID, identity, majorID,
	 * minorID, distance, rssi, proximity, tx. Reordering either side without the other shifts
	 * every later value into the wrong field.
	 */
	public BeaconView(Parcel in) {
		UUID = in.readString();
		identity = in.readString();
		majorID = in.readInt();
		minorID = in.readInt();
		distance = in.readDouble();
		rssi = in.readInt();
		proximity = in.readInt();
		tx = in.readInt();
	}

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String uUID) {
		UUID = uUID;
	}

	public int getMajorID() {
		return majorID;
	}

	public void setMajorID(int majorID) {
		this.majorID = majorID;
	}

	public int getMinorID() {
		return minorID;
	}

	public void setMinorID(int minorID) {
		this.minorID = minorID;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public int getProximity() {
		return proximity;
	}

	public void setProximity(int proximity) {
		this.proximity = proximity;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getTx() {
		return tx;
	}

	public void setTx(int tx) {
		this.tx = tx;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Must mirror the read order in the Parcel constructor.
		dest.writeString(UUID);
		dest.writeString(identity);
		dest.writeInt(majorID);
		dest.writeInt(minorID);
		dest.writeDouble(distance);
		dest.writeInt(rssi);
		dest.writeInt(proximity);
		dest.writeInt(tx);
	}

	/**
	 * Android looks up this static CREATOR field to unparcel a BeaconView, and uses newArray when
	 * unparcelling arrays.
	 */
	public static final Parcelable.Creator<BeaconView> CREATOR = new Parcelable.Creator<BeaconView>() {

		@Override
		public BeaconView createFromParcel(Parcel source) {
			return new BeaconView(source);
		}

		@Override
		public BeaconView[] newArray(int size) {
			return new BeaconView[size];
		}
	};

	@Override
	public String toString() {
		return "BeaconView [UUID=" + UUID + ", majorID=" + majorID
				+ ", minorID=" + minorID + ", identity=" + identity
				+ ", proximity=" + proximity + ", rssi=" + rssi + ", distance="
				+ distance + ", tx=" + tx + "]";
	}

	/**
	 * For example, createFullId("abc", 1, 2) returns "abc__1__2". A null beaconId returns null
	 * instead of producing "null__1__2".
	 */
	public static String createFullId(String beaconId, int major, int minor) {
		return (beaconId == null) ? null : new StringBuilder(beaconId)
				.append("__").append(major).append("__").append(minor)
				.toString();
	}

	public static class BeaconViewClosestFirstComparator implements
			Comparator<BeaconView> {

		// Orders by known proximity first, falling back to distance.
		@Override
		public int compare(BeaconView object1, BeaconView object2) {
			// If either side is null, the pair compares as equal.
			if (object1 == null || object2 == null)
				return 0;
			// A proximity of 0 counts as unknown, so proximities are compared only when both are
			// nonzero, and the lower value sorts first. For example, proximity 1 against 2 gives
			// -1 whatever the distances are. When either proximity is 0 or both are equal,
			// distance decides: 1.5 against 3.0 gives -1.
			if (object1.getProximity() != 0
					&& object2.getProximity() != 0) {
				if (object1.getProximity() < object2.getProximity())
					return -1;
				else if (object1.getProximity() > object2.getProximity())
					return 1;
			}
			if (object1.getDistance() < object2.getDistance())
				return -1;
			else if (object1.getDistance() > object2.getDistance())
				return 1;
			return 0;
		}
	}
}
