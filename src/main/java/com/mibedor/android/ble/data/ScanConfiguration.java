/*
 * Holds beacon-scan timing settings in milliseconds, plus a flag for forcing Bluetooth on. Every
 * instance starts from the DEFAULT_ values. The Builder changes one internal instance through its
 * setters, and build replaces any nonpositive timing with its default. build then returns that
 * same instance, not a copy, so later calls on the same Builder still change the object already
 * returned.
 */
package com.mibedor.android.ble.data;

import java.util.concurrent.TimeUnit;

public class ScanConfiguration {

	/**
	 * In milliseconds, the defaults are: long wait 300000 (5 minutes), short wait 60000, long-wait
	 * threshold 600000 (10 minutes) and scan duration 5000.
	 */
	public static final long DEFAULT_LONG_SCAN_WAIT_TIME = TimeUnit.MINUTES
			.toMillis(5);
	public static final long DEFAULT_SHORT_SCAN_WAIT_TIME = TimeUnit.SECONDS
			.toMillis(60);
	public static final long DEFAULT_LONG_SCAN_WAIT_THRESHOLD = TimeUnit.MINUTES
			.toMillis(10);
	public static final long DEFAULT_SCAN_DURATION = TimeUnit.SECONDS
			.toMillis(5);

	private long longScanWaitTime;
	private long shortScanWaitTime;
	private long longScanWaitThreshold;
	private long scanDuration;
	private boolean forceBluetoothOn;

	{
		// The instance initializer runs for every construction, so both
		// getDefaultScanConfiguration and the Builder start from these defaults, with
		// forceBluetoothOn false.
		longScanWaitTime = DEFAULT_LONG_SCAN_WAIT_TIME;
		shortScanWaitTime = DEFAULT_SHORT_SCAN_WAIT_TIME;
		longScanWaitThreshold = DEFAULT_LONG_SCAN_WAIT_THRESHOLD;
		scanDuration = DEFAULT_SCAN_DURATION;
		forceBluetoothOn = false;
	}

	public long getLongScanWaitTime() {
		return longScanWaitTime;
	}

	public void setLongScanWaitTime(long longScanWaitTime) {
		this.longScanWaitTime = longScanWaitTime;
	}

	public long getShortScanWaitTime() {
		return shortScanWaitTime;
	}

	public void setShortScanWaitTime(long shortScanWaitTime) {
		this.shortScanWaitTime = shortScanWaitTime;
	}

	public long getLongScanWaitThreshold() {
		return longScanWaitThreshold;
	}

	public void setLongScanWaitThreshold(long longScanWaitThreshold) {
		this.longScanWaitThreshold = longScanWaitThreshold;
	}

	public long getScanDuration() {
		return scanDuration;
	}

	/**
	 * The plain setters accept any value, including zero or negative ones. Only Builder.build
	 * falls back to defaults.
	 */
	public void setScanDuration(long scanDuration) {
		this.scanDuration = scanDuration;
	}

	public boolean isForceBluetoothOn() {
		return forceBluetoothOn;
	}

	public void setForceBluetoothOn(boolean forceBluetoothOn) {
		this.forceBluetoothOn = forceBluetoothOn;
	}

	public static class Builder {
		/**
		 * Created eagerly with the defaults, so a Builder on which no setter is called builds a
		 * fully defaulted configuration.
		 */
		private ScanConfiguration builderConfiguration = new ScanConfiguration();

		public Builder setLongScanWaitTime(long longScanWaitTime) {
			builderConfiguration.setLongScanWaitTime(longScanWaitTime);
			return this;
		}

		public Builder setShortScanWaitTime(long shortScanWaitTime) {
			builderConfiguration.setShortScanWaitTime(shortScanWaitTime);
			return this;
		}

		public Builder setLongScanWaitThreshold(long longScanWaitThreshold) {
			builderConfiguration
					.setLongScanWaitThreshold(longScanWaitThreshold);
			return this;
		}

		public Builder setScanDuration(long scanDuration) {
			builderConfiguration.setScanDuration(scanDuration);
			return this;
		}

		public Builder setForceBluetoothOn(boolean forceBluetoothOn) {
			builderConfiguration.setForceBluetoothOn(forceBluetoothOn);
			return this;
		}

		/**
		 * Each timing of 0 or less is reset to its default. For example, setScanDuration(0)
		 * followed by build gives 5000, and setShortScanWaitTime(-1) gives 60000. forceBluetoothOn
		 * is not checked, since any boolean is valid.
		 */
		public ScanConfiguration build() {
			if (builderConfiguration.getLongScanWaitThreshold() <= 0)
				builderConfiguration
						.setLongScanWaitThreshold(DEFAULT_LONG_SCAN_WAIT_THRESHOLD);
			if (builderConfiguration.getLongScanWaitTime() <= 0)
				builderConfiguration
						.setLongScanWaitTime(DEFAULT_LONG_SCAN_WAIT_TIME);
			if (builderConfiguration.getScanDuration() <= 0)
				builderConfiguration.setScanDuration(DEFAULT_SCAN_DURATION);
			if (builderConfiguration.getShortScanWaitTime() <= 0)
				builderConfiguration
						.setShortScanWaitTime(DEFAULT_SHORT_SCAN_WAIT_TIME);
			return builderConfiguration;
		}
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Returns a new instance on each call, so a caller can change it without affecting other
	 * callers.
	 */
	public static ScanConfiguration getDefaultScanConfiguration() {
		return new ScanConfiguration();
	}

}
