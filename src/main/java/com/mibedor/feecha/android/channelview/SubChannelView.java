/*
 * Builds a sub-channel cell in code and binds it to a UserChannel through setupSubChannelView,
 * which sets the tag, the name, the interests and the starting count. Later count changes go
 * through setNumUnreadFeechaCount. It keeps the last count, updates the circle and, when asked,
 * reports the change to the Listener given at construction. Sizes scale with the screen as in
 * MainChannelView.
 */
package com.mibedor.feecha.android.channelview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.FeedbackRelativeLayout;
import com.mibedor.feecha.android.ui.NumberCircleView;
import com.mibedor.feecha.android.util.Screen;

import java.util.Set;

/**
 * One sub-channel cell of a ChannelFeedView: the channel's name and, while it has any, its number
 * of unread feechas in a circle. Its tag is the channel id.
 */
public class SubChannelView extends FeedbackRelativeLayout {

	/**
	 * changeInValue is the signed difference, so going from 3 to 1 reports -2; an owner can add it
	 * to a running total.
	 */
	public static interface Listener {
		public void onNumUnreadFeechaCountChanged(int unreadCount, int changeInValue);
	}

	/**
	 * 71 px on a 1280 px tall screen.
	 */
	public static int DEFAULT_HEIGHT_FOR_SCREEN = Screen.getInstance().height() * 71 / 1280;

	private static final int TEXT_ID = 22357;

	/**
	 * May be null; the notification is then skipped.
	 */
	private final Listener listener;
	private TextView channelText;
	private NumberCircleView numberCircle;
	private Set<String> interests;
	/**
	 * Starts at 0, so the first count set with notification reports its full value as the change.
	 */
	private int numUnreadFeechaCount;

	public SubChannelView(Context context, Listener listener) {
		super(context);
		this.listener = listener;

		int padding = (int) (Screen.getInstance().width() * 0.04F);
		channelText = new TextView(context);
		channelText.setId(TEXT_ID);
		channelText.setPadding(padding, 0, padding, 0);
		channelText.setGravity(Gravity.CENTER_VERTICAL);
		// 48 px scaled to the screen height with integer division, so an 800 px tall screen gives
		// 30 px.
		channelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * Screen.getInstance().height() / 1280);
		channelText.setTextColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
		channelText.setTypeface(FeechaFonts.getLight(context));
		channelText.setSingleLine();
		addView(channelText, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DEFAULT_HEIGHT_FOR_SCREEN));

		numberCircle = new NumberCircleView(context);
		int circleSize = numberCircle.getRadius() * 2 + 4;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(circleSize, circleSize);
		lp.addRule(RelativeLayout.RIGHT_OF, TEXT_ID);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		// Keeps the same padding between the circle and the cell's right edge as the text has.
		lp.rightMargin = padding;
		numberCircle.setVisibility(View.GONE);
		addView(numberCircle, lp);

		setBackgroundColor(context.getResources().getColor(R.color.FeechaWhite));
	}

	public void setupSubChannelView(UserChannel channel) {
		setTag(channel.getUserChannelViewId());
		channelText.setText(channel.getChannelName());
		interests = channel.getInterests();
		// false, so binding a channel sets the starting count without telling the listener, and
		// setup leaves the owner's total unchanged.
		setNumUnreadFeechaCount(channel.getUnreadFeechaCount(), false);
	}

	public Set<String> getInterests() {
		return interests;
	}

	/**
	 * Shows the count, in a circle while it is above 0. With notifyListener, the listener hears of
	 * a count that changed, with the difference.
	 */
	public void setNumUnreadFeechaCount(int count, boolean notifyListener) {
		int previousCount = numUnreadFeechaCount;
		numUnreadFeechaCount = count;
		// The text is set even for 0, so the circle holds the right value whenever it shows.
		numberCircle.setText(String.valueOf(count));
		numberCircle.changeNumCountVisibility(count > 0 ? View.VISIBLE : View.GONE);
		// An unchanged count, such as 2 followed by 2, sends nothing.
		if (notifyListener && listener != null && count != previousCount) {
			listener.onNumUnreadFeechaCountChanged(count, count - previousCount);
		}
	}
}
