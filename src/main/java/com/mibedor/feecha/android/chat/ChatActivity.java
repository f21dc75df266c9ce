/*
 * Hosts the scrolling chat list for one location: it resolves the location from the launch extras,
 * binds the shared cached timeline for it, and either shows cached chats or requests them through
 * the chat service manager. Results come back through listener callbacks filtered by timeline key,
 * and are pushed into the adapter either immediately or through a delayed runnable that waits for
 * scrolling to stop. A quick-return scroll listener slides the create-chat bar in and out, and
 * custom enter and exit animations replace the system transitions, with the exit animation being
 * the only path that finishes the activity. Child activities report comments, new feechas,
 * prepends and deletions back through onActivityResult.
 */
package com.mibedor.feecha.android.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mibedor.feecha.android.BaseActivity;
import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.account.AccountRegisterManager;
import com.mibedor.feecha.android.channelview.ChannelView;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.data.clientserver.Chat;
import com.mibedor.feecha.android.data.clientserver.Comment;
import com.mibedor.feecha.android.feechaview.CommentInputActivity;
import com.mibedor.feecha.android.feechaview.FeechaActivity;
import com.mibedor.feecha.android.shared.CachedChatTimeline;
import com.mibedor.feecha.android.shared.CachedThread;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.SplitActivity;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.ListViewScrollTracker;
import com.mibedor.feecha.android.ui.LoadingView;
import com.mibedor.feecha.android.ui.MoreLessTriangle;
import com.mibedor.feecha.android.ui.OnSingleClickListener;
import com.mibedor.feecha.android.ui.QuickReturnListView;
import com.mibedor.feecha.android.ui.UIUtil;
import com.mibedor.feecha.android.ui.actionbarpulltorefresh.ActionBarPullToRefresh;
import com.mibedor.feecha.android.ui.actionbarpulltorefresh.DefaultHeaderTransformer;
import com.mibedor.feecha.android.ui.actionbarpulltorefresh.HeaderTransformer;
import com.mibedor.feecha.android.ui.actionbarpulltorefresh.Options;
import com.mibedor.feecha.android.ui.actionbarpulltorefresh.PullToRefreshLayout;
import com.mibedor.feecha.android.ui.actionbarpulltorefresh.listeners.OnRefreshListener;
import com.mibedor.feecha.android.ui.animatedlist.AnimationAdapter;
import com.mibedor.feecha.android.ui.animatedlist.EndlessScrollAndPauseImageListener;
import com.mibedor.feecha.android.ui.animatedlist.SwingBottomInAnimationAdapter;
import com.mibedor.feecha.android.util.AnimationUtil;
import com.mibedor.feecha.android.util.ColorUtil;
import com.mibedor.feecha.android.util.DateUtil;
import com.mibedor.feecha.android.util.DimensionUtil;
import com.mibedor.feecha.android.util.Screen;

import java.util.Locale;

/**
 * Registers itself with the chat service, comment and feecha managers in onCreate and unregisters
 * in onDestroy, so every callback method below can assume the views built by the setup methods
 * already exist.
 */
