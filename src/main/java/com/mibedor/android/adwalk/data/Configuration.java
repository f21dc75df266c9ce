/*
 * Holds the timing and scan settings as a plain bean that Jackson can fill from JSON. Every
 * setting is a private field with a getter and setter. getDefaultConfiguration builds an instance
 * with every field set, with durations turned into milliseconds through TimeUnit. An instance made
 * with the bare constructor keeps the Java defaults: zero for the longs, false for the booleans
 * and null for the UUID set.
 */
package com.mibedor.android.adwalk.data;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Jackson skips JSON properties that have no matching setter instead of failing, so an input with
 * extra keys still loads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Configuration {

	/**
	 * The defaults store every long duration here in milliseconds; for example, 5 minutes becomes
	 * 300000.
	 */
	private long longScanWaitTime;
	private long shortScanWaitTime;
	private long longScanWaitThreshold;
	private long scanDuration;
	private boolean forceBluetoothOn;
	private long sendEventsWaitTimeAfterNoBeacons;
	private long maxSendEventsWaitTime;
	/**
	 * Stays null until it is set; the defaults hold lowercase strings.
	 */
	private Set<String> beaconRegionUuids;
	private long sendAdvertEventsWaitTime;
	private long configurationUpdateInterval;
	private boolean stopBeaconScanning;

	/**
	 * Jackson needs this no-argument constructor to create the object before it calls the setters;
	 * it sets no field itself.
	 */
	public Configuration() {
	}

	public long getLongScanWaitTime() {
		return longScanWaitTime;
	}

	public void setLongScanWaitTime(final long longScanWaitTime) {
		this.longScanWaitTime = longScanWaitTime;
	}

	public long getShortScanWaitTime() {
		return shortScanWaitTime;
	}

	public void setShortScanWaitTime(final long shortScanWaitTime) {
		this.shortScanWaitTime = shortScanWaitTime;
	}

	public long getLongScanWaitThreshold() {
		return longScanWaitThreshold;
	}

	public void setLongScanWaitThreshold(final long longScanWaitThreshold) {
		this.longScanWaitThreshold = longScanWaitThreshold;
	}

	public long getScanDuration() {
		return scanDuration;
	}

	public void setScanDuration(final long scanDuration) {
		this.scanDuration = scanDuration;
	}

	public boolean isForceBluetoothOn() {
		return forceBluetoothOn;
	}

	public void setForceBluetoothOn(final boolean forceBluetoothOn) {
		this.forceBluetoothOn = forceBluetoothOn;
	}

	public long getSendEventsWaitTimeAfterNoBeacons() {
		return sendEventsWaitTimeAfterNoBeacons;
	}

	public void setSendEventsWaitTimeAfterNoBeacons(
			final long sendEventsWaitTimeAfterNoBeacons) {
		this.sendEventsWaitTimeAfterNoBeacons = sendEventsWaitTimeAfterNoBeacons;
	}

	public long getMaxSendEventsWaitTime() {
		return maxSendEventsWaitTime;
	}

	public void setMaxSendEventsWaitTime(final long maxSendEventsWaitTime) {
		this.maxSendEventsWaitTime = maxSendEventsWaitTime;
	}

	public Set<String> getBeaconRegionUuids() {
		return beaconRegionUuids;
	}

	/**
	 * Keeps the caller's set by reference, so later changes to that set show through the getter.
	 */
	public void setBeaconRegionUuids(final Set<String> beaconRegionUuids) {
		this.beaconRegionUuids = beaconRegionUuids;
	}

	public long getSendAdvertEventsWaitTime() {
		return sendAdvertEventsWaitTime;
	}

	public void setSendAdvertEventsWaitTime(final long sendAdvertEventsWaitTime) {
		this.sendAdvertEventsWaitTime = sendAdvertEventsWaitTime;
	}

	public long getConfigurationUpdateInterval() {
		return configurationUpdateInterval;
	}

	public void setConfigurationUpdateInterval(
			final long configurationUpdateInterval) {
		this.configurationUpdateInterval = configurationUpdateInterval;
	}

	public boolean isStopBeaconScanning() {
		return stopBeaconScanning;
	}

	public void setStopBeaconScanning(final boolean stopBeaconScanning) {
		this.stopBeaconScanning = stopBeaconScanning;
	}

	/**
	 * Worked values: the threshold of 20 minutes is 1200000 ms, the scan duration of 5 seconds is
	 * 5000 ms, the 1-day maximum send wait is 86400000 ms and the 3-hour update interval is
	 * 10800000 ms.
	 */
	public static Configuration getDefaultConfiguration() {
		final Configuration config = new Configuration();
		config.setForceBluetoothOn(false);
		config.setLongScanWaitThreshold(TimeUnit.MINUTES.toMillis(20l));
		config.setLongScanWaitTime(TimeUnit.MINUTES.toMillis(5l));
		config.setScanDuration(TimeUnit.SECONDS.toMillis(5l));
		config.setSendEventsWaitTimeAfterNoBeacons(TimeUnit.MINUTES
				.toMillis(20l));
		config.setShortScanWaitTime(TimeUnit.MINUTES.toMillis(1l));
		config.setMaxSendEventsWaitTime(TimeUnit.DAYS.toMillis(1l));
		config.setConfigurationUpdateInterval(TimeUnit.HOURS.toMillis(3l));
		config.setSendAdvertEventsWaitTime(TimeUnit.SECONDS.toMillis(20l));
		config.setStopBeaconScanning(false);

		final Set<String> beaconRegionUuids = new HashSet<String>();
		beaconRegionUuids.add("E6B82B2D-436B-4B96-9E3E-F2B1EA2AA8FB".toLowerCase(Locale.US));
		config.setBeaconRegionUuids(beaconRegionUuids);

		return config;
	}

	@Override
	public String toString() {
		// Prints every field in a fixed order; the UUID set prints through its own toString, or as
		// "null" when it was never set.
		return "Configuration ["
				+ "longScanWaitTime=" + longScanWaitTime
				+ ", shortScanWaitTime=" + shortScanWaitTime
				+ ", longScanWaitThreshold=" + longScanWaitThreshold
				+ ", scanDuration=" + scanDuration + ", forceBluetoothOn="
				+ forceBluetoothOn + ", sendEventsWaitTimeAfterNoBeacons="
				+ sendEventsWaitTimeAfterNoBeacons + ", maxSendEventsWaitTime="
				+ maxSendEventsWaitTime + ", beaconRegionUuids="
				+ beaconRegionUuids + ", sendAdvertEventsWaitTime="
				+ sendAdvertEventsWaitTime + ", configurationUpdateInterval="
				+ configurationUpdateInterval + ", " + "stopBeaconScanning="
				+ stopBeaconScanning + "]";
	}

}
