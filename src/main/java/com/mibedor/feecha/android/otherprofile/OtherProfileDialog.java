/*
 * Shows another user's profile in a fading dialog: a square picture, the username, option buttons
 * and a paged log of that user's activity. show(profileId) fills the header from the shared
 * profile cache and records whether the activity log must be rebuilt. When the show animation
 * ends, onAnimationEnd either paints cached actions or asks ProfileServiceInitiator for a page.
 * Replies arrive in onSuccess or onFailure, which extend the shared cache and repaint only if the
 * reply is for the profile still on screen. activityCallsInProgress is keyed by profile id and
 * stops duplicate requests for the same user.
 */
package com.mibedor.feecha.android.otherprofile;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.analytics.FeechaAnalytics;
import com.mibedor.feecha.android.analytics.UIEvent;
import com.mibedor.feecha.android.analytics.UIEventType;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.serviceinitiator.ProfileServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.ActionLog;
import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.data.clientserver.Profile;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.shared.CachedThread;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.CardView;
import com.mibedor.feecha.android.ui.ActionView;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.FloatingOptionsView;
import com.mibedor.feecha.android.ui.Header;
import com.mibedor.feecha.android.ui.LoadingView;
import com.mibedor.feecha.android.ui.ProfileIconView;
import com.mibedor.feecha.android.ui.flip.GrabIt;
import com.mibedor.feecha.android.ui.screens.FadeTransitionDialog;
import com.mibedor.feecha.android.ui.slidingmenu.SinusoidalInterpolator;
import com.mibedor.feecha.android.util.LogUtil;
import com.mibedor.feecha.android.util.Screen;
import com.mibedor.feecha.android.youview.YouView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * View to display a user's profile
 * </p>
 *
 */
