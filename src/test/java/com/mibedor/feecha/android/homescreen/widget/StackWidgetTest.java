/*
 * Plays the launcher for the home-screen stack widget against a running backend. A new user
 * onboards to Orchard and posts two feechas. The test then finds the app's widget provider,
 * creates a widget, reaches the remote views service its stack is bound to, and loads rows from
 * that service's factory. It fills the stack with those rows itself, swipes, taps the older row,
 * and checks that the main screen opens on that feecha. Last, it stops the backend to show that a
 * failed refresh keeps the rows.
 */
package com.mibedor.feecha.android.homescreen.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.StackView;
import android.widget.TextView;

import com.mibedor.android.LibraryTestSupport;
import com.mibedor.feecha.android.Answer;
import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.SignedIn;
import com.mibedor.feecha.android.SplashScreenActivity;
import com.mibedor.feecha.android.comms.serviceinitiator.FeechaServiceInitiator;
import com.mibedor.feecha.android.data.FeechaMediaType;
import com.mibedor.feecha.android.data.LatLonPoint;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.onboarding.LocationSelectActivity;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.MainScreen;
import com.mibedor.feecha.android.split.SplitActivity;

/**
 * J40: the home-screen stack widget. The test plays the launcher: it adds the widget, binds the
 * service that the widget's stack names, loads it as a first bind does and taps a row.
 */
@RunWith(RobolectricTestRunner.class)
public class StackWidgetTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Test
	public void widgetStacksTheLastChannelsFeechasAndARowOpensTheMainScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SignedIn.asNewUser("widget_user");
		// The user signs up first, then onboards. The started main screen's intent is only
		// consumed here.
		LocationSelectActivity pick = Robolectric.buildActivity(LocationSelectActivity.class,
				SplashScreenActivity.getOnBoardingIntent(app)).setup().get();
		((ListView) pick.findViewById(R.id.locationSelect_locationImageList)).getChildAt(1).performClick(); // orchard
		pick.findViewById(R.id.locationSelect_nextButton).performClick();
		Device.nextStartedActivity();
		String nightMarket = "Night market on Orchard Road\nStalls open at eight. Come early";
		// The line-break text is posted first, so it is the older of the two.
		for (String text : new String[] { nightMarket, "Hawker centre reopens" }) {
			Feecha feecha = new Feecha();
			feecha.setDescription(text);
			feecha.setMediaType(FeechaMediaType.none);
			feecha.setLocation(new LatLonPoint(1.304, 103.832));
			feecha.setLocationIds(Arrays.asList("Orchard"));
			Answer posted = new Answer();
			// The empty context map asks for no typed reply; only completion is awaited.
			new FeechaServiceInitiator(app, posted).createFeecha(feecha, null, null, new HashMap<String, String>());
			posted.await();
		}

		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// Has every update rebuild the widget's views, so getViewFor returns the latest layout.
		shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
		// Takes the first update receiver in the app's package. Its metadata naming the stack
		// widget info confirms it is the widget's provider.
		ActivityInfo provider = app.getPackageManager().queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setPackage(app.getPackageName()), PackageManager.GET_META_DATA).get(0).activityInfo;
		assertEquals(R.xml.stackwidgetinfo, provider.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
		int widgetId = shadowOf(widgets).createWidget(Class.forName(provider.name).asSubclass(AppWidgetProvider.class), R.layout.widget_loading);
		StackView stack = (StackView) shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.stack_view);
		// The stack's adapter keeps the service intent in the private field mIntent. It is read by
		// reflection to learn which service the launcher would bind.
		Field boundIntent = stack.getAdapter().getClass().getDeclaredField("mIntent");
		boundIntent.setAccessible(true);
		Intent bound = (Intent) boundIntent.get(stack.getAdapter());
		ServiceInfo service = app.getPackageManager().resolveService(bound, 0).serviceInfo;
		assertEquals(Manifest.permission.BIND_REMOTEVIEWS, service.permission);
		// Builds the named service with the bound intent and takes its factory, as a host's bind
		// would.
		final RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(
				Class.forName(service.name).asSubclass(RemoteViewsService.class), bound).create().get().onGetViewFactory(bound);
		rows.onCreate();
		// Each poll calls onDataSetChanged to fetch again, until both posted feechas are counted.
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				rows.onDataSetChanged();
				return rows.getCount() == 2;
			}
		});

		// The host fills the stack with the rows, as collection items, on the launcher's screen.
		Method addFlags = RemoteViews.class.getDeclaredMethod("addFlags", int.class);
		addFlags.setAccessible(true);
		List<RemoteViews> items = new ArrayList<RemoteViews>();
		for (int i = 0; i < rows.getCount(); i++) {
			items.add(rows.getViewAt(i));
			addFlags.invoke(items.get(i), RemoteViews.class.getDeclaredField("FLAG_WIDGET_IS_COLLECTION_CHILD").getInt(null));
		}
		// The replacement adapter applies each row's views in the stack's own context.
		stack.setAdapter(new ArrayAdapter<RemoteViews>(app, 0, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return getItem(position).apply(parent.getContext(), parent);
			}
		});
		// Puts the widget's view in an activity window so it can lay out and take taps.
		Robolectric.setupActivity(Activity.class).setContentView(shadowOf(widgets).getViewFor(widgetId));
		stack.showNext(); // a swipe on the stack brings up the next row, the older feecha's
		// Idles the main looper so the swipe's pending work finishes before the current view is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		View row = stack.getCurrentView();
		// The row's header ends at the description's first line break.
		assertEquals("Night market on Orchard Road", ((TextView) row.findViewById(R.id.widget_description)).getText().toString());

		// The tapped row's feecha shows on the main screen, in the widget's channel.
		Device.tap(row);
		Intent opened = Device.nextStartedActivity();
		// The tutorials are marked seen before the main screen is built from the tapped row's
		// intent.
		MainScreen.tutorialsSeen();
		final SplitActivity split = Robolectric.buildActivity(SplitActivity.class, opened).setup().get();
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return MainScreen.feecha(split) != null;
			}
		});
		assertEquals(nightMarket, MainScreen.feecha(split).getDescription());
		// The header names the widget's channel in lower case.
		assertEquals("orchard", MainScreen.header(split));

		// Four failed fetches keep the rows the widget has.
		LibraryTestSupport.stopBackend();
		// The backend restarts in finally, so it is running again even if the refresh throws.
		try {
			rows.onDataSetChanged();
		} finally {
			Backend.start();
		}
		// The count stays at 2, the rows from the last successful fetch.
		assertEquals(2, rows.getCount());
	}
}
