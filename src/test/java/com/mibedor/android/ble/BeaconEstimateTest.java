/*
 * Plain unit tests of iBeacon parsing from raw advertisement bytes and of ScanTracker's single
 * estimate per beacon from several readings, all built from BeaconScanTest's advertisement.
 */
package com.mibedor.android.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mibedor.android.ble.data.IBeacon;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BeaconEstimateTest {

	@Test
	public void onlyIBeaconAdvertisementsParse() {
		IBeacon iBeacon = IBeacon.fromScanData(BeaconScanTest.IBEACON_ADVERTISEMENT, -59);
		assertEquals("e6b82b2d-436b-4b96-9e3e-f2b1ea2aa8fb", iBeacon.getProximityUuid());
		assertEquals(1, iBeacon.getMajor());
		assertEquals(2, iBeacon.getMinor());
		assertEquals(-59, iBeacon.getTxPower());
		// The reading's RSSI of -59 equals the advertised measured power of -59, which is why the
		// expected accuracy is 1.0.
		assertEquals(1.0, iBeacon.getAccuracy(), 0.001);

		byte[] otherManufacturerData = BeaconScanTest.IBEACON_ADVERTISEMENT.clone();
		// Index 7 holds the iBeacon type byte 0x02. Changing it, or cutting the 30-byte array to
		// 20 bytes, must make parsing return null.
		otherManufacturerData[7] = 0x10;
		assertNull(IBeacon.fromScanData(otherManufacturerData, -59));
		assertNull(IBeacon.fromScanData(Arrays.copyOf(BeaconScanTest.IBEACON_ADVERTISEMENT, 20), -59));
	}

	@Test
	public void readingsOfOneBeaconAverageInTheirFullestBucket() {
		ScanTracker scanTracker = new ScanTracker();
		// Accuracies 1.0 and 2.0 are expected to share a bucket and 8.0 to fall in another. The
		// fuller bucket averages (1.0+2.0)/2 = 1.5, and its RSSI is -61 from its readings, not
		// their mean of -61.5.
		scanTracker.addIBeacon(reading(1.0, -61));
		scanTracker.addIBeacon(reading(2.0, -62));
		scanTracker.addIBeacon(reading(8.0, -80));

		List<IBeacon> estimates = scanTracker.getBestEstimateIBeacons();
		assertEquals(1, estimates.size());
		assertEquals(1.5, estimates.get(0).getAccuracy(), 0.001);
		assertEquals(-61, estimates.get(0).getRssi());
	}

	/**
	 * Every reading has the same beacon identity, so the tracker sees one beacon. setAccuracy
	 * replaces the value derived from the RSSI.
	 */
	private static IBeacon reading(double accuracy, int rssi) {
		IBeacon iBeacon = IBeacon.fromScanData(BeaconScanTest.IBEACON_ADVERTISEMENT, rssi);
		iBeacon.setAccuracy(accuracy);
		return iBeacon;
	}
}
