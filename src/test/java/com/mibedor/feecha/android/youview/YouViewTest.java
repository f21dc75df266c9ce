/*
 * Checks two You drawer settings. The first test switches notifications anonymously, then signs up
 * and switches them back, waiting each time for the server's success line in the app log. The
 * second test checks that the send-log entry appears only for an employee account and that it
 * starts a mail chooser. The mail must carry the log file written to external storage and
 * addressed to the log mailbox.
 */
package com.mibedor.feecha.android.youview;

import static com.mibedor.feecha.android.account.AccountTestSupport.tap;
import static com.mibedor.feecha.android.account.AccountTestSupport.tapSetting;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.account.AccountTestSupport;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.SplitActivity;
import com.mibedor.feecha.android.util.LogUtil;

/** The You drawer's own settings: J33 push notifications on and off, J36 the employees' send log. */
@RunWith(RobolectricTestRunner.class)
public class YouViewTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	/**
	 * The log split on the success message has one piece more than the number of messages when
	 * text follows the last one, so a length above answers waits for that many answers.
	 */
	private static void waitForTheServersAnswer(final int answers) throws Exception {
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return LogUtil.getLog().split("set notifications success").length > answers;
			}
		});
	}

	@Test
	public void notificationsAreSwitchedForTheDeviceAndThenForTheSignedInUser() throws Exception {
		SplitActivity split = AccountTestSupport.mainScreenAfterOnboarding();
		// The device's setting before the toggle, used to check the switch below.
		boolean anonymous = SharedFeechaData.getInstance().isNotificationsOn();
		tapSetting(split, R.string.Option_notifications);
		assertEquals(!anonymous, SharedFeechaData.getInstance().isNotificationsOn());
		// The first answer comes from the device-level switch before any user exists.
		waitForTheServersAnswer(1);

		AccountTestSupport.signUp("quinn");
		// A newly signed-up user starts with notifications on, whatever the device was set to.
		assertTrue(SharedFeechaData.getInstance().isNotificationsOn());
		tap(split, split.getString(R.string.Option_settings));
		// Signed in, the option is reached through the Settings dialog.
		AccountTestSupport.tapInDialog(split.getString(R.string.Option_notifications));
		assertFalse(SharedFeechaData.getInstance().isNotificationsOn());
		waitForTheServersAnswer(2);
		// A fresh server sign-in shows the server stored the switch for the user.
		assertFalse(AccountTestSupport.serverSignIn("quinn", "secret12").isNotificationsOn());
	}

	@Test
	public void anEmployeeMailsTheLogFromTheDrawer() throws Exception {
		SplitActivity split = AccountTestSupport.mainScreenAfterOnboarding();
		AccountTestSupport.signUp("rob");
		AccountTestSupport.openYouDrawer(split);
		// An ordinary account sees no send-log entry.
		assertFalse(AccountTestSupport.shows(split, "send log"));

		// The employee account sees the entry in the drawer.
		AccountTestSupport.signUp("employee1");
		tap(split, "send log");
		Intent chooser = Device.nextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"logs@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The log is written to a file named after the user in external storage before the mail is
		// sent.
		File log = new File(Environment.getExternalStorageDirectory(), "employee1_log.txt");
		assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		// The \A delimiter makes the scanner return the whole file as one token.
		String written = new Scanner(log, "UTF-8").useDelimiter("\\A").next();
		assertTrue(written, written.contains("login response"));
	}
}
