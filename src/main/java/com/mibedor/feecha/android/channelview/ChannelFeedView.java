package com.mibedor.feecha.android.channelview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.data.clientserver.ChannelFeed;
import com.mibedor.feecha.android.data.clientserver.ChannelType;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.FeedbackRelativeLayout;
import com.mibedor.feecha.android.ui.LeftRightView;
import com.mibedor.feecha.android.ui.UIUtil;
import com.mibedor.feecha.android.ui.screens.BaseView;
import com.mibedor.feecha.android.util.ColorUtil;
import com.mibedor.feecha.android.util.LocationUtil;
import com.mibedor.feecha.android.util.Screen;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The view that displays a main channel and its sub-channels.
 */
public class ChannelFeedView extends FeedbackRelativeLayout implements android.view.View.OnClickListener, SubChannelView.Listener, BaseView {

    /**
     * Each callback receives this view's tag as the channel id. The settings callback also gets
     * the main channel's displayed name.
     */
    public static interface Listener {
        public void onSubChannelClicked(String channelId);
        public void onMainChannelClicked(String channelId);
        public void onSettingsClicked(String channelId, String channelName);
        public void onSubChannelParentVisibilityChanged(ChannelFeedView feedView, boolean isVisible);
    }

    private static int subChannelViewChildSpacing;
    private static int subChannelParentRightMargin;
    private static int settingsTextSize;
    private static int settingsLayoutPadding;

    /**
     * Static, so it is shared by every instance for the life of the process. It holds the tags of
     * feeds whose sub-channel row is open, so a view set up again for the same channel id reopens
     * its row.
     */
    private static Set<String> expandedChannelFeeds = new HashSet<String>();

    private MainChannelView mainChannelView;
    private LeftRightView subChannelViewParent;
    private SubChannelView myFeedView;
    private Listener listener;

    private static final int ALL_ID = 0xe8;
    private static final int SETTINGS_ID = 0xd184;

    /**
     * Computed once, when the class loads. It is 10% of screen width, e.g. 72 px on a 720 px wide
     * screen, and sets the width of the spacer after the edit button.
     */
    private static final int MY_FEED_DUMMY_VIEW_WIDTH = (int) (Screen.getInstance().width() * 0.1);

    private boolean shouldExpandWhenEnabled;
    private Set<String> interests;

    public ChannelFeedView(Context context) {
        this(context, null);
    }

    public ChannelFeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelFeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Zero is the only "not yet set" marker. Spacing is 10 * height / 1280, so it stays 0
        // below a 128 px height and this block then runs on every construction. On a 720x1280
        // screen the values are: spacing 10, right margin 19, text 48, padding (71 - 48) / 2 = 11.
        if (subChannelViewChildSpacing == 0) { // init the static size values once.
            subChannelViewChildSpacing = 10 * Screen.getInstance().height() / 1280;
            subChannelParentRightMargin = (int) (Screen.getInstance().width() * 0.027777f);
            settingsTextSize = 48 * Screen.getInstance().height() / 1280;
            settingsLayoutPadding = (Screen.getInstance().height() * 71 / 1280 - settingsTextSize) / 2;
        }

        LayoutInflater.from(context).inflate(R.layout.channel_feed_layout, this);

        mainChannelView = (MainChannelView) findViewById(R.id.channelFeed_mainChannel);
        mainChannelView.setOnClickListener(this);
        mainChannelView.setClickable(true);

        subChannelViewParent = (LeftRightView) findViewById(R.id.channelFeed_subChannelsParent);
        subChannelViewParent.setSpacing(subChannelViewChildSpacing, subChannelViewChildSpacing);
        // The left margin lines the sub-channels up with the main channel's text. Both margins are
        // later subtracted from screen width when measuring.
        RelativeLayout.LayoutParams lp = (LayoutParams) subChannelViewParent.getLayoutParams();
        lp.setMargins(mainChannelView.getTextLeftPadding(), 0, subChannelParentRightMargin, 0);
        setSubChannelParentVisibility(GONE);

