/*
 * Checks where a tapped push notification leads. mainScreen onboards to Orchard and builds the
 * main screen, keeping its controller so that tap can hand the notification's intent to that same
 * running screen. push broadcasts a receive intent with the given extras and idles the main looper
 * so the notification gets posted. tap fires the first notification's content intent, checks it
 * targets the main screen, delivers it, idles 500 ms and returns whatever the screen started in
 * turn. Because tap cancels all notifications, each push needs its own tap before the next push.
 */
package com.mibedor.feecha.android.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.Posting;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.SplashScreenActivity;
import com.mibedor.feecha.android.account.AccountTestSupport;
import com.mibedor.feecha.android.chat.ChatActivity;
import com.mibedor.feecha.android.onboarding.LocationSelectActivity;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.SplitActivity;
import com.mibedor.feecha.android.ui.screens.InternalWebView;

/**
 * J24: a push reaches the device (the Urban Airship stand-in shows it), the user taps its
 * notification, and the main screen opens what the push is about.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationIntentHandlerTest {

	/**
	 * The live main screen's controller, set by mainScreen. tap delivers new intents through it,
	 * so mainScreen must run first in each test.
	 */
	private static ActivityController<SplitActivity> main;

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	private static SplitActivity mainScreen() throws Exception {
		// Row 1 of the neighbourhood list is clicked, then next, as in the other onboarding steps.
		LocationSelectActivity pick = Robolectric.buildActivity(LocationSelectActivity.class,
				SplashScreenActivity.getOnBoardingIntent(RuntimeEnvironment.getApplication())).setup().get();
		((ListView) pick.findViewById(R.id.locationSelect_locationImageList)).getChildAt(1).performClick();
		pick.findViewById(R.id.locationSelect_nextButton).performClick();
		// a user who has been shown the tutorial cards
		SharedFeechaData.getInstance().setHasNewsCardBeenShown(true);
		SharedFeechaData.getInstance().setHasSwipeUpCardBeenShown(true);
		SharedFeechaData.getInstance().setHasSwipeMenusCardBeenShown(true);
		SharedFeechaData.getInstance().setHasTapFeechaCardBeenShown(true);
		// Built from the intent that the next button started.
		main = Robolectric.buildActivity(SplitActivity.class, Device.nextStartedActivity()).setup();
		return main.get();
	}

	/** A push with these keys and values arrives. */
	private static void push(String... keysAndValues) {
		// Addressed to the app's package as its category, with a fixed alert text.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("com.urbanairship.push.ALERT", "Something happened on feecha");
		// The arguments must come in key and value pairs: for ("pushType", "LIKE_FEECHA"), i takes
		// only 0.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			push.putExtra(keysAndValues[i], keysAndValues[i + 1]);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		// Idling runs the broadcast's handling, which posts the notification.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user taps the push's notification; the main screen gets the intent the tap starts, and the activity it starts in turn is given (null: none). */
	private static Intent tap() throws Exception {
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Sends the first notification's content intent. cancelAll then clears it, so the next
		// push's notification is first.
		shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
		notifications.cancelAll();
		Intent opened = Device.nextStartedActivity();
		assertEquals(SplitActivity.class.getName(), opened.getComponent().getClassName());
		// The intent goes to the same running screen, not a new one.
		main.newIntent(opened);
		// Advances the main looper 500 ms, so work the screen schedules after the new intent runs
		// before the check.
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		// Null when the screen started nothing.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aTappedPushAboutAFeechaOpensThatFeecha() throws Exception {
		final SplitActivity split = mainScreen();
		AccountTestSupport.signUp("ann");
		// The lost cat is posted first, so the wallet post is what shows before the push.
		long lostCat = Posting.feecha(split, "Lost cat near the MRT.");
		Posting.feecha(split, "Found a wallet at the bus stop.");
		assertTrue(AccountTestSupport.shows(split, "Found a wallet at the bus stop."));

		push("pushType", "LIKE_FEECHA", "feechaId", "" + lostCat);
		// A feecha push starts no further activity. The screen switches to the lost cat feecha
		// itself, which the loop waits for.
		assertNull(tap());
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return AccountTestSupport.shows(split, "Lost cat near the MRT.");
			}
		});
	}

	@Test
	public void aPushOpensTheChatForACommentTheWebPageOfAMessageAndThePlayStoreForAnUpdate() throws Exception {
		SplitActivity split = mainScreen();
		AccountTestSupport.signUp("bob");
		long feechaId = Posting.feecha(split, "Satay stall opens at six.");

		push("pushType", "NEW_COMMENT", "feechaId", "" + feechaId, "commentId", "7");
		Intent chat = tap();
		// A comment push opens the chat on the feecha id from the push.
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(feechaId, chat.getLongExtra(ChatActivity.KEY_FEECHA_ID_PREPEND, 0));

		push("pushType", "PUBLIC_MESSAGE", "pushMessageType", "MESSAGE", "pushLink", "http://www.app.example/news");
		Intent page = tap();
		// A MESSAGE push opens its link in the in-app browser, under the url extra.
		assertEquals(InternalWebView.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.app.example/news", page.getStringExtra("url"));

		push("pushType", "PUBLIC_MESSAGE", "pushMessageType", "APP_UPDATE");
		Intent store = tap();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// An APP_UPDATE push opens the store page for this app's own package.
		assertEquals(Uri.parse("market://details?id=" + split.getPackageName()), store.getData());
	}
}
