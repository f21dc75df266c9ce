/*
 * Tests the action string that WakefulBroadcastAlarmManager builds from a service class and an
 * optional key, and its set, check and cancel cycle against Robolectric's AlarmManager.
 */
package com.mibedor.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;


@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WakefulBroadcastAlarmManagerTest {

	@Test
	public void actionCarriesServiceClassAndKey() throws Exception {
		// Round trip: the class and the key must both be read back from the action.
		String action = WakefulBroadcastAlarmManager.createActionStringFromServiceClass(Service.class, "BEACON_EVENT_SYNC_KEY");
		assertEquals(Service.class, WakefulBroadcastAlarmManager.getServiceClassFromAction(action));
		assertEquals("BEACON_EVENT_SYNC_KEY", WakefulBroadcastAlarmManager.getActionKeyClassFromAction(action));
		// A null key reads back as null, not as the text "null".
		assertNull(WakefulBroadcastAlarmManager.getActionKeyClassFromAction(
				WakefulBroadcastAlarmManager.createActionStringFromServiceClass(Service.class, null)));
	}

	/**
	 * A string without the delimiter must make the class lookup throw ClassNotFoundException
	 * rather than return null.
	 */
	@Test(expected = ClassNotFoundException.class)
	public void actionWithoutDelimiterHasNoServiceClass() throws Exception {
		WakefulBroadcastAlarmManager.getServiceClassFromAction("ACTION");
	}

	@Test
	public void alarmIsSetUntilCancelledAndKeysAreSeparate() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The alarm is due a minute from now, so it is still pending when checked.
		WakefulBroadcastAlarmManager.setAlarm(ctx, System.currentTimeMillis() + 60000, BroadcastReceiver.class, Service.class, "a");
		assertTrue(WakefulBroadcastAlarmManager.isAlarmSet(ctx, BroadcastReceiver.class, Service.class, "a"));
		// Alarms are told apart by key: "b" is not set, though the receiver and service are the
		// same.
		assertFalse(WakefulBroadcastAlarmManager.isAlarmSet(ctx, BroadcastReceiver.class, Service.class, "b"));
		WakefulBroadcastAlarmManager.cancelAlarm(ctx, BroadcastReceiver.class, Service.class, "a");
		// Cancelling must clear the alarm, so the same check that was true now gives false.
		assertFalse(WakefulBroadcastAlarmManager.isAlarmSet(ctx, BroadcastReceiver.class, Service.class, "a"));
	}
}