public class ChatActivity extends BaseActivity implements 
        ChatServiceInitiatorManager.Listener,
        OnRefreshListener,
        ChatView.Listener,
        CreateCommentManager.Delegate,
        CreateFeechaManager.Delegate {

    /**
     * Extra keys shared with startActivity and with the child activities that return results;
     * KEY_FEECHA_ID_PREPEND is used both on launch and in results.
     */
    public static String KEY_LOCATION_ID = "KEY_LOCATION_ID";
    public static String KEY_LOCATION_NAME = "KEY_LOCATION_NAME";
    public static String KEY_FEECHA_ID_PREPEND = "KEY_FEECHA_ID_PREPEND";
    /**
     * Read only from a FEECHA_ACTIVITY_REQUEST_CODE result, and only when no positive prepend id
     * came with it.
     */
    public static String KEY_FEECHA_ID_DELETE = "KEY_FEECHA_ID_DELETE";
    /**
     * When true in the launch extras, hasEnterTransitioned is set to false so onStart and onResume
     * run the custom entry animation once.
     */
    public static String KEY_ENTER_ANIMATE = "KEY_ENTER_ANIMATE";
    
    
    /**
     * Starts true so that an activity launched without KEY_ENTER_ANIMATE skips the entry
     * animation; enterTransition sets it back to true so it runs only once.
     */
    private boolean hasEnterTransitioned = true;
    
    /**
     * True while a fresh result is waiting to be pushed into the adapter; the delayed runnable
     * checks it so a post that outlives an immediate update does nothing.
     */
    private boolean shouldUpdateAdapterData;
    private CachedChatTimeline timeline;
    private View rootView;
    private TextView headerBar;
    private View headerBarLine;
    private View backParent;
    private PullToRefreshLayout pullToRefreshLayout;
    private QuickReturnScrollListenener scrollListener;
    private QuickReturnListView chatListView;
    private ChatAdapter chatAdapter;
    private AnimationAdapter animationAdapter;
    private ObjectAnimator stopLoadingAnimator;
    private View placeHolder;
    private TextView footerView;
    private ListViewScrollTracker listViewScrollTracker;
    private CreateChatView createChatView;
    private LoadingView loadingView;
    /**
     * Id of a feecha to show at the top of the list; null when none was asked for, and reset to
     * null once a fresh load succeeds.
     */
    private Long feechaIdToPrepend;
    private View retryParent;
    
    /**
     * The shared app color at creation, restored in onDestroy after this screen switches it to
     * turquoise.
     */
    private int previousAppColor;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Saved before overwriting so onDestroy can put the shared color back for the screen
        // underneath.
        previousAppColor = SharedFeechaData.getInstance().getCurrentColor();
        SharedFeechaData.getInstance().setCurrentColor(ColorUtil.color(R.color.FeechaTurquoise));
        
        setContentView(R.layout.chat_activity_layout);
        // getRootView returns the layout id of the parent, so findViewById resolves the actual
        // parent layout view.
        rootView = findViewById(this.getRootView());
        rootView.setBackgroundColor(Color.TRANSPARENT);
        
        // Setup adapter and params
        updateActivityData(getIntent().getExtras());
        
        // Setup UI
        setupActionBarPullToRefresh(findViewById(R.id.chatActivity_listParent));
        // updateActivityData must run first: it sets timeline, which setupActionBarPullToRefresh
        // and this line read, and setupLoadingView must follow setupHeaderBar and
        // setupListViewAndAdapter because it sizes itself from the header bar, its line and the
        // list's divider height.
        setupHeaderBar(timeline.getLocationName());
        setupListViewAndAdapter();
        setupBackButton();
        setupLoadingView();
        setupRetryView();
        
        // Get data
        ChatServiceInitiatorManager.getInstance().addListener(this);
        CreateCommentManager.instance().addDelegate(this);
        CreateFeechaManager.instance().addDelegate(this);
        
        // A pending prepend wins over the cache; otherwise a stale timeline is fetched, and a
        // usable cached one is rendered at once as if a fresh call had just succeeded.
        if(feechaIdToPrepend != null) {
            loadChatsWithPrependFeechaId();
        } else if(timeline.shouldUpdate()) {
            getChatsAsync(true);
        } else {
            getChatsCallSuccess(timeline, true);
        }
    }
    
    @Override
    public String getActivityName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public int getRootView() {
        return R.id.chatActivity_parentLayout;
    }

    @Override
    public void unbindResources() {
    }
    
    @Override
    public void onStart(){
        super.onStart();
        // Suppresses the system activity transition so the custom slide-in from enterTransition is
        // the only animation seen.
        if(!hasEnterTransitioned) {
            overridePendingTransition(0, 0);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs the entry animation here rather than in onCreate, so the views are attached and
        // their layout params are in place; enterTransition clears the flag so a later resume does
        // not replay it.
        if(!hasEnterTransitioned) {
            enterTransition();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatServiceInitiatorManager.getInstance().removeListener(this);
        if(timeline != null) {
            // The chat service manager is shared, so only the connections for this timeline's key
            // are cancelled.
            ChatServiceInitiatorManager.getInstance().cancelConnections(timeline.getKey());
            // A timeline that reports it needs updating is emptied, so the next visit does not
            // show its stale chats.
            if(timeline.shouldUpdate()){
                timeline.clear();
            }
        } 
        CreateCommentManager.instance().removeDelegate(this);
        CreateFeechaManager.instance().removeDelegate(this);
        SharedFeechaData.getInstance().setCurrentColor(previousAppColor);
    }
    
    @Override
    public void onBackPressed(){
        // Back does not finish directly; finishing happens when the list's exit slide ends inside
        // exitTransition.
        exitTransition();
    }
    
    /**
     * Hides the back button, create-chat bar and header line, then slides every piece into place,
     * revealing the hidden views only as their own delayed animations start.
     */
    private void enterTransition() {
        hasEnterTransitioned = true;
        
        // Hide views
        createChatView.setVisibility(View.INVISIBLE);
        headerBarLine.setVisibility(View.INVISIBLE);
        backParent.setVisibility(View.INVISIBLE);
        
        // Enter Animate views
        AnimationUtil.animate(headerBar, 300, 0, "translationY", null, -headerBar.getLayoutParams().height, 0);
        // The list starts just below the screen: with a 1280 px screen and a 90 px header it
        // begins 1190 px down and rises to 0 over 500 ms.
        AnimationUtil.animate(chatListView, 500, 0, "translationY", null, Screen.getInstance().height() - headerBar.getLayoutParams().height, 0);
        // Starts 200 ms later from one back-parent height below; the view is made visible only
        // when this animation starts so it does not flash in its final place first.
        AnimationUtil.animate(backParent, 400, 200, "translationY", new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
                backParent.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {}
            
            @Override
            public void onAnimationEnd(Animator animation) {}
            
            @Override
            public void onAnimationCancel(Animator animation) {}
        }, backParent.getLayoutParams().height, 0);
        
        // The create-chat bar drops in from one header height above, and the header line appears
        // with it.
        AnimationUtil.animate(createChatView, 400, 200, "translationY", new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
                createChatView.setVisibility(View.VISIBLE);
                headerBarLine.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {}
            
            @Override
            public void onAnimationEnd(Animator animation) {}
            
            @Override
            public void onAnimationCancel(Animator animation) {}
        }, -headerBar.getLayoutParams().height, 0);
        
        // While loading, the spinner fades in after the 400 ms delay so it arrives once the list
        // has risen.
        if(loadingView.isLoading()) {
            ViewHelper.setAlpha(loadingView, 0);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(ObjectAnimator.ofFloat(loadingView, "alpha", 0, 1));
            animatorSet.addListener(new Animator.AnimatorListener() {
                
                @Override
                public void onAnimationStart(Animator animation) {
                    // Loading may have finished during the 400 ms delay; in that case the spinner
                    // is hidden instead of faded in.
                    if(!loadingView.isLoading()) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
                
                @Override
                public void onAnimationRepeat(Animator animation) {}
                
                @Override
                public void onAnimationEnd(Animator animation) {}
                
                @Override
                public void onAnimationCancel(Animator animation) {}
            });
            animatorSet.setStartDelay(400);
            animatorSet.setDuration(400);
            animatorSet.start();
        }
        
    }
    
    /**
     * Plays the entry animation in reverse; every delay is longer while loading so the spinner can
     * fade out first, and the list's slide-out is what finishes the activity.
     */
    private void exitTransition() {
        // Exit Animate Views
        createChatView.setVisibility(View.VISIBLE);
        headerBarLine.setVisibility(View.VISIBLE);
        // The header bar leaves last: 600 ms delay while loading, 400 ms otherwise.
        AnimationUtil.animate(headerBar, 300, loadingView.isLoading() ? 600 :400, "translationY", null, 0, -headerBar.getLayoutParams().height);
        AnimationUtil.animate(chatListView, 500, loadingView.isLoading() ? 400: 300, "translationY", new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // The only place the activity finishes on back; the zero transition keeps the
                // system animation from playing after the custom one.
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationStart(Animator animation) {}
            
        }, 0, Screen.getInstance().height() - headerBar.getLayoutParams().height);
        
        AnimationUtil.animate(backParent, 400, loadingView.isLoading() ? 400 : 200, "translationY", null, 0, backParent.getLayoutParams().height);
        
        AnimationUtil.animate(createChatView, 400, loadingView.isLoading() ? 400 : 200, "translationY", new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
                createChatView.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {}
            
            @Override
            public void onAnimationEnd(Animator animation) {
                backParent.setVisibility(View.INVISIBLE);
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {}
        }, ViewHelper.getTranslationY(createChatView), -headerBar.getLayoutParams().height * 2 - headerBarLine.getHeight());
        
        AnimationUtil.animate(headerBarLine, 400, loadingView.isLoading() ? 400 : 200, "translationY", null, -headerBar.getLayoutParams().height - headerBarLine.getLayoutParams().height);
        
        // While loading, only the spinner fades out; chat rows and the retry message are animated
        // away only when nothing is loading.
        if(loadingView.isLoading()) {
            ViewHelper.setAlpha(loadingView, 1);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(ObjectAnimator.ofFloat(loadingView, "alpha", 1, 0));
            animatorSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animatorSet.setStartDelay(0);
            animatorSet.setDuration(400);
            animatorSet.start();
        } else {
            exitTransitionListItems();
            hideFailedMessage(true);
        }
    }
    
    /**
     * Drops each visible chat row 500 px down, starting with the bottom row at a 100 ms delay and
     * adding 100 ms per row, so rows fall one after another from the bottom up.
     */
    private void exitTransitionListItems() {
        int delay = 100;
        int first = chatListView.getFirstVisiblePosition();
        int last = chatListView.getLastVisiblePosition();
        Object item;
        View view;
        // Animate from the bottom row upwards, each row a little later
        for(int i=last; i>=first; i--) {
            item = chatListView.getItemAtPosition(i);
            // Skips the placeholder header and the footer, which are not Chat items, so they
            // neither animate nor use up a delay step.
            if(item instanceof Chat) {
                // Children are indexed from the first visible position: with first = 3 and last =
                // 6, positions 6, 5, 4, 3 map to children 3, 2, 1, 0 with delays 100, 200, 300 and
                // 400 ms.
                view = chatListView.getChildAt(i -  first);
                if(view != null) {
                    AnimationUtil.exitAnimate(view, 300, delay, "translationY", null, 0, 500);
                    delay += 100;
                }
            }
        }
    }
    
    /**
     * Update this activity's data.
     * <p>
     * If {@code extras} is not null, reads the enter animation flag, the
     * 'locationId', the 'locationName' and the 'feecha id to prepend' from it.
     * A missing location id falls back to a default location, a missing
     * location name falls back to the location id. The cached chat timeline
     * for that location is then looked up and updated.
     * <p>
     * Note that the 'feecha id to prepend' is null when none was passed.
     * 
     * @param extras (Bundle) may be null.
     */
    private void updateActivityData(Bundle extras){
        String locationId = null;
        String locationName = null;
        if(extras != null) {
            // Inverted because the field records whether the transition has already happened:
            // asking for an entry animation means it has not.
            hasEnterTransitioned = !extras.getBoolean(KEY_ENTER_ANIMATE, false);
            extras.remove(KEY_ENTER_ANIMATE);
            locationId = extras.getString(KEY_LOCATION_ID);
            locationName = extras.getString(KEY_LOCATION_NAME);
            // getLong returns 0 when the key is missing, which the check below turns into null
            // along with any negative id.
            feechaIdToPrepend = extras.getLong(KEY_FEECHA_ID_PREPEND);
            if(feechaIdToPrepend <= 0) {
                feechaIdToPrepend = null;
            }
        }
        
        if(locationId == null) {
            // Without a location id the screen falls back to a fixed default location.
            locationId = "Singapore";
        }
        
        if(locationName == null) {
            locationName = locationId;
        }
        
        // Fetches the timeline from the shared cache by a key derived from the location id, so
        // reopening the same location reuses its cached chats.
        timeline = SharedFeechaData.getInstance().getFeechaCache().getCachedChatTimeline(CachedChatTimeline.generateKey(locationId));
        timeline.setLocationId(locationId);
        timeline.setLocationName(locationName);
    }
    
    /**
     * Shows a requested feecha first: if the timeline already holds its chat, that chat is moved
     * to the front and rendered at once; otherwise the list is emptied and a fresh load is
     * requested that carries the prepend id.
     */
    private void loadChatsWithPrependFeechaId(){
        // See if we have a chat cached with our include
        Chat chatToPrepend = timeline.getChat(feechaIdToPrepend);
        if(chatToPrepend != null) {
            // Removed first so the chat is not listed twice after it is put back at the front.
            timeline.getChats().remove(chatToPrepend);
            // If it was the only chat, the list is now empty and the chat goes back through
            // addChat; otherwise it is inserted at index 0.
            if(timeline.getChats().size() == 0) {
                timeline.addChat(chatToPrepend, false);
            } else {
                timeline.getChats().add(0, chatToPrepend);
            }
            getChatsCallSuccess(timeline, true);
            return;
        } else {
            // The adapter is cleared too, so the old chats are not shown while the request that
            // includes the prepend id is in flight.
            timeline.clear();
            chatAdapter.clear();
            chatAdapter.notifyDataSetChanged();
            getChatsAsync(true);
        }
    }
    
    /**
     * Starts a request through the shared manager; loadNew picks a fresh load (true) or a load of
     * older chats (false), and feechaIdToPrepend, null unless a prepend is pending, goes along
     * with it.
     */
    private void getChatsAsync(boolean loadNew) {
        ChatServiceInitiatorManager.getInstance().getChatsAsync(timeline.getLocationId(), loadNew ? 10 : 20, 25, loadNew, feechaIdToPrepend);
        // The footer text is set when the request starts: "loading older chats" for a load-more
        // with results left, "end of list" whenever the timeline reports no more results, and
        // otherwise left as it was.
        if(!loadNew && timeline.hasMoreResults()) {
            footerView.setText("loading older chats");
        } else if (!timeline.hasMoreResults()) {
            footerView.setText("end of list");
        }
    }
    
    @Override
    public void getChatsCallFailedToInitiate(String timelineKey) {
        // The manager is a singleton shared by every timeline, so calls for another key are
        // ignored.
        if(timeline == null || timeline.getKey() == null || !timeline.getKey().equals(timelineKey)) return;
        pullToRefreshLayout.setRefreshComplete();
        headerBar.setVisibility(View.VISIBLE);
        chatListView.setVisibility(View.VISIBLE);
        if(loadingView.isLoading()) {
            // The spinner fades out through stopLoadingAnimator, which calls stopLoading when the
            // fade ends or is cancelled.
            stopLoadingAnimator.start();
        }
        showFailedMessage();
    }
    
    @Override
    public void getChatsCallStarted(String timelineKey, boolean isFresh) {
        if(timeline != null && timeline.getKey() != null && timeline.getKey().equals(timelineKey)) {
            // The adapter's count covers chats only while the right-hand side is the placeholder
            // header plus the footer, which is 2, so the spinner starts only when fewer than two
            // chats are shown.
            if(chatAdapter.getCount() < getHeaderAndFooterCount()) {
                loadingView.startLoading();
            }
            // Drops any pending delayed update so an older result is not pushed into the list
            // while a new request runs.
            chatListView.removeCallbacks(updateAdapterDataRunnable);
            hideFailedMessage(false);
        }
        
        // Show footer text only when coming from a load more call
        if(isFresh) {
            footerView.setVisibility(View.INVISIBLE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void getChatsCallFailure(String locationKey, HttpResponseState httpResponseState, boolean isFresh) {
        if(timeline == null || timeline.getKey() == null || !timeline.getKey().equals(locationKey)) return;
        chatListView.removeCallbacks(updateAdapterDataRunnable);
        pullToRefreshLayout.setRefreshComplete();
        headerBar.setVisibility(View.VISIBLE);
        chatListView.setVisibility(View.VISIBLE);
        if(loadingView.isLoading()) {
            stopLoadingAnimator.start();
        }
        showFailedMessage();
    }
    
    @Override
    public void getChatsCallSuccess(CachedChatTimeline cachedChatTimeline, boolean isFresh) {
        // Ignores results for other timelines and null timelines; onCreate and
        // loadChatsWithPrependFeechaId also call this directly to render cached chats.
        if(cachedChatTimeline == null || cachedChatTimeline.getKey() == null || timeline == null || timeline.getKey() == null || !timeline.getKey().equals(cachedChatTimeline.getKey())) return;
                
        if(loadingView.isLoading()){
            stopLoadingAnimator.start();
        }
        pullToRefreshLayout.setRefreshComplete();
        headerBar.setVisibility(View.VISIBLE);
        // Adopts the timeline instance that the manager passed back.
        timeline = cachedChatTimeline;
        chatListView.removeCallbacks(updateAdapterDataRunnable);
        // A fresh result replaces the whole list, so row animations and the scroll listener's
        // state are reset, and the swap waits 200 ms so touch events and animations can settle; if
        // a scroll starts first, the scroll listener removes the post and reposts it once
        // scrolling is idle.
        if(isFresh) {
            // Update the data shortly, so pending touch events and animations can finish first
            animationAdapter.reset();
            scrollListener.reset();
            shouldUpdateAdapterData = true;
            chatListView.postDelayed(updateAdapterDataRunnable, 200);
            // Cleared so later fresh loads do not keep asking for the same feecha at the top.
            feechaIdToPrepend = null;
        } else {
            shouldUpdateAdapterData = false;
            // Older chats are appended at the end of the list, so they are applied at once without
            // waiting for scrolling to stop.
            updateAdapterData();
        }
        chatListView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onRefreshStarted(View view) {
        getChatsAsync(true);
    }
    
    // -------------
    // Failure Helpers
    // -------------
    
    private void hideFailedMessage(boolean exitTransition) {
        // A new request hides the retry message at once; during the exit animation a visible one
        // slides off the bottom instead.
        if(!exitTransition) {
            retryParent.setVisibility(View.GONE);
        } else if (exitTransition && retryParent.getVisibility() == View.VISIBLE) {
            // Slides it by the distance from its top to the screen's bottom: with a 1280 px screen
            // and the view at y = 700 it moves 580 px.
            AnimationUtil.exitAnimate(retryParent, 300, 100, "translationY", null, 0, Screen.getInstance().height() - ViewHelper.getY(retryParent));
        }
    }
    
    private void showFailedMessage() {
        // With fewer than two chats, the same threshold as the spinner, the full retry message is
        // shown; otherwise the footer text reports the failure below the chats already listed.
        if(chatAdapter.getCount() < getHeaderAndFooterCount()) {
            retryParent.setVisibility(View.VISIBLE);
        } else {
            footerView.setText("poor network connection");
        }
    }
    
    /**
     * Time to wait after a scroll event before adapterData
     * is updated with new data. This prevents the list
     * from losing it's data while pulling data, scrolling,
     * or flinging called by a touch event, if data is completed while
     * performing this action.
     */
    private static final int DEFAULT_UPDATE_ADAPTER_DATA_DELAY = 150;
    /**
     * Posted after a fresh result and after scrolling stops; the flag check makes a leftover post
     * harmless once updateAdapterData has already run.
     */
    private Runnable updateAdapterDataRunnable = new Runnable() {
        @Override
        public void run() {
            if(shouldUpdateAdapterData) {
                updateAdapterData();
            }
        }
    };   
    /**
     * Call 'notifyDataSetChanged' on adapter data, 
     * and sets {@code shouldUpdateAdapterData=false}.
     * <P>
     * Avoid calling this directly unless you intend to reload data in
     * the adapter, namely results from 'getChatsCallSuccess'.
     * Use {@link #updateAdapterDataRunnable} to delay
     * data updates instead.
     */    
    private void updateAdapterData(){
        // Cancels any pending post so the same data is not rebuilt twice.
        chatListView.removeCallbacks(updateAdapterDataRunnable);
        // The adapter is rebuilt in full from the timeline rather than diffed, so anything added
        // to the adapter alone is replaced by the timeline's chats.
        chatAdapter.clear();
        if(timeline != null) {
            chatAdapter.addAll(timeline.getChats());
        }
        chatAdapter.notifyDataSetChanged();
        shouldUpdateAdapterData = false;
    }
    
    @Override
    public void onFeechaClicked(Chat chat) {
        if(chat == null || chat.getFeecha() == null) return;
        
        // Seeds the shared comment cache from the chat before opening the feecha screen.
        cacheChatComments(chat);
        FeechaActivity.startFeechaActivity(ChatActivity.this, chat.getFeecha().getFeechaId(), false, false, FEECHA_ACTIVITY_REQUEST_CODE);
    }
    
    @Override
    public void onMoreCommentsClicked(Chat chat) {
        if(chat == null || chat.getFeecha() == null) return;
        
        cacheChatComments(chat);
        // Differs from onFeechaClicked only in the first flag passed, true here.
        FeechaActivity.startFeechaActivity(ChatActivity.this, chat.getFeecha().getFeechaId(), true, false, FEECHA_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void onMakeCommentClicked(Chat chat, String prependText) {
        if(chat == null || chat.getFeecha() == null) return;

        cacheChatComments(chat);
        // Asks an anonymous user to sign up instead of opening the input; a written comment comes
        // back through MAKE_COMMENT_REQUEST_CODE.
        if(AccountRegisterManager.instance().isLoggedInElseShowSignUp(this, this)) {
            CommentInputActivity.startCommentActivity(this, prependText, MAKE_COMMENT_REQUEST_CODE, chat.getFeecha(), chat.getComments());
        }
    }
    
    /**
     * Replaces the cached comment thread of the chat's feecha
     * with the comments held by the chat.
     * 
     * @param chat (Chat) provides the comments for the {@link CachedThread}
     */
    private static void cacheChatComments(Chat chat) {
        if(chat == null || chat.getFeecha() == null) return;
        
        // Only chats with a positive comment count and a non-null comment list are cached; any old
        // thread for that feecha is removed first.
        if(chat.getFeecha().getNumComments() > 0 && chat.getComments() != null) {
            SharedFeechaData.getInstance().getFeechaCache().removeCachedCommentThread(chat.getFeecha().getFeechaId());
            CachedThread<Comment> commentThread = new CachedThread<Comment>(false, chat.getComments());
            // The chat's cursor is carried over so paging through the comments can continue from
            // where the chat left off.
            commentThread.setCursor(chat.getCommentsCursor());
            SharedFeechaData.getInstance().getFeechaCache().cacheCommentThread(commentThread, chat.getFeecha().getFeechaId());
        }
    }
    
    // -------------
    // Activity Results
    // -------------
    
    private static final int MAKE_COMMENT_REQUEST_CODE = 408;
    /**
     * Request codes that tell the results in onActivityResult apart.
     */
    private static final int CREATE_FEECHA_REQUEST_CODE = 405;
    private static final int FEECHA_ACTIVITY_REQUEST_CODE = 415;
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {   
        // Results without data, including cancelled ones, are ignored.
        if(data == null) return;
        Bundle bundle = data.getExtras();
        if(requestCode == MAKE_COMMENT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if(bundle != null && bundle.containsKey("comment")) {
                // The chat is found in the adapter by the id stored under the "feechId" key, and
                // the comment is stamped with the current time.
                CreateCommentManager.instance().makeComment(
                        chatAdapter.getChat(bundle.getLong("feechId")), 
                        bundle.getString("comment"), 
                        DateUtil.getTimeInMs(),
                        false);
            }
        } else if (requestCode == CREATE_FEECHA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Hands the returned extras and this timeline to the feecha manager, which reports
            // back through onCreateTransientFeecha and updateUi.
            CreateFeechaManager.instance().createFeechaAndAddToTimelines(this, bundle, timeline);
        } else if (requestCode == FEECHA_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A missing key gives -1, so only a positive id triggers a prepend.
            feechaIdToPrepend = bundle.getLong(KEY_FEECHA_ID_PREPEND, -1);
            if(feechaIdToPrepend > 0) {
                loadChatsWithPrependFeechaId();
            } else {
                // Long.MIN_VALUE marks a missing key, so any id present in the result, even 0 or
                // negative, leads to a deletion attempt.
                long feechaIdToDelete = bundle.getLong(KEY_FEECHA_ID_DELETE, Long.MIN_VALUE);
                if(feechaIdToDelete > Long.MIN_VALUE) {
                    deleteChatRow(feechaIdToDelete);
                }
            }
        }
    }
    
    // -------------
    // Setup methods
    // -------------
    
    private void setupHeaderBar(String locationName) {
        headerBar = (TextView) findViewById(R.id.chatActivity_headerBar);
        FrameLayout.LayoutParams headerBarParams = (FrameLayout.LayoutParams) headerBar.getLayoutParams();
        // The header height is a fixed fraction of the screen height: a 1280 px screen gives 90
        // px, and the list, placeholder, footer and pull-to-refresh header use the same fraction.
        headerBarParams.height = (int) (0.0703125F * Screen.getInstance().height());
        
        if(locationName != null) {
            // Shows "<location> chats" in lower case; Locale.US keeps the lowering independent of
            // the device's locale.
            headerBar.setText(new StringBuilder(locationName.toLowerCase(Locale.US)).append(" ").append("chats"));
        }
        headerBar.setTypeface(FeechaFonts.getLight(this));
        headerBar.setBackgroundColor(ColorUtil.color(R.color.FeechaAwesomeGrey));
        // By now onCreate has set the shared color to turquoise, so the text uses that color.
        headerBar.setTextColor(SharedFeechaData.getInstance().getCurrentColor());
        headerBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplitActivity.CHANNEL_HEADER_TO_SCREEN_RATIO * Screen.getInstance().height()));
        
        headerBarLine = findViewById(R.id.chatActivity_headerBarLine);
        ((FrameLayout.LayoutParams)headerBarLine.getLayoutParams()).topMargin = headerBarParams.height;
    }
    
    /**
     * Builds the list with a placeholder header and a text footer, overlays the create-chat bar on
     * the list's top, wraps the adapter for row animations and installs the quick-return scroll
     * listener.
     */
    private void setupListViewAndAdapter() {
        final int headerHeight = (int) (Screen.getInstance().height() * 0.0703125F);
        
        // Setup list view
        chatListView = (QuickReturnListView) findViewById(R.id.chatActivity_listView);
        chatListView.setBackgroundColor(ColorUtil.color(android.R.color.transparent));
        chatListView.setDividerHeight(DimensionUtil.getScreenProportionalHeight(12));
        
        // Setup list footer view
        footerView = new TextView(this);
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtil.getScreenProportionalHeight(38));
        footerView.setBackgroundColor(ColorUtil.color(R.color.FeechaAwesomeGrey));
        footerView.setTextColor(ColorUtil.color(R.color.FeechaTurquoise));
        footerView.setTypeface(FeechaFonts.getLight(this));
        AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (Screen.getInstance().height() * 0.0703125F));
        footerView.setLayoutParams(footerParams);
        // Added before setAdapter, since older Android versions only accept footer and header
        // views added before the adapter is set.
        chatListView.addFooterView(footerView);
        
        // Setup view tracker
        listViewScrollTracker = new ListViewScrollTracker(chatListView);

        // Setup view place holder
        placeHolder = new View(this);
        AbsListView.LayoutParams holderChatParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
                                                                                headerHeight);
        placeHolder.setLayoutParams(holderChatParams);
        // The placeholder is as tall as the create-chat bar that overlays the top of the list, so
        // the first chat starts below the bar instead of under it.
        chatListView.addHeaderView(placeHolder);
        chatListView.setHeaderDividersEnabled(false);

        // Create chat view
        createChatView = (CreateChatView)findViewById(R.id.chatActivity_createChat);
        createChatView.getLayoutParams().height = headerHeight;
        FrameLayout.LayoutParams createChatParams = (FrameLayout.LayoutParams)createChatView.getLayoutParams();
        // The bar sits below the header bar plus the pull-to-refresh progress stroke, the same top
        // margin the list gets, which is why it covers the list's top.
        createChatParams.topMargin = getResources().getDimensionPixelSize(R.dimen.ptr_progress_bar_stroke_width) + headerHeight;
        UIUtil.setBackground(createChatView, ColorUtil.color(R.color.FeechaWhite), SharedFeechaData.getInstance().getCurrentColor());
        
        // -- set the on click listener
        createChatView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(AccountRegisterManager.instance().isLoggedInElseShowSignUp(ChatActivity.this, ChatActivity.this)) {
                    CreateFeechaManager.instance().showCreateFeechaInput(ChatActivity.this, "");
                }
            }
        });
          
        // Setup adapter
        chatAdapter = new ChatAdapter(ChatActivity.this, this);
        // The list is given the animating wrapper, not chatAdapter, so list positions and
        // getItemAtPosition go through the wrapper and the header.
        animationAdapter = new SwingBottomInAnimationAdapter(chatAdapter);
        animationAdapter.setInitialDelayMillis(300);
        animationAdapter.setAbsListView(chatListView);
        chatListView.setAdapter(animationAdapter);

        // Setup list scroll listener
        scrollListener = new QuickReturnScrollListenener(FeechaApp.getImageLoader(), false, true, 15) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The total counts the header and footer, so a load-more is only asked for once at
                // least one chat is in the list.
                if(totalItemsCount > getHeaderAndFooterCount()) {
                    getChatsAsync(false);
                }
            }
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                // A pending fresh result is applied 150 ms after the list comes to rest, and any
                // post is cancelled while the list is moving.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && shouldUpdateAdapterData) {
                    chatListView.postDelayed(updateAdapterDataRunnable, DEFAULT_UPDATE_ADAPTER_DATA_DELAY);
                } else {
                    chatListView.removeCallbacks(updateAdapterDataRunnable);
                }
            }
        };
        chatListView.setOnScrollListener(scrollListener);

        // Setup more layouts
        chatListView.setBackgroundColor(ColorUtil.color(R.color.FeechaAwesomeGrey));
        chatListView.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams chatListViewParams = (FrameLayout.LayoutParams) chatListView.getLayoutParams();
        // Same top margin as the create-chat bar, so the bar floats over the list's top.
        chatListViewParams.topMargin = getResources().getDimensionPixelSize(R.dimen.ptr_progress_bar_stroke_width) + headerHeight;
    }
    
    private void setupActionBarPullToRefresh(View listParent) {
        pullToRefreshLayout = new PullToRefreshLayout(this);
        // Wraps the list parent in the pull-to-refresh layout; pulling on the list, back button or
        // header bar calls onRefreshStarted on this activity.
        ActionBarPullToRefresh.from(this)
        .insertLayoutInto((ViewGroup)listParent)
        .options(Options.create().noMinimize().build())
        .theseChildrenArePullable(new int[]{R.id.chatActivity_listView,
                R.id.chatActivity_back,
                R.id.chatActivity_headerBar})
        .listener(this)
        .setup(pullToRefreshLayout);
        
        HeaderTransformer headerTransformer = pullToRefreshLayout.getHeaderTransformer();
        // Styling is applied only when the transformer is the default one.
        if (headerTransformer instanceof DefaultHeaderTransformer) {
            DefaultHeaderTransformer defaultHeaderTransformer = (DefaultHeaderTransformer) headerTransformer;
            defaultHeaderTransformer.setProgressBarColor(ColorUtil.color(R.color.FeechaInterestsTurquoise));
            defaultHeaderTransformer.setTextColor(ColorUtil.color(R.color.FeechaTurquoise));
            defaultHeaderTransformer.setTextTypeface(FeechaFonts.getLight(this));
            
            // Reads the timeline's location name, so updateActivityData must have run before this
            // setup.
            defaultHeaderTransformer.setRefreshingText("loading " + timeline.getLocationName().toLowerCase(Locale.US) + " chats");
            defaultHeaderTransformer.setPullText("swipe down to refresh");
            defaultHeaderTransformer.setTextBackgroundColor(ColorUtil.color(R.color.FeechaAwesomeGrey));
            defaultHeaderTransformer.setContentHeight((int) (0.0703125F * Screen.getInstance().height()));
            defaultHeaderTransformer.getHeaderView().setBackgroundColor(ColorUtil.color(R.color.FeechaChatBackground));
        }
    }
    
    private void setupBackButton() {
        backParent = findViewById(R.id.chatActivity_backParent);
        MoreLessTriangle backView = (MoreLessTriangle) findViewById(R.id.chatActivity_back);
        backView.setPaintColor(SharedFeechaData.getInstance().getCurrentColor());
        backView.setText(R.string.FeechaView_backText);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("V3_ChatView_BackButtonClicked");
                exitTransition();
            }
        });
        
        RelativeLayout.LayoutParams backViewparams = (RelativeLayout.LayoutParams)backView.getLayoutParams();
        // The back button's width is a fraction of the screen width and its height a fraction of
        // that width: 720 px wide gives 123 px by 107 px.
        backViewparams.width = (int) (Screen.getInstance().width() * 0.172222F);
        backViewparams.height = (int) (backViewparams.width * 0.87097F);

        // The parent's height matches the button, and the entry and exit slides move the parent by
        // exactly this height.
        backParent.getLayoutParams().height = backViewparams.height;

        RelativeLayout.LayoutParams backShadowparams = (RelativeLayout.LayoutParams)findViewById(R.id.chatActivity_backShadowImage).getLayoutParams();
        backShadowparams.width = (int) (Screen.getInstance().width() * 0.172222F);
        // The shadow image is sized the same as the button so it lines up under it.
        backShadowparams.height = (int) (backViewparams.width * 0.87097F);
    }
    
    private void setupLoadingView() {
        loadingView = (LoadingView) findViewById(R.id.chatActivity_loadingView);
        RelativeLayout.LayoutParams liParams = (RelativeLayout.LayoutParams) loadingView.getLayoutParams();
        // A square spinner 35% of the screen width: 720 px gives 252 px.
        liParams.width = (int) (Screen.getInstance().width() * 0.35);
        liParams.height = liParams.width;
        // The top margin centres the spinner on the screen, then moves it down by one header
        // height plus half the line and divider heights; with a 1280 px screen, 90 px header, 4 px
        // line, 252 px spinner and 16 px divider it is (1280 + 180 + 4 - 252 + 16) / 2 = 614 px.
        liParams.setMargins(0, 
                (Screen.getInstance().height() + headerBar.getLayoutParams().height * 2 + headerBarLine.getLayoutParams().height - liParams.height + chatListView.getDividerHeight()) / 2, 
                0, 
                0);
        
        // A single reusable fade-out; ending or cancelling it calls stopLoading, so the spinner is
        // marked stopped either way.
        stopLoadingAnimator = ObjectAnimator.ofFloat(loadingView, "alpha", 1, 0);
        stopLoadingAnimator.addListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {}
            
            @Override
            public void onAnimationRepeat(Animator animation) {}
            
            @Override
            public void onAnimationEnd(Animator animation) {
                loadingView.stopLoading();
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
                loadingView.stopLoading();
            }
        });
    }
    
    private void setupRetryView() {
        retryParent = findViewById(R.id.chatActivity_failedParent);
        // Hidden until showFailedMessage finds fewer than two chats after a failed request.
        retryParent.setVisibility(View.GONE);
        
        TextView failedText = (TextView) findViewById(R.id.chatActivity_failedText);
        failedText.setText("Opps!\n Something went wrong!");
        failedText.setTextColor(SharedFeechaData.getInstance().getCurrentColor());
        failedText.setTypeface(FeechaFonts.getLight(this));
        failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtil.getScreenProportionalHeight(36));
        
        TextView retryButton = (TextView) findViewById(R.id.chatActivity_retryButton);
        UIUtil.setBackground(retryButton, ColorUtil.color(R.color.FeechaWhite), SharedFeechaData.getInstance().getCurrentColor());
        ChannelView.getChannelRowView(retryButton, 
                "retry", 
                ChatActivity.this, 
                true);
        // The single-click listener keeps repeated taps on retry from starting several fresh loads
        // at once.
        retryButton.setOnClickListener(new OnSingleClickListener(){
            @Override
            public void onSingleClick(View v) {
                getChatsAsync(true);
            }
        });
    }
    
    private int getHeaderAndFooterCount() {
        // One placeholder header plus one footer, so this is 2 as set up here.
        return chatListView.getHeaderViewsCount() + chatListView.getFooterViewsCount();
    }
    
    /**
     * Moves the create-chat bar with the list: scrolling down hides it upward by up to its top
     * offset, scrolling up brings it back, and when scrolling stops a partly hidden bar snaps
     * fully in or out.
     */
    private class QuickReturnScrollListenener extends EndlessScrollAndPauseImageListener {
        /**
         * The initializer reads chatListView, so the listener can only be built after the list has
         * been found.
         */
        private final int HEADER_HEIGHT = (int) (0.0703125F * Screen.getInstance().height()) + chatListView.getDividerHeight();
        private int lastFirstVisibleItem;
        private int oldTop;
        boolean directionUp = false;
        public QuickReturnScrollListenener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling, int visibleThreshold) {
            super(imageLoader, pauseOnScroll, pauseOnFling, visibleThreshold);
        }
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            
            // At the first position the bar is left where it is, since the top of the list is then
            // handled by the check in onScroll.
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && chatListView.getFirstVisiblePosition() != 0) {
                float currentY = ViewHelper.getTranslationY(createChatView);

                // Only a bar that is partly hidden, between 0 and its top offset, is snapped.
                if(currentY < 0 && currentY > -createChatView.getTop()) {
                    Animator translationY;
                    // Less than half hidden snaps back to 0, otherwise fully up: with a 90 px bar
                    // whose top is 96 px, -30 px snaps to 0 and -60 px snaps to -96 px.
                    if(currentY > -createChatView.getHeight() / 2) {
                        translationY = ObjectAnimator.ofFloat(createChatView, "translationY", currentY, 0);
                    } else {
                        translationY = ObjectAnimator.ofFloat(createChatView, "translationY", currentY, - createChatView.getTop());
                    }
                    translationY.setDuration(200);
                    translationY.start();
                }
            }
        }
        
        @Override
        @SuppressLint("NewApi")
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            
            setDirectionalParameters(view, firstVisibleItem, visibleItemCount, totalItemCount);

            // At the first item and not yet scrolled past one header height while scrolling down,
            // the bar stays put so it does not start sliding at the very top of the list.
            if(!directionUp && firstVisibleItem == 0 && oldTop > -HEADER_HEIGHT) {
                // Near the top of the list and scrolling down: leave the create chat view alone
            } else {
                // The tracker gives the pixel distance scrolled since the last call; adding it to
                // the bar's offset moves the bar along with the list.
                int offset = listViewScrollTracker.calculateIncrementalOffset(firstVisibleItem, visibleItemCount);
                
                float currentY = ViewHelper.getTranslationY(createChatView);

                // Skip when the offset runs against the scroll direction or the view is already at its limit
                if( directionUp && offset < 0 ||
                    !directionUp && offset > 0 ||
                    currentY == 0.0f && offset >= 0 ||
                    offset <= 0 && (currentY == -createChatView.getTop())) {
                    // Don't do anything
                } else {
                    currentY +=  offset;
                    // Clamps the offset to the range from minus the bar's top to 0: from -20 px an
                    // offset of -90 px would give -110 px, which is cut to -96 px for a bar whose
                    // top is 96 px.
                    if(currentY > 0.0f) {
                       currentY = 0.0f;
                    } else if(currentY < -createChatView.getTop()) {
                        currentY = -createChatView.getTop();
                    }
                    ViewHelper.setTranslationY(createChatView, currentY);
                }
            }
        }

        /**
         * Sets directionUp for onScroll: while the same first item stays on top its pixel top is
         * compared with the last one, and when the first item changes the two indices are compared
         * instead.
         */
        private void setDirectionalParameters(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            View topChild = view.getChildAt(0);
            // An empty list has no child, so its top counts as 0.
            int top = topChild == null ? 0 : topChild.getTop();
            
            if(firstVisibleItem == lastFirstVisibleItem) {
                // An unchanged top keeps the previous direction.
                if(top > oldTop) {
                    directionUp = true;
                } else if (top < oldTop) {
                    directionUp = false;
                }
            } else {
                if(firstVisibleItem > lastFirstVisibleItem) {
                    directionUp = false;
                } else {
                    directionUp = true;
                }
            }

            oldTop = top;
            lastFirstVisibleItem = firstVisibleItem;
        }

        /**
         * A no-op here because the anonymous subclass in setupListViewAndAdapter overrides it with
         * the real load-more call.
         */
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            // Loading more is handled by the subclass created in setupListViewAndAdapter
        }
    }
    
    /**
     * Always asks for the entry animation; the prepend id is added only when non-null, and its
     * absence reads back as 0, which updateActivityData turns into null.
     */
    public static void startActivity(Activity activity, String locationId, String locationName, Long feechaId) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra(KEY_LOCATION_ID, locationId);
        intent.putExtra(KEY_LOCATION_NAME, locationName);
        intent.putExtra(KEY_ENTER_ANIMATE, true);
        if(feechaId != null) {
            intent.putExtra(KEY_FEECHA_ID_PREPEND, feechaId);
        }
        activity.startActivity(intent);
    }

    @Override
    public void updateUi(Chat chat) {
        redrawRow(chat);
    }
    
    @Override
    public void onCreateTransientFeecha(Chat chat) {
        // A transient chat is put at the top of the adapter only, not into the timeline, and the
        // list jumps to position 0, the placeholder header, so the new row is in view.
        if(chatAdapter.getCount() > 0) {
            chatAdapter.add(0, chat);
        } else {
            chatAdapter.add(chat);
        }
        chatAdapter.notifyDataSetChanged();
        
        chatListView.setSelection(0);
    }

    private void redrawRow(Chat chatItemToRedraw) {
        if(chatItemToRedraw == null || chatItemToRedraw.getFeecha() == null) return;

        // Only the visible rows are searched, since a row off screen is rebound when it is
        // scrolled into view anyway.
        int firstPosition = chatListView.getFirstVisiblePosition();
        int lastPosition = chatListView.getLastVisiblePosition();
        Object item;
        Chat row;
        for(int i=firstPosition; i<=lastPosition; i++) {
            item = chatListView.getItemAtPosition(i);
            if(item instanceof Chat) {
                row = (Chat)item;
                if(row != null 
                        && row.getFeecha() != null
                        && row.getFeecha().getFeechaId() == chatItemToRedraw.getFeecha().getFeechaId()) {        
                    // List positions include the header, so the child index is the position minus
                    // the first visible position.
                    View view = chatListView.getChildAt(i -  firstPosition);
                    // Until the list lays out again after a chat is added, its children still
                    // stand for the old positions: a row not drawn yet is left to that layout.
                    if(view instanceof ChatView) {
                        // Rebinding through the list's adapter with the existing view as
                        // convertView redraws that row in place without notifying the whole list.
                        chatListView.getAdapter().getView(i, view, chatListView);
                    }
                    // Stops at the first row with a matching feecha id.
                    break;
                }
            }
        }
    }

    /**
     * Deletes the row with the feecha whose id is {@code feechaId}.
     * <p>
     * Calls adapter to 'notifyDataSetChanged'.
     * 
     * @param feechaId (long) id of the feecha to remove.
     */
    private void deleteChatRow(long feechaId) {
        Chat chatToDelete = chatAdapter.getChat(feechaId);
        if(chatToDelete != null) {
            chatAdapter.remove(chatToDelete);
            chatAdapter.notifyDataSetChanged();
        } else {
            // Notifies even when no chat with that id is found, so the list is redrawn in both
            // cases.
            chatAdapter.notifyDataSetChanged();
        }
    }
}