        setBackgroundColor(getResources().getColor(R.color.FeechaTurquoise));
        setChangeColorOnTouch(false);
    }


    public void expand() {
        setSubChannelParentVisibility(RelativeLayout.VISIBLE);
    }

    public void contract() {
        setSubChannelParentVisibility(RelativeLayout.GONE);
    }

    /**
     * Collapsing goes through setSubChannelParentVisibility, so the channel also leaves the shared
     * expanded set and the listener is told.
     */
    public void lockChannel() {
        setSubChannelParentVisibility(GONE);
        setBackgroundColor(getResources().getColor(R.color.FeechaAwesomeGrey));
        mainChannelView.lockChannel();
    }


/* ----- Main Functionality   ------ */

    /**
     * Populates the channel feed view with data.
     * @param channelFeed
     * @param hideArrow
     */
    public void setupChannelFeedView(ChannelFeed channelFeed, boolean hideArrow) {
        // A null feed leaves the view exactly as it was.
        if (channelFeed != null) {
            setupChannelFeedView(channelFeed.getMainChannel(), channelFeed.getSubChannels(), true);
        }
    }

    /**
     * Effectively brains of the ChannelFeedView that sets up the main channel and all
     * the subchannels.
     * @param mainChannel the main channel that shows up at the top and allows expanding.
     * @param subChannels the sub channel views to render that contain all the sub-channels.
     */
    private void setupChannelFeedView(UserChannel mainChannel, List<UserChannel> subChannels, boolean hideArrow) {
        // Clears the previous children so that repeated setup calls do not stack duplicate
        // sub-channels.
        subChannelViewParent.removeAllViews();

        if (mainChannel != null) {
            // The tag is the channel id. It keys the expanded set, the listener callbacks and the
            // SharedFeechaData lookup. With a null main channel, the old tag and interests stay.
            setTag(mainChannel.getUserChannelViewId());
            mainChannelView.setText(mainChannel.getChannelName());
            mainChannelView.setChannelType(mainChannel.getChannelType());
            interests = mainChannel.getInterests();
        }

        if (subChannels != null && subChannels.size() > 0) {
            mainChannelView.setDropDownArrowVisibility(RelativeLayout.VISIBLE);
            for (UserChannel subChannel : subChannels) {
                subChannelViewParent.addView(initSubChannelView(subChannel, getContext()));
            }

            // The main channel is shown again as the last cell, with the edit button and a spacer
            // to its right. All three sit in one RelativeLayout, added as a single child after the
            // sub-channels.
            RelativeLayout myFeedParent = new RelativeLayout(getContext());
            myFeedView = initSubChannelView(mainChannel, getContext());
            // This id is the RIGHT_OF anchor for the edit button; it only has to be unique inside
            // myFeedParent.
            myFeedView.setId(ALL_ID);
            myFeedParent.addView(myFeedView);

            View settingsButton = initSettingsView(getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, SubChannelView.DEFAULT_HEIGHT_FOR_SCREEN);
            lp.addRule(RelativeLayout.RIGHT_OF, ALL_ID);
            lp.setMargins(subChannelViewChildSpacing, 0, 0, 0);

            myFeedParent.addView(settingsButton, lp);

            View view = new View(getContext());
            lp = new RelativeLayout.LayoutParams(MY_FEED_DUMMY_VIEW_WIDTH, SubChannelView.DEFAULT_HEIGHT_FOR_SCREEN);
            lp.addRule(RelativeLayout.RIGHT_OF, settingsButton.getId());
            myFeedParent.addView(view, lp);

            subChannelViewParent.addView(myFeedParent);
        } else {
            // The row is hidden directly rather than through setSubChannelParentVisibility, so
            // neither the expanded set nor the listener is touched.
            subChannelViewParent.setVisibility(GONE);
            if (hideArrow) {
                mainChannelView.setDropDownArrowVisibility(RelativeLayout.GONE);
            }
        }

        // An already open row needs its heights recomputed for the new children. A closed row
        // reopens if this channel id was left expanded before.
        if (subChannelViewParent.getVisibility() == View.VISIBLE) {
            reLayoutView();
        } else if (expandedChannelFeeds.contains((String) getTag())) {
            setSubChannelParentVisibility(View.VISIBLE);
        }
    }

    private SubChannelView initSubChannelView(UserChannel channel, Context context) {
        // Returns null for a null channel.
        SubChannelView subChannelView = null;
        if (channel != null) {
            subChannelView = new SubChannelView(context, this);
            subChannelView.setupSubChannelView(channel);
            subChannelView.setOnClickListener(subChannelClickListener);
        }
        return subChannelView;
    }

    private View initSettingsView(Context context) {
        TextView textView = new TextView(context);

        // The horizontal padding is 4% of screen width on each side, e.g. 28 px on a 720 px wide
        // screen.
        textView.setPadding((int)(Screen.getInstance().width() * 0.04f), 0, (int)(Screen.getInstance().width() * 0.04f), 0);
        textView.setTypeface(FeechaFonts.getLight(getContext()));
        textView.setTextColor(getContext().getResources().getColor(R.color.FeechaAwesomeGrey));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (48 * Screen.getInstance().height() / 1280));
        textView.setText("edit");
        textView.setHeight(SubChannelView.DEFAULT_HEIGHT_FOR_SCREEN);
        textView.setGravity(Gravity.CENTER);
        textView.setId(SETTINGS_ID);
        textView.setOnClickListener(this);

        UIUtil.setBackground(textView, ColorUtil.color(R.color.FeechaWhite), 0);
        return textView;
    }

    /**
     * Sets the sub channel parent view visibility and expands the view.
     * @param visibility {@link android.view.View#VISIBLE} or {@link android.view.View#GONE}
     */
    public void setSubChannelParentVisibility(int visibility) {
        // Does nothing when the visibility is unchanged, so the set update and the listener fire
        // only on real transitions.
        if (subChannelViewParent.getVisibility() != visibility) {
            mainChannelView.setArrowInverted(visibility == View.VISIBLE);
            subChannelViewParent.setVisibility(visibility);

            if (visibility == View.VISIBLE) {
                ChannelFeedView.expandedChannelFeeds.add((String) getTag());
                // Cancels any reopen that was pending from setEnabled(false).
                shouldExpandWhenEnabled = false;

                // Measures only while no height is stored yet.
                if (subChannelViewParent.getHeightHack() == 0) {
                    setSubChannelViewParentHeight();
                }
            } else {
                ChannelFeedView.expandedChannelFeeds.remove((String) getTag());
            }

            if (listener != null) {
                listener.onSubChannelParentVisibilityChanged(this, visibility == View.VISIBLE);
            }

            setViewHeightBasedOnSubParentViewVisibility(visibility);
        }
    }

    /**
     * Calculates the height of the view based on the sub channel parent view height and visibility
     * and updates the height of the view accordingly
     */
    public void reLayoutView() {
        setSubChannelViewParentHeight();
        setViewHeightBasedOnSubParentViewVisibility(getVisibility());
    }

    private void setViewHeightBasedOnSubParentViewVisibility(int visibility) {
        LayoutParams lp = (LayoutParams) getLayoutParams();
        if (lp != null) {
            // Expanded height is the main channel height plus the measured sub-channel height.
            // Collapsed height is the main channel alone.
            lp.height = visibility == View.VISIBLE ?
                    MainChannelView.DEFAULT_HEIGHT_FOR_SCREEN + subChannelViewParent.getHeightHack() :
                    MainChannelView.DEFAULT_HEIGHT_FOR_SCREEN;
        }
    }

    private void onArrowClicked() {
        FlurryAgent.logEvent("V3_FlurryChannelView_expandButtonClicked");
        if (subChannelViewParent.getVisibility() == View.VISIBLE) {
            contract();
        } else {
            expand();
        }
    }



    public void setSubChannelViewParentHeight() {
        // The reMeasure flag is on only around the measure. The stored width is screen width minus
        // both margins.
        subChannelViewParent.setReMeasure(true);
        subChannelViewParent.setHeightHack(measureCellHeight(getContext(), subChannelViewParent));
        RelativeLayout.LayoutParams lp = (LayoutParams) subChannelViewParent.getLayoutParams();
        subChannelViewParent.setWidthHack(Screen.getInstance().width() - lp.leftMargin - lp.rightMargin);
        subChannelViewParent.setReMeasure(false);
    }

    private static int measureCellHeight(Context context, View cell) {
        RelativeLayout.LayoutParams lp = (LayoutParams) cell.getLayoutParams();
        // Plain sizes carry no MeasureSpec mode bits, so both are read as UNSPECIFIED with those
        // sizes.
        cell.measure(Screen.getInstance().width() - lp.leftMargin - lp.rightMargin, 1000);
        int h = cell.getMeasuredHeight();

        return h;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setNumUnreadFeechaCount(int unreadCount) {
        boolean layoutChange = false;
        // A count of zero or less resets every sub-channel that has exactly one interest, where
        // that interest is among the main channel's interests. A positive count goes only to the
        // child tagged with this channel id.
        if (unreadCount <= 0 ) {
            layoutChange = true;
            if (interests != null) {
                for(int i = 0; i < subChannelViewParent.getChildCount(); i++) {
                    View v = subChannelViewParent.getChildAt(i);
                    if (v instanceof SubChannelView) {
                        Set<String> interests = ((SubChannelView) v).getInterests();
                        // The local interests here is the sub-channel's; this.interests is the
                        // main channel's.
                        if (interests != null && interests.size() == 1 && this.interests.containsAll(((SubChannelView) v).getInterests())) {
                            ((SubChannelView) v).setNumUnreadFeechaCount(unreadCount, false);
                        }
                    }
                }
            }
        } else {
            View v = subChannelViewParent.findViewWithTag(getTag());
            if (v != null && v instanceof SubChannelView) {
                ((SubChannelView) v).setNumUnreadFeechaCount(unreadCount, false);
                layoutChange = true;
            }
        }

        if (layoutChange) {
            // The arguments are ignored here; the handler rereads the count from SharedFeechaData
            // and re-measures.
            onNumUnreadFeechaCountChanged(0, 0);
        }
    }

/* ------ event handlers  ---------- */

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.channelFeed_mainChannel:
                // Clickability follows setEnabled, so clicks on a disabled view are dropped.
                if (mainChannelView.isClickable()) {
                    // A primary channel always reports the click. The nearby channel reports it
                    // only while location is off and otherwise toggles like the rest.
                    if (mainChannelView.getChannelType() == ChannelType.PRIMARY) {
                        if (listener != null) {
                            listener.onMainChannelClicked((String) getTag());
                        }
                    } else if (UserChannel.NEARBY.equals(getTag())) {
                        if (!LocationUtil.isLocationEnabled(getContext())) {
                            if (listener != null) {
                                listener.onMainChannelClicked((String)getTag());
                            }
                        } else {
                            onArrowClicked();
                        }
                    } else {
                        onArrowClicked();
                    }
                }
                break;
            case MainChannelView.DROP_DOWN_ARROW_ID:
                onArrowClicked();
                break;
            case SETTINGS_ID:
                if (listener != null) {
                    listener.onSettingsClicked((String)getTag(),
                            mainChannelView.getText());
                }
                break;
        }
    }

    /**
     * Reports the clicked sub-channel view's tag as the channel id.
     */
    private OnClickListener subChannelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onSubChannelClicked((String)v.getTag());
            }
        }
    };

    @Override
    public void onNumUnreadFeechaCountChanged(int unreadCount, int changeInValue) {
        // Refreshes the last cell's count from shared data, then recomputes heights whether or not
        // a channel was found.
        UserChannel channel = SharedFeechaData.getInstance().getChannel((String)getTag());
        if (channel != null && myFeedView != null) {
            myFeedView.setNumUnreadFeechaCount(channel.getUnreadFeechaCount(), false);
        }
        setSubChannelViewParentHeight();
        setViewHeightBasedOnSubParentViewVisibility(subChannelViewParent.getVisibility());
    }

    @Override
    public void onViewWillAppear() {

    }

    @Override
    public void onViewWillHide() {

    }

    @Override
    public void onViewGone() {

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        super.setClickable(enabled);
        mainChannelView.setEnabled(enabled);
        mainChannelView.setClickable(enabled);
        // Disabling an open row collapses it and sets a flag. Re-enabling reopens the row only if
        // that flag is set, and expanding clears it.
        if (!enabled && subChannelViewParent.getVisibility() == RelativeLayout.VISIBLE) {
            shouldExpandWhenEnabled = true;
            setSubChannelParentVisibility(RelativeLayout.GONE);
        } else if (enabled && shouldExpandWhenEnabled) {
            setSubChannelParentVisibility(RelativeLayout.VISIBLE);
        }
    }

    public void changeNumUnreadVisibility(int visibility) {
        mainChannelView.changeNumberCircleViewVisibility(visibility);
    }

    public void changeDropDownVisibility(int visibility) {
        if (mainChannelView != null) {
            mainChannelView.setDropDownArrowVisibility(visibility);
        }
    }

}
