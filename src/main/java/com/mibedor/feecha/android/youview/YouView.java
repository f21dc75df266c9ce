/*
 * Builds the current user's profile screen: the constructor inflates the layout, sizes most
 * children as fractions of the screen width or height, and fills the username, profile picture,
 * comment/like/dislike counts and a floating options menu chosen by login state. Menu labels and
 * settings toggles are matched against localized strings and routed to account flows, activities,
 * the profile service or the outer Listener. The activity log is paged: getActionsAsync sends a
 * request through ProfileServiceInitiator, profileServiceHandler routes the reply by the key in
 * its handler context, and the items are appended to a CachedThread kept in the shared profile
 * cache and redrawn by setupActionsPanel. State is shared through the SharedFeechaData singleton.
 * The constructor registers this view for login and profile events, onViewGone removes both
 * registrations, and didLogin/didLogout rebuild the settings dialog and menu for the new account.
 */
package com.mibedor.feecha.android.youview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.account.AccountRegisterManager;
import com.mibedor.feecha.android.account.ChangeEmailActivity;
import com.mibedor.feecha.android.account.ChangePasswordActivity;
import com.mibedor.feecha.android.account.ContactUsActivity;
import com.mibedor.feecha.android.account.LoginDelegate;
import com.mibedor.feecha.android.account.LoginListener;
import com.mibedor.feecha.android.account.LoginManager;
import com.mibedor.feecha.android.account.NewUsernameActivity;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.serviceinitiator.ProfileServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.ActionLog;
import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.data.clientserver.LoginResponse;
import com.mibedor.feecha.android.data.clientserver.Profile;
import com.mibedor.feecha.android.data.clientserver.StatusCode;
import com.mibedor.feecha.android.data.clientserver.StatusResponse;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.onboarding.LocationSelectActivity;
import com.mibedor.feecha.android.share.facebook.FacebookLoginSimpleHandler;
import com.mibedor.feecha.android.shared.CachedThread;
import com.mibedor.feecha.android.shared.MyProfileListener;
import com.mibedor.feecha.android.shared.NetworkConnectionResult;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.CardView;
import com.mibedor.feecha.android.ui.ActionView;
import com.mibedor.feecha.android.ui.BaseChangeableColorView;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.FloatingOptionsView;
import com.mibedor.feecha.android.ui.Header;
import com.mibedor.feecha.android.ui.LoadingView;
import com.mibedor.feecha.android.ui.OptionToggleView;
import com.mibedor.feecha.android.ui.ProfileIconView;
import com.mibedor.feecha.android.ui.screens.BaseView;
import com.mibedor.feecha.android.ui.screens.FloatingOptionsDialog;
import com.mibedor.feecha.android.ui.screens.LoadingViewDialog;
import com.mibedor.feecha.android.util.JSON;
import com.mibedor.feecha.android.util.LogUtil;
import com.mibedor.feecha.android.util.Screen;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YouView extends RelativeLayout implements View.OnClickListener, BaseView, LoginListener, FloatingOptionsView.Listener, LoginDelegate, ActionView.Listener, BaseChangeableColorView, MyProfileListener{
	/**
	 * Lifetime of a freshly cached activity thread in milliseconds: 10 × 60 × 1000 = 600000.
	 * onGetActivitySuccess applies it only when it creates the thread, not when it appends pages.
	 */
	private static final int YOU_ACTIVITY_CACHE_TIME = 10 * 60 * 1000; // ten minutes
	/**
	 * Handler-context keys that mark which request a response belongs to. profileServiceHandler
	 * tests them in the order activity, notifications, instagram, so a context holding several
	 * keys is handled by the first match, and one holding none is ignored.
	 */
	private static final String HANDLER_ACTIVITY_KEY = "activityKey";
	private static final String HANDLER_NOTIFICATIONS_KEY = "notificationsKey";
	private static final String HANDLER_INSTAGRAM_KEY = "instagramKey";
	private Listener listener;
	private FloatingOptionsView options;
	private ProfileIconView profileIcon;
	private TextView username;
	private CreateFeechaBox createFeechaBox;
	/**
	 * Multiplied by the screen width for the shared left inset of the icon, username, counts and
	 * header; on a 720 px wide screen 0.045833 × 720 gives 33 px.
	 */
	public static float YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO = 0.045833F;
	public static float PROFILE_PIC_BOTTOM_MARGIN_TO_SCREEN_HEIGHT_RATIO = 0.01171F;
	/**
	 * Fractions of the screen height used for the vertical padding of the activity area; on a 1280
	 * px tall screen they give 47 px above and 68 px below.
	 */
	public static final float ACTIVITY_LOG_TOP_MARGIN = 47f/1280;
	public static final float ACTIVITY_LOG_BOTTOM_MARGIN = 68f/1280;
	private TextView activityLogMessage;
	private RelativeLayout actionsPanel;
	private LoadingView actionsLoading;
	/**
	 * True from the moment a log request is sent until its success or failure callback runs. While
	 * it is set getActionsAsync does nothing, so repeated load-more taps or a reappearing view do
	 * not stack requests.
	 */
	private boolean isGettingLog;
	private TextView actionsLoadMore;
	private TextView numComments;
	private TextView numLikes;
	private TextView numDislikes;
	private FloatingOptionsDialog settingsDialog;
	private OptionToggleView notifications;
	private LoginManager loginManager;
	private ProfileServiceInitiator profileService;
	private LoadingViewDialog loadingView;
	/**
	 * Single callback for every request made through profileService. Only the activity request
	 * changes the UI; notification and Instagram replies are just logged.
	 */
	private HttpSimpleCallbackHandler profileServiceHandler = new HttpSimpleCallbackHandler(){

		@Override
		public void onSuccess(String response, Map<String, String> handlerContext, Envelope responseData) 
		{
			if(handlerContext.containsKey(HANDLER_ACTIVITY_KEY))
			{
				onGetActivitySuccess(response, handlerContext, responseData);
			}
			else if(handlerContext.containsKey(HANDLER_NOTIFICATIONS_KEY))
			{
				LogUtil.print("set notifications success", response, false);
			}
			else if(handlerContext.containsKey(HANDLER_INSTAGRAM_KEY))
			{
				LogUtil.print("instagram connect success", response, false);
			}
		}

		@Override
		public void onFailure(String response, Map<String, String> handlerContext, HttpResponseState state) 
		{
			if(handlerContext.containsKey(HANDLER_ACTIVITY_KEY))
			{
				onGetActivityFailure(response, handlerContext, state);
			}
			else if(handlerContext.containsKey(HANDLER_NOTIFICATIONS_KEY))
			{
				LogUtil.print("set notifications failure", response, false);
			}
			else if(handlerContext.containsKey(HANDLER_INSTAGRAM_KEY))
			{
				LogUtil.print("instagram connect off failure", response, false);
			}
		}

	};
	/**
	 * Facebook token callback: success only shows the loading dialog, which onLoginSuccess,
	 * onLoginFail and onViewGone stop; failure is only printed.
	 */
	private FacebookLoginSimpleHandler signUpWithFbLoginHandler = new FacebookLoginSimpleHandler(){

		@Override
		public void onFbLoginSuccess(String token, long tokenExpiry, String response)
		{
			loadingView.startLoading();
		}

		@Override
		public void onFbLoginFailure(String errorMessage)
		{
			System.out.println("fb login failure");
		}

	};
	/**
	 * Delegates to the two-argument constructor with no attributes, which in turn passes a default
	 * style of 0.
	 */
	public YouView(Context context) {
		this(context,null);
	}
	public YouView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	/**
	 * Dialogs, the login manager and the profile service are created before the layout is
	 * inflated, so every click handler wired up below already has its collaborators in place.
	 */
	public YouView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Builds the settings dialog from its own option view rather than from inflated children,
		// and sets the notifications field that initSettingsToggleOptions later reads.
		initSettingsDialog();
		loadingView = new LoadingViewDialog(context);
		// Registration paired with removeMyProfileListener in onViewGone.
		SharedFeechaData.getInstance().addMyProfileListener(this);
		loginManager = new LoginManager(context, this, true);
		profileService = new ProfileServiceInitiator(context, profileServiceHandler);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this view, so every findViewById below searches the you_view children.
		inflater.inflate(R.layout.you_view, this);
		profileIcon = (ProfileIconView) this.findViewById(R.id.youView_profileIcon);
		profileIcon.setStrokeColor(context.getResources().getColor(R.color.FeechaTurquoise));
		profileIcon.setFrameWidth(3.5f);
		// The layout params are cast to RelativeLayout.LayoutParams, which holds only because the
		// inflated children sit inside this RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)profileIcon.getLayoutParams();
		if(lp != null)
		{
			// Square icon with a side of 0.1708333 × width, e.g. 123 px on a 720 px screen; its
			// left and top margins both use the 33 px inset and its bottom margin is 0.01171 ×
			// height.
			lp.width = (int)(0.1708333F * Screen.getInstance().width());
			lp.height = lp.width;
			lp.setMargins((int)(YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance().width()), 
					(int)(YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance().width()), 
					lp.rightMargin, 
					(int)(PROFILE_PIC_BOTTOM_MARGIN_TO_SCREEN_HEIGHT_RATIO * Screen.getInstance().height()));
			profileIcon.setDimensions(lp.width, lp.height);
			
			// Reads the current profile without a null check, so SharedFeechaData is expected to
			// hold a profile even for an anonymous user.
			Profile profile = SharedFeechaData.getInstance().getCurrentProfile();
			profileIcon.setUserId(profile.getUserId());
			profileIcon.setPicUrls(profile.getPictureUrl(), profile.getPictureThumbUrl());
			profileIcon.setListener(this);
			profileIcon.setHasSetProfileImage(SharedFeechaData.getInstance().getCurrentProfile().hasSetProfilePic());
		}
		// Only a logged-in user's picture is fetched here; an anonymous user keeps whatever the
		// icon draws without an image.
		if(SharedFeechaData.getInstance().isUserLoggedIn()){
			FeechaApp.getImageLoader().displayImage(SharedFeechaData.getInstance().getCurrentProfile().getPictureUrl(), profileIcon, ProfileIconView.options);
		}
		username = (TextView) this.findViewById(R.id.youView_username);
		username.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.USERNAME_TEXT_SIZE);
		username.setTypeface(FeechaFonts.getLight(context));
		username.setTextColor(context.getResources().getColor(R.color.FeechaWhite));
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)username.getLayoutParams();
		if(lp1 != null)
		{
			lp1.setMargins((int)(YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance().width()), lp1.topMargin, lp1.rightMargin, lp1.bottomMargin);
		}
		username.setText(SharedFeechaData.getInstance().getCurrentProfile().getUsername());
		options = (FloatingOptionsView) this.findViewById(R.id.youView_options);
		options.setListener(this);
		// The menu content depends on login state; didLogin and didLogout switch it later without
		// recreating the view.
		if(!SharedFeechaData.getInstance().isUserLoggedIn()){
			FloatingOptionsView.initUnresgiteredUserYouOptions(options);
		}else {
			FloatingOptionsView.initResgiteredUserYouOptions(options);
		}
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)options.getLayoutParams();
		if(lp2 != null)
		{
			lp2.setMargins(0, (int)(YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance().width()), 0, 0);
		}
		createFeechaBox = (CreateFeechaBox) this.findViewById(R.id.youView_createFeecha);
		createFeechaBox.setOnClickListener(this);
		RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams)createFeechaBox.getLayoutParams();
		if(lp3 != null)
		{
			// Integer arithmetic on the screen height: 104 × 1280 / 1280 = 104 px, and on a 1920
			// px tall screen 156 px.
			lp3.height = 104 * Screen.getInstance().height() / 1280;
			lp3.setMargins(lp3.leftMargin, lp3.topMargin, (int)(YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance().width()), lp3.bottomMargin);
		}
		// Half the gap between a 0.0671875 × height row and 0.046875 × height text; on 1280 px
		// that is (86 − 60) / 2 = 13 px above and below a 60 px header font.
		int topBottomPadding = (int) (0.0671875F * Screen.getInstance().height() - 0.046875F * Screen.getInstance().height()) / 2;
		Header activityHeader = (Header) this.findViewById(R.id.youView_activityHeader);
		activityHeader.setTypeface(FeechaFonts.getLight(context));
		activityHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(Screen.getInstance().height() * 0.046875F));
		activityHeader.setPadding((int)(YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance().width()),
				topBottomPadding, 0, topBottomPadding);
		activityHeader.setBackgroundColor(context.getResources().getColor(R.color.FeechaDullGrey));
		activityHeader.setText(R.string.Option_notifications);
		RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams)activityHeader.getLayoutParams();
		if(lp4 != null)
		{
			lp4.setMargins(0, FloatingOptionsView.inBetweenOptionSpace, 0, 0);
		}
		activityLogMessage = (TextView) this.findViewById(R.id.youView_noActivityText);
		activityLogMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.USERNAME_TEXT_SIZE);
		activityLogMessage.setTypeface(FeechaFonts.getLight(context));
		activityLogMessage.setTextColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
		activityLogMessage.setPadding((int)(0.04F * Screen.getInstance().width()),
				(int)(((ACTIVITY_LOG_TOP_MARGIN) * Screen.getInstance().height())), 
				(int)(0.04F * Screen.getInstance().width()),
				(int)(((ACTIVITY_LOG_BOTTOM_MARGIN) * Screen.getInstance().height())));
		activityLogMessage.setText(this.getContext().getString(R.string.YouView_youHaveNoActivity));
		// Gives the panel's parent the same vertical padding as the empty-state message, so the
		// list and the message start at the same offset.
		this.findViewById(R.id.youView_actionsPanelParent).setPadding(0, (int)(((ACTIVITY_LOG_TOP_MARGIN) * Screen.getInstance().height())), 0,
				(int)(((ACTIVITY_LOG_BOTTOM_MARGIN) * Screen.getInstance().height())));
		actionsPanel = (RelativeLayout) this.findViewById(R.id.youView_actionsPanel);
		actionsPanel.setPadding((int)(YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance().width()), 0, (int)(YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance().width()), 0);
		// 0.04 × width, e.g. 28 px on a 720 px screen, reused as the top margin of the spinner and
		// the load-more link.
		int sideMargin = (int)(0.04F * Screen.getInstance().width());
		actionsLoading = (LoadingView) this.findViewById(R.id.youView_actionsLoading);
		RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams)actionsLoading.getLayoutParams();
		if(lp5 != null)
		{
			// Spinner side is 0.106944 × width × 1.2; on 720 px that is 77 × 1.2 ≈ 92 px, with
			// width set equal to height.
			lp5.height = (int) (0.106944F * Screen.getInstance().width() * 1.2);
			lp5.width = lp5.height;
			lp5.setMargins(0, sideMargin, 0, 0);
		}
		actionsLoadMore = (TextView)this.findViewById(R.id.youView_loadMoreActions);
		actionsLoadMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(0.02347F * Screen.getInstance().height()));
		actionsLoadMore.setText(R.string.FeechaView_viewPreviousActivity);
		actionsLoadMore.setTypeface(FeechaFonts.getRegular(context));
		actionsLoadMore.setTextColor(context.getResources().getColor(R.color.FeechaTurquoiseForWhite));
		actionsLoadMore.setOnClickListener(this);
		RelativeLayout.LayoutParams lp6 = (RelativeLayout.LayoutParams)actionsLoadMore.getLayoutParams();
		if(lp6 != null)
		{
			lp6.setMargins(0, sideMargin, 0, 0);
		}
		numComments = (TextView)this.findViewById(R.id.youView_numComments);
		numComments.setTypeface(FeechaFonts.getLight(context));
		numComments.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.USERNAME_TEXT_SIZE);
		RelativeLayout.LayoutParams lp7 = (RelativeLayout.LayoutParams)numComments.getLayoutParams();
		lp7.setMargins((int)(YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance().width()), 0, 0, 0);
		numLikes = (TextView)this.findViewById(R.id.youView_numLikes);
		numLikes.setTypeface(FeechaFonts.getLight(context));
		numLikes.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.USERNAME_TEXT_SIZE);
		RelativeLayout.LayoutParams lp8 = (RelativeLayout.LayoutParams)numLikes.getLayoutParams();
		// Integer scale of 20 px against a 1205 px baseline; on 1280 px this gives 25600 / 1205 =
		// 21 px.
		lp8.setMargins(0, (Screen.getInstance().height() * 20) / 1205, 0,0);
		numDislikes = (TextView)this.findViewById(R.id.youView_numDislikes);
		numDislikes.setTypeface(FeechaFonts.getLight(context));
		numDislikes.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.USERNAME_TEXT_SIZE);
		RelativeLayout.LayoutParams lp9 = (RelativeLayout.LayoutParams)numDislikes.getLayoutParams();
		lp9.setMargins((int)(YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance().width()), 0, 0,0);
		// The colour set on the next line is replaced by white inside
		// setupCountImagesAndTextColor, and setUserActionsCount rewrites this text with the same
		// value.
		numComments.setText(SharedFeechaData.getInstance().getCurrentProfile().getNumCommentsCreated()+"");
		numComments.setTextColor(SharedFeechaData.getInstance().getCurrentColor());
		setupCountImagesAndTextColor();
		setUserActionsCount();
		// Registered last; onViewGone removes it together with the profile listener.
		SharedFeechaData.getInstance().addLoginListener(this);
	}

	
	/**
	 * Each call builds a new option view and dialog and replaces both settingsDialog and the
	 * notifications toggle reference. Its flags are the stored notification setting, whether the
	 * login method equals "externalLogin", and the login state, so it must be rerun whenever the
	 * account changes.
	 */
	private void initSettingsDialog()
	{
		FloatingOptionsView settingsView = FloatingOptionsView.initSettings(getContext(), 
				SharedFeechaData.getInstance().isNotificationsOn(), 
				(SharedFeechaData.getInstance().getLoginMethod() != null && SharedFeechaData.getInstance().getLoginMethod().equals("externalLogin")), SharedFeechaData.getInstance().isUserLoggedIn());
		// The toggle is looked up by a tag equal to the localized notifications label.
		notifications = (OptionToggleView) settingsView.findViewWithTag(getContext().getString(R.string.Option_notifications));
		settingsDialog = new FloatingOptionsDialog(getContext(), settingsView, this);
	}
	
	
	@Override
	public void onClick(View arg0) 
	{
		// Only the create box and the load-more link are handled; clicks from any other view fall
		// through to the empty default.
		switch (arg0.getId())
		{
			case R.id.youView_createFeecha:
				createFeechaClicked(arg0);
			break;
			
			case R.id.youView_loadMoreActions:
				// Asks for the next page: getActionsAsync reads the stored cursor from the cached
				// thread, so this continues where the last response stopped.
				getActionsAsync(SharedFeechaData.getInstance().getCurrentProfile().getUserId());
			break;
			
			default:
			break;
		}
	}

	public Listener getListener() {
		return listener;
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	/**
	 * Logs the analytics event even when no listener is set, in which case nothing else happens.
	 */
	private void createFeechaClicked(View v)
	{
		FlurryAgent.logEvent("V3_ProfileView_CreateFeechaClicked");
		if(this.listener != null)
			listener.onCreateFeechaClicked();
	}
	
	private void settingsClicked()
	{
	}

	//BaseView implementation
	
	@Override
	public void onViewWillAppear() 
	{
		// If the cached log for the current user is still fresh it is drawn directly with no
		// request.
		if(!SharedFeechaData.getInstance().getProfileCache().shouldUpdateActivityLog(SharedFeechaData.getInstance().getCurrentProfile().getUserId()))
		{
			setupActionsPanel(SharedFeechaData.getInstance().getProfileCache().getCachedActivityThread(SharedFeechaData.getInstance().getCurrentProfile().getUserId()));
		}
		else
		{
			// The stale thread is dropped before fetching so getActionsAsync finds no cursor and
			// asks for a first page of 5, and onGetActivitySuccess starts a new thread instead of
			// appending to the old items.
			SharedFeechaData.getInstance().getProfileCache().removeActivityLog(SharedFeechaData.getInstance().getCurrentProfile().getUserId());
			actionsPanel.removeAllViews();
			getActionsAsync(SharedFeechaData.getInstance().getCurrentProfile().getUserId());
		}
	}

	@Override
	public void onViewWillHide() 
	{
	
	}

	@Override
	public void onViewGone() 
	{
		// Undoes the constructor's registrations and closes any dialog this view opened; the
		// settings dialog is dismissed without its fade.
		loadingView.stopLoading();
		SharedFeechaData.getInstance().removeLoginListener(this);
		SharedFeechaData.getInstance().removeMyProfileListener(this);
		if(settingsDialog != null && settingsDialog.isShowing())
		{
			settingsDialog.dismissWithoutFade();
		}
	}

	//LoginListener implementation
	
	@Override
	public void didLogin() 
	{
		// Rebuilds the settings dialog for the new account first, because
		// initSettingsToggleOptions uses the toggle reference that initSettingsDialog replaces.
		initSettingsDialog();			
		initSettingsToggleOptions();
		FloatingOptionsView.initResgiteredUserYouOptions(options);
		username.setText(SharedFeechaData.getInstance().getCurrentProfile().getUsername());
		profileIcon.setUserId(SharedFeechaData.getInstance().getCurrentProfile().getUserId());
		profileIcon.setPicUrls(SharedFeechaData.getInstance().getCurrentProfile().getPictureUrl(), SharedFeechaData.getInstance().getCurrentProfile().getPictureThumbUrl());
		profileIcon.setHasSetProfileImage(SharedFeechaData.getInstance().getCurrentProfile().hasSetProfilePic());
		profileIcon.invalidate();
		// The picture is reloaded from the new profile URL after the icon's id and URLs have been
		// updated.
		FeechaApp.getImageLoader().displayImage(SharedFeechaData.getInstance().getCurrentProfile().getPictureUrl(), profileIcon, ProfileIconView.options);
		activityLogMessage.setText(this.getContext().getString(R.string.YouView_youHaveNoActivity));
		// Fetches the new user's log; the empty-state text set just above shows if the result has
		// no items.
		getActionsAsync(SharedFeechaData.getInstance().getCurrentProfile().getUserId());
		setUserActionsCount();
	}

	@Override
	public void didLogout() {
		initSettingsDialog();			
		initSettingsToggleOptions();
		FloatingOptionsView.initUnresgiteredUserYouOptions(options);
		username.setText(SharedFeechaData.getInstance().getCurrentProfile().getUsername());
		profileIcon.setUserId(SharedFeechaData.getInstance().getCurrentProfile().getUserId());
		// Clearing the URLs and drawable stops the previous user's picture from remaining on
		// screen.
		profileIcon.setPicUrls(null, null);
		profileIcon.setImageDrawable(null);
		profileIcon.setHasSetProfileImage(false);
		profileIcon.invalidate();
		// Clears the old user's log and loading state before requesting the log for whichever id
		// is current after logout; ids of 0 or below take the anonymous request in
		// getActionsAsync.
		actionsPanel.removeAllViews();
		actionsLoading.stopLoading();
		actionsLoadMore.setVisibility(View.GONE);
		activityLogMessage.setVisibility(View.VISIBLE);
		activityLogMessage.setText(this.getContext().getString(R.string.YouView_youHaveNoActivity));
		getActionsAsync(SharedFeechaData.getInstance().getCurrentProfile().getUserId());
		setUserActionsCount();
	}


	/**
	 * Compares the clicked label case-insensitively against localized strings in order and acts on
	 * the first match; labels that match nothing are ignored.
	 */
	@Override
	public void optionClicked(String option) {
		if(option.equalsIgnoreCase(getContext().getString(R.string.Option_contactUs)))
		{
			onContactUsClicked();
		}
		else if(option.equalsIgnoreCase(getContext().getString(R.string.Option_signupsignin)))
		{
			onSignUpSignInClicked();
		}
		else if(option.equalsIgnoreCase(getContext().getString(R.string.Option_signUp)))
		{
			onSignUpClicked();
		}
		else if(option.equalsIgnoreCase(getContext().getString(R.string.Option_signInWithEmail)))
		{
			onSignInClicked();
		}
		else if(option.equalsIgnoreCase(getContext().getString(R.string.Option_settings)))
		{
			onSettingsClicked();
		}
		else if(option.equalsIgnoreCase(getContext().getString(R.string.Option_signOut)))
		{
			onSignOutClicked();
		}
		else if(option.equalsIgnoreCase(getContext().getString(R.string.Option_signInWithFacebook)))
		{
			signInWithFacebookClicked();
		}
		else if(option.equalsIgnoreCase(getContext().getString(R.string.Option_changePassword)))
		{
			onChangePasswordClicked();
		}
		else if(option.equalsIgnoreCase(getContext().getString(R.string.Option_changeEmail)))
		{
			onChangeEmailClicked();
		}
		else if(option.equalsIgnoreCase(getContext().getString(R.string.Option_saveSettings)))
		{
			onSaveClicked();
		}
		else if(option.equalsIgnoreCase(getContext().getString(R.string.CreateFeecha_text)))
		{	if(listener != null){
				listener.onCreateFeechaClicked();
			}
		}
		else if (option.equalsIgnoreCase("send log"))
		{
			onSendLogClicked();
		}
		else if(option.equalsIgnoreCase(getContext().getString(R.string.Option_tellAFriend)))
		{
			if(listener != null) listener.onTellAFriendClicked();
		}
		else if(option.equalsIgnoreCase(getContext().getString(R.string.Option_resetInterests)))
		{
			if(listener != null) listener.onResetSettingsClicked();
		}
	}
	
	/**
	 * Opens the location picker with the IS_RESET extra set to true.
	 */
	private void onResetSettingsClicked() 
	{
		Intent intent = new Intent(getContext(), LocationSelectActivity.class);
		intent.putExtra("IS_RESET", true);
		getContext().startActivity(intent);
	}

	@Override
	public void optionsViewVisible() 
	{
		
	}

	@Override
	public void optionToggled(String option, int state) 
	{
		// state 1 is on, 0 is off
		if(option.equalsIgnoreCase(getContext().getString(R.string.Option_notifications)))
		{
			// Logs the new state, then sends it to the server through the user or anonymous
			// endpoint.
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("state", state == 1 ? "on" : "off");
			FlurryAgent.logEvent("V3_ProfileView_Notifications", parameters);
			Map<String, String> handlerContext = new HashMap<String, String>();
			// The value is "true" or "false", but profileServiceHandler only checks whether the
			// key is present.
			handlerContext.put(HANDLER_NOTIFICATIONS_KEY, (state == 1) +"");
			if(SharedFeechaData.getInstance().isUserLoggedIn())
			{
				profileService.setReceiveNotifications(SharedFeechaData.getInstance().getCurrentProfile().getUserId(), (state == 1), handlerContext);
			}
			else
			{
				profileService.setReceiveNotificationsAnon((state == 1), handlerContext);
			}
			// The local flag is updated right away without waiting for the server reply, which the
			// handler only logs.
			SharedFeechaData.getInstance().setNotificationsOn(state == 1);
		}
		else if(option.equalsIgnoreCase(getContext().getString(R.string.Option_facebookConnect)))
		{
			Map<String, String> parameters = new HashMap<String, String>();
			// For this toggle a state of 0 is recorded as "on" and 1 as "off"; the branch sends
			// only an analytics event.
			if(state == 0)
			{ 
				parameters.put("state", "on");
			}
			else
			{
				parameters.put("state", "off");
			}
			FlurryAgent.logEvent("V3_ProfileView_FbConnect", parameters);
		}
		else if(option.equalsIgnoreCase(getContext().getString(R.string.Option_instagramConnect)))
		{
			Map<String, String> parameters = new HashMap<String, String>();
			// State 0 hands the connection flow to the listener; state 1 sends setInstagramConnect
			// with the Instagram key, whose reply is only logged.
			if(state == 0)
			{ 
				parameters.put("state", "on");
				if(listener != null) listener.onIntstagramConnectClickedFromOffState();
			}
			else
			{
				parameters.put("state", "off");
				Map<String, String> handlerContext = new HashMap<String, String>();
				handlerContext.put(HANDLER_INSTAGRAM_KEY, HANDLER_INSTAGRAM_KEY);
				profileService.setInstagramConnect(SharedFeechaData.getInstance().getCurrentProfile().getUserId(), handlerContext);
			}
			FlurryAgent.logEvent("V3_ProfileView_InstagramConnect", parameters);
		}
		
	}

	private void onSignUpSignInClicked() {
		// Passes an empty string and the outer listener to the account manager, which decides
		// whether to show sign-up.
		AccountRegisterManager.instance().isLoggedInElseShowSignUp(this.getContext(), "", listener);
	}

	private void onSignInClicked() {
		FlurryAgent.logEvent("V3_ProfileView_SignInWithEmailClicked");
		AccountRegisterManager.instance().onSignInClicked();
	}

	private void onSignUpClicked() {
		AccountRegisterManager.instance().onSignUpClicked();
	}
	
	private void onYourFeechasClicked()
	{
		if(listener != null)
			this.listener.onYourFeechasClicked();
	}
	
	private void onContactUsClicked()
	{
		FlurryAgent.logEvent("V3_ProfileView_ContactUsClicked");		
		Intent i=new Intent(getContext(), ContactUsActivity.class);			
		this.getContext().startActivity(i);
	}
	
	private void onChangePasswordClicked(){		
		Intent i=new Intent(getContext(), ChangePasswordActivity.class);			
		this.getContext().startActivity(i);
	}
	
	private void onChangeEmailClicked(){		
		Intent i=new Intent(getContext(), ChangeEmailActivity.class);			
		this.getContext().startActivity(i);
	}
	
	private void signInWithFacebookClicked()
	{
		FlurryAgent.logEvent("V3_ProfileView_SignInWithFbClicked");
		AccountRegisterManager.instance().signInWithFacebookClicked();
	}

	
	private void onSettingsClicked() 
	{
		// settingsDialog is created in the constructor and replaced on each login change, so it
		// exists whenever a menu option can be clicked.
		settingsDialog.show();
	}
	
	private void onSignOutClicked() 
	{
		// Logout goes through the LoginManager that was built with this view as its second
		// argument.
		loginManager.logout();
	}
	
	private void onSaveClicked() 
	{
		
	}

	/*
	 * Writes the log to external storage and offers to e-mail it
	 */
	private void onSendLogClicked() 
	{
		// Writes LogUtil's log to "<username>_log.txt" in the external storage root, then attaches
		// that file to a send intent shown through a chooser. An IOException while writing stops
		// the flow before the intent is built and shows a toast.
		try
		{
			File root = new File(Environment.getExternalStorageDirectory(),SharedFeechaData.getInstance().getCurrentProfile().getUsername() + "_log.txt");
			FileWriter writer = new FileWriter(root);

			writer.append(LogUtil.getLog());
			writer.flush();
			writer.close();

			// Send file as attachment via email
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"logs@mail.example"});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feecha bug");
			// The message/rfc822 type makes the chooser offer mail apps.
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(root));

			this.getContext().startActivity(Intent.createChooser(emailIntent, "Email"));

		}
		catch(IOException e)
		{
			Toast.makeText(getContext(), "something went wrong. try again", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	//BaseChangeableColorView implementation
	
	@Override
	public void onAppColorChanged(int color) 
	{
		// The color argument is ignored; each child view reads the current colour from
		// SharedFeechaData as the walk reaches it.
		changeYouViewColor(this);
	}


	/**
	 * Depth-first walk over the whole view tree. This view is skipped because calling its own
	 * onAppColorChanged would start the walk again and never end. A colour-aware child that is
	 * also a ViewGroup gets its own callback and has its children visited by this walk as well.
	 */
	private void changeYouViewColor(View view)
	{
		if(view != null)
		{
			if(view instanceof BaseChangeableColorView && !view.equals(this))
			{
				((BaseChangeableColorView)view).onAppColorChanged(SharedFeechaData.getInstance().getCurrentColor());
			}
			if(view instanceof ViewGroup)
			{
				ViewGroup parent = (ViewGroup)view;
				for(int i = 0; i < parent.getChildCount(); i++)
				{
					View child = parent.getChildAt(i);
					changeYouViewColor(child);
				}
			}
		}
	}
	
	//ACTIONS
	public void getActionsAsync(long userId)
	{
		// Ignored while a request is in flight; the flag is cleared only by the success or failure
		// callback.
		if(!isGettingLog)
		{
			Map<String, String> handlerContext = new HashMap<String, String>();
			// Stores the requested user id under the activity key so the shared handler can tell
			// this reply apart from the others.
			handlerContext.put(HANDLER_ACTIVITY_KEY, "" + userId);
			
			// An empty or missing cursor means no page has been loaded yet for this user.
			String cursor = "";
			CachedThread<ActionLog>  actionThread = SharedFeechaData.getInstance().getProfileCache().getCachedActivityThread(userId);
			if(actionThread != null)
			{
				cursor = actionThread.getCursor();
			}
			isGettingLog = true;
			// Hides the empty-state text and load-more link while the spinner runs;
			// setupActionsPanel decides what to show again.
			activityLogMessage.setVisibility(View.GONE);
			actionsLoading.startLoading();
			actionsLoadMore.setVisibility(View.GONE);
			// Positive ids use the user endpoint; others use the anonymous endpoint keyed by the
			// install timestamp. The page size is 5 without a cursor and 18 with one, so a first
			// visit loads 5 items and each load-more tap adds 18.
			if(userId > 0)
			{
				profileService.getUserActivityLog(userId,
						"target", cursor == null || cursor.isEmpty() ? 5 : 18, cursor, handlerContext);
			}
			else
			{
				profileService.getAnonUserActivityLog("target", 
						cursor == null || cursor.isEmpty() ? 5 : 18, cursor, SharedFeechaData.getInstance().getInstallTimestamp(), handlerContext);
			}
		}
	}

	/**
	 * Stores the page under the current profile's id and then redraws the panel from every cached
	 * item.
	 */
	private void onGetActivitySuccess(String response, Map<String, String> handlerContext, Envelope responseData) 
	{
			actionsLoading.stopLoading();
			LogUtil.print("you view get activity success", response, false);
			try
			{
				// Cleared before any parsing, so a failure in the rest of the block still allows
				// the next request.
				isGettingLog = false;
				Envelope<List<ActionLog>> envelope = responseData;
				CachedThread<ActionLog>   cachedActivityThread = SharedFeechaData.getInstance().getProfileCache().getCachedActivityThread(SharedFeechaData.getInstance().getCurrentProfile().getUserId());
				if(cachedActivityThread == null)
				{
					// First page: creates a thread holding these items, caches it and gives it the
					// ten-minute lifetime. Later pages are appended to the existing thread.
					cachedActivityThread = new CachedThread<ActionLog> (true, envelope.getData());
					SharedFeechaData.getInstance().getProfileCache().cacheActivityThread(SharedFeechaData.getInstance().getCurrentProfile().getUserId(), cachedActivityThread);
					cachedActivityThread.setCacheTime(YOU_ACTIVITY_CACHE_TIME);
				}
				else
				{
					cachedActivityThread.appendItems(envelope.getData());
				}
				// The new cursor replaces the old one; an empty or null cursor means no further
				// pages, so the load-more link stays hidden.
				cachedActivityThread.setCursor(envelope.getPaging().getCursor());
				if(cachedActivityThread.getCursor() != null && !cachedActivityThread.getCursor().isEmpty())
				{
					actionsLoadMore.setVisibility(View.VISIBLE);
				}
				
				setupActionsPanel(cachedActivityThread);
				
			}
			catch(Exception e)
			{
				// Any error while reading the envelope, such as missing paging data, is only
				// printed; the panel keeps what it showed before.
				e.printStackTrace();
			}
	}


	/**
	 * On failure the panel is redrawn from whatever is cached, or falls back to the empty-state
	 * text when nothing is.
	 */
	private void onGetActivityFailure(String response, Map<String, String> handlerContext, HttpResponseState state) 
	{
			actionsLoading.stopLoading();
			isGettingLog = false;
			setupActionsPanel(SharedFeechaData.getInstance().getProfileCache().getCachedActivityThread(SharedFeechaData.getInstance().getCurrentProfile().getUserId()));
			LogUtil.print("you view get activity failure", response, false);
	}
	
	
	/**
	 * Rebuilds the panel from every item in the thread. A null thread leaves the current children
	 * alone and only updates visibility from the child count.
	 */
	private void setupActionsPanel(CachedThread<ActionLog> actionsThread)
	{
		if (actionsThread != null)
		{
			List<ActionLog> actions = actionsThread.getItems();
			actionsPanel.removeAllViews();
			ActionView actionView = null;
			int actionsCounter = 0;
			for (int i = 0; i < actions.size(); i++)
			{
				actionView = new ActionView(this.getContext(), actions.get(i), this, false);
				actionsCounter++;
				// Ids run 1, 2, 3…, so each view after the first is placed BELOW the id just
				// before it; the third view gets id 3 and sits under view 2 with a 0.04 × width
				// gap.
				actionView.setId(actionsCounter); // setting id as the sequence it is added
				if(actionsCounter == 1)
				{
					actionsPanel.addView(actionView);
				}
				else
				{
					RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
					relativeParams.addRule(RelativeLayout.BELOW, actionsCounter - 1);
					relativeParams.setMargins(0, (int) (0.04F * Screen.getInstance().width()), 0, 0);
					actionsPanel.addView(actionView, relativeParams);
				}
			}
			// The load-more link is only ever shown here; getActionsAsync and didLogout hide it.
			if (actionsThread.getCursor() != null && !actionsThread.getCursor().isEmpty())
			{
				actionsLoadMore.setVisibility(View.VISIBLE);
			}
		}

		// No children means no items, so the empty-state text takes the panel's place.
		if (actionsPanel.getChildCount() == 0)
		{
			actionsPanel.setVisibility(View.GONE);
			activityLogMessage.setVisibility(View.VISIBLE);
		}
		else
		{
			actionsPanel.setVisibility(View.VISIBLE);
			activityLogMessage.setVisibility(View.GONE);
		}

	}

	/**
	 * Scales each icon from a 720 px wide baseline and keeps its aspect ratio. A 40 × 30 icon on a
	 * 1080 px screen becomes 60 px wide and 60 × 30 / 40 = 45 px tall. Bounds must be set because
	 * setCompoundDrawables uses them as given.
	 */
	private void setupCountImagesAndTextColor()
	{
		Drawable d = this.getContext().getResources().getDrawable(R.drawable.comment_white);
		int newWidth = (d.getIntrinsicWidth() * Screen.getInstance().width()) / 720;
		d.setBounds(0, 0, newWidth, (newWidth * d.getIntrinsicHeight()) / d.getIntrinsicWidth());
		numComments.setCompoundDrawables(d, null, null, null);
		
		d = this.getContext().getResources().getDrawable(R.drawable.thumb_white);
		newWidth = (d.getIntrinsicWidth() * Screen.getInstance().width()) / 720;
		d.setBounds(0, 0, newWidth, (newWidth * d.getIntrinsicHeight()) / d.getIntrinsicWidth());
		numLikes.setCompoundDrawables(d, null, null, null);
		
		d = this.getContext().getResources().getDrawable(R.drawable.downthumb_white);
		newWidth = (d.getIntrinsicWidth() * Screen.getInstance().width()) / 720;
		d.setBounds(0, 0, newWidth, (newWidth * d.getIntrinsicHeight()) / d.getIntrinsicWidth());
		
		numDislikes.setCompoundDrawables(d, null, null, null);
		
		// 10 px at 720 width, scaled the same way: 15 px on a 1080 px screen.
		int padding = (10 * Screen.getInstance().width()) / 720;
		numComments.setCompoundDrawablePadding(padding);
		numLikes.setCompoundDrawablePadding(padding);
		numDislikes.setCompoundDrawablePadding(padding);
		numComments.setTextColor(this.getContext().getResources().getColor(R.color.FeechaWhite));
		numLikes.setTextColor(this.getContext().getResources().getColor(R.color.FeechaWhite));
		numDislikes.setTextColor(this.getContext().getResources().getColor(R.color.FeechaWhite));
		
	}
	
	/**
	 * Likes and dislikes shown are totals over both feechas and comments, e.g. 3 feecha likes plus
	 * 2 comment likes shows 5.
	 */
	private void setUserActionsCount()
	{
		Profile profile = SharedFeechaData.getInstance().getCurrentProfile();
		numComments.setText(profile.getNumCommentsCreated() + "");
		numLikes.setText((profile.getNumFeechaLikesGiven() + profile.getNumCommentLikesGiven()) + "");
		numDislikes.setText((profile.getNumFeechaDislikesGiven() + profile.getNumCommentDislikesGiven()) + "");
	}

	@Override
	public void onCurrentUserInfoChanged(boolean profilePicChanged)
	{
	}
	
	/**
	 * Syncs the toggle with the stored flag; it must run after initSettingsDialog has set the
	 * notifications field.
	 */
	public void initSettingsToggleOptions()
	{
		notifications.setState(SharedFeechaData.getInstance().isNotificationsOn() ? 1 : 0);
	}


	@Override
	public void onUploadProfilePicStarted()
	{
		
	}

	@Override
	public void unRegisterSharedFeechaDataListeners() 
	{
		
	}

	//ActionView listener implementation
	@Override
	public void profileClicked(long userId)
	{
		// ActionView events are forwarded to the outer listener and dropped when none is set.
		if(listener != null)
		{
			listener.profileClicked(userId);
		}
	}

	@Override
	public void feechaActionClicked(long feechaId, boolean isChatAction,
			UserChannel channelToShowItemIn)
	{
		// Feecha and comment links log the same analytics event before forwarding.
		FlurryAgent.logEvent("V3_ProfileView_ActivityLinkClicked");
		if(listener != null)
		{
			listener.feechaActionClicked(feechaId, isChatAction, channelToShowItemIn);
		}
		
	}

	@Override
	public void commentActionClicked(long commentId, long feechaId,
			long ownerProfileId, UserChannel channelToShowItemIn)
	{
		FlurryAgent.logEvent("V3_ProfileView_ActivityLinkClicked");
		if(this.listener != null)
		{
			listener.commentActionClicked(commentId, feechaId, ownerProfileId, channelToShowItemIn);
		}
		
	}

	@Override
	public void feechaLinkActionClicked(String link) 
	{
	}

	@Override
	public void playStoreActionClicked() 
	{
		if(this.listener != null)
			listener.playStoreActionClicked();
	}

	@Override
	public void webLinkActionClicked(String link)
	{
		if(listener != null)
		{
			listener.webLinkActionClicked(link);
		}
	}
	@Override
	public void onLoginSuccess(LoginResponse loginResponse) {
		System.out.println("On External Account Login Success ");
		// Only closes the loading dialog; the screen itself is updated through didLogin.
		loadingView.stopLoading();
	}
	@Override
	public void onLoginFail(HttpResponseState httpResponseState,
			String responseString) {
		// Closes the loading dialog and reports the failure to the listener before looking at the
		// body.
		loadingView.stopLoading();
		if(listener != null) listener.onNetworkCallFailure(httpResponseState);
		if(responseString != null)
		{
			try
			{
				// A body whose status is USER_NOT_FOUND opens the new-username screen; any parsing
				// error is only printed.
				StatusResponse res =  JSON.DeserializeAsObject(responseString, StatusResponse.class);
				if(res.getStatus().getStatusCode() == StatusCode.USER_NOT_FOUND)
				{
					Intent intent = new Intent(getContext(), NewUsernameActivity.class);
					getContext().startActivity(intent);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onLogout() {
	}
	
	/**
	 * Receives the ActionView link events and network failure reports as well as the screen-level
	 * actions below.
	 */
	public static interface Listener extends ActionView.Listener, NetworkConnectionResult
	{
		public void onCreateFeechaClicked();
		public void onTellAFriendClicked();
		public void onResetSettingsClicked();
		public void onSignInWithFacebookClicked();
		public void onYourFeechasClicked();
		public void onIntstagramConnectClickedFromOffState();
	}

}
