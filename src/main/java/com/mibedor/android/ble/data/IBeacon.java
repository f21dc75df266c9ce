/*
 * Parses iBeacon advertisements from raw BLE scan records and derives a distance estimate and a
 * proximity band from the signal strength. fromScanData is the entry point: it walks the record
 * and builds the beacon through the private constructor, which computes accuracy and then derives
 * proximity from it. The copy constructor duplicates every field. The setters overwrite rssi,
 * accuracy or proximity alone, without recomputing the others. equals and hashCode use only UUID,
 * major and minor, so repeated sightings of one beacon collapse to a single entry in hash-based
 * collections.
 */
package com.mibedor.android.ble.data;

/**
 * An iBeacon advertisement: proximity UUID, major, minor and the transmitter's measured power at
 * one metre, with the signal strength and the distance estimate of one sighting. Two instances are
 * the same beacon when UUID, major and minor match.
 */
public class IBeacon {

	private static final int PROXIMITY_UNKNOWN = 0;
	private static final int PROXIMITY_IMMEDIATE = 1;
	private static final int PROXIMITY_NEAR = 2;
	private static final int PROXIMITY_FAR = 3;

	/**
	 * AD type byte that marks manufacturer-specific data in a BLE advertisement.
	 */
	private static final int AD_TYPE_MANUFACTURER_SPECIFIC = 0xff;
	private static final int IBEACON_TYPE = 0x02;
	private static final int IBEACON_DATA_LENGTH = 0x15;

	private String proximityUuid;
	private int major;
	private int minor;
	private int txPower;
	private int rssi;
	private double accuracy;
	private int proximity;

	private IBeacon(String proximityUuid, int major, int minor, int txPower, int rssi) {
		this.proximityUuid = proximityUuid;
		this.major = major;
		this.minor = minor;
		this.txPower = txPower;
		this.rssi = rssi;
		// Accuracy must be set before proximity, because proximity is derived from it.
		this.accuracy = calculateAccuracy(txPower, rssi);
		this.proximity = calculateProximity(this.accuracy);
	}

	public IBeacon(IBeacon other) {
		this.proximityUuid = other.proximityUuid;
		this.major = other.major;
		this.minor = other.minor;
		this.txPower = other.txPower;
		this.rssi = other.rssi;
		this.accuracy = other.accuracy;
		this.proximity = other.proximity;
	}

	/**
	 * Walks the advertisement's AD structures (length, type, data) for manufacturer-specific data
	 * laid out as an iBeacon: 2-byte company id, type 0x02, length 0x15, 16-byte UUID, big-endian
	 * major and minor, signed measured power. Returns null for any other advertisement.
	 */
	public static IBeacon fromScanData(byte[] scanRecord, int rssi) {
		if (scanRecord == null) {
			return null;
		}
		int index = 0;
		while (index < scanRecord.length) {
			// Masked so the length reads as 0 to 255; it counts the type byte and the data but not
			// itself.
			int length = scanRecord[index] & 0xff;
			// The structure's last byte sits at index + length, which must lie inside the array. A
			// zero length or an overrun ends the search with null rather than skipping on. For
			// example, a 10-byte record whose first length is 12 returns null at once.
			if (length == 0 || index + length >= scanRecord.length) {
				return null;
			}
			int type = scanRecord[index + 1] & 0xff;
			int data = index + 2;
			// 26 bytes (5 + 0x15) cover the type byte, the 2 company bytes, the iBeacon type and
			// length bytes, and the 21 payload bytes. The company id itself is not checked.
			if (type == AD_TYPE_MANUFACTURER_SPECIFIC && length >= 5 + IBEACON_DATA_LENGTH
					&& (scanRecord[data + 2] & 0xff) == IBEACON_TYPE
					&& (scanRecord[data + 3] & 0xff) == IBEACON_DATA_LENGTH) {
				int uuidStart = data + 4;
				StringBuilder hex = new StringBuilder();
				for (int i = uuidStart; i < uuidStart + 16; i++) {
					// The byte is masked before formatting so values above 0x7f print as two hex
					// digits, not as a sign-extended number.
					hex.append(String.format("%02x", scanRecord[i] & 0xff));
				}
				// Groups the 32 lowercase hex digits as 8-4-4-4-12, the usual UUID text form.
				String uuid = hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
						+ hex.substring(16, 20) + "-" + hex.substring(20, 32);
				// Big-endian, so the bytes 0x01 0x02 give major 258; the same holds for minor.
				int major = ((scanRecord[uuidStart + 16] & 0xff) << 8) | (scanRecord[uuidStart + 17] & 0xff);
				int minor = ((scanRecord[uuidStart + 18] & 0xff) << 8) | (scanRecord[uuidStart + 19] & 0xff);
				// Not masked, because the power byte is signed: 0xC5 reads as -59 dBm.
				int txPower = scanRecord[uuidStart + 20];
				return new IBeacon(uuid, major, minor, txPower, rssi);
			}
			// Steps past the length byte and its length bytes to the next structure.
			index += length + 1;
		}
		return null;
	}

	/**
	 * Distance in metres from the log-distance path loss model with free-space exponent 2: the
	 * signal loses 20 dB for every tenfold distance past the one metre at which txPower is
	 * measured. -1 when either value is missing.
	 */
	private static double calculateAccuracy(int txPower, int rssi) {
		// A zero in either value means no reading; the -1 that results maps to PROXIMITY_UNKNOWN.
		if (rssi == 0 || txPower == 0) {
			return -1.0;
		}
		// With txPower -59 and rssi -79, the exponent is 20 / 20 = 1, giving 10 m. With rssi -59,
		// the result is exactly 1 m.
		return Math.pow(10.0, (txPower - rssi) / 20.0);
	}

	/**
	 * Smaller is closer; 0 means unknown (a negative distance).
	 */
	public static int calculateProximity(double accuracy) {
		if (accuracy < 0) {
			return PROXIMITY_UNKNOWN;
		}
		// Below 0.5 m is immediate, 0.5 m to 4.0 m inclusive is near, and anything beyond is far,
		// so the 10 m example gives PROXIMITY_FAR.
		if (accuracy < 0.5) {
			return PROXIMITY_IMMEDIATE;
		}
		if (accuracy <= 4.0) {
			return PROXIMITY_NEAR;
		}
		return PROXIMITY_FAR;
	}

	public String getProximityUuid() {
		return proximityUuid;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getTxPower() {
		return txPower;
	}

	public int getRssi() {
		return rssi;
	}

	/**
	 * Does not recompute accuracy or proximity; a caller that changes rssi must set those itself
	 * if they should follow.
	 */
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public int getProximity() {
		return proximity;
	}

	public void setProximity(int proximity) {
		this.proximity = proximity;
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof IBeacon)) {
			return false;
		}
		IBeacon other = (IBeacon) object;
		// txPower, rssi, accuracy and proximity are left out, so two sightings of one beacon at
		// different strengths compare equal.
		return major == other.major && minor == other.minor
				&& (proximityUuid == null ? other.proximityUuid == null : proximityUuid.equals(other.proximityUuid));
	}

	@Override
	public int hashCode() {
		// Mixes only the three fields that equals compares, so equal beacons always hash alike.
		return ((proximityUuid == null ? 0 : proximityUuid.hashCode()) * 31 + major) * 31 + minor;
	}
}
