/*
 * Plain mutable holder for the proximity, signal strength and distance estimate of one beacon
 * sighting; nothing is derived or checked here.
 */
package com.mibedor.android.ble.data;

/**
 * One reading of a beacon within a scan.
 */
public class BeaconProperties {

	private int proximity;
	private int rssi;
	private double accuracy;

	public void setProximity(int proximity) {
		this.proximity = proximity;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}
}
