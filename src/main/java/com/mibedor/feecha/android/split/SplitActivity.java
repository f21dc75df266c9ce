package com.mibedor.feecha.android.split;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.mibedor.android.adwalk.AdWalkManager;
import com.mibedor.feecha.android.ActivityResultCodeConstants;
import com.mibedor.feecha.android.BaseActivity;
import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.account.AccountRegisterManager;
import com.mibedor.feecha.android.account.LoginListener;
import com.mibedor.feecha.android.analytics.FeechaAnalytics;
import com.mibedor.feecha.android.analytics.UIEvent;
import com.mibedor.feecha.android.analytics.UIEventParam;
import com.mibedor.feecha.android.analytics.UIEventType;
import com.mibedor.feecha.android.channelview.ChannelView;
import com.mibedor.feecha.android.chat.ChatActivity;
import com.mibedor.feecha.android.chat.CreateFeechaInputActivity;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.serviceinitiator.ChannelServiceInitiator;
import com.mibedor.feecha.android.comms.serviceinitiator.FeechaServiceInitiator;
import com.mibedor.feecha.android.comms.serviceinitiator.ProfileServiceInitiator;
import com.mibedor.feecha.android.data.FeechaMediaType;
import com.mibedor.feecha.android.data.LatLonPoint;
import com.mibedor.feecha.android.data.clientserver.ActionType;
import com.mibedor.feecha.android.data.clientserver.ChannelFeed;
import com.mibedor.feecha.android.data.clientserver.ChannelType;
import com.mibedor.feecha.android.data.clientserver.Comment;
import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.data.clientserver.MessageType;
import com.mibedor.feecha.android.data.clientserver.Profile;
import com.mibedor.feecha.android.data.clientserver.Status;
import com.mibedor.feecha.android.data.clientserver.StatusCode;
import com.mibedor.feecha.android.data.clientserver.StatusResponse;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.feechaview.CommentInputActivity;
import com.mibedor.feecha.android.feechaview.FeechaView;
import com.mibedor.feecha.android.instagram.InstagramConnectActivity;
import com.mibedor.feecha.android.onboarding.InterestSelectActivity;
import com.mibedor.feecha.android.onboarding.LocationSelectActivity;
import com.mibedor.feecha.android.otherprofile.OtherProfileDialog;
import com.mibedor.feecha.android.shared.CachedChannelTimeline;
import com.mibedor.feecha.android.shared.ChannelChangeListener;
import com.mibedor.feecha.android.shared.FeechaPropertyChangeListener;
import com.mibedor.feecha.android.shared.FeechaSearchServiceHelper;
import com.mibedor.feecha.android.shared.LoadupChannelsFetchListener;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.stores.ChannelPrefStore;
import com.mibedor.feecha.android.ui.BaseChangeableColorView;
import com.mibedor.feecha.android.ui.ChatIcon;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.FloatingOptionsView;
import com.mibedor.feecha.android.ui.HeaderArrow;
import com.mibedor.feecha.android.ui.LoadingView;
import com.mibedor.feecha.android.ui.NoTouchView;
import com.mibedor.feecha.android.ui.OnBoardingTextBox;
import com.mibedor.feecha.android.ui.OnSingleClickListener;
import com.mibedor.feecha.android.ui.ProfileIconView;
import com.mibedor.feecha.android.ui.YouHeader;
import com.mibedor.feecha.android.ui.screens.FloatingOptionsDialog;
import com.mibedor.feecha.android.ui.screens.InternalWebView;
import com.mibedor.feecha.android.ui.slidingmenu.MenuDrawer;
import com.mibedor.feecha.android.ui.slidingmenu.MenuDrawerManager;
import com.mibedor.feecha.android.ui.slidingmenu.SmoothInterpolator;
import com.mibedor.feecha.android.util.DateUtil;
import com.mibedor.feecha.android.util.DimensionUtil;
import com.mibedor.feecha.android.util.FeechaBuild;
import com.mibedor.feecha.android.util.ImageUtil;
import com.mibedor.feecha.android.util.JSON;
import com.mibedor.feecha.android.util.LocationUtil;
import com.mibedor.feecha.android.util.LogUtil;
import com.mibedor.feecha.android.util.MediaUtil;
import com.mibedor.feecha.android.util.Screen;
import com.mibedor.feecha.android.util.StringUtil;
import com.mibedor.feecha.android.util.TextParseUtil;
import com.mibedor.feecha.android.youview.YouView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Implements every listener interface the screen's child views and services call back into, so all
 * navigation decisions are made here. A static reference to the live instance is kept for
 * getInstance.
 */
public class SplitActivity extends BaseActivity implements HttpSimpleCallbackHandler, MapViewController.Listener, CardAdapter.Listener, ChannelView.Listener, FeechaView.Listener, MenuDrawer.GestureDetector, YouView.Listener, FloatingOptionsView.Listener, OtherProfileDialog.Listener, MenuDrawer.OnDrawerStateChangeListener, LoadupChannelsFetchListener, View.OnTouchListener, LoginListener, ChannelChangeListener, View.OnLongClickListener, FeechaPropertyChangeListener, FeechaSearchServiceHelper.Listener, ImageChooserListener
{
	/**
	 * Extra holding a profile id; updateActivityState opens that user's channel through
	 * viewFeechasClicked once step three of onboarding has been shown.
	 */
	public static final String KEY_VIEW_USER_FEECHAS = "KEY_VIEW_USER_FEECHAS";
	/**
	 * Read only together with KEY_VIEW_USER_FEECHA_FEECHA_ID, whose presence is what selects
	 * otherUserFeechaClicked.
	 */
	public static final String KEY_VIEW_USER_FEECHA_PROFILE_ID = "KEY_VIEW_USER_FEECHA_PROFILE_ID";
	public static final String KEY_VIEW_USER_FEECHA_FEECHA_ID = "KEY_VIEW_USER_FEECHA_FEECHA_ID";
	/**
	 * Extra holding the id of a cached feecha whose location the user will move on the map.
	 */
	public static final String KEY_ADJUST_LOCATION_FEECHA_ID = "KEY_ADJUST_LOCATION_FEECHA_ID";

	/**
	 * Push extras. updateActivityState switches on PUSH_TYPE, then removes all of these keys from
	 * the bundle it was given.
	 */
	public static final String PUSH_TYPE = "pushType";
	public static final String PUSH_CHANNELID = "pushChannelId";
	public static final String PUSH_MESSAGE_TYPE = "pushMessageType";
	public static final String PUSH_FEECHA_ID = "feechaId";
	public static final String PUSH_COMMENT_ID = "commentId";
	public static final String PUSH_WEB_LINK = "pushLink";
	public static final String PUSH_ADVERT_ID  = "pushAdvertId";
	/**
	 * Extra holding the feecha tapped in a widget row, shown in single feecha mode in the channel
	 * given under USER_CHANNEL_ID.
	 */
	public static final String WIDGET_FEECHA_ID = "widgetFeechaId";
	public static final String USER_CHANNEL_ID = "userChannel_id";

	// Bundle key for the location of a new feecha
	public static final String FEECHA_LOCATION = "feechaLocation";
	/**
	 * Bundle key for the local image path of a new feecha; createFeecha reads it to set the media,
	 * the location from image metadata and the upload filename.
	 */
	public static final String IMAGE_FILEPATH = "imageFilepath";
	/**
	 * Choose-image modes stored in SharedFeechaData. The unable-to-load dialog keeps the mode as
	 * "0" or "1" text so its OK tap can reopen the matching picker.
	 */
	private static final int PROFILE_IMAGE = 0;
	private static final int FEECHA_IMAGE = 1;
	/**
	 * Handler context keys naming which request a response belongs to. onSuccess and onFailure
	 * test them in order and the first one present wins.
	 */
	private static final String HANDLER_KEY_CREATE_FEECHA = "createFeecha";
	private static final String HANDLER_KEY_CHANGE_PROFILE_IMAGE = "profileImage";
	/**
	 * The value stored under this key is the requested feecha id as text, compared with
	 * currentSingleFeecha when the response arrives.
	 */
	private static final String HANDLER_KEY_SINGLE_FEECHA = "singleFeecha";
	public static final String CHOOSE_IMAGE_TYPE = "chooseImageType";
	private static final String HANDLER_KEY_ADJUST_LOCATION = "adjustLocation";

	/**
	 * Duration of the channel list slide-out, used by both build branches of slideOutChannelView.
	 */
	private final int SLIDE_OUT_CHANNEL_VIEW_DURATION = FeechaBuild.getInstance().isMainBuild() ? 600 : 400;
	public static final int FEECHA_VIEW_EXPAND_DURATION = 400;
	public static final int FEECHA_VIEW_CONTRACT_DURATION = 400;
	/**
	 * Card stack height as a share of screen height. On a 1280 px tall screen this gives 812 px,
	 * the map 372 px, the header 90 px and the map's lower band 6 px.
	 */
	public static final float FLIP_HEIGHT_TO_SCREEN_RATIO = 0.634375f;
	public static final float MAP_HEIGHT_TO_SCREEN_RATIO = 0.290625f;
	public static final float MAP_LOWER_BORDER_BAND_HEIGHT_TO_SCREEN_RATIO = 0.0046875f;
	public static final float HEADER_HEIGHT_TO_SCREEN_RATIO = 0.0703125f;
	/**
	 * Channel header text size ratio; a smaller size is used when the default locale string equals
	 * that of Locale.JAPAN or Locale.JAPANESE. It is fixed when the class loads.
	 */
	public static final float CHANNEL_HEADER_TO_SCREEN_RATIO = !Locale.getDefault().toString().equals(Locale.JAPAN.toString()) && !Locale.getDefault().toString().equals(Locale.JAPANESE.toString()) ? 0.05156f : 0.0421875f;

	public static final float CHANNEL_ARROW_TO_SCREEN_RATIO = 0.0333f;
	public static final float HEADER_ARROW_SIDE_PADDING_TO_SCREEN_RATI0 = 0.01667f;

	/**
	 * Count handed to preGetTopChannelData after cards are built.
	 */
	private static final int NUM_TOP_CHANNNELS_TO_PRELOAD = 12;
	/**
	 * First flip count at which the needs-friends card is offered, and the step added each time it
	 * is shown: at 500 flips it appears and the next threshold becomes 1000.
	 */
	private static final int NEEDS_FRIEND_CARD_FLIP_FREQUENCY = 500;
	public static final int NUM_OF_FLIPS_BEFORE_WHATS_HOT = 200;
	/**
	 * The rate card is added only once total flips reach this number and the channel opens at its
	 * first card.
	 */
	private static final int NUM_OF_FLIPS_BEFORE_5_STARS = 800;

	// set in onCreate as it is dependent on content
	public static int[] bottomBandLocation;

	/**
	 * Wraps the content layout and the side drawer; it must set the content view before any
	 * findViewById call in setup.
	 */
	private MenuDrawerManager mMenuDrawer;
	/**
	 * Saved into the instance state; no code here changes it from -1.
	 */
	private int mActivePosition = -1;
	private static final String STATE_MENUDRAWER = "net.simonvt.menudrawer.samples.ContentSample.menuDrawer";
	private static final String STATE_ACTIVE_POSITION = "net.simonvt.menudrawer.samples.ContentSample.activePosition";
	private static final String STATE_CONTENT_TEXT = "net.simonvt.menudrawer.samples.ContentSample.contentText";

	/**
	 * CHANNEL shows a channel's timeline; SINGLE_FEECHA shows a channel built around one requested
	 * feecha. switchChannel and the fetch callbacks branch on it.
	 */
	private Mode currentMode = Mode.CHANNEL;
	/**
	 * Id of the feecha requested in single feecha mode. switchChannel sets it to 0, so a response
	 * for an earlier request no longer matches and is cached but not shown.
	 */
	private long currentSingleFeecha;
	/**
	 * Comment id handed to the feecha view on expand; onChangeToNewFeechaCard clears it to -1
	 * after using it.
	 */
	private long currentCommentToFocusOn;
	private UserChannel currentChannel;
	/**
	 * The same map object as CachedChannelTimeline.channelLastCardPosition, keyed by user channel
	 * view id, so each channel reopens at the card the user left.
	 */
	private Map<String, Integer> channelLastCardPosition;
	/**
	 * Index into cardDataSource of the card on screen; changeListPosition keeps it within 0 to
	 * size - 1.
	 */
	private int currentListPosition;

	/**
	 * The list given to CardAdapter in setup. This class rebuilds it in place and then calls
	 * changeListPosition so the adapter redraws at an index.
	 */
	private List<CardViewData> cardDataSource;
	/**
	 * Channel ids of fetches; getChannelFeechasComplete removes the finished channel's id.
	 */
	private Set<String> channelCallsInProgress;

	/**
	 * Card height in pixels, set in setup from FLIP_HEIGHT_TO_SCREEN_RATIO and also used by
	 * changeYTouchThreshold.
	 */
	public static int FLIP_HEIGHT = 0;

	/**
	 * When true, onResume keeps the current channel rather than clearing the cache and refreshing.
	 * onPause and the flows that deliberately show a result set it; onResume clears it.
	 */
	private boolean disableChannelRefresh;
	/**
	 * Set when a push or widget opens a feecha; applicationReturnedToForeground copies it into
	 * disableChannelRefresh so the next resume does not replace that feecha.
	 */
	private boolean disableRefreshDueToNotification;
	/**
	 * True after a push tap until the next feecha card is shown, so an advert on that card is also
	 * reported as a notification tap.
	 */
	private boolean onNotificationTap;
	/**
	 * The value passed to the last populateCurrentChannel call, reused when a failed load is
	 * retried on closing the channel list.
	 */
	private boolean allowUpdateFromServer;
	private CachedChannelTimeline currentChannelTimeline;

	private AlphaAnimation slideOutAlphaAnimation;
	private AlphaAnimation slideInAlphaAnimation;
	private AlphaAnimation channelArrowShowAlphaAnimation;
	private AlphaAnimation channelArrowHideAlphaAnimation;

	/**
	 * Built once on first use in slideInChannelView and slideOutChannelView.
	 */
	private Animation channelViewSlideInAnimation;
	private Animation channelViewSlideOutAnimation;

	private TranslateAnimation feechaViewContractAnimation;
	/**
	 * ObjectAnimators on translationY between 0 and bottomBandLocation[1]; each is created on
	 * first use and reused.
	 */
	private ObjectAnimator feechaViewContractAnimator;
	private ObjectAnimator feechaViewExpandAnimator;

	/**
	 * Shrinks the feecha view, or a copy of the current card, to nothing around the screen centre;
	 * its listener then hides the feecha view.
	 */
	private ScaleAnimation deleteFeechaAnimation;

	public OtherProfileDialog otherProfile;
	public FloatingOptionsDialog optionsDialog;
	/**
	 * Shown when an image can't be loaded; its OK option reopens a picker according to the mode
	 * stored as its metadata.
	 */
	private FloatingOptionsDialog unableToLoadImage;
	/**
	 * Message-only dialog with no listener; its text is replaced before each show.
	 */
	private FloatingOptionsDialog systemMessageDialog;
	private FloatingOptionsDialog resetInterestsDialog;

	private YouView youView;

	private Handler handler;

	private RelativeLayout rootView;
	private MapViewController mapView;
	private View mapBottomBand;

	private NoTouchView noTouchView;
	private View splitHeader;
	private View headerBar;

	private CardView actualView;

	private CardView dummyBottomView;
	private CardView dummyTopView;
	private View loadingBackground;
	private View shadowView;
	private View feechaShadowView;
	private View locationTextParent;
	private TextView aroundText;
	private TextView locationText;
	private TextView channelHeaderText;
	private YouHeader youHeader;
	private ChatIcon chatIcon;
	private HeaderArrow arrow;
	private ChannelView channelView;
	private LoadingView loadingView;

	private TextView loadingViewText;
	private FeechaView feechaView;
	private CardAdapter cardAdapter;

	private FeechaServiceInitiator feechaService;
	private ProfileServiceInitiator profileService;
	private ChannelServiceInitiator channelService;

	/**
	 * Guards against starting a new move while one is running. Each is set true in an animation
	 * start callback and false in the end or cancel callback.
	 */
	private boolean isCardAnimating;
	private boolean isChannelViewAnimating;
	private boolean isFeechaViewAnimating;

	/**
	 * Header text width limit for channel types without a location line; computed once in setup.
	 */
	private int channelHeaderTextMaxPossibleWidth;
	/**
	 * Feecha id kept for the delayed runnable in showFeechaInChatActivity, reset to -1 after the
	 * chat is opened.
	 */
	private long feechaToOpenInChat;

	/**
	 * Picker state kept so reinitializeImageChooser can rebuild the manager with the same type and
	 * path when a result arrives and the manager field is null.
	 */
	private String imagePath;
	private ImageChooserManager imageChooserManager;
	private int chooserType;

	/**
	 * View dimming the header during onboarding, added by setUpOnboardingScreen and removed by
	 * removeOnBoardingViews.
	 */
	private View onBoardingOverlay;
	/**
	 * Which onboarding prompt is up, so removeOnBoardingViews records the right one as shown.
	 */
	private boolean isShowingOnboardingPrompt;
	private boolean isShowingSubChannelPrompt;

