/*
 * Helpers that the main-screen tests share for acting on SplitActivity. post creates a feecha
 * through the app's own service initiator and waits for the answer. tutorialsSeen marks the
 * tutorial cards as seen. channelPanel, openChannel, swipe and refresh send taps and touch events,
 * then idle the main looper or wait for the screen to settle. header, card, feecha and specialCard
 * read what is currently showing, and feecha and specialCard decide by whether the special card is
 * visible.
 */
package com.mibedor.feecha.android.split;

import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mibedor.feecha.android.Answer;
import com.mibedor.feecha.android.Device;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.comms.serviceinitiator.FeechaServiceInitiator;
import com.mibedor.feecha.android.data.FeechaMediaType;
import com.mibedor.feecha.android.data.LatLonPoint;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.shared.SharedFeechaData;

/**
 * The main screen as the split jobs' tests use it: feechas posted in the city with the app's own
 * service initiator, a finger on the channel panel and the cards, and what the screen shows.
 */
public final class MainScreen {

	/** The signed-in user posts a text feecha at the point (the city's: no neighbourhood named); gives its id. */
	public static long post(String text, double latitude, double longitude) throws Exception {
		// The owner is the profile currently signed in, so the caller must sign in before posting.
		Feecha feecha = new Feecha();
		feecha.setOwnerProfile(SharedFeechaData.getInstance().getCurrentProfile());
		feecha.setDescription(text);
		feecha.setMediaType(FeechaMediaType.none);
		feecha.setLocation(new LatLonPoint(latitude, longitude));
		Map<String, String> context = new HashMap<String, String>();
		// RESPONSE_CLASS tells the initiator to read the response data as a Long, and the cast to
		// the new id relies on that.
		context.put("RESPONSE_CLASS", Long.class.getName());
		Answer answer = new Answer();
		new FeechaServiceInitiator(RuntimeEnvironment.getApplication(), answer).createFeecha(feecha, null, null, context);
		// await waits for the initiator's callback, and the envelope's data is the id of the new
		// feecha.
		return (Long) answer.await().envelope.getData();
	}

	/** The tutorial cards have been seen, so a channel's cards start with its feechas. */
	public static void tutorialsSeen() {
		SharedFeechaData shared = SharedFeechaData.getInstance();
		shared.setHasNewsCardBeenShown(true);
		shared.setHasSwipeUpCardBeenShown(true);
		shared.setHasSwipeMenusCardBeenShown(true);
		shared.setHasTapFeechaCardBeenShown(true);
	}

	/** Taps the header for the channel panel, which then slides in; gives the panel. */
	public static View channelPanel(SplitActivity split) {
		View panel = split.findViewById(R.id.split_ChannelView);
		// The header is tapped only when the panel is hidden, so a panel that is already open is
		// left open.
		if (panel.getVisibility() != View.VISIBLE) {
			Device.tap(split.findViewById(R.id.split_header_channel));
			// Gives the panel 700 ms on the main looper to slide in.
			shadowOf(Looper.getMainLooper()).idleFor(700, TimeUnit.MILLISECONDS);
		}
		return panel;
	}

	/** In the channel panel, taps the feed's row open and then its channel with that view id. */
	public static void openChannel(SplitActivity split, String feedId, String channelId) throws Exception {
		final View panel = channelPanel(split);
		// Each feed row in the panel is tagged with its feed id.
		View feed = panel.findViewWithTag(feedId);
		// Tapping the main channel opens the row's sub-channels, so the tap is made only when they
		// are hidden.
		if (feed.findViewById(R.id.channelFeed_subChannelsParent).getVisibility() != View.VISIBLE) {
			Device.tap(feed.findViewById(R.id.channelFeed_mainChannel));
		}
		Device.tap(feed.findViewWithTag(channelId));
		// Opening a channel closes the panel, and the wait lasts until it is gone.
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				return panel.getVisibility() != View.VISIBLE;
			}
		});
	}

	/** A finger's swipe over the cards, up to the next one or down to the one before; the cards then slide. */
	public static void swipe(SplitActivity split, boolean up) {
		View card = split.findViewById(R.id.splitActivity_actualView);
		int[] at = new int[2];
		card.getLocationInWindow(at);
		float x = at[0] + card.getWidth() / 2f;
		float y = at[1] + card.getHeight() / 2f;
		// Two steps of a quarter of the card's height make a drag of half the height, upward when
		// the step is negative. For a card 800 px tall with its centre at y 500, the finger moves
		// to 300 and then 100.
		float step = (up ? -1 : 1) * card.getHeight() / 4f;
		long now = SystemClock.uptimeMillis();
		card.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		card.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, y + step, 0));
		card.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y + 2 * step, 0));
		// Idles the main looper for the slide's duration plus 100 ms, so the next card is in place
		// before the caller reads it.
		shadowOf(Looper.getMainLooper()).idleFor(CardView.CARD_SLIDE_DURATION + 100, TimeUnit.MILLISECONDS);
	}

	/** A finger on the map shows its buttons, and the refresh button is tapped. */
	public static void refresh(SplitActivity split) throws Exception {
		final View button = split.findViewById(R.id.mapview_buttonLeft);
		View map = split.findViewById(R.id.map_touchLayer);
		int[] at = new int[2];
		map.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		// A quick press and release 5 px inside the touch layer's corner counts as a tap on the
		// map.
		map.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		map.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
		// Waits until the map's left button is shown, clickable and laid out, so the tap lands on
		// it.
		Device.runUntil(new Device.Condition() {
			public boolean holds() {
				return button.isShown() && button.isClickable() && button.getWidth() > 0;
			}
		});
		Device.tap(button);
	}

	public static String header(SplitActivity split) {
		return ((TextView) split.findViewById(R.id.split_header_channelText)).getText().toString();
	}

	/** The card showing: its special card or its feecha. */
	public static CardView card(SplitActivity split) {
		return (CardView) split.findViewById(R.id.splitActivity_actualView);
	}

	/** The feecha on the card showing, or null for a special card. */
	public static Feecha feecha(SplitActivity split) {
		// Returns null while the special card is visible. Otherwise it returns the card's feecha.
		return card(split).specialCard.getVisibility() == View.VISIBLE ? null : card(split).feecha;
	}

	public static SpecialCardType specialCard(SplitActivity split) {
		// Returns the type of the special card while it is visible, and null otherwise.
		return card(split).specialCard.getVisibility() == View.VISIBLE ? card(split).specialCard.getCardData().getCardType() : null;
	}
}
