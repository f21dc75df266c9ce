/*
 * An Android test (Robolectric) that sends the boot and charger broadcasts to the app and records
 * the alarms and services that result. alarmsAfter first clears the alarms and started services,
 * as a restart would, then sends the broadcast and runs the main looper. It returns each scheduled
 * alarm's action with the time until it fires. The test arms the library with Bluetooth LE enabled
 * and an advert seen. It then expects a boot to set both sync alarms and start the scan, and a
 * charger to set only the config sync and start the scan.
 */
package com.mibedor.feecha.android.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.mibedor.android.adwalk.AdWalkManager;
import com.mibedor.android.adwalk.AppDataSyncService;
import com.mibedor.android.adwalk.EventsSyncService;
import com.mibedor.android.ble.BeaconScanService;
import com.mibedor.android.util.WakefulBroadcastAlarmManager;

/**
 * J43: the broadcasts the manifest's receivers take. The app's own boot receiver does nothing, so
 * what a boot or a charger brings back is the library's: the alarms a restart loses and the scan.
 */
@RunWith(RobolectricTestRunner.class)
public class BootAndPowerBroadcastsTest {

	/**
	 * Robolectric's shadow records the alarms set on this manager, and alarmsAfter reads and
	 * clears that record.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

	/** The scheduled alarms by action, with how long until each goes off; the started services are let go. */
	private Map<String, Long> alarmsAfter(String broadcast) {
		// Clears the services started earlier, so getNextStartedService afterwards returns one
		// started by this broadcast.
		shadowOf(app).clearStartedServices();
		for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) { // a restart loses them
			alarmManager.cancel(alarm.operation);
			// Cancelling the PendingIntent as well means the broadcast's code gets a new one
			// rather than reusing the old one.
			alarm.operation.cancel();
		}
		app.sendBroadcast(new Intent(broadcast));
		// The receivers run on the main looper, so it is idled until the broadcast has been
		// handled.
		shadowOf(Looper.getMainLooper()).idle();
		Map<String, Long> alarms = new HashMap<String, Long>();
		for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
			// The alarm's action is the key, so two alarms with the same action would count as
			// one. The value is the time until the alarm fires: an alarm set 120000 ms ahead and
			// read 2000 ms later gives 118000.
			alarms.put(shadowOf(alarm.operation).getSavedIntent().getAction(), alarm.getTriggerAtMs() - System.currentTimeMillis());
		}
		return alarms;
	}

	@Test
	public void bootReArmsTheSyncsAndTheScanAndAChargerBringsBackWhatIsMissing() throws Exception {
		// Bluetooth LE is reported as present and the adapter as on, so the library's setup arms
		// the scan and the syncs.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		AdWalkManager.takeOff(app); // as FeechaApp does on a device with Bluetooth LE
		// An advert is seen before the broadcasts. After that, a boot also arms the advert-event
		// sync alarm, while a charger does not.
		AdWalkManager.onAdvertSeen(app, "advert-3");
		// The config sync's alarm action is built the same way the library builds it, with no
		// extra key.
		String configSync = WakefulBroadcastAlarmManager.createActionStringFromServiceClass(AppDataSyncService.class, null);

		Map<String, Long> alarms = alarmsAfter(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(2, alarms.size());
		assertTrue(alarms.containsKey(configSync));
		long advertSyncIn = alarms.get(WakefulBroadcastAlarmManager.createActionStringFromServiceClass(EventsSyncService.class, "ADVERT_EVENT_SYNC_KEY"));
		// The advert sync is due in two minutes. The lower bound of 110 s leaves up to ten seconds
		// for the time the test takes to run.
		assertTrue(advertSyncIn > TimeUnit.SECONDS.toMillis(110) && advertSyncIn <= TimeUnit.MINUTES.toMillis(2));
		// The boot starts the beacon scan service again.
		assertEquals(BeaconScanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		alarms = alarmsAfter(Intent.ACTION_POWER_CONNECTED);
		// A charger brings back only the config sync alarm, not the advert sync.
		assertEquals(1, alarms.size());
		assertTrue(alarms.containsKey(configSync));
		assertEquals(BeaconScanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