	/**
	 * Set in onCreate and cleared in onDestroy; getInstance returns null outside that span.
	 */
	private static SplitActivity instance;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The handler is created first because showFeechaInChatActivity posts delayed work on it.
		this.handler = new Handler();
		instance = this;
		// Views, listeners and services must exist before the launch extras are acted on, since
		// updateActivityState may switch channel or open a feecha.
		setupSplitActivity();
		if(getIntent() != null)
		{
			updateActivityState(getIntent().getExtras());
		}
	}

	private void setupSplitActivity()
	{
		// Fade animations built once and reused; all use SmoothInterpolator.
		slideOutAlphaAnimation = new AlphaAnimation(0.72549f, 0);
		slideOutAlphaAnimation.setDuration(1000);
		slideOutAlphaAnimation.setInterpolator(new SmoothInterpolator());

		slideInAlphaAnimation = new AlphaAnimation(0, 0.72549f);
		slideInAlphaAnimation.setDuration(300);
		slideInAlphaAnimation.setInterpolator(new SmoothInterpolator());

		channelArrowShowAlphaAnimation = new AlphaAnimation(0, 1);
		channelArrowShowAlphaAnimation.setDuration(1000);
		channelArrowShowAlphaAnimation.setInterpolator(new SmoothInterpolator());

		channelArrowHideAlphaAnimation = new AlphaAnimation(1, 0);
		channelArrowHideAlphaAnimation.setDuration(1000);
		channelArrowHideAlphaAnimation.setInterpolator(new SmoothInterpolator());
		// This activity listens to the unable-to-load dialog, so its OK tap reaches optionClicked,
		// which reads the dialog's metadata.
		unableToLoadImage = new FloatingOptionsDialog(this, FloatingOptionsView.messageOkView(this, getString(R.string.Split_chooseLocallyStoredImages)), this);
		systemMessageDialog = new FloatingOptionsDialog(this, FloatingOptionsView.messageOkView(this, getString(R.string.OptionMessage_myFeechasChannel)), null);
		// Continue on this dialog reaches optionClicked, which starts the interest reset flow.
		resetInterestsDialog = new FloatingOptionsDialog(this, FloatingOptionsView.messageContinueCancelView(this, getString(R.string.OptionMessage_resetInterests)), this);
		SharedFeechaData.getInstance().addLoginListener(this);
		// Pivot at the screen centre: on a 720 by 1280 screen it shrinks towards (360, 640) over
		// 700 ms.
		deleteFeechaAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.ABSOLUTE, Screen.getInstance().width() / 2, Animation.ABSOLUTE, Screen.getInstance().height() / 2);
		deleteFeechaAnimation.setAnimationListener(deleteFeechaAnimationListener);
		deleteFeechaAnimation.setInterpolator(new SmoothInterpolator());
		deleteFeechaAnimation.setDuration(700);
		// Registers for channel loading, channel change and fetch callbacks; all are removed again
		// in onDestroy.
		SharedFeechaData.getInstance().addLoadupChannelListener(this);
		SharedFeechaData.getInstance().addChannelChangeListener(this);
		SharedFeechaData.getInstance().getFeechaSearchServiceHelper().addListener(this);
		// Computed before the card views are sized below, since all three use it.
		FLIP_HEIGHT = (int) (FLIP_HEIGHT_TO_SCREEN_RATIO * Screen.getInstance().height());
		channelCallsInProgress = new HashSet<String>();
		optionsDialog = new FloatingOptionsDialog(this, FloatingOptionsView.initChooseImage(this, false, false), this);
		otherProfile = new OtherProfileDialog(this, this);
		// Clears the session location flag read by getLoadingText and by the nearby checks in
		// populateCurrentChannel.
		FeechaApp.hasLocationBeenUpdatedForThisSession = false;

		feechaService = new FeechaServiceInitiator(this, this);
		profileService = new ProfileServiceInitiator(this, this);
		channelService = new ChannelServiceInitiator(this, this);

		mMenuDrawer = new MenuDrawerManager(this, 0);
		mMenuDrawer.getMenuDrawer().setOnDrawerStateChangeListener(this);
		mMenuDrawer.setContentView(R.layout.split_activity_layout);

		// Drags are detected over the whole screen, but changeYTouchThreshold narrows where a
		// vertical drag starts; gestures are delivered to onGesture.
		mMenuDrawer.getMenuDrawer().setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		changeYTouchThreshold(false);
		mMenuDrawer.getMenuDrawer().setGestureDetector(this);
		// Only the main build lets the user drag the drawer open.
		mMenuDrawer.getMenuDrawer().setAllowMenuDrag(FeechaBuild.getInstance().isMainBuild());
		youView = new YouView(this);
		mMenuDrawer.setMenuView(youView);
		youView.setListener(this);

		// building up views
		rootView = (RelativeLayout) findViewById(R.id.split_root);
		// bottomBandLocation[1] ends as map height plus header height minus band height, the y
		// where the card area starts. On a 1280 px screen that is 372 + 90 - 6 = 456, the offset
		// the feecha view slides from and back to.
		bottomBandLocation = new int[2];
		mapView = (MapViewController) findViewById(R.id.splitActivity_mapView);
		mapView.setupMapView(this);
		mapView.setMapViewListener(this);
		LayoutParams mapParams = (LayoutParams) mapView.getLayoutParams();
		// If the map has no layout params the map height is not added, and the offset is smaller.
		if(mapParams != null)
		{
			mapParams.height = (int) (MAP_HEIGHT_TO_SCREEN_RATIO * Screen.getInstance().height());
			bottomBandLocation[1] = mapParams.height;
		}

		actualView = (CardView) findViewById(R.id.splitActivity_actualView);
		dummyBottomView = (CardView) findViewById(R.id.splitActivity_dummyBottom);
		dummyTopView = (CardView) findViewById(R.id.splitActivity_dummyTop);

		// The real card and both dummy cards get the same height so the adapter can swap them
		// during a flip.
		LayoutParams actualViewParams = (LayoutParams) actualView.getLayoutParams();
		if(actualViewParams != null)
		{
			actualViewParams.height = FLIP_HEIGHT;
		}
		LayoutParams dummyBottomParams = (LayoutParams) dummyBottomView.getLayoutParams();
		if(dummyBottomParams != null)
		{
			dummyBottomParams.height = FLIP_HEIGHT;
		}
		LayoutParams dummyTopParams = (LayoutParams) dummyTopView.getLayoutParams();
		if(dummyTopParams != null)
		{
			dummyTopParams.height = FLIP_HEIGHT;
		}

		cardDataSource = new ArrayList<CardViewData>();
		cardAdapter = new CardAdapter(this, R.layout.card_layout, cardDataSource, this, dummyBottomView, dummyTopView, actualView);
		channelLastCardPosition = CachedChannelTimeline.channelLastCardPosition;

		youHeader = (YouHeader) findViewById(R.id.split_header_you);
		youHeader.setBackgroundColor(Color.TRANSPARENT);
		// Width is the left margin plus 0.66 of the header height (0.088 times 7.5); a 90 px
		// header adds 59 px.
		youHeader.getLayoutParams().width = YouHeader.LEFT_MARGIN + (int) ((HEADER_HEIGHT_TO_SCREEN_RATIO * Screen.getInstance().height()) * 0.088f * 7.5f);
		// The profile button opens or closes the drawer while the channel list is hidden; while
		// the list is shown it closes the list instead.
		youHeader.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(channelView.getVisibility() != View.VISIBLE)
				{
					FlurryAgent.logEvent("V3_SplitView_ProfileNavButtonClicked");
					mMenuDrawer.toggleMenu(FeechaBuild.getInstance().isMainBuild());
				}
				else
				{
					slideOutChannelView();
				}
			}
		});

		// Header height accumulates into bottomBandLocation[1].
		LayoutParams headerParams = (LayoutParams) findViewById(R.id.spilt_header).getLayoutParams();
		if(headerParams != null)
		{
			headerParams.height = (int) (HEADER_HEIGHT_TO_SCREEN_RATIO * Screen.getInstance().height());
			bottomBandLocation[1] += headerParams.height;
		}
		arrow = (HeaderArrow) findViewById(R.id.split_header_channelArrow);
		// The arrow is padded and margined by the same side ratio, and its top margin centres it
		// in the header: (header height - arrow height) / 2.
		arrow.setPadding((int) (HEADER_ARROW_SIDE_PADDING_TO_SCREEN_RATI0 * Screen.getInstance().width()), 0, 0, 0);
		LayoutParams arrowParams = (LayoutParams) arrow.getLayoutParams();
		arrow.setupDimensions(arrowParams);
		if(arrowParams != null)
		{
			arrowParams.setMargins(0, (int) ((HEADER_HEIGHT_TO_SCREEN_RATIO * Screen.getInstance().height() - arrowParams.height) / 2), (int) (HEADER_ARROW_SIDE_PADDING_TO_SCREEN_RATI0 * Screen.getInstance().width()), 0);
		}
		// Width left for the channel name: 0.8279 of screen width minus both arrow margins and the
		// arrow width. On a 720 px wide screen that is 596 - 24 - arrow width.
		if(channelHeaderTextMaxPossibleWidth == 0)
		{
			channelHeaderTextMaxPossibleWidth = (int) (Screen.getInstance().width() * 0.8279) - arrowParams.rightMargin * 2 - arrowParams.width;
		}
		mapBottomBand = findViewById(R.id.splitActivity_mapView_bottomBand);
		LayoutParams mapBottomBandParams = (LayoutParams) mapBottomBand.getLayoutParams();
		if(mapBottomBandParams != null)
		{
			// The band sits over the bottom of the map, so its height is subtracted from the card
			// area offset.
			mapBottomBandParams.height = (int) (MAP_LOWER_BORDER_BAND_HEIGHT_TO_SCREEN_RATIO * Screen.getInstance().height());
			bottomBandLocation[1] -= mapBottomBandParams.height;
		}
		headerBar = findViewById(R.id.spilt_header);
		headerBar.setBackgroundColor(SharedFeechaData.getInstance().getCurrentColor());

		int radius = DimensionUtil.getScreenProportionalHeight(26);
		int leftPadding = DimensionUtil.getScreenProportionalWidth(25);
		// Sets how wide the profile can be before the map appears
		mMenuDrawer.getMenuDrawer().setMenuWidth(Screen.getInstance().width() - youHeader.getLayoutParams().width - leftPadding);

		chatIcon = (ChatIcon) findViewById(R.id.split_header_chatIcon);
		chatIcon.setBackgroundColor(Color.TRANSPARENT);
		chatIcon.setIconProps(radius, 104, 28, ChatIcon.Type.DOTS);
		int headerHeight = (int) (HEADER_HEIGHT_TO_SCREEN_RATIO * Screen.getInstance().height());
		float[] dimensions = chatIcon.getDimensions();
		// Top padding centres the icon in the header: (header height - icon height) / 2.
		chatIcon.setPadding(leftPadding, (int) (headerHeight - dimensions[1]) / 2, 0, 0);
		chatIcon.getLayoutParams().width = (int) dimensions[0] + leftPadding + DimensionUtil.getScreenProportionalWidth(4);
		// Opens the chat screen with no feecha to focus on.
		chatIcon.setOnClickListener(new OnSingleClickListener()
		{
			@Override
			public void onSingleClick(View view)
			{
				ChatActivity.startActivity(SplitActivity.this, "Singapore", "singapore", null);
			}
		});

		splitHeader = findViewById(R.id.split_header_channel);
		splitHeader.setBackgroundColor(Color.TRANSPARENT);
		// Tapping the channel name opens the channel list and allows drags from anywhere; tapping
		// it while the list is up behaves like picking the current channel, which closes the list.
		splitHeader.setOnClickListener(new OnSingleClickListener()
		{
			@Override
			public void onSingleClick(View view)
			{
				if(channelView.getVisibility() != View.VISIBLE)
				{
					FlurryAgent.logEvent("V3_SplitView_ChannelNavButtonClicked");
					slideInChannelView();
					changeYTouchThreshold(true);
				}
				else
				{
					onChannelClicked(currentChannel.getUserChannelViewId());
				}
			}

		});

		channelHeaderText = (TextView) findViewById(R.id.split_header_channelText);
		channelHeaderText.setTypeface(FeechaFonts.getLight(this));
		channelHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (CHANNEL_HEADER_TO_SCREEN_RATIO * Screen.getInstance().height()));
		// Selecting the header text view.
		channelHeaderText.setSelected(true);

		locationTextParent = findViewById(R.id.split_header_locationTextParent);
		LayoutParams locationTextParentParams = (LayoutParams) locationTextParent.getLayoutParams();
		if(locationTextParentParams != null)
		{
			locationTextParentParams.setMargins((int) (0.027777f * Screen.getInstance().width()), 0, 0, 0);
		}
		aroundText = (TextView) findViewById(R.id.split_header_aroundText);
		aroundText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (0.025f * Screen.getInstance().height()));
		aroundText.setTypeface(FeechaFonts.getLight(this));
		aroundText.setTextColor(getResources().getColor(R.color.FeechaAwesomeGrey50percent));
		aroundText.setText(getString(R.string.ChannelView_around));

		locationText = (TextView) findViewById(R.id.split_header_locationText);
		locationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (0.025f * Screen.getInstance().height()));
		locationText.setTypeface(FeechaFonts.getLight(this));
		locationText.setTextColor(getResources().getColor(R.color.FeechaAwesomeGrey50percent));
		// Location name limited to a quarter of the screen width, 180 px on a 720 px wide screen.
		locationText.setMaxWidth(Screen.getInstance().width() * 180 / 720);

		feechaView = (FeechaView) findViewById(R.id.split_feechaView);
		feechaView.setListener(this);
		channelView = (ChannelView) findViewById(R.id.split_ChannelView);
		channelView.setListener(this);

		shadowView = findViewById(R.id.split_shadowView);
		feechaShadowView = findViewById(R.id.split_feechaShadowView);
		noTouchView = (NoTouchView) findViewById(R.id.split_noTouchView);
		loadingBackground = findViewById(R.id.splitActivity_dummyLoadingBackground);
		loadingView = (LoadingView) findViewById(R.id.split_loadingView);
		LayoutParams loadingParams = (LayoutParams) loadingView.getLayoutParams();
		if(loadingParams != null)
		{
			// Loading spinner is a square 40% of screen width, with a bottom margin centring it in
			// the card area: on 720 by 1280, (812 - 288) / 2 = 262.
			loadingParams.width = (int) (Screen.getInstance().width() * 0.4);
			loadingParams.height = loadingParams.width;
			loadingParams.setMargins(0, 0, 0, ((int) (FLIP_HEIGHT_TO_SCREEN_RATIO * Screen.getInstance().height()) - loadingParams.height) / 2);
		}

		loadingViewText = (TextView) findViewById(R.id.split_loadingViewText);
		loadingViewText.setTypeface(FeechaFonts.getLight(this));
		loadingViewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (0.02347f * Screen.getInstance().height()));
		loadingViewText.setTextColor(getResources().getColor(R.color.FeechaWhite));
		loadingViewText.setGravity(Gravity.CENTER);
		LayoutParams loadingTextParams = (LayoutParams) loadingViewText.getLayoutParams();

		// The loading text sits below the spinner: bottom margin plus spinner height plus 45/1280
		// of screen height, which is 262 + 288 + 45 = 595 on a 1280 px screen.
		loadingTextParams.setMargins(0, loadingParams.bottomMargin + loadingParams.height + ((Screen.getInstance().height() * 45) / 1280), 0, 0);
		loadingViewText.setMaxWidth((int) (Screen.getInstance().width() * 0.8));

		SharedFeechaData.getInstance().setFeechaPropertyChangeListener(this);

		// Starts the needs-friends threshold at the default step when none is stored yet.
		if(SharedFeechaData.getInstance().getNumberOfCardFlipsToShowNeedsFriends() <= 0)
		{
			SharedFeechaData.getInstance().setNumberOfCardFlipsToShowNeedsFriends(NEEDS_FRIEND_CARD_FLIP_FREQUENCY);
		}
	}

	@Override
	protected void applicationReturnedToForeground()
	{
		super.applicationReturnedToForeground();
		// Returning from the background allows a refresh unless a notification asked to keep the
		// current feecha.
		disableChannelRefresh = disableRefreshDueToNotification;
		System.out.println("application returned to foreground, disable channel refresh " + disableChannelRefresh);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// A location select screen still open from onboarding is closed without a transition once
		// this screen is back.
		if(LocationSelectActivity.currentActivity != null)
		{
			LocationSelectActivity.currentActivity.finish();
			LocationSelectActivity.currentActivity.overridePendingTransition(R.anim.dummy_transparent, R.anim.dummy_transparent);
		}
		channelView.onViewWillAppear();
		mapView.onViewWillAppear();
		System.out.println("On Resume");
		// Three cases on resume: no channel yet, the nearby channel, or any other channel.
		if(currentChannel == null)
		{
			// if currentChannel is null, the app probably just opened:
			// reopen the last known channel if such exists, otherwise go to the city channel
			String lastKnownChannelId = SharedFeechaData.getInstance().getLastKnownUserChannelId();
			// Opens the last known channel, or CITY when none is stored or the last one was
			// NEARBY. No force, but fetching from the server is allowed.
			switchChannel(lastKnownChannelId != null && lastKnownChannelId != "" && !lastKnownChannelId.equals(UserChannel.NEARBY) ? SharedFeechaData.getInstance().getLastKnownUserChannelId() : "CITY", false, Mode.CHANNEL, true, true);

		}
		else if(UserChannel.isChannelNearby(currentChannel) )
		{
			// Location was turned on while the location-disabled card was up: the loading view is
			// shown with fresh text.
			if(LocationUtil.isLocationEnabled(this) && isShowingLocationDisabledCard())
			{
				// location has been enabled while the location disabled card is showing
				loadingViewText.setText(getLoadingText());
				showLoading();
			}
			else
			{
				// A timestamp above 0 means the nearby timeline was loaded before; if it is now
				// stale the cache is cleared and the screen goes to CITY.
				if(currentChannelTimeline.getUpdateTimestamp() > 0 && currentChannelTimeline.shouldUpdate())
				{
					// nearby has been updated and needs to refresh
					SharedFeechaData.getInstance().clearCache();
					switchChannel("CITY", true, Mode.CHANNEL, true, true);
				}
			}

		}
		else
		{

			CachedChannelTimeline lastKnownChannelTimeline = SharedFeechaData.getInstance().getFeechaCache().getCachedChannelTimeline(currentChannel.getUserChannelViewId());
			// if it's not updated and allows refresh currently, clear the app's cache and force refresh the current channel
			if(lastKnownChannelTimeline.shouldUpdate() && !disableChannelRefresh)
			{
				SharedFeechaData.getInstance().clearCache();
				switchChannel(!UserChannel.NEARBY.equalsIgnoreCase(currentChannel.getUserChannelViewId()) ? currentChannel.getUserChannelViewId() : "CITY", true, Mode.CHANNEL, true, true);
			}
			else
			{
				// The time-on-channel timers ended in onPause are restarted for the channel that
				// stays.
				FlurryAgent.logEvent("V3_SplitView_TimeOnChannel", UserChannel.getFlurryParamMap(currentChannel), true);
				FeechaAnalytics.logEventTimeStart(FeechaAnalytics.generateEventId(UIEventType.TIME_SPENT_ON_CHANNEL, currentChannel.getChannelId()));
			}
		}
		// Both flags affect only this one resume.
		disableChannelRefresh = false;
		disableRefreshDueToNotification = false;

		// The drawer's view is told it reappears only when the drawer is open.
		if(mMenuDrawer.getDrawerState() == MenuDrawer.STATE_OPEN)
		{
			youView.onViewWillAppear();
		}
		// With location off on the nearby channel nothing can load, so the spinner is removed.
		if(!LocationUtil.isLocationEnabled(this) && currentChannel.getUserChannelViewId().equals(UserChannel.NEARBY))
		{
			// if there is no location enabled and it is the nearby channel, hide the loading
			hideLoading();
		}
	}

	@Override
	public void onPause()
	{
		// Dialogs are dismissed without fade before the activity goes to the background.
		if(unableToLoadImage.isShowing())
		{
			unableToLoadImage.dismissWithoutFade();
		}
		if(systemMessageDialog.isShowing())
		{
			systemMessageDialog.dismissWithoutFade();
		}
		if(resetInterestsDialog.isShowing())
		{
			resetInterestsDialog.dismissWithoutFade();
		}
		mapView.onViewWillHide();
		// Ends both time-on-channel timers; onResume or switchChannel starts them again.
		if(currentChannel != null)
		{
			FlurryAgent.endTimedEvent("V3_SplitView_TimeOnChannel", UserChannel.getFlurryParamMap(currentChannel));
			FeechaAnalytics.logEventTimeEnd(FeechaAnalytics.generateEventId(UIEventType.TIME_SPENT_ON_CHANNEL, currentChannel.getChannelId()),  UIEvent.builder(UIEventType.TIME_SPENT_ON_CHANNEL).addChannelParams(currentChannel).build());
		}
		// After the channel's timed events end: going to the background ends the analytics session.
		super.onPause();
		// Set after pausing so a return from another screen keeps the channel;
		// applicationReturnedToForeground replaces it when the whole app comes back.
		disableChannelRefresh = true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clears the static reference and removes every listener registered in setup, including
		// the property change listener set in setup.
		instance = null;
		SharedFeechaData.getInstance().removeLoadupChannelListener(this);
		SharedFeechaData.getInstance().removeLoginListener(this);
		SharedFeechaData.getInstance().removeChannelChangeListener(this);
		SharedFeechaData.getInstance().setFeechaPropertyChangeListener(null);
		SharedFeechaData.getInstance().getFeechaSearchServiceHelper().removeListener(this);
		otherProfile.onViewGone();
		if(otherProfile.isShowing())
		{
			otherProfile.dismiss();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// TAKE_PHOTO reads fileUri from BaseActivity. Only the profile-image mode is acted on in
		// this branch.
		if(requestCode == ActivityResultCodeConstants.TAKE_PHOTO)
		{

			// Marks that a screen outside the app was opened, a flag kept by BaseActivity.
			startedNonFeechaActivity = true;
			if(resultCode == RESULT_OK)
			{

				String path = MediaUtil.convertMediaStoreUriToFilepath(fileUri, this);
				if(path == null)
				{
					Toast.makeText(this, getString(R.string.Split_chooseLocallyStoredImages), Toast.LENGTH_SHORT).show();
				}
				else
				{
					int chooseImageMode = SharedFeechaData.getInstance().getCurrentChooseImageMode();
					if(chooseImageMode == PROFILE_IMAGE)
					{
						onNewProfilePicChosen(path);
					}
				}
			}
		}
		else if(requestCode == ActivityResultCodeConstants.TAKE_VIDEO)
		{
			if(resultCode == RESULT_OK)
			{
				MediaUtil.convertMediaStoreUriToFilepath(intent.getData(), this);
			}

		}
		else if(requestCode == ActivityResultCodeConstants.CHOOSE_PHOTO)
		{
			startedNonFeechaActivity = true;
			if(resultCode == RESULT_OK)
			{
				try
				{
					startedNonFeechaActivity = true;
					int chooseImageMode = SharedFeechaData.getInstance().getCurrentChooseImageMode();
					// Stores the mode as "0" or "1" so the OK tap on the error dialog reopens the
					// same kind of picker.
					unableToLoadImage.setMetaData("" + chooseImageMode);
					String path = MediaUtil.convertMediaStoreUriToFilepath(intent.getData(), this);
					System.out.println("Choose image Mode:" + chooseImageMode);
					// Only the profile-image mode is acted on; a null path or any exception shows
					// the unable-to-load dialog.
					if(chooseImageMode == PROFILE_IMAGE)
					{
						if(path != null)
						{
							onNewProfilePicChosen(path);
						}
						else
						{
							unableToLoadImage.show();
						}
					}

				}
				catch(Exception e)
				{
					unableToLoadImage.show();
				}

			}
		}
		else if(requestCode == ActivityResultCodeConstants.CHOOSE_VIDEO)
		{
			if(resultCode == RESULT_OK)
			{
				MediaUtil.convertMediaStoreUriToFilepath(intent.getData(), this);
			}
		}
		else if(requestCode == ActivityResultCodeConstants.CREATE_FEECHA_INPUT)
		{
			// A new feecha was written: create it and show My Posts, with refresh blocked so
			// onResume keeps that view.
			if(resultCode == RESULT_OK)
			{
				disableChannelRefresh = true;
				createFeechaAndShowMyPostsChannel(intent.getExtras());
			}
		}
		else if(requestCode == ActivityResultCodeConstants.CREATE_COMMENT_INPUT)
		{
			// A new comment is passed to the open feecha view to post; refresh is blocked so the
			// feecha stays.
			if(resultCode == RESULT_OK)
			{
				disableChannelRefresh = true;
				Bundle extras = intent.getExtras();
				if(extras != null && extras.containsKey("comment"))
				{
					feechaView.makeAComment(extras.getString("comment"));
				}
			}
		}
		else if(requestCode == ActivityResultCodeConstants.INTSAGRAM_CONNECT)
		{
			// Instagram connected: the flag is saved and the drawer's setting toggles are rebuilt
			// to show it.
			if(resultCode == RESULT_OK)
			{
				SharedFeechaData.getInstance().setInstagramConnectOn(true);
				youView.initSettingsToggleOptions();
			}

		}
		else if(requestCode == ActivityResultCodeConstants.ADD_LOCATION)
		{
			if(resultCode == RESULT_OK)
			{
				// The feecha view is hidden at once, without animation, and its touch lock and
				// flag are cleared so later taps work.
				if(feechaView.getVisibility() == View.VISIBLE)
				{
					noTouchView.setDisableTouch(false);
					isFeechaViewAnimating = false;
					changeFeechaViewVisibility(View.GONE);
				}
				Bundle extras = intent.getExtras();
				// A profile's feechas requested from the location screen: the channel list closes
				// and that channel opens forced; otherwise the channel list is shown again.
				if(extras != null && extras.containsKey("HACK_VIEW_USER_FEECHAS"))
				{
					changeChannelViewVisibility(View.GONE);
					switchChannel(extras.getString("HACK_VIEW_USER_FEECHAS"), true, Mode.CHANNEL, true, true);
				}
				else
				{
					if(channelView.getVisibility() != View.VISIBLE)
					{
						changeChannelViewVisibility(View.VISIBLE);
					}
				}

			}
		}
		else if(resultCode == RESULT_OK && (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE))
		{
			if(imageChooserManager == null)
			{
				reinitializeImageChooser();
			}
			imageChooserManager.submit(requestCode, intent);
		}
	}

	private void updateActivityState(Bundle extras)
	{
		// Handles one kind of launch among push, profile-feecha request and widget tap, then
		// decides between normal navigation and the onboarding step.
		if(extras != null)
		{
			if(extras.containsKey(PUSH_TYPE))
			{
				// push
				ActionType type = ActionType.getEnum(extras.getString(PUSH_TYPE));
				// All feecha and comment action types open the feecha from the push, defaulting to
				// the My Posts channel; public messages go by message type.
				switch(type)
				{
					case FOLLOW_USER:
					case LIKE_FEECHA:
					case DISLIKE_FEECHA:
					case BOOKMARK_FEECHA:
					case UNBOOKMARK_FEECHA:
					case SHARE:
					case YOUR_FEECHA_GROW_FAST:
						handlePushNotificationBasedOnFeechaAction(extras, UserChannel.MY_POSTS);
						break;
					case TAGGED_IN_FEECHA:
					case TAGGED_IN_COMMENT:
					case LIKE_COMMENT:
					case DISLIKE_COMMENT:
					case NEW_COMMENT:
					case NONE:
						handlePushNotificationBasedOnFeechaAction(extras, UserChannel.MY_POSTS);
						break;
					case PUBLIC_MESSAGE:
						handlePushNotificationBasedOnMessageType(extras);
						break;
					default:
						break;
				}

				// Logs the tap; a missing feecha id is reported as 0, since Bundle.getLong
				// defaults to 0.
				FeechaAnalytics.logEvent(UIEvent.builder(UIEventType.PUSH_NOTIFICATION_TAP).addParam(UIEventParam.NOTIFICATION_TYPE, type.toString()).
						addParam(UIEventParam.FEECHA_ID, "" + extras.getLong(PUSH_FEECHA_ID)).
						addParam(UIEventParam.MESSAGE_TYPE, extras.getString(PUSH_MESSAGE_TYPE)).build());
				// Consumed by onChangeToNewFeechaCard when the next feecha card appears.
				onNotificationTap = true;
				extras.remove(PUSH_CHANNELID);
				extras.remove(PUSH_COMMENT_ID);
				extras.remove(PUSH_FEECHA_ID);
				extras.remove(PUSH_MESSAGE_TYPE);
				extras.remove(PUSH_TYPE);
				extras.remove(PUSH_WEB_LINK);
				extras.remove(PUSH_ADVERT_ID);
			}
			else if(extras.containsKey("HACK_VIEW_USER_FEECHAS"))
			{
				// The expanded feecha view is hidden at once and its touch lock released before
				// the channel switch.
				if(feechaView.getVisibility() == View.VISIBLE)
				{
					noTouchView.setDisableTouch(false);
					isFeechaViewAnimating = false;

					changeFeechaViewVisibility(View.GONE);
				}
				changeChannelViewVisibility(View.GONE);
				switchChannel(extras.getString("HACK_VIEW_USER_FEECHAS"), true, Mode.CHANNEL, true, true);
				extras.remove("HACK_VIEW_USER_FEECHAS");
			}
			else if(extras.containsKey(WIDGET_FEECHA_ID))
			{
				// a widget row: its feecha in the widget's channel, kept over the next resume as a push's is
				disableChannelRefresh = true;
				disableRefreshDueToNotification = true;
				switchToSingleFeechaMode(extras.getString(USER_CHANNEL_ID), extras.getLong(WIDGET_FEECHA_ID), -1, true);
			}

			// A missing IS_RESET extra reads as false.
			final boolean userHasResetInterets = extras.getBoolean("IS_RESET");
			// Once step three of onboarding has been shown, and this is not an interest reset, the
			// profile-driven extras are handled; otherwise the onboarding step three prompt is set
			// up.
			if(SharedFeechaData.getInstance().getHasStepThreeOfOnboardingBeenShown() && !extras.getBoolean("IS_RESET"))
			{
				if(extras.containsKey(KEY_VIEW_USER_FEECHAS))
				{
					changeChannelViewVisibility(View.GONE);
					viewFeechasClicked(extras.getLong(KEY_VIEW_USER_FEECHAS));
				}
				else if(extras.containsKey(KEY_VIEW_USER_FEECHA_FEECHA_ID))
				{
					changeChannelViewVisibility(View.GONE);
					otherUserFeechaClicked(extras.getLong(KEY_VIEW_USER_FEECHA_PROFILE_ID), extras.getLong(KEY_VIEW_USER_FEECHA_FEECHA_ID));

				}
				else if(extras.containsKey(KEY_ADJUST_LOCATION_FEECHA_ID))
				{
					// Only a feecha in the cache can be adjusted; it is shown alone in My Posts
					// with the status bar hidden.
					final Feecha feecha = SharedFeechaData.getInstance().getFeechaCache().getCachedFeecha(extras.getLong(KEY_ADJUST_LOCATION_FEECHA_ID));
					if(feecha != null)
					{
						switchToSingleFeechaMode(UserChannel.MY_POSTS, extras.getLong(KEY_ADJUST_LOCATION_FEECHA_ID), -1, false);
						mapView.hideStatusBar(false);
						// The map focus for adjusting runs one second later from the map view's
						// queue, after the single feecha switch has begun.
						mapView.postDelayed(new Runnable()
						{

							@Override
							public void run()
							{
								onAdjustLocationClicked(feecha);
							}
						}, 1000);
					}
				}
			}
			else
			{
				mMenuDrawer.closeMenu(false);
				// Marks the step three prompt so removeOnBoardingViews records it as shown when it
				// is dismissed.
				isShowingOnboardingPrompt = true;
				// this means the user is reloading onboarding from reseting interests
				if(userHasResetInterets)
				{
					// force populate the channel view with the new feeds
					channelView.onUserChannelFeedsAdded(SharedFeechaData.getInstance().getUserChannelFeeds());
					// After a reset, the channel list gets the new feeds and the last known
					// channel is reopened without forcing.
					if(SharedFeechaData.getInstance().getLastKnownUserChannelId() != null)
					{
						switchChannel(SharedFeechaData.getInstance().getLastKnownUserChannelId(), false, Mode.CHANNEL, true, true);
					}
				}
				// always slide out channel view for step 3 of onboarding but allow
				// other options in the channel view now
				changeChannelViewVisibility(View.VISIBLE);
				channelView.repopulateUserChannelFeeds();
				setUpOnboardingScreen(OnBoardingTextBox.Type.STEP_3);
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		// Intents sent to the running instance are handled like launch extras; an intent without
		// extras is ignored.
		Bundle extras = intent.getExtras();
		if(extras != null)
		{
			updateActivityState(extras);
		}
	}

	/**
	 * This method will use the push object to decode the information on where to show the notification
	 */
	private void handlePushNotificationBasedOnMessageType(Bundle pushAlertBundle)
	{
		// NEWS_ALERT opens its feecha; MESSAGE opens its web link when one is given, else its
		// feecha; APP_UPDATE opens the store page.
		if(pushAlertBundle != null && pushAlertBundle.containsKey(PUSH_MESSAGE_TYPE))
		{
			MessageType messageType = MessageType.getEnum(pushAlertBundle.getString(PUSH_MESSAGE_TYPE));
			switch(messageType)
			{
				case NEWS_ALERT:
					handlePushNotificationBasedOnFeechaAction(pushAlertBundle, UserChannel.MY_POSTS);
					break;
				case MESSAGE:
					if(pushAlertBundle.containsKey(PUSH_WEB_LINK))
					{
						// web link
						openWebPage(pushAlertBundle.getString(PUSH_WEB_LINK));
					}
					else
					{
						handlePushNotificationBasedOnFeechaAction(pushAlertBundle, UserChannel.MY_POSTS);
					}
					break;
				case APP_UPDATE:
					openAppPageInPlayStore();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * This method will use the push object to decode the information on where to show the notification
	 */
	private void handlePushNotificationBasedOnFeechaAction(Bundle pushAlertBundle, String defualtUserChannelId)
	{
		// it's a feecha notification
		if(pushAlertBundle != null && pushAlertBundle.containsKey(PUSH_FEECHA_ID))
		{
			// The cached feecha, and its comment thread when a comment is named, are dropped
			// before it is shown.
			SharedFeechaData.getInstance().getFeechaCache().deleteFeecha(pushAlertBundle.getLong(PUSH_FEECHA_ID));
			if(pushAlertBundle.containsKey(PUSH_COMMENT_ID))
			{
				SharedFeechaData.getInstance().getFeechaCache().removeCachedCommentThread(pushAlertBundle.getLong(PUSH_FEECHA_ID));
			}

			// Refresh is blocked so the next resume keeps the pushed feecha on screen.
			disableChannelRefresh = true;
			disableRefreshDueToNotification = true;
			String userChannelId = null;
			if(pushAlertBundle.getString(PUSH_CHANNELID) != null)
			{
				userChannelId = pushAlertBundle.getString(PUSH_CHANNELID);
			}
			else
			{
				userChannelId = defualtUserChannelId;
			}

			// A comment id above 0 makes switchToSingleFeechaMode open the chat screen instead of
			// the card.
			switchToSingleFeechaMode(userChannelId, pushAlertBundle.getLong(PUSH_FEECHA_ID), pushAlertBundle.containsKey(PUSH_COMMENT_ID) ? pushAlertBundle.getLong(PUSH_COMMENT_ID) : -1, true);

			// switchToSingleFeechaMode has just made the push's channel the last known one, so
			// every other channel's timeline is invalidated.
			SharedFeechaData.getInstance().getFeechaCache().invalidateTimelinesExceptCurrentOne(SharedFeechaData.getInstance().getLastKnownUserChannelId());
			if(channelView.getVisibility() == View.VISIBLE)
			{
				slideOutChannelView();
			}
		}
	}

	@Override
	public String getActivityName()
	{
		return this.getClass().getSimpleName();
	}

	@Override
	public int getRootView()
	{
		return R.id.split_root;
	}

	@Override
	public void didLogin()
	{
		// The header arrow blinks if any channel has unread feechas.
		if(SharedFeechaData.getInstance().doesUserChannelsHaveUnreadFeechas())
		{
			blinkHeaderArrow();
		}
		// A NEARBY channel whose channel id is still the NEARBY placeholder is replaced by CITY
		// after login.
		if(currentChannel != null && currentChannel.getUserChannelViewId() == UserChannel.NEARBY && UserChannel.NEARBY.equals(SharedFeechaData.getInstance().getChannel(UserChannel.NEARBY).getChannelId()))
		{
			switchChannel("CITY", true, Mode.CHANNEL, true, true);
		}
	}

	@Override
	public void didLogout()
	{
		// Logout empties the cards and the current timeline, resets the position, forces CITY and
		// then refreshes it from the server.
		cardDataSource.clear();
		currentChannelTimeline.clear();
		currentListPosition = 0;
		feechaView.clearView();
		if(feechaView.getVisibility() == View.VISIBLE)
		{
			changeFeechaViewVisibility(View.GONE);
		}
		switchChannel("CITY", true, Mode.CHANNEL, true, true);
		onRefreshClicked();
	}

	@Override
	public void onSuccess(String response, Map<String, String> handlerContext, Envelope responseData)
	{

		// A response without any of the four keys is ignored.
		if(handlerContext.containsKey(HANDLER_KEY_CREATE_FEECHA))
		{
			onCreateFeechaSuccess(response, handlerContext);

		}
		else if(handlerContext.containsKey(HANDLER_KEY_CHANGE_PROFILE_IMAGE))
		{
			onChangeProfilePicSuccess(response, handlerContext);
		}
		else if(handlerContext.containsKey(HANDLER_KEY_SINGLE_FEECHA))
		{
			onGetSingleFeechaSuccess(response, handlerContext, responseData);
		}
		else if(handlerContext.containsKey(HANDLER_KEY_ADJUST_LOCATION))
		{
			onAdjustLocationSuccess(response, handlerContext);
		}
	}

	@Override
	public void onFailure(String response, Map<String, String> handlerContext, HttpResponseState state)
	{
		// Base handling of the failed state runs first, then the same key order as onSuccess picks
		// the handler.
		super.onNetworkCallFailure(state);
		if(handlerContext.containsKey(HANDLER_KEY_CREATE_FEECHA))
		{
			onCreateFeechaFailure(response);
		}
		else if(handlerContext.containsKey(HANDLER_KEY_CHANGE_PROFILE_IMAGE))
		{
			onChangeProfilePicFailure(response, handlerContext);
		}
		else if(handlerContext.containsKey(HANDLER_KEY_SINGLE_FEECHA))
		{
			onGetSingleFeechaFailure(response, handlerContext, state);
		}
		else if(handlerContext.containsKey(HANDLER_KEY_ADJUST_LOCATION))
		{
			onAdjustLocationFailure(response, handlerContext, state);
		}

	}

	@Override
	public void moreClicked(int position, Drawable image, int descTopMargin, Drawable profileImage, CharSequence date, ImageView.ScaleType imageScaleType, Feecha feecha)
	{
		// Ignored while the feecha view is moving. A null feecha only logs the event.
		if(!isFeechaViewAnimating)
		{
			FlurryAgent.logEvent("V3_SplitView_ExpandFeecha");

			if(feecha != null)
			{
				try
				{
					setupFeechaViewExpandObjectAnimator();
					FeechaAnalytics.logEvent(UIEvent.builder(UIEventType.EXPAND_FEECHA).addFeechaAndChannelParams(feecha, currentChannel).build());
					mapView.hideStatusBar(true);
					// The comment to focus must be set before setupFeechaView builds the view.
					feechaView.setCommentToFocusOn(currentCommentToFocusOn);
					feechaView.setupFeechaView(feecha, image, descTopMargin, profileImage, date, imageScaleType);
					// The view is made visible and the slide started 100 ms after setup; an
					// exception in setup is printed and the view stays hidden.
					feechaView.postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							changeFeechaViewVisibility(View.VISIBLE);
							feechaViewExpandAnimator.start();

						}
					}, 100);

				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

			}
		}
	}

	private void setupFeechaViewExpandObjectAnimator()
	{
		// Built once; the start offset is bottomBandLocation[1] as it was at that time. Touch is
		// locked from start until end or cancel.
		if(feechaViewExpandAnimator == null)
		{
			feechaViewExpandAnimator = ObjectAnimator.ofFloat(feechaView, "translationY", bottomBandLocation[1], 0f);
			feechaViewExpandAnimator.addListener(new Animator.AnimatorListener()
			{


				@Override
				public void onAnimationCancel(Animator animation)
				{
					isFeechaViewAnimating = false;
					feechaView.onExpandAnimationComplete();
					noTouchView.setDisableTouch(false);
				}

				@Override
				public void onAnimationEnd(Animator animation)
				{
					isFeechaViewAnimating = false;
					feechaView.onExpandAnimationComplete();
					noTouchView.setDisableTouch(false);
				}

				@Override
				public void onAnimationRepeat(Animator animation)
				{

				}

				@Override
				public void onAnimationStart(Animator animation)
				{
					isFeechaViewAnimating = true;
					noTouchView.setDisableTouch(true);

				}
			});
			feechaViewExpandAnimator.setDuration(FEECHA_VIEW_EXPAND_DURATION);
		}
	}

	private void getChannelFeechasComplete(String response, Map<String, String> userInfo, boolean success, CachedChannelTimeline timeline)
	{
		// Flags arrive as text in the request context; parseBoolean reads a missing value as
		// false.
		boolean refresh = Boolean.parseBoolean(userInfo.get("refreshChannel"));
		boolean checkLatest = Boolean.parseBoolean(userInfo.get("checkLatestChannel"));
		boolean markAsRead = Boolean.parseBoolean(userInfo.get("HANLDER_KEY_MARK_AS_READ"));
		String userChannelId = userInfo.get("CHANNEL");
		channelCallsInProgress.remove(userChannelId);

		if(success)
		{

			try
			{
				// After a refresh or latest check the status bar is hidden for the current
				// channel. A mark-as-read call zeroes the unread count now if the channel list is
				// hidden, or defers it through the timeline flag until the list closes.
				if(refresh || checkLatest)
				{
					if(currentChannel != null && currentChannel.getUserChannelViewId() != null && currentChannel.getUserChannelViewId().equals(userChannelId))
					{
						mapView.hideStatusBarIfRefresh(true);
					}
					if(markAsRead)
					{
						// if it refreshes or checklatest the channel is a check to mark channel as read call, set counter in channel view to 0
						if(channelView.getVisibility() != View.VISIBLE)
						{
							SharedFeechaData.getInstance().setUserChannelUnreadFeechaCount(userChannelId, 0);
							channelView.setUnreadFeechaCount(userChannelId, 0);
						}
						else
						{
							timeline.setShouldChangeNumCountsOnViewing(true);
						}
					}
				}

				// only act on the channel if it is still the current channel
				if(currentChannel != null && userChannelId.equalsIgnoreCase(currentChannel.getUserChannelViewId()))
				{
					if(channelView.getVisibility() != View.VISIBLE)
					{
						markCurrentChannelAsReadIfNecessary();
					}

					// ADJUST_LOCATION mode rebuilds neither channel nor single feecha cards.
					if(currentMode == Mode.CHANNEL)
					{
						setupCardsAndMapForCurrentChannel((refresh || checkLatest), 0);
					}
					else if(currentMode == Mode.SINGLE_FEECHA)
					{
						setupCardsAndMapForSingleFeecha(SharedFeechaData.getInstance().getFeechaCache().getCachedFeecha(currentSingleFeecha), refresh || checkLatest);
					}

					actualView.setVisibility(View.VISIBLE);
					preGetTopChannelData(NUM_TOP_CHANNNELS_TO_PRELOAD);
					if(cardDataSource.size() > 0)
					{
						//change the list position and start the flip up animation
						if((refresh || checkLatest) && currentMode == Mode.CHANNEL &&(timeline.getFeechas().size() <= 0 || !timeline.getFeechas().get(0).isTransient()))
						{
							changeListPosition(0, true, true, false);
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		// the loading state is only shown for the current channel
		if(currentChannel != null && userChannelId.equalsIgnoreCase(currentChannel.getUserChannelViewId()))
		{
			hideLoading();

			if(!success)
			{
				mapView.changeMapButtonParentVisibility(View.VISIBLE, false);
				mapView.showStatusBar(getString(R.string.Split_retry), true, false);
			}
		}
	}

	@Override
	public void onRefreshClicked()
	{
		// Skipped only for a suggested channel of type LOCKED.
		if(currentChannel == null || ! currentChannel.isSuggested() || currentChannel.getChannelType() != ChannelType.LOCKED)
		{
			mapView.showStatusBar(getString(R.string.Split_refreshing), true, false);
			if(feechaView.getVisibility() == View.VISIBLE)
			{
				changeFeechaViewVisibility(View.GONE);
			}
			FeechaAnalytics.logEvent(UIEvent.builder(UIEventType.REFRESH_TAP).addChannelParams(currentChannel).build());
			// A refresh returns to channel mode, forces a server fetch, and forces the map to
			// redraw the channel.
			currentMode = Mode.CHANNEL;
			feechaView.clearView();
			populateCurrentChannel(true, true, false);
			mapView.switchCurrentChannel(currentChannel, true, SharedFeechaData.getInstance().getCorrespondingNearbyChannel(currentChannel));
		}

	}

	@Override
	public void onNearbyNotificationButtonClicked(UserChannel channel)
	{
		try
		{
			// A different nearby channel is opened and its unread count zeroed; the current one
			// only re-centres the map.
			if(channel != null && !channel.getChannelId().equals(currentChannel.getChannelId()))
			{
				FeechaAnalytics.logEvent(UIEvent.builder(UIEventType.NEARBY_NOTIFICATION_TAP).addChannelParams(channel).build());
				switchChannel(channel.getUserChannelViewId(), false, Mode.CHANNEL, true, true);
				SharedFeechaData.getInstance().setUserChannelUnreadFeechaCount(channel.getUserChannelViewId(), 0);
			}
			else
			{
				mapView.recenterMapForCurrentChannel(false, false, false);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void onMarkerClicked(long feechaId)
	{
		FlurryAgent.logEvent("V3_SplitView_FeechaMapMarkerClicked");
		Feecha feecha = null;
		int i = 0;

		// check to see if the feecha is in any of the feechas listed that can be swiped to
		if(currentChannelTimeline.isFeechaInTimeline(feechaId))
		{
			i = getFeechaPositionInCardDataSource(feechaId);
			if(i < 0)
				return;
			feecha = getFeechaFromPosition(i);

		}
		else
		{
			feecha = currentChannelTimeline.getFeechaFromMapList(feechaId);
			// if it is on the map list but not available in feecha timeline, add it in
			if(feecha != null)
			{
				// A feecha known only from the map is put right after the current card in both the
				// timeline and the cards. With the current card at 3 it goes in at 4.
				currentChannelTimeline.insertFeechaWithNoSortNoCheck(feecha, currentListPosition + 1);
				addFeechaToCardDataSource(feecha, currentListPosition + 1);
				i = getFeechaPositionInCardDataSource(feecha.getFeechaId());
			}

		}
		if(feecha != null)
		{
			FeechaAnalytics.logEvent(UIEvent.builder(UIEventType.MAP_FEECHA_TAP).addFeechaAndChannelParams(feecha, currentChannel).build());

			// Moves with a fade rather than a flip.
			changeListPosition(i, false, false, true);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState)
	{
		super.onRestoreInstanceState(inState);
		mMenuDrawer.onRestoreDrawerState(inState.getParcelable(STATE_MENUDRAWER));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_MENUDRAWER, mMenuDrawer.onSaveDrawerState());
		outState.putInt(STATE_ACTIVE_POSITION, mActivePosition);
	}

	@Override
	public void onBackPressed()
	{
		// Back closes the drawer, then the channel list, then the expanded feecha; otherwise the
		// task moves to the back, and only if that fails is the activity finished.
		int drawerState = mMenuDrawer.getDrawerState();
		if(drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING)
		{
			mMenuDrawer.closeMenu();
			return;
		}
		if(channelView.getVisibility() == View.VISIBLE)
		{
			slideOutChannelView();
		}
		else if(feechaView.getVisibility() == View.VISIBLE)
		{
			feechaView.contractFeechaView();
		}
		else if(!moveTaskToBack(false))
		{
			super.onBackPressed();
		}
	}

	private enum Mode
	{
		/**
		 * ADJUST_LOCATION is compared against in the fetch callbacks but no shown code sets it.
		 */
		CHANNEL, SINGLE_FEECHA, ADJUST_LOCATION,
	}

	/**
	 * 
	 * CHANNEL view listeners
	 * 
	 */

	@Override
	public void onChannelClicked(String channel)
	{
		// Closes the list and onboarding, then switches. Picking the channel on screen while in
		// single feecha mode leaves that view; in channel mode switchChannel sees the same channel
		// unforced and changes nothing.
		removeOnBoardingViews(false);
		mapView.hideStatusBar(true);
		slideOutChannelView();
		changeYTouchThreshold(false);
		if(currentChannel == null || !currentChannel.getUserChannelViewId().equals(channel) || currentMode == Mode.CHANNEL)
		{
			UserChannel channelClicked = SharedFeechaData.getInstance().getChannel(channel);
			if(channelClicked != null)
			{
				FlurryAgent.logEvent("V3_ChannelView_ChannelClicked", UserChannel.getFlurryParamMap(channelClicked));
				FeechaAnalytics.logEvent(UIEvent.builder(UIEventType.CHANNEL_TAP).addChannelParams(channelClicked).build());
			}
			switchChannel(channel, false, Mode.CHANNEL, true, false);
		}

	}

	@Override
	public void onAddLocationClicked()
	{
		removeOnBoardingViews(true);
		Intent intent = new Intent(this, LocationSelectActivity.class);
		startActivityForResult(intent, ActivityResultCodeConstants.ADD_LOCATION);
	}

	@Override
	public void onEditChannelClicked(String channel)
	{
		// Opens interest selection for the channel, which must be known to SharedFeechaData.
		if(channel != null)
		{
			UserChannel selectedChannel = SharedFeechaData.getInstance().getChannel(channel);
			if(selectedChannel != null)
			{
				Intent intent = new Intent(this, InterestSelectActivity.class);
				intent.putExtra("CHANNEL_FEED_EDIT_KEY", channel);
				startActivityForResult(intent, ActivityResultCodeConstants.EDIT_CHANNEL);
			}
		}
	}

	@Override
	public void onChannelEditted(String prevChannelId, ChannelFeed edittedChannelFeed)
	{
		// An edited current channel has its old timeline cleared and is reopened under the edited
		// feed's id, forced; an edited other channel is only prefetched.
		if(currentChannel.getUserChannelViewId().equalsIgnoreCase(prevChannelId))
		{
			// edit channel requires clearing of entire timeline
			SharedFeechaData.getInstance().getFeechaCache().getCachedChannelTimeline(prevChannelId).clear();
			switchChannel(edittedChannelFeed.getUserChannelFeedId(), true, Mode.CHANNEL, true, true);
		}
		else if(edittedChannelFeed != null)
		{
			preGetChannelData(SharedFeechaData.getInstance().getChannel(edittedChannelFeed.getChannelFeedId()));
		}
	}

	@Override
	public void onChannelDeleted(String channelId)
	{
		// Deleting the channel on screen moves to CITY.
		if(currentChannel.getUserChannelViewId().equalsIgnoreCase(channelId))
		{
			switchChannel("CITY", true, Mode.CHANNEL, true, true);
		}
	}

	private void slideOutChannelView()
	{
		// Ignored while the list is moving. The animation and listener are built on first use; the
		// main build adds a smooth interpolator.
		if(!isChannelViewAnimating)
		{
			removeOnBoardingViews(false);
			if(channelViewSlideOutAnimation == null)
			{

				channelViewSlideOutAnimation = AnimationUtils.loadAnimation(SplitActivity.this, R.anim.slide_right_out);
				if(FeechaBuild.getInstance().isMainBuild())
				{
					channelViewSlideOutAnimation.setDuration(SLIDE_OUT_CHANNEL_VIEW_DURATION);
					channelViewSlideOutAnimation.setInterpolator(new SmoothInterpolator());

				}
				else
				{
					channelViewSlideOutAnimation.setDuration(SLIDE_OUT_CHANNEL_VIEW_DURATION);

				}
				channelViewSlideOutAnimation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
						isChannelViewAnimating = true;
						noTouchView.setDisableTouch(true);
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{


					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						// The list is hidden only when the slide ends, which triggers the read
						// marking and retry in changeChannelViewVisibility.
						isChannelViewAnimating = false;
						changeChannelViewVisibility(View.GONE);
						noTouchView.setDisableTouch(false);


					}
				});

			}
			shadowView.setVisibility(View.GONE);
			// The header arrow comes back as the list leaves.
			arrow.setVisibility(View.VISIBLE);
			arrow.startAnimation(channelArrowShowAlphaAnimation);
			channelView.startAnimation(channelViewSlideOutAnimation);

		}
	}

	private void slideInChannelView()
	{

		// The list is made visible right after the slide starts so it is drawn during the slide;
		// 600 ms on the main build, 300 ms otherwise.
		if(!isChannelViewAnimating)
		{
			removeOnBoardingViews(true);
			if(channelViewSlideInAnimation == null)
			{
				channelViewSlideInAnimation = AnimationUtils.loadAnimation(SplitActivity.this, R.anim.slide_left_in);
				if(FeechaBuild.getInstance().isMainBuild())
				{
					channelViewSlideInAnimation.setDuration(600);
					channelViewSlideInAnimation.setInterpolator(new SmoothInterpolator());
				}
				else
				{
					channelViewSlideInAnimation.setDuration(300);
				}
				channelViewSlideInAnimation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
						noTouchView.setDisableTouch(true);
						isChannelViewAnimating = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{

					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						noTouchView.setDisableTouch(false);
						isChannelViewAnimating = false;
						// Once open, the arrow is recoloured grey.
						arrow.setColor(getResources().getColor(R.color.FeechaAwesomeGrey), false);
					}
				});

			}
			shadowView.setVisibility(View.GONE);

			channelView.startAnimation(channelViewSlideInAnimation);
			changeChannelViewVisibility(View.VISIBLE);
		}
	}

	private void markCurrentChannelAsReadIfNecessary()
	{

		if(currentChannelTimeline != null && currentChannel != null)
		{
			// A timeline loaded with mark-as-read pending saves a read timestamp one past the
			// newest of its first five feechas, then zeroes counts and clears both flags.
			if(currentChannelTimeline.isShouldNotifyServerMarkAsReadOnViewing())
			{
				// use the newest creation time among the first five feechas as the read timestamp
				long timestamp = 0;
				if(currentChannelTimeline.getFeechas() != null && currentChannelTimeline.getFeechas().size() > 0)
				{
					// Creation times 100, 300 and 200 give 300, stored as 301; with no feechas or
					// no positive time the current time is used.
					for(int i = 0; i < currentChannelTimeline.getFeechas().size() && i < 5; i++)
					{
						if(timestamp < currentChannelTimeline.getFeechas().get(i).getCreationTime())
						{
							timestamp = currentChannelTimeline.getFeechas().get(i).getCreationTime();
						}
					}
				}
				if(timestamp <= 0)
				{
					timestamp = DateUtil.getTimeInMs();
				}
				ChannelPrefStore.instance().setUnreadTimestamp(currentChannel, (1 + timestamp));

				if(currentChannel.getUnreadFeechaCount() > 0)
				{
					SharedFeechaData.getInstance().setUserChannelUnreadFeechaCount(currentChannel.getUserChannelViewId(), 0);
					channelView.setUnreadFeechaCount(currentChannel.getUserChannelViewId(), 0);
				}
				currentChannelTimeline.setShouldNotifyServerMarkAsReadOnViewing(false);
				currentChannelTimeline.setShouldChangeNumCountsOnViewing(false);
			}
			// if only counts need to be changed on viewing
			else if(currentChannelTimeline.isShouldChangeNumCountsOnViewing())
			{

				// Only the shown unread count is zeroed; no timestamp is stored.
				if(currentChannel.getUnreadFeechaCount() > 0)
				{
					SharedFeechaData.getInstance().setUserChannelUnreadFeechaCount(currentChannel.getUserChannelViewId(), 0);
					channelView.setUnreadFeechaCount(currentChannel.getUserChannelViewId(), 0);
				}
				currentChannelTimeline.setShouldChangeNumCountsOnViewing(false);
			}
		}
	}

	/**
	 * 
	 * FEECHA view listeners
	 * 
	 */

	@Override
	public void feechaViewBackButtonClicked()
	{
		// Ignored while the view moves; the shadow hides before the slide down.
		if(!isFeechaViewAnimating)
		{

			setupFeechaViewContractAnimator();
			feechaShadowView.setVisibility(View.GONE);
			feechaViewContractAnimator.start();

		}
	}

	private void setupFeechaViewContractAnimator()
	{
		// Built once, sliding from 0 to the card area offset; the view is hidden when the slide
		// ends or is cancelled.
		if(feechaViewContractAnimator == null)
		{
			feechaViewContractAnimator = ObjectAnimator.ofFloat(feechaView, "translationY", 0f, bottomBandLocation[1]);
			feechaViewContractAnimator.addListener(new Animator.AnimatorListener()
			{

				@Override
				public void onAnimationCancel(Animator animation)
				{
					noTouchView.setDisableTouch(false);
					isFeechaViewAnimating = false;
					changeFeechaViewVisibility(View.GONE);
				}

				@Override
				public void onAnimationEnd(Animator animation)
				{
					noTouchView.setDisableTouch(false);
					isFeechaViewAnimating = false;
					changeFeechaViewVisibility(View.GONE);

				}

				@Override
				public void onAnimationRepeat(Animator animation)
				{

				}

				@Override
				public void onAnimationStart(Animator animation)
				{
					noTouchView.setDisableTouch(true);
					isFeechaViewAnimating = true;

				}
			});
			feechaViewContractAnimator.setDuration(FEECHA_VIEW_CONTRACT_DURATION);
		}

	}

	/**
	 * 
	 * GESTURE listeners
	 * 
	 */

	@Override
	public void onGesture(int gesture)
	{


		// Gestures are ignored while a feecha is expanded. Gesture 2 opens the channel list (main
		// build only), 1 closes it, 4 moves to the next card and 3 to the previous.
		if(feechaView.getVisibility() != View.VISIBLE)
		{
			if(gesture == 2 && channelView.getVisibility() != View.VISIBLE)
			{
				if(FeechaBuild.getInstance().isMainBuild())
				{
					FlurryAgent.logEvent("V3_SplitView_SwipeOpenChannelView");
					slideInChannelView();
				}
			}
			else if(gesture == 1)
			{
				if(channelView.getVisibility() == View.VISIBLE && FeechaBuild.getInstance().isMainBuild())
				{
					slideOutChannelView();
				}
				else if(!mMenuDrawer.isMenuVisible())
				{
					FlurryAgent.logEvent("V3_SplitView_SwipeOpenProfileView");
				}
			}
			else if(gesture == 4)
			{
				FlurryAgent.logEvent("V3_SplitView_SwipeUp");

				changeListPosition(currentListPosition + 1, true, false, false);
			}
			else if(gesture == 3)
			{
				FlurryAgent.logEvent("V3_SplitView_SwipeDown");

				changeListPosition(currentListPosition - 1, true, false, false);
			}
		}
	}

	private void changeListPosition(int positionToChangeTo, boolean slideAnimate, boolean force, boolean alphaAnimate)
	{
		// Does nothing while a card moves or when there are no cards. The non-main build drops
		// both animations.
		if(!isCardAnimating && cardDataSource.size() != 0)
		{

			if((slideAnimate || alphaAnimate) && !FeechaBuild.getInstance().isMainBuild())
			{
				slideAnimate = false;
				alphaAnimate = false;
			}
			// Out-of-range targets are clamped: with 10 cards, 12 becomes 9 and -1 becomes 0.
			if(positionToChangeTo < 0)
				positionToChangeTo = 0;
			else if(positionToChangeTo >= cardDataSource.size())
				positionToChangeTo = cardDataSource.size() - 1;
			// The same position is redrawn only when forced, as after a delete.
			if(force || positionToChangeTo != currentListPosition)
			{
				
				int newPosition = positionToChangeTo;
				boolean flipUp;
				// Moving to the same or a higher index counts as a flip up in analytics.
				if(newPosition >= currentListPosition)
				{
					flipUp = true;
				}
				else
				{
					flipUp = false;

				}
				currentListPosition = newPosition;

				SpecialCardType cardType = getSpecialCardTypeFromPosition(currentListPosition);
				// Landing on a tutorial or rate card records it as shown, unless the channel list
				// covers the cards.
				if(cardType != null && channelView.getVisibility() != View.VISIBLE)
				{
					
					if(cardType == SpecialCardType.SWIPE_MENUS_TUTORIAL)
					{
						SharedFeechaData.getInstance().setHasSwipeMenusCardBeenShown(true);
					}
					else if(cardType == SpecialCardType.SWIPE_UP_TUTORIAL)
					{
						SharedFeechaData.getInstance().setHasSwipeUpCardBeenShown(true);
						SharedFeechaData.getInstance().setHasNewsCardBeenShown(true);
					}
					else if(cardType == SpecialCardType.NEWS_TUTORIAL)
					{
						SharedFeechaData.getInstance().setHasNewsCardBeenShown(true);
					}
					else if(cardType == SpecialCardType.RATE_5_STARS)
					{
						SharedFeechaData.getInstance().setHasRate5StarsCardBeenShown(true);
					}
				}
				else
				{
					Feecha feecha = getFeechaFromPosition(currentListPosition);
					// -237 is the id of the tap card feecha
					if(feecha != null && feecha.getFeechaId() == -237L)
					{
						SharedFeechaData.getInstance().setHasTapFeechaCardBeenShown(true);
					}
				}
				if(slideAnimate)
				{

					// The slide path starts the move; onCardSlideTransitionEnded later runs the
					// new-card work. The fade and plain paths run it at once, only for feecha
					// cards.
					isCardAnimating = false;
					cardAdapter.slideAnimate(currentListPosition);
					if(currentChannel != null)
					{
						FeechaAnalytics.logEventBatchCount(FeechaAnalytics.generateEventId(UIEventType.FLIP_FEECHA, currentChannel.getChannelId() +"_" + Boolean.toString(flipUp)), UIEvent.builder(UIEventType.FLIP_FEECHA).addParam(UIEventParam.COUNT, "1").addParam(UIEventParam.FLIP_UP,   Boolean.toString(flipUp)).addChannelParams(currentChannel).build());

					}

				}
				else if(alphaAnimate)
				{
					isCardAnimating = false;

					cardAdapter.alphaAnimate(currentListPosition);
					CardViewData cardData = cardDataSource.get(currentListPosition);
					if(cardData instanceof FeechaCardData)
					{
						onChangeToNewFeechaCard();
					}
				}
				else
				{
					isCardAnimating = false;
					cardAdapter.noAnimate(currentListPosition);
					CardViewData cardData = cardDataSource.get(currentListPosition);
					if(cardData instanceof FeechaCardData)
					{
						onChangeToNewFeechaCard();
					}
				}
				// The position is remembered per channel for the next time it opens.
				channelLastCardPosition.put(currentChannel.getUserChannelViewId(), currentListPosition);
				// Within the last 10 cards of an unlocked channel, the next 25 feechas are
				// requested: with 30 cards, position 20 triggers it.
				if(currentListPosition >= (cardDataSource.size() - 10) && currentChannel.getChannelType() != ChannelType.LOCKED)
				{
					boolean isFirstUpdate = (currentChannelTimeline.getUpdateTimestamp() == 0);
					SharedFeechaData.getInstance().getFeechaSearchServiceHelper().getChannelFeechasAsync(false, 25, isFirstUpdate, false, currentChannel);
				}

			}

		}
	}

	/**
	 * 
	 * CHANGE profile pic
	 * 
	 */
	private void onNewProfilePicChosen(String path)
	{
		// The full image is kept on ProfileIconView for display while uploading, and sent with a
		// thumbnail decoded at size 200.
		ProfileIconView.transientProfilePic = ImageUtil.getImageFromFile(getResources(), path);

		byte[] mediaStream = ImageUtil.drawableToBytes(ProfileIconView.transientProfilePic);

		Drawable thumbnail = ImageUtil.getImageFromFile(getResources(), path, 200);
		byte[] thumbnailStream = ImageUtil.drawableToBytes(thumbnail);

		String filename = "profilepic.jpg";

		Map<String, String> handlerContext = new HashMap<String, String>();
		handlerContext.put(HANDLER_KEY_CHANGE_PROFILE_IMAGE, "PF");

		try
		{
			// The second argument is true when the profile has no picture yet. An exception is
			// printed and the upload is not marked started.
			profileService.changeProfilePic(SharedFeechaData.getInstance().getCurrentProfile().getUserId(), !SharedFeechaData.getInstance().getCurrentProfile().hasSetProfilePic(), thumbnailStream, mediaStream, filename, handlerContext);
			SharedFeechaData.getInstance().profilePicStartedUploading();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	private void onChangeProfilePicSuccess(String response, Map<String, String> handlerContext)
	{
		Profile currentProfile = SharedFeechaData.getInstance().getCurrentProfile();
		// The old picture URLs are removed from both image caches so the new one is loaded, then
		// listeners are told.
		currentProfile.setHasSetProfilePic(true);

		// invalidates cache
		try
		{
			MemoryCacheUtil.removeFromCache(currentProfile.getPictureUrl(), FeechaApp.getImageLoader().getMemoryCache());
			DiscCacheUtil.removeFromCache(currentProfile.getPictureUrl(), FeechaApp.getImageLoader().getDiscCache());
			MemoryCacheUtil.removeFromCache(currentProfile.getPictureThumbUrl(), FeechaApp.getImageLoader().getMemoryCache());
			DiscCacheUtil.removeFromCache(currentProfile.getPictureThumbUrl(), FeechaApp.getImageLoader().getDiscCache());

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		SharedFeechaData.getInstance().setCurrentProfileAndUpdateListeners(currentProfile, true);

	}

	private void onChangeProfilePicFailure(String resposnse, Map<String, String> handlerContext)
	{
		Toast.makeText(this, "Oops something went wrong! Unable to save your image", Toast.LENGTH_SHORT).show();
		// Listeners are told again with the unchanged profile after the toast.
		SharedFeechaData.getInstance().setCurrentProfileAndUpdateListeners(SharedFeechaData.getInstance().getCurrentProfile(), true);
	}

	/**
	 * 
	 * OPTIONS VIEW listeners
	 * 
	 */

	@Override
	public void optionsViewVisible()
	{

	}

	@Override
	public void optionClicked(String option)
	{

		// Options are matched by their localized labels, ignoring case.
		if(option.equalsIgnoreCase(getString(R.string.Option_chooseFromLibrary)))
		{
			chooseFromLibraryClicked();
		}
		else if(option.equalsIgnoreCase(getString(R.string.Option_takePhoto)))
		{
			takePhotoClicked();
		}
		else if(option.equalsIgnoreCase(getString(R.string.Option_settings)))
		{
			// Opens the system location settings.
			startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
		}
		else if(option.equalsIgnoreCase(getString(R.string.Option_ok)))
		{
			// Metadata "1" reopens the feecha image picker from the library; "0" reopens the
			// profile library picker.
			if(unableToLoadImage.getMetaData() != null && unableToLoadImage.getMetaData().equals("1"))
			{
				onChooseFeechaImageOption(getString(R.string.Option_chooseFromLibrary), null);
			}
			else if(unableToLoadImage.getMetaData() != null && unableToLoadImage.getMetaData().equals("0"))
			{
				chooseFromLibraryClicked();
			}
		}
		else if(option.equalsIgnoreCase(getString(R.string.Option_continue)))
		{
			onAgreedToResetInterests();
		}

	}

	@Override
	public void optionToggled(String option, int state)
	{

	}

	/**
	 * 
	 * PROFILE listeners
	 * 
	 */

	@Override
	public void onCreateFeechaClicked()
	{
		// Creation needs a login; otherwise the sign-up flow is shown.
		if(AccountRegisterManager.instance().isLoggedInElseShowSignUp(this, this))
		{
			showCreateFeechaInput("");
		}
	}

	@Override
	public void onYourFeechasClicked()
	{
		mMenuDrawer.closeMenu();
		switchChannel(UserChannel.MY_POSTS, false, Mode.CHANNEL, true, true);
	}

	@Override
	public void onTellAFriendClicked()
	{
		FeechaAnalytics.logEvent(UIEvent.builder(UIEventType.TELL_FRIEND_BUTTON_TAP).build());
		showShareScreen(getString(R.string.Split_tellAFriendCopy), "Tell a friend via:");
	}

	@Override
	public void onResetSettingsClicked()
	{
		resetInterestsDialog.show();
	}

	@Override
	public void onSignInWithFacebookClicked()
	{

	}

	/**
	 * 
	 * COMMENT listeners
	 * 
	 */

	@Override
	public void createCommentClicked(String commentPrefix, Feecha feecha, List<Comment> comments)
	{
		CommentInputActivity.startCommentActivity(this, commentPrefix, ActivityResultCodeConstants.CREATE_COMMENT_INPUT, feecha, comments);
	}

	/**
	 * 
	 * PROFILE view listeners
	 * 
	 */

	@Override
	public void profileClicked(long userId)
	{
		// Tapping your own picture offers a new image after a login check; another user's opens
		// their profile dialog.
		if(SharedFeechaData.getInstance().getCurrentProfile().getUserId() == userId)
		{
			if(AccountRegisterManager.instance().isLoggedInElseShowSignUp(this, this))
			{
				optionsDialog.show();
			}
		}
		else if(SharedFeechaData.getInstance().getCurrentProfile().getUserId() != userId)
		{
			otherProfile.show(userId);
		}

	}

	private void chooseFromLibraryClicked()
	{
		chooseImage();
	}

	private void takePhotoClicked()
	{
		takePicture();

	}

	

	private void onAgreedToResetInterests()
	{
		// The location screen opened with IS_RESET; updateActivityState treats IS_RESET as a reset
		// and shows onboarding step three.
		Intent intent = new Intent(this, LocationSelectActivity.class);
		intent.putExtra("IS_RESET", true);
		startActivity(intent);
	}

	/**
	 * 
	 * @param profileId
	 * @return channelId
	 */
	private String addTempUserChannel(long profileId)
	{
		// Returns null when the profile isn't cached, so callers skip the switch.
		String channelId = null;
		Profile currentProfile = SharedFeechaData.getInstance().getProfileCache().getCachedProfile(profileId);

		if(currentProfile != null)
		{
			channelId = SharedFeechaData.getInstance().tempSubscribeUser(profileId, currentProfile.getUsername());
		}

		return channelId;
	}

	@Override
	public void viewFeechasClicked(long profileId)
	{
		// Opens a temporary channel of that user's feechas, closing the expanded feecha and the
		// drawer first.
		String channelId = addTempUserChannel(profileId);
		if(channelId != null)
		{
			Profile profile = SharedFeechaData.getInstance().getProfileCache().getCachedProfile(profileId);
			if(profile != null)
			{
				FeechaAnalytics.logEvent(UIEvent.builder(UIEventType.PROFILE_VIEW_FEECHAS_TAP).addProfileParams(profile).build());
			}
			if(feechaView.getVisibility() == View.VISIBLE)
			{
				changeFeechaViewVisibility(View.GONE);
			}
			mMenuDrawer.closeMenu(true);
			switchChannel(channelId, false, Mode.CHANNEL, true, true);
		}
	}

	@Override
	public void subscribeClicked(long proileId)
	{

	}

	@Override
	public void viewElementsChanged()
	{
		// Forces a redraw of the card on screen.
		changeListPosition(currentListPosition, false, true, false);
	}

	@Override
	public void onDrawerStateChange(int oldState, int newState)
	{
		// The drawer's view is told when the drawer finishes opening or closing.
		if(newState != oldState)
		{

			if(newState == MenuDrawer.STATE_OPEN)
			{
				youView.onViewWillAppear();
			}
			else if(newState == MenuDrawer.STATE_CLOSED)
			{
				youView.onViewWillHide();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Consumes every touch it receives.
		return true;
	}

	private Animation.AnimationListener deleteFeechaAnimationListener = new Animation.AnimationListener()
	{

		@Override
		public void onAnimationStart(Animation animation)
		{

		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			// Shared by delete and unbookmark; the expanded view is hidden when the shrink ends.
			changeFeechaViewVisibility(View.GONE);
		}
	};

	@Override
	public void onDeleteFeecha(Feecha feecha)
	{
		// The card is removed and the same index redrawn, so the next card takes its place; if it
		// was the last, changeListPosition clamps to the new last card.
		feechaView.startAnimation(deleteFeechaAnimation);
		mapView.removeFeechaFromMap(feecha.getFeechaId());
		noTouchView.setDisableTouch(false);
		isFeechaViewAnimating = false;
		if(cardDataSource.size() > 0)
		{
			int feechaLocation = getFeechaPositionInCardDataSource(feecha.getFeechaId());
			if(feechaLocation >= 0)
			{
				cardDataSource.remove(feechaLocation);
			}
			changeListPosition(currentListPosition, false, true, false);
		}
		else
		{
			actualView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onUnbookmarkFeecha(Feecha feecha)
	{
		// Only the Bookmarks channel removes the card. With the feecha view closed, a copy of the
		// card on the top dummy view is shrunk instead.
		if(currentChannel.getUserChannelViewId().equalsIgnoreCase(UserChannel.BOOKMARKS))
		{

			if(feechaView.getVisibility() != View.VISIBLE)
			{
				dummyTopView.copyCard(actualView);
				dummyTopView.setVisibility(View.VISIBLE);
				dummyTopView.startAnimation(deleteFeechaAnimation);
			}
			else
			{
				feechaView.startAnimation(deleteFeechaAnimation);
			}
			mapView.removeFeechaFromMap(feecha.getFeechaId());
			noTouchView.setDisableTouch(false);
			isFeechaViewAnimating = false;
			if(cardDataSource.size() > 0)
			{
				int feechaLocation = getFeechaPositionInCardDataSource(feecha.getFeechaId());
				if(feechaLocation >= 0)
				{
					cardDataSource.remove(feechaLocation);
				}
				changeListPosition(currentListPosition, false, true, false);
			}
			else
			{
				actualView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Switches to the given channel, falling back to the city channel and then to What's Hot
	 * if the channel can't be found.
	 */
	@SuppressLint("NewApi")
	private void switchChannel(String newChannelId, boolean force, Mode mode, boolean allowUpdateFromServer, boolean allowMarkChannelAsRead)
	{
		// A pending delayed switch is cancelled. currentSingleFeecha is zeroed so a single feecha
		// response still in flight is no longer shown.
		channelView.removeCallbacks(switchChannelRunnable);
		currentSingleFeecha = 0;

		// A null channel id does nothing.
		if(newChannelId != null && newChannelId != "")
		{
			boolean modeChanged = false;
			if(currentMode != mode) modeChanged = true;
			// The switch runs when the mode differs, when forced, when there is no channel, or
			// when the id differs ignoring case.
			if(modeChanged || force || currentChannel == null || !currentChannel.getUserChannelViewId().equalsIgnoreCase(newChannelId))
			{
				currentMode = mode;

				feechaView.clearView();

				cardDataSource.clear();
				actualView.setVisibility(View.INVISIBLE);
				currentListPosition = 0;

				if(currentChannel != null)
				{
					// Time on the old channel ends before currentChannel is replaced.
					FlurryAgent.endTimedEvent("V3_SplitView_TimeOnChannel", UserChannel.getFlurryParamMap(currentChannel));
					FeechaAnalytics.logEventTimeEnd(FeechaAnalytics.generateEventId(UIEventType.TIME_SPENT_ON_CHANNEL, currentChannel.getChannelId()),  UIEvent.builder(UIEventType.TIME_SPENT_ON_CHANNEL).addChannelParams(currentChannel).build());
				}
				currentChannel = SharedFeechaData.getInstance().getChannel(newChannelId);
				// An unknown id falls back to CITY, then to What's Hot.
				if(currentChannel == null)
				{
					newChannelId = "CITY";
					currentChannel = SharedFeechaData.getInstance().getChannel(newChannelId);
					if(currentChannel == null)
					{
						newChannelId = UserChannel.WHATS_HOT;
						currentChannel = SharedFeechaData.getInstance().getChannel(newChannelId);
					}
				}
				FeechaAnalytics.logEventTimeStart(FeechaAnalytics.generateEventId(UIEventType.TIME_SPENT_ON_CHANNEL, currentChannel.getChannelId()));

				FlurryAgent.logEvent("V3_SplitView_TimeOnChannel", UserChannel.getFlurryParamMap(currentChannel), true);

				SharedFeechaData.getInstance().setLastKnownChannel(currentChannel);
				int colorToChangeTo;
				// Primary, combined and locked channels use one turquoise, others the interest
				// turquoise; the app recolours only if the colour changes.
				if(currentChannel.getChannelType() == ChannelType.PRIMARY || currentChannel.getChannelType() == ChannelType.COMBINED || currentChannel.getChannelType() == ChannelType.LOCKED)
				{
					colorToChangeTo = getResources().getColor(R.color.FeechaTurquoise);
				}
				else
				{
					colorToChangeTo = getResources().getColor(R.color.FeechaInterestsTurquoise);
				}

				if(colorToChangeTo != SharedFeechaData.getInstance().getCurrentColor())
				{
					SharedFeechaData.getInstance().setCurrentColor(colorToChangeTo);
					onAppColorChanged();

				}
				currentChannelTimeline = SharedFeechaData.getInstance().getFeechaCache().getCachedChannelTimeline(newChannelId);
				// Read before marking the channel read, since that clears this flag; a preloaded
				// refresh then opens at the first card.
				boolean wasChannelRefreshCallPreloaded = currentChannelTimeline.isShouldNotifyServerMarkAsReadOnViewing();

				if(allowMarkChannelAsRead)
				{
					markCurrentChannelAsReadIfNecessary();
				}
				UserChannel closestNearbyChannel = SharedFeechaData.getInstance().getCorrespondingNearbyChannel(currentChannel);

				// The map is forced to redraw when forced or when the mode changed.
				mapView.switchCurrentChannel(currentChannel, force || modeChanged, closestNearbyChannel);

				channelHeaderText.setText(currentChannel.getChannelName());

				// is interest

				if(currentChannel.getChannelType() == ChannelType.PEOPLE || currentChannel.getChannelType() == ChannelType.PRIMARY || currentChannel.getChannelType() == ChannelType.COMBINED || currentChannel.getChannelType() == ChannelType.LOCKED)
				{
					locationTextParent.setVisibility(View.GONE);
					channelHeaderText.setMaxWidth(channelHeaderTextMaxPossibleWidth);
				}
				else
				{
					channelHeaderText.setMaxWidth((int) (0.39f * Screen.getInstance().width()));
					locationTextParent.setVisibility(View.VISIBLE);
					locationText.setText(currentChannel.getLocationName());
				}
				loadingViewText.setText(getLoadingText());
				if(feechaView.getVisibility() == View.VISIBLE)
				{
					changeFeechaViewVisibility(View.GONE);
				}
				// Single feecha mode leaves the cards to populateSingleFeecha. Channel mode
				// populates now and prefetches the nearby channel matching it, or asks for the
				// unread count of an interest channel with none.
				if(mode == Mode.CHANNEL)
				{

					populateCurrentChannel(false, allowUpdateFromServer, wasChannelRefreshCallPreloaded);
					if(closestNearbyChannel == null)
					{
						if(currentChannel.getChannelType() == ChannelType.INTEREST)
						{
							SharedFeechaData.getInstance().updateSingleUnreadNearbyChannelCountAsync(currentChannel.getChannelName());

						}
					}
					else
					{
						preGetChannelData(closestNearbyChannel);

					}

				}
			}

		}
	}

	/**
	 * 
	 * @param forceRefreshDataFromServer - this will overide check latest and force a refresh on the server
	 * @param allowUpdateFromServer - whether the channel may be fetched from the server instead of using the cached timeline
	 * @param shouldSetCardsToZeroIndex - do not load the last place as the user left it
	 */
	private void populateCurrentChannel(boolean forceRefreshDataFromServer, boolean allowUpdateFromServer, boolean shouldSetCardsToZeroIndex)
	{
		// Kept so a failed load can be retried with the same permission when the channel list
		// closes.
		this.allowUpdateFromServer = allowUpdateFromServer;

		// do not do anything if the feecha view is up
		if(feechaView.getVisibility() != View.VISIBLE)
		{
			cardDataSource.clear();
			cardAdapter.resetViews();

			CachedChannelTimeline timeline = SharedFeechaData.getInstance().getFeechaCache().getCachedChannelTimeline(currentChannel.getUserChannelViewId());
			// use the cached timeline if it is still fresh, or if updating from the server isn't allowed
			if(!(timeline.shouldUpdate() || timeline.isEmpty() || forceRefreshDataFromServer || (currentChannel.getUnreadFeechaCount() > 0 && !timeline.isShouldNotifyServerMarkAsReadOnViewing())) || !allowUpdateFromServer || currentChannel.getChannelType() == ChannelType.LOCKED)
			{

				if(currentMode == Mode.CHANNEL)
				{
					hideLoading();

					if(currentChannelTimeline.getFeechas() != null)
					{
						Integer lastCardPosition = channelLastCardPosition.get(currentChannel.getUserChannelViewId());
						// Reopens at the remembered card unless there is none or a preloaded
						// refresh asks for the first one; an index past the end also gives 0.
						if(lastCardPosition == null || shouldSetCardsToZeroIndex)
						{
							lastCardPosition = 0;
						}
						setupCardsAndMapForCurrentChannel(true, lastCardPosition);
						if(cardDataSource.size() > 0)
						{
							changeListPosition(
									(lastCardPosition > 0 && lastCardPosition < cardDataSource.size()) ? lastCardPosition : 0
									, false, true, true);
							actualView.setVisibility(View.VISIBLE);
						}
						preGetTopChannelData(NUM_TOP_CHANNNELS_TO_PRELOAD);
					}
				}
			}
			else
			{
				actualView.setVisibility(View.INVISIBLE);
				dummyTopView.setVisibility(View.INVISIBLE);
				dummyBottomView.setVisibility(View.INVISIBLE);

				// make sure to clear it everytime so that it won't show stale information in the event that a cancel out event returns nothing
				timeline.clear();
				// if it is nearby and location is disabled show the button to go to disable location
				if(UserChannel.isChannelNearby(currentChannel))
				{
					// On the nearby channel with location off the location-disabled card is shown;
					// while location is pending or a nearby call runs, only the spinner is shown.
					if(!LocationUtil.isLocationEnabled(this))
					{
						setupCardsAndShowLocationDisabledCard();
						return;
					}
					if(!FeechaApp.hasLocationBeenUpdatedForThisSession || SharedFeechaData.getInstance().isNearbyChannelCallInProgress())
					{

						showLoading();
						return;
					}
				}

				if(currentMode == Mode.CHANNEL)
				{
					// A forced refresh asks for 25 feechas with the third flag false; a normal
					// load sets it true.
					SharedFeechaData.getInstance().getFeechaSearchServiceHelper().getChannelFeechasAsync(forceRefreshDataFromServer, 25, forceRefreshDataFromServer ? false : true, false, currentChannel);
					showLoading();
				}
				else
				{
					showLoading();
				}
			}
		}
	}

	private boolean isShowingLocationDisabledCard()
	{
		// The location-disabled card is the only card when shown, so checking index 0 is enough.
		return SpecialCardType.LOCATION_DISABLED == getSpecialCardTypeFromPosition(0);
	}

	private void setupCardsAndShowLocationDisabledCard()
	{
		hideLoading();
		cardDataSource.clear();
		CardViewData data = new SpecialCardData(SpecialCardType.LOCATION_DISABLED);
		cardDataSource.add(data);
		changeListPosition(0, true, true, false);
		mapView.hideStatusBar(false);
	}

	private void setupCardsAndMapForCurrentChannel(boolean isFreshChannelLoad, int lastCardPosition)
	{

		// Order: news and swipe-up tutorials first, then feechas, then cards at fixed slots, and
		// the end card last.
		cardDataSource.clear();
		boolean shouldShowNearby = true;
		if(!SharedFeechaData.getInstance().getHasNewsCardBeenShown())
		{
			CardViewData data = new SpecialCardData(SpecialCardType.NEWS_TUTORIAL);
			cardDataSource.add(data);
			shouldShowNearby = false;
		}
		if(!SharedFeechaData.getInstance().getHasSwipeUpCardBeenShown())
		{
			CardViewData data = new SpecialCardData(SpecialCardType.SWIPE_UP_TUTORIAL);
			cardDataSource.add(data);

			shouldShowNearby = false;
		}

		List<Feecha> feechas = currentChannelTimeline.getFeechas();

		if(!(feechas.size() == 0 || feechas == null))
		{
			addFeechasToCardDataSource(currentChannelTimeline.getFeechas());
			CardViewData data;
			if(isFreshChannelLoad)
			{
				// A fresh load also puts the timeline's map feechas on the map.
				mapView.popluateCurrentChannelMapFeechas(currentChannelTimeline.getFeechasOnMap(), currentMode == Mode.CHANNEL);
				if(!SharedFeechaData.getInstance().getHasRate5StarsCardBeenShown() && SharedFeechaData.getInstance().getNumberOfCardFlips() >= NUM_OF_FLIPS_BEFORE_5_STARS && lastCardPosition <= 0)
				{
					data = new SpecialCardData(SpecialCardType.RATE_5_STARS);
					// Slot cards go in at index 5 with 6 or more cards, otherwise at the end. With
					// 20 feechas the rate card lands at 5, then the needs-friends card at 5 pushes
					// it to 6.
					if(cardDataSource.size() >= 6)
					{
						cardDataSource.add(5, data);
					}
					else
					{
						cardDataSource.add(data);
					}

				}
				if(!SharedFeechaData.getInstance().hasNeedFriendsCardBeenTapped() && SharedFeechaData.getInstance().getNumberOfCardFlips() >= SharedFeechaData.getInstance().getNumberOfCardFlipsToShowNeedsFriends())
				{

					data = new SpecialCardData(SpecialCardType.NEEDS_FRIENDS);
					if(cardDataSource.size() >= 6)
					{
						cardDataSource.add(5, data);
					}
					else
					{
						cardDataSource.add(data);
					}
					// The threshold moves up one step each time the card is added: 500 becomes
					// 1000.
					SharedFeechaData.getInstance().setNumberOfCardFlipsToShowNeedsFriends(SharedFeechaData.getInstance().getNumberOfCardFlipsToShowNeedsFriends() + NEEDS_FRIEND_CARD_FLIP_FREQUENCY);
				}

			}
			if(!SharedFeechaData.getInstance().getHasSwipeMenusCardBeenShown() && FeechaBuild.getInstance().isMainBuild())
			{
				data = new SpecialCardData(SpecialCardType.SWIPE_MENUS_TUTORIAL);
				if(cardDataSource.size() >= 6)
				{
					cardDataSource.add(5, data);
				}
				else
				{
					cardDataSource.add(data);
				}
				shouldShowNearby = false;
			}

			if(!SharedFeechaData.getInstance().getHasTapFeechaCardBeenShown())
			{
				if(currentChannelTimeline.getFeechas().size() > 0)
				{
					Feecha tapCardFeecha = Feecha.tapCardFeecha();
					data = new FeechaCardData(tapCardFeecha);
					// The tap card goes in at index 9 with 10 or more cards and copies the time
					// and place of the feecha at 8; otherwise it is appended, copying the last
					// card if that is a feecha.
					if(cardDataSource.size() >= 10)
					{
						Feecha feecha = getFeechaFromPosition(8);
						if(feecha != null)
						{
							tapCardFeecha.setCreationTime(feecha.getCreationTime());
							tapCardFeecha.setLocation(feecha.getLocation());
						}
						cardDataSource.add(9, data);
					}
					else
					{
						Feecha feecha = getFeechaFromPosition(cardDataSource.size() - 1);
						if(feecha != null)
						{
							tapCardFeecha.setCreationTime(feecha.getCreationTime());
							tapCardFeecha.setLocation(feecha.getLocation());
						}
						cardDataSource.add(data);
					}
					SharedFeechaData.getInstance().getFeechaCache().cacheFeecha(tapCardFeecha);
					// set the date and the location
					if(tapCardFeecha.getLocation() == null)
					{
						if(currentChannel.getChannelBounds() != null)
						{
							tapCardFeecha.setLocation(currentChannel.getChannelBounds().getCenterPoint());
						}
						else
						{
							tapCardFeecha.setLocation(SharedFeechaData.getInstance().getLastKnownLocation(LocationUtil.DEFAULT_LOCATION));
						}
					}
					if(tapCardFeecha.getCreationTime() == 0)
					{
						tapCardFeecha.setCreationTime(DateUtil.getTimeInMs());
					}
				}

				// The nearby button is shown only on a fresh load where no tutorial card was
				// added.
				shouldShowNearby = false;

			}
			// The end card appears when the timeline has no more results to fetch.
			if(feechas.size() > 0 && !currentChannelTimeline.hasMoreResults())
			{
				data = new SpecialCardData(SpecialCardType.THE_END, currentChannel, currentChannelTimeline.getSuggestedChannel());
				cardDataSource.add(data);
			}
			if(shouldShowNearby && isFreshChannelLoad)
			{
				mapView.showNearbyNotificationButton(currentChannel);
			}

		}
		else
		{
			// An empty locked channel shows the unlock card only for What's Hot; an empty open
			// channel shows a card suggesting another channel.
			if(currentChannel.getChannelType() == ChannelType.LOCKED)
			{
				if(currentChannel.getUserChannelViewId().equals(UserChannel.WHATS_HOT_CHANNEL_ID))
				{
					CardViewData data = new SpecialCardData(SpecialCardType.WHATS_HOT_UNLOCK);
					cardDataSource.add(data);
				}

			}
			else
			{
				CardViewData data = new SpecialCardData(SpecialCardType.NO_FEECHAS, currentChannel, currentChannelTimeline.getSuggestedChannel());
				cardDataSource.add(data);
			}
		}

	}

	private void addFeechasToCardDataSource(List<Feecha> feechas)
	{
		List<CardViewData> cardData = new ArrayList<CardViewData>();
		for(Feecha feecha : feechas)
		{
			cardData.add(new FeechaCardData(feecha));
		}
		cardDataSource.addAll(cardData);
	}

	private void addFeechaToCardDataSource(Feecha feecha, int position)
	{
		// append it to the end if no position was specified
		if(position <= 0)
		{
			cardDataSource.add(new FeechaCardData(feecha));
		}
		else
		{
			// Positions past the end are clamped to size - 1, which inserts before the last card.
			// For example, with 5 cards, position 7 goes in at 4. An empty list takes it at 0.
			// Position 0 or less appends instead of inserting at the front.
			if(position > cardDataSource.size() - 1) position = Math.max(cardDataSource.size() - 1, 0);
			cardDataSource.add(position, new FeechaCardData(feecha));
		}

	}

	/**
	 * Returns the position of the card showing the feecha, or -1 if there is none
	 * 
	 * @param feechaId
	 * @return
	 */
	private int getFeechaPositionInCardDataSource(long feechaId)
	{
		// Special cards count towards the index, so the result is a card position.
		int i = 0;
		for(CardViewData cardData : cardDataSource)
		{
			if(cardData instanceof FeechaCardData)
			{
				Feecha feecha = ((FeechaCardData) cardData).getFeecha();
				if(feecha != null && feecha.getFeechaId() == feechaId)
				{
					return i;
				}
			}
			i++;
		}
		return -1;
	}

	/**
	 * Returns the type of the special card at the position, or null if it isn't a special card
	 * 
	 * @param postion
	 * @return
	 */
	private SpecialCardType getSpecialCardTypeFromPosition(int postion)
	{
		SpecialCardType type = null;
		// Out-of-range positions return null.
		if(postion >= 0 && postion <= cardDataSource.size() - 1)
		{
			CardViewData data = cardDataSource.get(postion);
			if(data instanceof SpecialCardData)
			{
				type = ((SpecialCardData) data).getCardType();
			}
		}
		return type;
	}

	private Feecha getFeechaFromPosition(int postion)
	{
		Feecha feecha = null;
		if(postion >= 0 && postion <= cardDataSource.size() - 1)
		{
			CardViewData data = cardDataSource.get(postion);
			if(data instanceof FeechaCardData)
			{
				feecha = ((FeechaCardData) data).getFeecha();
			}
		}
		return feecha;
	}

	@Override
	public void onCardSlideTransitionEnded()
	{
		// this is when the slide animation ends, allow slide
		isCardAnimating = false;
		onChangeToNewFeechaCard();
	}

	private void onChangeToNewFeechaCard()
	{
		FlurryAgent.onPageView();
		try
		{
			FlurryAgent.logEvent("V3_SplitView_ViewFeecha", UserChannel.getFlurryParamMap(currentChannel));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Special cards pass a null feecha to the map focus. Advert feechas report being seen, and
		// the notification tap too when it led here.
		if(currentListPosition >= 0 && currentListPosition < cardDataSource.size())
		{
			Feecha feecha = getFeechaFromPosition(currentListPosition);
			mapView.focusOnAFeecha(feecha);

			if(feecha != null && StringUtil.notNullorEmpty(feecha.getAdvertId()))
			{

				if(onNotificationTap)
					AdWalkManager.onAdvertNotifTapped(this, feecha.getAdvertId());
				AdWalkManager.onAdvertSeen(this, feecha.getAdvertId());
			}
			// In single feecha mode a comment to focus is opened by simulating a tap on the card,
			// once.
			if(currentMode == Mode.SINGLE_FEECHA && currentCommentToFocusOn > 0)
			{
				cardAdapter.onClick(actualView);
				currentCommentToFocusOn = -1;
			}

			onNotificationTap = false;
		}

		// Every card change counts as a flip, special cards included.
		SharedFeechaData.getInstance().incrementNumberOfCardFlips(1);
	}

	/**
	 * 
	 * GET SINGLE FEECHA listeners
	 * 
	 */

	private void onGetSingleFeechaSuccess(String response, Map<String, String> handlerContext, Envelope responseData)
	{
		long feechaId = Long.valueOf(handlerContext.get(HANDLER_KEY_SINGLE_FEECHA));
		LogUtil.print("get feecha success", response, false);
		// Only the still-requested feecha clears the loading state and is shown; others are just
		// cached.
		if(feechaId == currentSingleFeecha)
		{
			hideLoading();

		}

		try
		{
			Feecha feecha = (Feecha) responseData.getData();
			if(feecha != null)
			{
				SharedFeechaData.getInstance().getFeechaCache().cacheFeecha(feecha);

				if(feechaId == currentSingleFeecha)
				{
					actualView.setVisibility(View.VISIBLE);
					setupCardsAndMapForSingleFeecha(feecha, true);
					changeListPosition(0, true, true, false);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void onGetSingleFeechaFailure(String response, Map<String, String> handlerContext, HttpResponseState state)
	{
		long feechaId = Long.valueOf(handlerContext.get(HANDLER_KEY_SINGLE_FEECHA));
		LogUtil.print("get feecha failure", response, false);
		if(feechaId == currentSingleFeecha)
		{
			hideLoading();
		}


		try
		{
			StatusResponse statusResponse = JSON.DeserializeAsObject(response, StatusResponse.class);
			Status status = statusResponse.getStatus();
			// A deleted feecha shows a system message; other failures only log.
			if(status.getStatusCode() == StatusCode.FEECHA_NOT_FOUND)
			{
				systemMessageDialog.getView().setMessage(getString(R.string.OptionMessage_feechaHasBeenDeleted));
				systemMessageDialog.show();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void populateSingleFeecha(long feechaId, long commentId, boolean useCc)
	{
		cardDataSource.clear();
		cardAdapter.resetViews();
		currentSingleFeecha = feechaId;
		currentCommentToFocusOn = commentId;
		// Fetches from the server when the cache says the feecha needs updating, otherwise builds
		// the cards at once with a fade.
		if(SharedFeechaData.getInstance().getFeechaCache().shouldUpdateFeecha(feechaId))
		{
			actualView.setVisibility(View.INVISIBLE);
			showLoading();
			dummyTopView.setVisibility(View.INVISIBLE);
			dummyBottomView.setVisibility(View.INVISIBLE);
			getSingleFeechaAsync(feechaId, useCc);
		}
		else
		{
			hideLoading();
			actualView.setVisibility(View.VISIBLE);
			setupCardsAndMapForSingleFeecha(SharedFeechaData.getInstance().getFeechaCache().getCachedFeecha(feechaId), true);
			changeListPosition(0, false, true, true);
		}
	}

	private void getSingleFeechaAsync(long feechaId, boolean useCc)
	{
		Map<String, String> handlerContext = new HashMap<String, String>();
		handlerContext.put(HANDLER_KEY_SINGLE_FEECHA, "" + feechaId);
		// Names Feecha as the response class; onGetSingleFeechaSuccess casts the response data to
		// Feecha.
		handlerContext.put("RESPONSE_CLASS", Feecha.class.getName());
		feechaService.getFeecha(feechaId, handlerContext, useCc);

	}

	private void switchToSingleFeechaMode(String channelId, long feechaId, long commentId, boolean useCc)
	{

		// it is a comment, so show it in the chat room
		if(commentId > 0)
		{
			showFeechaInChatActivity(feechaId);
			return;
		}
		mMenuDrawer.closeMenu(true);
		// The mode is set before switchChannel, so switchChannel sees no mode change and relies on
		// force. It skips populating in this mode; populateSingleFeecha does that next.
		currentMode = Mode.SINGLE_FEECHA;
		if(feechaView.getVisibility() == View.VISIBLE)
		{
			changeFeechaViewVisibility(View.GONE);
		}
		if(otherProfile.isShowing())
		{
			otherProfile.dismiss();
		}
		switchChannel(channelId, true, Mode.SINGLE_FEECHA, true, true);
		populateSingleFeecha(feechaId, commentId, useCc);
	}

	private void setupCardsAndMapForSingleFeecha(Feecha feecha, boolean isFreshChannelLoad)
	{

		if(feecha != null)
		{
			// The feecha is added to the current channel's timeline, then the usual channel cards
			// are built.
			currentChannelTimeline.addFeecha(feecha, false, true, 0);
		}
		setupCardsAndMapForCurrentChannel(isFreshChannelLoad, 0);


	}

	private void showFeechaInChatActivity(long feechaId)
	{
		// With the drawer open, the main build closes it with animation and opens the chat 300 ms
		// later; the other build closes it at once. With the drawer closed, the chat opens only
		// for an id above 0.
		if(mMenuDrawer.isMenuVisible())
		{
			feechaToOpenInChat = feechaId;
			if(FeechaBuild.getInstance().isMainBuild())
			{
				mMenuDrawer.closeMenu(true);
				handler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						ChatActivity.startActivity(SplitActivity.this, "Singapore", "singapore", feechaToOpenInChat);
						feechaToOpenInChat = -1;
					}
				}, 300);
			}
			else
			{
				mMenuDrawer.closeMenu(false);
				ChatActivity.startActivity(SplitActivity.this, "Singapore", "singapore", feechaId);
			}

		}
		else
		{
			if(feechaId > 0)
			{
				ChatActivity.startActivity(SplitActivity.this, "Singapore", "singapore", feechaId);
				feechaToOpenInChat = -1;
			}
		}
	}

	/**
	 * 
	 * CREATE FEECHA listeners
	 */

	private void showCreateFeechaInput(String description)
	{
		Intent intent = new Intent(this, CreateFeechaInputActivity.class);
		intent.putExtra("description", description);
		startActivityForResult(intent, ActivityResultCodeConstants.CREATE_FEECHA_INPUT);
	}



	private void onChooseFeechaImageOption(String option, Bundle metaData)
	{

		if(option != null)
		{
			// A missing bundle becomes empty. Picker options set the feecha image mode first; skip
			// creates the feecha without an image.
			if(metaData == null) metaData = new Bundle();
			System.out.println("Option:" + option);
			if(option.equalsIgnoreCase(getString(R.string.Option_chooseFromLibrary)))
			{
				SharedFeechaData.getInstance().setCurrentChooseImageMode(FEECHA_IMAGE);
				startActivityToChooseExisitingPhoto(metaData);
			}
			else if(option.equalsIgnoreCase(getString(R.string.Option_takePhoto)))
			{
				SharedFeechaData.getInstance().setCurrentChooseImageMode(FEECHA_IMAGE);
				startActivityToTakePhoto(metaData);
			}
			else if(option.equalsIgnoreCase(getString(R.string.Option_skip)))
			{
				FlurryAgent.logEvent("V3_ProfileView_CreateFeechaProcessCompleted");
				createFeechaAndShowMyPostsChannel(metaData);

			}
		}
	}

	private void createFeechaAndShowMyPostsChannel(Bundle feechaData)
	{
		// The feecha is created first so the My Posts timeline holds it before the switch, which
		// disallows server updates.
		if(feechaView.getVisibility() == View.VISIBLE)
		{
			changeFeechaViewVisibility(View.GONE);
		}
		createFeecha(feechaData);
		switchChannel(UserChannel.MY_POSTS, false, Mode.SINGLE_FEECHA, false, true);
		mMenuDrawer.closeMenu(false);
		feechaShadowView.setVisibility(View.GONE);

		hideLoading();
		actualView.setVisibility(View.VISIBLE);
		// Cards are built straight from the timeline, without tutorial or special cards.
		cardDataSource.clear();
		addFeechasToCardDataSource(currentChannelTimeline.getFeechas());
		if(cardDataSource.size() > 0)
		{
			changeListPosition(0, false, true, true);
		}
		disableChannelRefresh = true;
		// The My Posts explanation is shown once.
		if(!SharedFeechaData.getInstance().getHasMyFeechasDialogBeenShown())
		{
			SharedFeechaData.getInstance().setHasMyFeechasDialogBeenShown(true);
			systemMessageDialog.getView().setMessage(getString(R.string.OptionMessage_myFeechasChannel));
			systemMessageDialog.show();

		}
		SharedFeechaData.getInstance().onUserCreatedAFeecha();
	}

	private Feecha createFeecha(Bundle feechaData)
	{
		Feecha feecha = new Feecha();
		feecha.setOwnerProfile(SharedFeechaData.getInstance().getCurrentProfile());
		long date = DateUtil.getTimeInMs();
		// The creation time in ms doubles as a temporary id: a feecha made at 1000000 ms gets id
		// 1000000, and the same value goes into the request context to find it later.
		feecha.setTransient(true);
		feecha.setCreationTime(date);
		feecha.setFeechaId(date);
		if(feechaData.containsKey("description"))
		{
			feecha.setDescription(feechaData.getString("description"));
			feecha.setTags(TextParseUtil.parseTextForHashtags(feecha.getDescription()));
			feecha.setTitleEndIndex(StringUtil.getFirstSentenceEndIndex(feecha.getDescription()));
		}

		LatLonPoint location = null;
		byte[] encodedMedia = null;
		// An image sets the media, reads a location from its metadata, and registers the preview
		// under the temporary id.
		if(feechaData.containsKey(IMAGE_FILEPATH))
		{
			String path = feechaData.getString(IMAGE_FILEPATH);
			feecha.setMediaType(FeechaMediaType.image);
			feecha.getMedia().setLargeMedia(path);
			location = MediaUtil.getLocationFromImageMeta(path);
			System.out.println("Location of feecha:" + location);
			Drawable image = ImageUtil.getImageFromFile(getResources(), path);
			cardAdapter.addTransientFeechaImage(date, image);
			if(image != null)
			{
				encodedMedia = ImageUtil.drawableToBytes(image);

			}
		}
		else
		{
			feecha.setMediaType(FeechaMediaType.none);
		}

		// An explicit location extra beats the image's; with neither, the last known location is
		// used.
		if(feechaData.containsKey(FEECHA_LOCATION))
		{
			location = LatLonPoint.valueOf(feechaData.getString(FEECHA_LOCATION));
		}

		if(location == null)
		{
			location = SharedFeechaData.getInstance().getLastKnownLocation(LocationUtil.DEFAULT_LOCATION);
		}
		feecha.setLocation(location);

		System.out.println("Location of feecha:" + feecha.getLocation());
		// The feecha joins My Posts before the upload, so it shows at once as transient.
		SharedFeechaData.getInstance().getFeechaCache().getCachedChannelTimeline(UserChannel.MY_POSTS + "").addFeecha(feecha, true, true);
		Map<String, String> handlerContext = new HashMap<String, String>();
		handlerContext.put(HANDLER_KEY_CREATE_FEECHA, date + "");

		// An upload filename is made only when an image path was given.
		String mediaFilename = feechaData.getString(IMAGE_FILEPATH) != null ? MediaUtil.generateFilenameForUpload(SharedFeechaData.getInstance().getCurrentProfile().getUserId() + "", feechaData.getString(IMAGE_FILEPATH), "feecha") : null;
		feechaService.createFeecha(feecha, mediaFilename, encodedMedia, handlerContext);

		feecha.setFeechaId(date);
		return feecha;

	}

	/**
	 * When we are updating it, we should use the newly generated ID in the feecha data which would be called feechaUploadRequest
	 * 
	 * @param response
	 * @param handlerContext
	 */
	private void onCreateFeechaSuccess(String response, Map<String, String> handlerContext)
	{
		if(handlerContext != null && handlerContext.containsKey(HANDLER_KEY_CREATE_FEECHA))
		{
			List<Feecha> yourFeechas = SharedFeechaData.getInstance().getFeechaCache().getCachedChannelTimeline(UserChannel.MY_POSTS + "").getFeechas();
			Feecha createdFeecha = null;
			// The transient feecha is found by the temporary id from the context.
			long transientFeechaId = Long.parseLong(handlerContext.get(HANDLER_KEY_CREATE_FEECHA));
			for(Feecha feecha : yourFeechas)
			{
				if(feecha.getFeechaId() == transientFeechaId)
				{
					createdFeecha = feecha;
					break;
				}
			}
			if(createdFeecha != null)
			{
				createdFeecha.setCreationTime(DateUtil.getTimeInMs());
				createdFeecha.setTransient(false);

				if(response != null)
				{

					// we only updateID if and only if it has an actual image:
					if(!(createdFeecha.getMediaType() == FeechaMediaType.none || createdFeecha.getMediaType() == FeechaMediaType.link))
					{
						try
						{
							long feechaId = (Long) JSON.DeserializeObjectResponse((String) JSON.DeserializeAsMap(response).get("feechaUploadRequest"), Long.class).getData();
							createdFeecha.setFeechaId(feechaId);
							cardAdapter.addTransientFeechaImage(feechaId, cardAdapter.getTransientFeechaImage(transientFeechaId));
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						try
						{
							long feechaId = (Long) JSON.DeserializeObjectResponse(response, Long.class).getData();
							createdFeecha.setFeechaId(feechaId);
						}
						catch(NumberFormatException e)
						{
							e.printStackTrace();
						}
					}
				}

				SharedFeechaData.getInstance().getFeechaCache().cacheFeecha(createdFeecha, UserChannel.MY_POSTS);
				// The map marker is moved to the final id.
				mapView.changeFeechaIdAssociatedWithMarker(transientFeechaId, createdFeecha.getFeechaId());

				// The view returns to the first card if the user is in My Posts and hasn't moved
				// past it.
				if(currentChannel.getUserChannelViewId().equalsIgnoreCase(UserChannel.MY_POSTS)
						&& (channelLastCardPosition.get(currentChannel.getUserChannelViewId()) == null
						|| channelLastCardPosition.get(currentChannel.getUserChannelViewId()) == 0))
				{
					changeListPosition(0, false, true, false);
				}
				mapView.showStatusBar(getString(R.string.Split_newFeechaBorn), true, true);
				mapView.changeMapButtonParentVisibility(View.VISIBLE, true);
			}
		}
	}

	public void onCreateFeechaFailure(String response)
	{
		LogUtil.print("create feecha failure", response, false);
		Toast.makeText(this, "failed to create feecha", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void getFeechasCallFailure(String response, Map<String, String> handlerContext, HttpResponseState state)
	{
		super.onNetworkCallFailure(state);
		// A failed fetch has no timeline, so null is passed.
		getChannelFeechasComplete(response, handlerContext, false, null);
	}

	@Override
	public void getFeechasCallSuccess(String response, Map<String, String> handlerContext, CachedChannelTimeline timeline)
	{
		getChannelFeechasComplete(response, handlerContext, true, timeline);

	}

	@Override
	public void getFeechasCallFailedToInitiate(String channelId)
	{
		if(channelId != null && currentChannel != null && channelId.equals(currentChannel.getUserChannelViewId()))
		{
			hideLoading();
		}
	}

	@Override
	public void getFeechasCallStarted(String channelId, boolean isFetchingLatestFeechas)
	{
		// Loading is shown only for the current channel's latest feechas, outside single feecha
		// mode.
		if(channelId != null && currentChannel != null && channelId.equals(currentChannel.getUserChannelViewId()) && isFetchingLatestFeechas)
		{
			if (currentMode != Mode.SINGLE_FEECHA)
				showLoading();
		}

	}

	/**
	 * 
	 * FEECHA ACTION listeners
	 * 
	 */

	@Override
	public void feechaActionClicked(final long feechaId, boolean isChatAction, UserChannel channelToShowItemIn)
	{
		// Defaults to My Posts; an unknown channel is added as a temporary suggested channel so
		// switchChannel finds it instead of falling back to CITY.
		String userChannelId = UserChannel.MY_POSTS;
		if(channelToShowItemIn != null && channelToShowItemIn.getUserChannelViewId() != null)
		{
			userChannelId = channelToShowItemIn.getUserChannelViewId();
			if(SharedFeechaData.getInstance().getChannel(userChannelId) == null)
			{
				SharedFeechaData.getInstance().addTempSuggestedChannel(channelToShowItemIn);
			}
		}
		switchToSingleFeechaMode(userChannelId, feechaId, -1, false);
	}

	@Override
	public void commentActionClicked(long commentId, long feechaId, long ownerProfileId, UserChannel channelToShowItemIn)
	{
		// Only comment ids above 0 open the chat screen.
		if(commentId > 0)
		{
			showFeechaInChatActivity(feechaId);
		}


	}

	@Override
	public void feechaLinkActionClicked(String link)
	{

	}

	@Override
	public void playStoreActionClicked()
	{
		openAppPageInPlayStore();
	}

	@Override
	public void webLinkActionClicked(String link)
	{
		openWebPage(link);
	}

	@Override
	public void otherUserFeechaClicked(long profileId, long feechaId)
	{
		String channelId = addTempUserChannel(profileId);
		System.out.println("otherUserFeechClicked : " + channelId);
		if(channelId != null)
		{
			switchToSingleFeechaMode(channelId, feechaId, -1, false);
		}
	}

	@Override
	public void otherUserCommentClicked(long profileId, long feechaId, long commentId)
	{
		showFeechaInChatActivity(feechaId);
	}

	/**
	 * 
	 * SPECIAL CARD listeners
	 * 
	 */

	@Override
	public void onSpecialCardClicked(SpecialCardData cardData)
	{
		if(cardData != null)
		{
			// The end and no-feechas cards open their suggested channel; the others open the
			// store, location settings or the share screen, or switch channel.
			switch(cardData.getCardType())
			{
				case THE_END:
				case NO_FEECHAS:
					FlurryAgent.logEvent("V3_SplitView_SuggestedChannelClicked", UserChannel.getFlurryParamMap(cardData.getSuggestedChannel()));
					FeechaAnalytics.logEvent(UIEvent.builder(UIEventType.SUGGESTED_CHANNEL_TAP).addChannelParams(cardData.getSuggestedChannel()).build());

					SharedFeechaData.getInstance().addTempSuggestedChannel(cardData.getSuggestedChannel());
					switchChannel(cardData.getSuggestedChannel().getUserChannelViewId(), true, Mode.CHANNEL, true, true);
					break;
				case RATE_5_STARS:
					FeechaAnalytics.logEvent(UIEvent.builder(UIEventType.RATE_5_STARS_TAP).addChannelParams(cardData.getSuggestedChannel()).build());
					openAppPageInPlayStore();
					break;
				case LOCATION_DISABLED:
					startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
					break;
				case NEEDS_FRIENDS:
					FeechaAnalytics.logEvent(UIEvent.builder(UIEventType.TELL_FRIEND_CARD_TAP).addParam(UIEventParam.FLIP_NUMBER, "" +  SharedFeechaData.getInstance().getNumberOfCardFlips()).build());
					onTellAFriendClicked();
					SharedFeechaData.getInstance().setNeedFriendsCardBeenTapped(true);
					break;
				case WHATS_HOT_THANKS:
					switchChannel(UserChannel.SINGAPORE, true, Mode.CHANNEL, true, true);
					break;
				default:
					break;
			}

		}
	}

	@Override
	public void onSpecialCardOptionClicked(SpecialCardData cardData, boolean isPositive)
	{

		if(cardData != null)
		{
			switch(cardData.getCardType())
			{
				// The unlock card is the only card of an empty locked channel, so index 0 is
				// replaced by a thanks card.
				case WHATS_HOT_UNLOCK:
					//delete current
					cardDataSource.remove(0);
					SpecialCardData data = new SpecialCardData(SpecialCardType.WHATS_HOT_THANKS);
					cardDataSource.add(data);
					changeListPosition(0, true, true, false);
					SharedFeechaData.getInstance().setHasWhatsHotDesicionBeenMade(true);
					channelView.populatePrimaryChannels();
					FeechaAnalytics.logEvent(UIEvent.builder(UIEventType.WHATS_HOT_CARD_TAP).addParam(UIEventParam.POSITIVE_TAP, Boolean.toString(isPositive)).build());

					break;
				default:
					break;
			}
		}
	}

	@Override
	public void showSystemMessage(String message)
	{
		// Null or empty messages are not shown.
		if(message != null && !message.equals(""))
		{
			systemMessageDialog.getView().setMessage(message);
			systemMessageDialog.show();
		}
	}

	@Override
	public void onIntstagramConnectClickedFromOffState()
	{
		Intent intent = new Intent(this, InstagramConnectActivity.class);
		startActivityForResult(intent, ActivityResultCodeConstants.INTSAGRAM_CONNECT);

	}

	@Override
	public void onAdjustLocationClicked(Feecha feecha)
	{
		if(feecha != null)
		{
			// The map focuses on the feecha in its editable mode.
			mapView.focusOnAFeecha(feecha, true, true);
		}
	}

	@Override
	public void onUserCompleteAdjustLocation(Feecha feecha)
	{
		if(feecha != null)
		{
			// Sends the moved location with the feecha id as the context value.
			Map<String, String> handlerContext = new HashMap<String, String>();
			handlerContext.put(HANDLER_KEY_ADJUST_LOCATION, "" + feecha.getFeechaId());
			feechaService.adjustLocation(feecha.getFeechaId(), feecha.getLocation(), feecha.getAddress(), handlerContext);
		}
	}

	private void onAdjustLocationSuccess(String response, Map<String, String> handlerContext)
	{
		LogUtil.print("adjust location success", response, false);

	}

	private void onAdjustLocationFailure(String response, Map<String, String> handlerContext, HttpResponseState state)
	{
		LogUtil.print("adjust location failure", response, false);
	}

	@Override
	public boolean onLongClick(View v)
	{

		return false;
	}

	private void changeFeechaViewVisibility(int visibility)
	{
		// Does nothing when the visibility is unchanged. While the feecha is up, drawer dragging
		// and vertical gestures are off.
		if(visibility != feechaView.getVisibility())
		{
			feechaView.setVisibility(visibility);
			if(visibility == View.VISIBLE)
			{
				mMenuDrawer.getMenuDrawer().setAllowMenuDrag(false);
				mMenuDrawer.getMenuDrawer().setDetectVerticalGestures(false);
				changeYTouchThreshold(false);
			}
			else
			{
				changeYTouchThreshold(false);
				mMenuDrawer.getMenuDrawer().setAllowMenuDrag(FeechaBuild.getInstance().isMainBuild());
				mMenuDrawer.getMenuDrawer().setDetectVerticalGestures(true);
			}
		}
	}

	private void changeChannelViewVisibility(int visibility)
	{
		// Opening the list hides the arrow and allows drags from anywhere. Closing it retries a
		// failed empty load, clears onboarding, and marks the channel read.
		if(visibility != channelView.getVisibility())
		{
			channelView.setVisibility(visibility);
			if(visibility == View.VISIBLE)
			{
				arrow.startAnimation(channelArrowHideAlphaAnimation);
				arrow.setVisibility(View.INVISIBLE);
				mMenuDrawer.getMenuDrawer().setAllowMenuDrag(false);
				mMenuDrawer.getMenuDrawer().setDetectVerticalGestures(false);
				changeYTouchThreshold(true);
			}
			else
			{
				// if it failed to populate before
				if(!(currentChannelTimeline == null) && currentChannelTimeline.didLastGetContentAttemptFail() && currentChannelTimeline.isEmpty() && currentMode == Mode.CHANNEL)
				{
					populateCurrentChannel(false, allowUpdateFromServer, false);
				}
				removeOnBoardingViews(true);
				markCurrentChannelAsReadIfNecessary();

				changeYTouchThreshold(false);
				mMenuDrawer.getMenuDrawer().setAllowMenuDrag(FeechaBuild.getInstance().isMainBuild());
				mMenuDrawer.getMenuDrawer().setDetectVerticalGestures(true);
			}
		}
	}

	private void changeYTouchThreshold(boolean isFullscreen)
	{
		if(isFullscreen)
		{
			// Fullscreen sets 0; otherwise screen height minus card height, 1280 - 812 = 468 on a
			// 1280 px screen.
			mMenuDrawer.getMenuDrawer().setyTouchDragThreshold(0);
		}
		else
		{
			mMenuDrawer.getMenuDrawer().setyTouchDragThreshold(Screen.getInstance().height() - FLIP_HEIGHT);
		}
	}

	private void blinkHeaderArrow()
	{
		// The arrow blinks only while the channel list is hidden.
		if(channelView.getVisibility() != View.VISIBLE) arrow.blink();
	}

	private void showLoading()
	{
		loadingView.startLoading();
		loadingViewText.setVisibility(View.VISIBLE);
		loadingBackground.setVisibility(View.VISIBLE);
	}

	private void hideLoading()
	{
		loadingView.stopLoading();
		loadingViewText.setVisibility(View.GONE);
		loadingBackground.setVisibility(View.GONE);
	}

	private String getLoadingText()
	{
		String loadingText = "";
		// Nearby waiting for location says so; other types fill their placeholders, and unknown
		// types give empty text.
		if(currentChannel == null)
		{
			loadingText = "";
		}
		else if(UserChannel.isChannelNearby(currentChannel) && !FeechaApp.hasLocationBeenUpdatedForThisSession)
		{
			loadingText = getString(R.string.Split_gettingLocation);
		}
		else if(currentChannel.getChannelType() == ChannelType.PRIMARY)
		{
			loadingText = getString(R.string.Split_loadingPrimaryChannelsMessage).replace("{channel}", currentChannel.getChannelName());
		}
		else if(currentChannel.getChannelType() == ChannelType.INTEREST)
		{
			loadingText = getString(R.string.Split_loadingInterestChannelsMessage).replace("{interest}", currentChannel.getChannelName()).replace("{location}", currentChannel.getLocationName().toLowerCase(Locale.ENGLISH));
		}
		else if(currentChannel.getChannelType() == ChannelType.PEOPLE)
		{
			loadingText = getString(R.string.Split_loadingPeopleChannelsMessage).replace("{user}", currentChannel.getChannelName());
		}
		else if(currentChannel.getChannelType() == ChannelType.COMBINED)
		{
			// Combined channels use the location name, then the channel name, lowercased.
			String text = currentChannel.getLocationName();
			if(text == null) text = currentChannel.getChannelName();
			if(text == null) text = "";
			text = text.toLowerCase(Locale.US);
			loadingText = getString(R.string.Split_loadingCombinedMessage).replace("{location}", text);
		}
		else
		{
			loadingText = "";
		}
		return loadingText;
	}

	@Override
	public void onFeechaColorChanged(Feecha feecha)
	{
		mapView.onFeechaColorChanged(feecha);
	}

	private void onAppColorChanged()
	{

		// The header, map band and drawer take the new colour, then every colour-aware view in the
		// tree.
		mapBottomBand.setBackgroundColor(SharedFeechaData.getInstance().getCurrentColor());
		headerBar.setBackgroundColor(SharedFeechaData.getInstance().getCurrentColor());
		youView.onAppColorChanged(SharedFeechaData.getInstance().getCurrentColor());
		changeAppColor(rootView);
		actualView.invalidate();
	}

	private void changeAppColor(View view)
	{
		// Walks the tree depth first and recolours each view implementing BaseChangeableColorView.
		if(view != null)
		{
			if(view instanceof BaseChangeableColorView)
			{
				((BaseChangeableColorView) view).onAppColorChanged(SharedFeechaData.getInstance().getCurrentColor());
			}
			if(view instanceof ViewGroup)
			{
				ViewGroup parent= ((ViewGroup)view);
				for(int i = 0; i < parent.getChildCount(); i++)
				{
					View child =parent.getChildAt(i);
					changeAppColor(child);
				}
			}
		}
	}

	/**
	 * 
	 * CHANNEL LISTENER ACTIONS
	 * 
	 */

	private SwitchChannelRunnable switchChannelRunnable = new SwitchChannelRunnable();
	/**
	 * Delayed switch to a stored channel id; switchChannel removes any pending run first.
	 */
	private class SwitchChannelRunnable implements Runnable
	{
		String userChannelId;

		@Override
		public void run()
		{
			switchChannel(userChannelId, false, Mode.CHANNEL, true, true);
		}
	}

	@Override
	public void onPrimaryChannelsChanged()
	{

	}

	@Override
	public void onUserChannelFeedsAdded(List<ChannelFeed> userChannelFeeds)
	{
		// Each new feed's channel is prefetched.
		for(ChannelFeed userChannelFeed : userChannelFeeds)
		{
			preGetChannelData(SharedFeechaData.getInstance().getChannel(userChannelFeed.getChannelFeedId()));
		}
	}

	@Override
	public void onGetDefaultChannelsComplete()
	{

	}

	@Override
	public void onGetUserChannelsComplete(boolean hasNewFeechas)
	{
		if(hasNewFeechas) blinkHeaderArrow();
	}

	@Override
	public void onLocalChannelChanged(UserChannel updatedLocalChannel)
	{

	}

	@Override
	public void onNearbyChannelFeedChanged(ChannelFeed nearByChannelFeed)
	{
		// The nearby timeline is emptied with timestamp 0, then prefetched; if it is on screen it
		// reopens forced.
		CachedChannelTimeline timeline = SharedFeechaData.getInstance().getFeechaCache().getCachedChannelTimeline(UserChannel.NEARBY);
		timeline.clear();
		timeline.setUpdateTimestamp(0);
		preGetChannelData(nearByChannelFeed.getMainChannel());
		if(currentChannel != null && currentChannel.getUserChannelViewId().equals(UserChannel.NEARBY))
		{
			switchChannel(UserChannel.NEARBY, true, Mode.CHANNEL, true, true);
			loadingViewText.setText(getLoadingText());
		}
		showNearbyNotification();
	}

	@Override
	public void onGetNearbyUserChannelCountsComplete(boolean success)
	{
		if(success)
		{
			// The nearby channel matching the current one is prefetched.
			UserChannel channel = SharedFeechaData.getInstance().getCorrespondingNearbyChannel(currentChannel);
			showNearbyNotification();
			preGetChannelData(channel);
		}
	}

	@Override
	public void onGetSingleNearbyUserChannelCountComplete(UserChannel channel)
	{
		// Channels are matched by name, ignoring case.
		if(currentChannel != null && channel != null && channel.getChannelName() != null && channel.getChannelName().equalsIgnoreCase(currentChannel.getChannelName()))
		{

			preGetChannelData(channel);
			showNearbyNotification();
		}

	}

	@Override
	public void onGetNearbyChannelFeedComplete(boolean success)
	{
		if(success && UserChannel.isChannelNearby(currentChannel))
		{
			// An empty nearby timeline on screen triggers a full refresh.
			if(currentChannelTimeline.getFeechas().size() == 0)
			{
				// if there is no feecha inside the timeline, refresh instead
				onRefreshClicked();
			}
			loadingViewText.setText(getLoadingText());
		}
		else if(success)
		{
			preGetChannelData(SharedFeechaData.getInstance().getChannel(UserChannel.NEARBY));
		}
	}

	private void showNearbyNotification()
	{

		// The nearby button waits until the news, swipe-up and tap tutorial cards have been shown.
		if(haveAllTutorialCardsBeenShown()){
			mapView.showNearbyNotificationButton(currentChannel);
		}
	}

	@Override
	public void OnGetNearbyChannelStart()
	{
	}

	private boolean haveAllTutorialCardsBeenShown()
	{
		if(!SharedFeechaData.getInstance().getHasNewsCardBeenShown()) return false;

		if(!SharedFeechaData.getInstance().getHasSwipeUpCardBeenShown()) return false;

		if(!SharedFeechaData.getInstance().getHasTapFeechaCardBeenShown()) return false;
		return true;
	}

	public void setUpOnboardingScreen(OnBoardingTextBox.Type type)
	{
		// A tinted overlay covers the header height at the top of the root.
		onBoardingOverlay = new View(this);
		onBoardingOverlay.setBackgroundColor(getResources().getColor(R.color.FeechaOnboardingBackgroundColor));
		RelativeLayout.LayoutParams headerParams = (LayoutParams) headerBar.getLayoutParams();
		RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerParams.height);
		rootView.addView(onBoardingOverlay, overlayParams);
		channelView.setUpOnboardingScreen(type);
	}

	public void removeOnBoardingViews(boolean removeFromChannel)
	{
		// Prompts are recorded as shown only when the channel list's onboarding is removed too.
		if(onBoardingOverlay != null)
		{
			rootView.removeView(onBoardingOverlay);
		}
		onBoardingOverlay = null;
		if(removeFromChannel)
		{
			channelView.removeOnBoardingViews();
			if(isShowingOnboardingPrompt)
			{
				SharedFeechaData.getInstance().setHasStepThreeOfOnBoardingBeenShown(true);
				isShowingOnboardingPrompt = false;
			}
			else if(isShowingSubChannelPrompt)
			{
				SharedFeechaData.getInstance().setHasSubChannelPromptBeenShown(true);
				isShowingSubChannelPrompt = false;
			}
		}
	}

	private void openWebPage(String link)
	{
		// Null or empty links are ignored.
		if(link != null && !link.equals(""))
		{

			Intent intent = new Intent(this, InternalWebView.class);
			intent.putExtra("url", link);
			startActivity(intent);
		}

	}

	private void openAppPageInPlayStore()
	{
		// Opens the store page for this app's package; a toast shows if no app handles it.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try
		{
			startActivity(goToMarket);
		}
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(this, "Couldn't launch the market", Toast.LENGTH_LONG).show();
		}

	}

	public void showShareScreen(String sharingText, String title)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra(Intent.EXTRA_TEXT, sharingText);
		startActivity(Intent.createChooser(intent, title));
		// Tells BaseActivity a screen outside the app is opening.
		setStartingNonFeechaActivity(true);
	}

	private void preGetTopChannelData(int numTop)
	{
	}

	/**
	 * This method will preget information but cautious to not over call the server
	 */
	private void preGetChannelData(UserChannel channel)
	{
		try
		{
			// Prefetches 25 feechas for another channel, main build only, when it has unread
			// feechas without a preloaded refresh or its timeline is stale.
			if(channel != null && (currentChannel == null || (currentChannel.getChannelId() == null || !currentChannel.getChannelId().equals(channel.getChannelId()))) && FeechaBuild.getInstance().isMainBuild())
			{
				if(channel != null && ((channel.getUnreadFeechaCount() > 0 && ! SharedFeechaData.getInstance().getFeechaCache().getCachedChannelTimeline(channel.getUserChannelViewId()).isShouldNotifyServerMarkAsReadOnViewing()) || SharedFeechaData.getInstance().getFeechaCache().getCachedChannelTimeline(channel.getUserChannelViewId()).shouldUpdate()))
				{
					SharedFeechaData.getInstance().getFeechaSearchServiceHelper().getChannelFeechasAsync(true, 25, true, false, channel);


				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static Intent getSplitActivityIntent(Context context)
	{
		Intent mainIntent = new Intent(context, SplitActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, a running instance at the top gets the intent through
		// onNewIntent instead of being recreated.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return mainIntent;
	}

	public static SplitActivity getInstance() {
		return instance;
	}
	public static void setInstance(SplitActivity instance) {
		SplitActivity.instance = instance;
	}
	public MapViewController getMapView() {
		return mapView;
	}
	public void setMapView(MapViewController mapView) {
		this.mapView = mapView;
	}

	@Override
	public void unbindResources(){
	}

	@Override
	public void onImageChosen(final ChosenImage image)
	{
		// The chosen image is handled on the UI thread and uploaded as the profile picture.
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				if(image != null)
				{
					imagePath = image.getFilePathOriginal();
					onNewProfilePicChosen(imagePath);
				}
			}
		});
	}

	@Override
	public void onError(String reason)
	{}

	private void chooseImage()
	{
		// Each pick builds a new manager; its returned path is kept for reinitializeImageChooser.
		setStartingNonFeechaActivity(true);
		chooserType = ChooserType.REQUEST_PICK_PICTURE;
		imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_PICK_PICTURE, "myfolder", true);
		imageChooserManager.setImageChooserListener(this);
		try
		{
			imagePath = imageChooserManager.choose();
		}
		catch(IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	private void takePicture()
	{
		setStartingNonFeechaActivity(true);
		chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
		imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_CAPTURE_PICTURE, "myfolder", true);
		imageChooserManager.setImageChooserListener(this);
		try
		{
			imagePath = imageChooserManager.choose();
		}
		catch(IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void reinitializeImageChooser()
	{
		// Rebuilds the manager with the last type and path so a result can be submitted.
		imageChooserManager = new ImageChooserManager(this, chooserType, "myfolder", true);
		imageChooserManager.setImageChooserListener(this);
		imageChooserManager.reinitialize(imagePath);

	}

}