public class OtherProfileDialog extends FadeTransitionDialog implements FloatingOptionsView.Listener, View.OnClickListener,
        HttpSimpleCallbackHandler, ActionView.Listener {

    /**
     * Receives navigation requests that end or leave this dialog; it may be null, and each call
     * site checks for that.
     */
    private Listener listener;
    /**
     * Starts at 0 before the first show; show compares the new id against it to decide whether to
     * clear the picture and rebuild the log.
     */
    private long currentProfileId;

    /**
     * Profile ids with an activity-log request in flight. getActionsAsync adds an id just before
     * sending, and onSuccess or onFailure removes it.
     */
    private Set<Long> activityCallsInProgress = new HashSet<Long>();

    /**
     * Fades the dummyTop screenshot from opaque to transparent, giving a crossfade when switching
     * from one profile to another.
     */
    private Animation hideDummyAnimation = new AlphaAnimation(1f, 0f);
    /**
     * Set in show and read only when the show animation ends, so the log is rebuilt for a new
     * profile or a stale cache and left alone otherwise.
     */
    private boolean shouldSetupActivityLog;

    // ui
    private ImageView dummyTop;
    private ScrollView scrollView;
    private TextView username;
    private ProfileIconView profileIcon;
    private TextView activityLogMessage;
    private RelativeLayout actionsPanel;
    private LoadingView actionsLoading;
    private TextView actionsLoadMore;

    private ProfileServiceInitiator profileService;

    /**
     * Every size here is derived from the screen size, so the layout scales across devices.
     * setContentView must run before any findViewById call.
     */
    public OtherProfileDialog(Context context, Listener listener) {
        super(context);

        // 600 ms fade. This dialog is its own animation listener, so the end of the fade is
        // handled in onAnimationEnd.
        hideDummyAnimation.setDuration(600);
        hideDummyAnimation.setInterpolator(new SinusoidalInterpolator());
        hideDummyAnimation.setAnimationListener(this);

        // Results of requests made through this service come back to onSuccess and onFailure on
        // this dialog.
        profileService = new ProfileServiceInitiator(context, this);
        this.listener = listener;

        setContentView(R.layout.other_profile_layout);
        dummyTop = (ImageView) findViewById(R.id.otherProfile_dummyTop);
        scrollView = (ScrollView) findViewById(R.id.otherProfile_scroll);
        // rootView and rootViewId are inherited fields that are assigned here.
        rootView = (ViewGroup) findViewById(R.id.otherProfile_root);
        rootView.setBackgroundColor(context.getResources().getColor(R.color.FeechaWhite93percent));

        rootViewId = R.id.otherProfile_root;

        username = (TextView) findViewById(R.id.otherProfile_username);
        username.setTextColor(SharedFeechaData.getInstance().getCurrentColor());
        username.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.USERNAME_TEXT_SIZE);
        username.setTypeface(FeechaFonts.getLight(context));
        username.setClickable(false);
        username.setGravity(Gravity.CENTER_VERTICAL);
        // The left inset is the same fraction of screen width that YouView uses, so text lines up
        // with that screen.
        username.setPadding((int) (YouView.YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance()
                .width()), 0, 0, 0);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) username.getLayoutParams();
        if (lp != null) {
            // Multiplying before the integer division keeps precision: a 1280 px tall screen gives
            // 65 px, and a 1920 px screen gives 65*1920/1280 = 97.
            lp.height = 65 * Screen.getInstance().height() / 1280;
        }

        profileIcon = (ProfileIconView) findViewById(R.id.otherProfile_pic);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) profileIcon.getLayoutParams();
        if (lp1 != null) {
            // The picture is square: its height equals the screen width.
            lp1.height = Screen.getInstance().width();
        }
        profileIcon.enableFrame(false);
        profileIcon.setBackgroundColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
        profileIcon.setClickable(false);
        profileIcon.setChangePrimaryColor(false);
        profileIcon.setDimensions(Screen.getInstance().width(), lp1.height);

        FloatingOptionsView options = (FloatingOptionsView) findViewById(R.id.otherProfile_options);
        FloatingOptionsView.initOtherProfile(options);
        options.setListener(this);
        RelativeLayout.LayoutParams lp11 = (RelativeLayout.LayoutParams) options.getLayoutParams();
        if (lp11 != null) {
            lp11.setMargins(0, FloatingOptionsView.inBetweenOptionSpace, 0, 0);
        }

        // Pads the header so that text plus padding fill 0.0671875 of screen height. On a 1280 px
        // screen that is (86 - 60) / 2 = 13 px above and below 60 px text.
        int topBottomPadding = (int) (0.0671875f * Screen.getInstance().height() - (0.046875f * Screen.getInstance()
                .height())) / 2;
        Header activityHeader = (Header) findViewById(R.id.otherProfile_activityHeader);
        activityHeader.setTypeface(FeechaFonts.getLight(context));
        activityHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (0.046875f * Screen.getInstance().height()));
        activityHeader.setPadding((int) (YouView.YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance()
                .width()), topBottomPadding, 0, topBottomPadding);
        activityHeader.setBackgroundColor(context.getResources().getColor(R.color.FeechaDullGrey));
        activityHeader.setText(R.string.YouView_activityHeader);
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) activityHeader.getLayoutParams();
        if (lp2 != null) {
            lp2.setMargins(0, FloatingOptionsView.inBetweenOptionSpace, 0, 0);
        }

        // 4% of screen width, so a 720 px wide screen gives 28 px. The loading view and the
        // load-more link use it as their top margin.
        int sideMargin = (int) (0.04f * Screen.getInstance().width());
        activityLogMessage = (TextView) findViewById(R.id.otherProfile_noActivityText);
        activityLogMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.USERNAME_TEXT_SIZE);
        activityLogMessage.setTypeface(FeechaFonts.getLight(context));
        activityLogMessage.setTextColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
        // The no-activity message and the actions panel parent share the same top and bottom
        // padding (47 and 68 px on a 1280 px screen), so either one fills the same space.
        activityLogMessage.setPadding((int) (0.04f * Screen.getInstance().width()), (int) (0.03671875f * Screen.getInstance().height()), (int) (0.04f * Screen.getInstance().width()), (int) (0.053125f * Screen.getInstance().height()));
        findViewById(R.id.otherProfile_actionsPanelParent).setPadding(0, (int) (0.03671875f * Screen.getInstance().height()), 0, (int) (0.053125f * Screen.getInstance().height()));

        actionsPanel = (RelativeLayout) findViewById(R.id.otherProfile_actionsPanel);
        actionsPanel.setPadding((int) (YouView.YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance().width()), 0, (int) (YouView.YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance()
                .width()), 0);

        actionsLoading = (LoadingView) findViewById(R.id.otherProfile_actionsLoading);
        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) actionsLoading.getLayoutParams();
        if (lp3 != null) {
            // A square spinner: on a 720 px wide screen, 0.106944 * 720 * 1.2 gives 92 px on each
            // side.
            lp3.height = (int) ((0.106944f) * Screen.getInstance().width() * 1.2);
            lp3.width = lp3.height;
            lp3.setMargins(0, sideMargin, 0, 0);
        }

        actionsLoadMore = (TextView) findViewById(R.id.otherProfile_loadMoreActions);
        actionsLoadMore.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (0.02347f * Screen.getInstance().height()));
        actionsLoadMore.setText(R.string.FeechaView_viewPreviousActivity);
        actionsLoadMore.setTypeface(FeechaFonts.getRegular(context));
        actionsLoadMore.setTextColor(context.getResources().getColor(R.color.FeechaTurquoiseForWhite));
        actionsLoadMore.setOnClickListener(this);
        ((RelativeLayout.LayoutParams) actionsLoadMore.getLayoutParams()).setMargins(0, sideMargin, 0, 0);

        FloatingOptionsView close = (FloatingOptionsView) findViewById(R.id.otherProfile_close);
        FloatingOptionsView.initCancel(close, 0, true);
        close.setListener(this);
        RelativeLayout.LayoutParams lp12 = (RelativeLayout.LayoutParams) close.getLayoutParams();
        if (lp12 != null) {
            lp12.setMargins(0, FloatingOptionsView.inBetweenOptionSpace, 0, 0);
        }
    }

    /**
     * Sets up the appropriate action log whether it is from the current cached page of actions, or
     * fresh data from the server
     */
    private void setupUserActivityLog() {

        // A stale cache is dropped before refetching, so old entries are not shown or appended to.
        // A fresh cache is painted with at most 5 entries.
        if (SharedFeechaData.getInstance().getProfileCache().shouldUpdateActivityLog(currentProfileId)) {

            // Clear the old results from the cache so they are not shown again
            SharedFeechaData.getInstance().getProfileCache().removeActivityLog(currentProfileId);

            // Get new results
            actionsPanel.removeAllViews();
            // This request carries the profile id in its handler context so the reply can be
            // matched to it.
            getActionsAsync(currentProfileId);
        } else {

            // Just draw what we already have
            setupActionsPanel(SharedFeechaData.getInstance().getProfileCache().getCachedActivityThread(currentProfileId), 5);
        }
    }

    /**
     * Make an asychronous call to get the users activity log
     *
     * @param userId
     */
    public void getActionsAsync(long userId) {
        // The spinner starts and the message and link hide even if a request for this user is
        // already running. In that case no second request is sent.
        activityLogMessage.setVisibility(View.GONE);
        actionsLoading.startLoading();
        actionsLoadMore.setVisibility(View.GONE);

        // Guards against duplicate requests, for example when load-more is tapped twice before a
        // reply.
        if (!activityCallsInProgress.contains(userId)) {
            Map<String, String> handlerContext = new HashMap<String, String>();
            // The id travels as a string in the handler context. The dialog may be showing another
            // profile by the time the reply arrives.
            handlerContext.put("profile", "" + userId);

            // Continue from the cached cursor, if any
            String cursor = "";
            CachedThread<ActionLog> actionThread = SharedFeechaData.getInstance().getProfileCache().getCachedActivityThread(userId);
            // The cursor may be null or empty when no cached thread exists or no paging was
            // received.
            if (actionThread != null) cursor = actionThread.getCursor();

            // Marked before sending. The page size is 5 when there is no cursor, for a first page,
            // and 40 when continuing from a cursor.
            activityCallsInProgress.add(userId);

            // If this is a new page, just grab 5 items instead of 40
            profileService.getUserActivityLog(userId, "target", cursor == null || cursor.isEmpty() ? 5 : 40, cursor, handlerContext);
        }
    }

    /**
     * Sets up the action panel to display the actions provided
     * @param maxNumberToShow
     */
    private void setupActionsPanel(CachedThread<ActionLog> actionsThread, int maxNumberToShow) {
        // With a null thread nothing is rebuilt. The visibility check below then uses whatever
        // children the panel already holds.
        if (actionsThread != null) {
            List<ActionLog> actions = actionsThread.getItems();
            actionsPanel.removeAllViews();

            int actionsCounter = 0;
            // A negative limit shows every cached item; otherwise the smaller of the limit and the
            // list size applies. With 12 items, a limit of 5 shows 5, -1 shows 12, and 3 items
            // with a limit of 5 shows 3.
            for (int i = 0; i < (maxNumberToShow < 0 ? actions.size() : maxNumberToShow > actions.size() ? actions
                    .size() : maxNumberToShow); i++) {
                ActionView actionView = new ActionView(getContext(), actions.get(i), this, true);
                actionsCounter++;
                // Children get ids 1..n so each one can be placed BELOW the one before it in the
                // RelativeLayout.
                actionView.setId(actionsCounter);

                // The first child gets no rule, so it sits at the top of the panel.
                if (actionsCounter == 1) {
                    actionsPanel.addView(actionView);
                } else {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.BELOW, actionsCounter - 1);
                    // The gap between entries is 4% of screen width.
                    params.setMargins(0, (int) (0.04f * Screen.getInstance().width()), 0, 0);

                    actionsPanel.addView(actionView, params);
                }
            }

            // Show "load more" only while there are items left to show or fetch
            if (!actionsThread.hasMoreItems() && actionsPanel.getChildCount() >= actionsThread.getItems()
                    .size()) {
                // Example: 5 of 40 cached items shown keeps the link visible. All 40 shown with no
                // more on the server hides it.
                actionsLoadMore.setVisibility(View.GONE);
            } else {
                actionsLoadMore.setVisibility(View.VISIBLE);
            }
        }

        // An empty panel, whether from no actions or a null thread, is replaced by the no-activity
        // message.
        if (actionsPanel.getChildCount() == 0) {
            actionsPanel.setVisibility(View.GONE);
            activityLogMessage.setVisibility(View.VISIBLE);
        } else {
            actionsPanel.setVisibility(View.VISIBLE);
            activityLogMessage.setVisibility(View.GONE);
        }
    }

    public void onViewGone() {
    }

    @Override
    public void unbindResources() {
    }

    /**
     * Fills the header from the profile cache and starts the show animation. The activity log is
     * built later, when that animation ends.
     */
    public void show(long profileId) {

        // Clear image if it is a different profile, otherwise, the old image will show up for a second. And cancel any outstanding tasks since they are for the previous profile
        if (currentProfileId != profileId) {
            profileIcon.setImageDrawable(null);
            FeechaApp.getImageLoader().cancelDisplayTask(profileIcon);

            // A different profile always needs its own activity log painted.
            shouldSetupActivityLog = true;
        } else {

            // Same profile: only repaint the activities panel if the cache is stale
            if (SharedFeechaData.getInstance().getProfileCache().shouldUpdateActivityLog(profileId)) {
                shouldSetupActivityLog = true;
            } else {
                shouldSetupActivityLog = false;
            }
        }
        // Updated only after the comparison above, which depends on the previous value.
        currentProfileId = profileId;
        // Without a cached profile, only the message text is set; the picture and username are
        // left as they are.
        Profile profileDetail = SharedFeechaData.getInstance().getProfileCache().getCachedProfile(profileId);
        if (profileDetail != null) {
            FeechaApp.getImageLoader().displayImage(profileDetail.getPictureUrl(), profileIcon, ProfileIconView.options);
            username.setText(profileDetail.getUsername());

            // The analytics event is logged only when cached profile details exist.
            FeechaAnalytics.logEvent(UIEvent.builder(UIEventType.PROFILE_TAP).addProfileParams(profileDetail).build
                    ());

            // Replaces the {user} placeholder in the localized text with the @-prefixed username.
            activityLogMessage.setText(getContext().getString(R.string.OtherProfileView_noActivityText)
                    .replace("{user}", "@" + profileDetail.getUsername()));
        } else {
            activityLogMessage.setText(getContext().getString(R.string.OtherProfileView_noActivityText).replace("{user}", "user"));
        }
        // The shared current color is read again on each show, so the username follows the current
        // theme color.
        username.setTextColor(SharedFeechaData.getInstance().getCurrentColor());

        // The end of the show animation triggers setupUserActivityLog when shouldSetupActivityLog
        // is set.
        super.show();
    }

    @Override
    public void optionsViewVisible() {
    }

    @Override
    public void optionClicked(String option) {
        // The dialog closes for any option. The label is then compared with the localized option
        // strings, ignoring case, and unmatched options do nothing more.
        dismiss();
        if (option.equalsIgnoreCase(getContext().getString(R.string.Option_viewFeechas)) && listener != null) {
            listener.viewFeechasClicked(currentProfileId);
        } else if (option.equalsIgnoreCase(getContext().getString(R.string.Option_subscribe)) && listener != null) {
            listener.subscribeClicked(currentProfileId);
        }
    }

    @Override
    public void optionToggled(String option, int state) {
    }

    @Override
    public void onClick(View view) {
        // Only the load-more link is handled here.
        if (view.getId() == R.id.otherProfile_loadMoreActions) {
            // Equal counts mean every cached item is on screen, so the next page is fetched from
            // the stored cursor, 40 items at a time. Otherwise the panel is repainted with all
            // cached items; for example 5 shown of 40 cached becomes 40.
            if (actionsPanel.getChildCount() == SharedFeechaData.getInstance().getProfileCache().getCachedActivityThread(currentProfileId)
                    .getItems()
                    .size()) {

                // Everything cached is shown, call the service again to fetch the next page of data
                getActionsAsync(currentProfileId);
            } else {

                // More items are cached than shown, just repaint panel
                setupActionsPanel(SharedFeechaData.getInstance().getProfileCache().getCachedActivityThread(currentProfileId), -1);
            }
        }
    }

    // HTTP simple callback
    // ---------------------------------------------------------------------------------------------
    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(String url, Map<String, String> handlerContext, Envelope responseData) {
        // Logs that the activity request succeeded.
        LogUtil.print("other profile get acitivity success", url, false);

        try {
            // Reads back the id that getActionsAsync stored, so a late reply can be told apart
            // from the profile now on screen.
            long profileId = Long.valueOf(handlerContext.get("profile"));
            // Cleared before anything else, so a later load-more can send a new request.
            activityCallsInProgress.remove(profileId);

            // Stop the loading animation if this was for the current user
            if (profileId == currentProfileId) actionsLoading.stopLoading();

            // The raw envelope is assigned to a typed one, which is why unchecked warnings are
            // suppressed.
            Envelope<List<ActionLog>> envelope = responseData;

            CachedThread<ActionLog> cachedActivityThread = SharedFeechaData.getInstance().getProfileCache().getCachedActivityThread(profileId);

            // Cache new results if they weren't already in the cache
            if (cachedActivityThread == null) {
                // The first page creates the cached thread. Later pages for the same user are
                // appended below.
                cachedActivityThread = new CachedThread<ActionLog>(true, envelope.getData());
                SharedFeechaData.getInstance().getProfileCache().cacheActivityThread(profileId, cachedActivityThread);
            } else {
                cachedActivityThread.appendItems(envelope.getData());
            }

            if (envelope.getPaging() != null) {
                // The next request continues from this cursor. Without paging in the reply, the
                // stored cursor is left unchanged.
                cachedActivityThread.setCursor(envelope.getPaging().getCursor());
            }

            // Paint the UI if this is the current user
            if (profileId == currentProfileId) {
                // -1 paints every cached item, including the ones just appended.
                setupActionsPanel(cachedActivityThread, -1);
            }
        } catch (Exception e) {
            // Any exception in parsing or caching is printed and swallowed, leaving the panel as
            // it was.
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(String url, Map<String, String> handlerContext, HttpResponseState responseState) {
        // Parses the same profile id and clears the in-progress mark, as onSuccess does.
        long profileId = Long.valueOf(handlerContext.get("profile"));
        activityCallsInProgress.remove(profileId);

        // Stop the loading animation if this was for the current user
        if (profileId == currentProfileId) {
            actionsLoading.stopLoading();

            // Paint the UI
            setupActionsPanel(SharedFeechaData.getInstance().getProfileCache().getCachedActivityThread(currentProfileId), -1);
        }
    }

    // ActionView Interface
    // ------------------------------------------------------------------------------------
    @Override
    public void profileClicked(long profileId) {
        // Taps on the profile already shown, or on the signed-in user's own profile, are ignored.
        if (profileId != currentProfileId
                && profileId != SharedFeechaData.getInstance().getCurrentProfile().getUserId()) {
            // grab screen top image and play animation
            dummyTop.setImageBitmap(GrabIt.takeScreenshot(rootView, Bitmap.Config.RGB_565));

            dummyTop.setVisibility(View.VISIBLE);
            dummyTop.startAnimation(hideDummyAnimation);

            // put us back at the top of the scroll view
            scrollView.smoothScrollTo(0, 0);

            // show new profile
            this.show(profileId);
        }
    }

    @Override
    public void feechaActionClicked(long feechaId, boolean isChatAction, UserChannel channelToShowItemIn) {
        // Closes the dialog before forwarding. The feecha is reported with the shown profile as
        // owner, while comments use the owner id carried by the action.
        dismiss();
        if (listener != null) {
            listener.otherUserFeechaClicked(currentProfileId, feechaId);
        }
    }

    @Override
    public void commentActionClicked(long commentId, long feechaId, long ownerProfileId, UserChannel channelToShowItemIn) {
        dismiss();
        if (listener != null) {
            listener.otherUserCommentClicked(ownerProfileId, feechaId, commentId);
        }
    }

    @Override
    public void feechaLinkActionClicked(String linkToFeecha) {
    }

    @Override
    public void playStoreActionClicked() {

        // Forwarded without closing the dialog.
        if (listener != null) listener.playStoreActionClicked();
    }

    @Override
    public void webLinkActionClicked(String link) {
        if (listener != null) {
            listener.webLinkActionClicked(link);
        }
    }

    /**
     * Stops the spinner so it does not keep running while hidden. A request already in flight
     * still completes and updates the cache.
     */
    @Override
    public void dismiss() {
        // Stop loading animation
        actionsLoading.stopLoading();
        super.dismiss();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // When the dialog finishes hiding, it scrolls back to the top and trims the panel to 5
        // entries, so the next opening starts short.
        if (animation.equals(hideAnimation)) {
            // put us back at the top of the scroll view
            scrollView.smoothScrollTo(0, 0);

            // Repaint the UI from the cached action logs
            setupActionsPanel(SharedFeechaData.getInstance().getProfileCache().getCachedActivityThread(currentProfileId), 5);

        } else if (animation.equals(hideDummyAnimation)) {
            // Hides the overlay and drops its screenshot bitmap once the crossfade ends.
            dummyTop.setVisibility(View.GONE);
            dummyTop.setImageDrawable(null);
        } else if (animation.equals(showAnimation) && shouldSetupActivityLog) {
            // Runs only when show decided that a new profile or stale cache needs the log rebuilt.
            setupUserActivityLog();
        }
        // The superclass still receives every animation end, including the ones handled above.
        super.onAnimationEnd(animation);
    }

    /**
     * Extends ActionView.Listener, so the same listener also receives the Play Store and web link
     * taps forwarded from this dialog.
     */
    public interface Listener extends ActionView.Listener {
        public void subscribeClicked(long profileId);

        public void viewFeechasClicked(long profileId);

        public void otherUserFeechaClicked(long profileId, long feechaId);

        void otherUserCommentClicked(long profileId, long feechaId, long commentId);
    }
}
