/*
 * Robolectric tests of a whole beacon scan. Bluetooth LE is turned on in the shadows,
 * AdWalkManager.takeOff starts BeaconScanService, and each scan runs the service's onHandleIntent.
 * It then feeds the registered LE callback one advertisement and lets five seconds of looper time
 * pass. The checks read the event log file and BeaconPrefStore, which keeps the next wait time.
 */
package com.mibedor.android.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.mibedor.android.LibraryTestSupport;
import com.mibedor.android.adwalk.AdWalkManager;
import com.mibedor.android.adwalk.BaseEventFileLogger;
import com.mibedor.android.adwalk.data.Event;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeaconScanTest {

	// Flags, then manufacturer data: Apple's company id, iBeacon type 0x02, length 0x15, the
	// default region's UUID, major 1, minor 2, measured power -59 dBm.
	static final byte[] IBEACON_ADVERTISEMENT = {
			0x02, 0x01, 0x06,
			0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15,
			(byte) 0xe6, (byte) 0xb8, 0x2b, 0x2d, 0x43, 0x6b, 0x4b, (byte) 0x96,
			(byte) 0x9e, 0x3e, (byte) 0xf2, (byte) 0xb1, (byte) 0xea, 0x2a, (byte) 0xa8, (byte) 0xfb,
			0x00, 0x01, 0x00, 0x02, (byte) 0xc5 };

	private Application app;
	private BluetoothAdapter adapter;
	private BeaconScanService service;
	/**
	 * The intent takeOff started the service with. Every scan replays it, as the alarm would.
	 */
	private Intent scanIntent;

	@Before
	public void takeOff() throws Exception {
		LibraryTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		// Set before takeOff so that startup sees an LE-capable, enabled adapter.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);

		AdWalkManager.takeOff(app);
		// The next started service after takeOff is taken to be the scan service.
		scanIntent = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(BeaconScanService.class, scanIntent).create().get();
	}

	/** Runs one scan of the service as the alarm starts it, during which the radio hears the given advertisement. */
	private void scan(byte[] advertisement) {
		// Idling runs what onHandleIntent posted, so the LE callback is registered before it is
		// read. getSingleLeScanCallback expects exactly one callback.
		service.onHandleIntent(scanIntent);
		shadowOf(Looper.getMainLooper()).idle();
		if (advertisement != null) {
			// -65 is the heard RSSI. The advertisement's own measured power stays -59.
			shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -65, advertisement);
		}
		// Five seconds of looper time carries the scan past its end, so its results are processed
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	@Test
	public void sensedBeaconIsLoggedByAdWalk() {
		scan(IBEACON_ADVERTISEMENT);

		List<Event> events = new BaseEventFileLogger(app).getBeaconEvents();
		assertEquals(1, events.size());
		assertEquals("beacon_sensed", events.get(0).getEventName());
		// The full id joins UUID, major and minor with double underscores.
		assertEquals("e6b82b2d-436b-4b96-9e3e-f2b1ea2aa8fb__1__2", events.get(0).getEventData().get("closest_beacon_full_id"));
		// A scan that found a beacon sets the next wait to one minute.
		assertEquals(TimeUnit.MINUTES.toMillis(1), new BeaconPrefStore(app).getLastScanWaitTime());
	}

	@Test
	public void emptyScanWaitsLongOnlyPastTheThreshold() {
		// With a fresh store, an empty scan sets the wait to five minutes.
		scan(null);
		assertEquals(TimeUnit.MINUTES.toMillis(5), new BeaconPrefStore(app).getLastScanWaitTime());

		// With a detection ten minutes back, an empty scan gives a wait of one minute instead.
		new BeaconPrefStore(app).setLastBeaconDetectedTimestamp(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(10));
		scan(null);
		assertEquals(TimeUnit.MINUTES.toMillis(1), new BeaconPrefStore(app).getLastScanWaitTime());
	}
}
