package com.mibedor.android.adwalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mibedor.android.LibraryTestSupport;
import com.mibedor.android.adwalk.data.Configuration;
import com.mibedor.android.util.WakefulBroadcastAlarmManager;
import com.mibedor.feecha.android.Backend;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdWalkSyncTest {

	private Application app;
	private ShadowAlarmManager alarms;

	/**
	 * Started once per class. The server lives in the system class loader, so later classes share
	 * it.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Before
	public void takeOff() throws Exception {
		// Must come before takeOff so the singletons are created for this test's application.
		LibraryTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The tests rely on takeOff to schedule the alarms that alarm() looks up. If one is
		// missing, alarm() gives null and fire() then throws.
		AdWalkManager.takeOff(app);
	}

	/**
	 * Builds the action string the way the library does, so a null key finds the keyless alarm.
	 * Returns null when no alarm matches.
	 */
	private ScheduledAlarm alarm(Class<?> serviceClass, String key) {
		String action = WakefulBroadcastAlarmManager.createActionStringFromServiceClass(serviceClass, key);
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}

	/** Fires the alarm; returns the intent of the service that AdWalkAlarmReceiver starts for it. */
	private Intent fire(ScheduledAlarm alarm) {
		alarms.fireAlarm(alarm);
		// Idling delivers the broadcast of the fired PendingIntent before the started service is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	private void syncEvents(Intent intent) {
		// Calling onHandleIntent directly runs the sync on the test thread, so the assertions
		// after it see its results.
		Robolectric.buildService(EventsSyncService.class, intent).create().get().onHandleIntent(intent);
	}

	@Test
	public void advertEventsAreSyncedToTheServer() throws Exception {
		AdWalkManager.onAdvertSeen(app, "advert-7");
		assertEquals(1, AdWalkManager.instance(app).getAdvertEvents().size());

		syncEvents(fire(alarm(EventsSyncService.class, "ADVERT_EVENT_SYNC_KEY")));

		// A successful sync leaves the manager's event list null, not empty, and the stored count
		// at zero.
		assertNull(AdWalkManager.instance(app).getAdvertEvents());
		assertEquals(0, new AppDataPrefStore(app).getCountOfAdvertEvents());
	}

	@Test
	public void failedSyncKeepsEventsAndRetriesInFiveMinutes() throws Exception {
		AdWalkManager.onAdvertSeen(app, "advert-7");
		LibraryTestSupport.stopBackend();
		try {
			syncEvents(fire(alarm(EventsSyncService.class, "ADVERT_EVENT_SYNC_KEY")));
		} finally {
			Backend.start();
		}

		assertEquals(1, AdWalkManager.instance(app).getAdvertEvents().size());
		// The retry must come due within (4, 5] minutes. For example, an alarm set at now+300000
		// ms, read a few ms later, is just under 300000 ms away.
		long retryIn = alarm(EventsSyncService.class, "ADVERT_EVENT_SYNC_KEY").getTriggerAtMs() - System.currentTimeMillis();
		assertTrue(retryIn > TimeUnit.MINUTES.toMillis(4) && retryIn <= TimeUnit.MINUTES.toMillis(5));
	}

	@Test
	public void fetchedConfigurationIsStoredAndItsIntervalReArmsTheFetch() throws Exception {
		Configuration stored = Configuration.getDefaultConfiguration();
		// The stored interval is one hour, and the assertions below expect three hours once the
		// fetch has run.
		stored.setConfigurationUpdateInterval(TimeUnit.HOURS.toMillis(1));
		AdWalkManager.instance(app).setConfiguration(stored);

		Intent fetch = fire(alarm(AppDataSyncService.class, null));
		Robolectric.buildService(AppDataSyncService.class, fetch).create().get().onHandleIntent(fetch);

		assertEquals(TimeUnit.HOURS.toMillis(3), new AppDataPrefStore(app).getOrCreateDefaultConfiguration().getConfigurationUpdateInterval());
		ScheduledAlarm next = alarm(AppDataSyncService.class, null);
		assertEquals(TimeUnit.HOURS.toMillis(3), next.getIntervalMs());
		long firstIn = next.getTriggerAtMs() - System.currentTimeMillis();
		// Three hours is 10,800,000 ms, so the first trigger must lie between 10,760,000
		// (exclusive) and 10,770,000 ms from now: 30 to 40 seconds early.
		assertTrue(firstIn > TimeUnit.HOURS.toMillis(3) - TimeUnit.SECONDS.toMillis(40) && firstIn <= TimeUnit.HOURS.toMillis(3) - TimeUnit.SECONDS.toMillis(30));
	}
}
