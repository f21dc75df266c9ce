package com.mibedor.feecha.android.split;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.feecha.android.Backend;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.shared.SharedFeechaData;

/**
 * J21's way in: the You drawer slides open on a tap on the You header or a drag to the right over
 * the cards, and YouView, told that it appears, fetches the activity log.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileDrawerTest {

	@Test
	public void theYouDrawerOpensByTapAndByDragAndClosesOnBack() throws Exception {
		Backend.start();
		final SplitActivity split = startAfterPickingANeighbourhood();
		final View youView = split.findViewById(R.id.youView_noActivityText);
		// the channel list that shows on the first start is left for the picked neighbourhood
		clickText(split.getWindow().getDecorView(), "orchard");
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return !split.findViewById(R.id.split_ChannelView).isShown();
			}
		});
		assertFalse(youView.isShown());

		split.findViewById(R.id.split_header_you).performClick();
		final long userId = SharedFeechaData.getInstance().getCurrentProfile().getUserId();
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return youView.isShown() && SharedFeechaData.getInstance().getProfileCache().getCachedActivityThread(userId) != null;
			}
		});

		split.onBackPressed();
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return !youView.isShown();
			}
		});

		View drawer = ((ViewGroup) split.findViewById(android.R.id.content)).getChildAt(0);
		float y = drawer.getHeight() - 20;
		touch(drawer, MotionEvent.ACTION_DOWN, 20, y);
		for (int x = 40; x < drawer.getWidth(); x += 20) {
			touch(drawer, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(drawer, MotionEvent.ACTION_UP, drawer.getWidth() - 1, y);
		Device.runUntil(new Device.Condition() {
			@Override
			public boolean holds() {
				return youView.isShown();
			}
		});
	}

	private static SplitActivity startAfterPickingANeighbourhood() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		intent = Device.nextStartedActivity();
		Activity pick = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		clickText(pick.getWindow().getDecorView(), "orchard");
		clickText(pick.getWindow().getDecorView(), "next");
		intent = Device.nextStartedActivity();
		assertNotNull(intent);
		return Robolectric.buildActivity(SplitActivity.class, intent).setup().get();
	}

	private static boolean clickText(View view, String text) {
		if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
			while (!view.hasOnClickListeners()) {
				view = (View) view.getParent();
			}
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
