package com.mibedor.android.ble;

/**
 * Thrown when the device has no Bluetooth LE.
 */
public class BleNotSupportedException extends Exception {
}
