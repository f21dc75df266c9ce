/*
 * Builds and keeps current a screen of two stacked lists of ChannelFeedView rows: the primary
 * channels, filtered by flags on the current profile, and the user's channel feeds, both read from
 * the SharedFeechaData singleton. The constructor registers this view as a login, channel-change
 * and loadup listener on that singleton, and onViewGone unregisters it. Those callbacks rebuild,
 * edit, animate or enable rows as data changes. Rows in each list are chained top to bottom by
 * RelativeLayout BELOW rules that point at sequential view ids. Row clicks, the settings dialog's
 * edit action and the add-location button go to the host Listener. The dialog's delete action
 * removes the feed from SharedFeechaData and, for a logged-in user, also through
 * ChannelServiceInitiator. setUpOnboardingScreen adds overlay views and a text box, and
 * removeOnBoardingViews takes them away again.
 */
package com.mibedor.feecha.android.channelview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.account.LoginListener;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.serviceinitiator.ChannelServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.ChannelFeed;
import com.mibedor.feecha.android.data.clientserver.ChannelType;
import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.data.clientserver.Profile;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.shared.ChannelChangeListener;
import com.mibedor.feecha.android.shared.LoadupChannelsFetchListener;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.SplitActivity;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.FeedbackTextView;
import com.mibedor.feecha.android.ui.FloatingOptionsView;
import com.mibedor.feecha.android.ui.OnBoardingTextBox;
import com.mibedor.feecha.android.ui.OnSingleClickListener;
import com.mibedor.feecha.android.ui.screens.BaseView;
import com.mibedor.feecha.android.ui.screens.FloatingOptionsDialog;
import com.mibedor.feecha.android.ui.slidingmenu.SinusoidalInterpolator;
import com.mibedor.feecha.android.util.FeechaBuild;
import com.mibedor.feecha.android.util.LocationUtil;
import com.mibedor.feecha.android.util.LogUtil;
import com.mibedor.feecha.android.util.Screen;

import java.util.List;
import java.util.Map;

/**
 * Channel view. Holds both the primary (default) channels and the user's channel feeds.
 */
public class ChannelView extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener,
		FloatingOptionsView.Listener, BaseView, LoginListener, ChannelChangeListener,
		LoadupChannelsFetchListener, ChannelFeedView.Listener {

	/**
	 * Fractions of screen height. On a 1280 px tall screen this one gives about 21 px, and the
	 * next one about 102 px.
	 */
	public static final float ADD_INTEREST_TEXT_BOX_PADDING_TO_SCREEN_HEIGHT_RATIO = 0.01640625F;
	public static final float ADD_INTEREST_BOX_BACKGROUND_HEIGHT_TO_SCREEN_HEIGHT_RATIO = 0.0796875F;

	// view id bases for the default channel rows and the user channel feed rows
	private static final int DEFAULT_CHANNELS_STARTING_ID = 200;
	/**
	 * A row's id is its 1-based position plus its base, so the first default row is 201 and the
	 * first user feed row is 301. Each later row anchors BELOW the id one lower.
	 */
	private static final int USER_CHANNEL_FEEDS_STARTING_ID = 300;

	/**
	 * Subtracted from the new row's count to find the row above it. For example, the third default
	 * row (id 203) is placed below id 202.
	 */
	private static final int ONE_DEFAULT_CHANNEL_ROW_RESERVATION = 1;
	/**
	 * Count of user feed rows. It doubles as the id sequence that
	 * rePopulateUserChannelFeedsOnDelete rebuilds after a removal.
	 */
	private int numUserChannelFeeds = 0;
	/**
	 * Incremented for each default or locked row added. The new row's id is this count plus 200,
	 * and its BELOW anchor is the count minus one plus 200.
	 */
	private int numDefaultChannels = 0;

	/**
	 * Callbacks to the host screen. Every call from this view is skipped while no listener is set.
	 */
	public interface Listener {
		public void onAddLocationClicked();
		public void onEditChannelClicked(String channelId);
		public void onChannelClicked(String channelId);
	}

	/**
	 * Handles the result of the remove-channel-feed request. Both outcomes are only logged; the
	 * local row has already been dropped through SharedFeechaData by then.
	 */
	private HttpSimpleCallbackHandler channelServiceHandler = new HttpSimpleCallbackHandler() {
		@Override
		public void onSuccess(String response, Map<String, String> handlerContext, Envelope responseData) {
			LogUtil.print("delete channel success", response, false);
		}

		@Override
		public void onFailure(String response, Map<String, String> handlerContext, HttpResponseState state) {
			LogUtil.print("delete channel failure", response, false);
		}
	};
	private ChannelServiceInitiator channelService;

	private RelativeLayout parentLayout;
	private TextView addLocationButton;
	private ScrollView scrollView;
	/**
	 * Set in populateUserChannelFeeds to the row whose feed id matches NEARBY, ignoring case. It
	 * stays null if no row matches, and every use of it is wrapped in a try/catch.
	 */
	private ChannelFeedView nearby;
	private RelativeLayout scrollChildParent;
	private RelativeLayout defaultChannelsLayout;
	private RelativeLayout userChannelFeedLayout;

	private Listener listener;

	private OnBoardingTextBox onBoardingTextBox;
	private View onBoardingBackgroundOverlay;
	private View onBoardingTopOverlay;
	private View onBoardingBottomOverlay;

	private FloatingOptionsDialog settingsDialog;
	/**
	 * Set by onSettingsClicked and read by optionClicked, so the dialog's delete and edit actions
	 * apply to the row whose settings button was pressed last.
	 */
	private String settingsChannelFeedId;

	public ChannelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Requests made here report back to channelServiceHandler above.
		channelService = new ChannelServiceInitiator(context, channelServiceHandler);

		// Registration happens in the constructor, and each of these three is removed again in
		// onViewGone.
		SharedFeechaData.getInstance().addLoginListener(this);
		SharedFeechaData.getInstance().addChannelChangeListener(this);
		SharedFeechaData.getInstance().addLoadupChannelListener(this);

		// One dialog is shared by all rows. onSettingsClicked re-targets it before each show.
		settingsDialog = new FloatingOptionsDialog(context, FloatingOptionsView.initChannelViewMoreButton(context), this);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this view, so the findViewById calls below find the layout's children.
		inflater.inflate(R.layout.channel_view, this);

		parentLayout = (RelativeLayout) findViewById(R.id.channelView_layoutParent);
		scrollView = (ScrollView) findViewById(R.id.channelView_scroll);
		scrollChildParent = (RelativeLayout) findViewById(R.id.channelView_scrollChildParent);
		scrollChildParent.setBackgroundColor(getResources().getColor(R.color.FeechaWhite));

		// find & set size of add location button
		addLocationButton = (TextView) findViewById(R.id.channelView_addInterest);
		addLocationButton.setTypeface(FeechaFonts.getBold(context));
		addLocationButton.setTextColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
		addLocationButton.setText(context.getString(R.string.ChannelView_addALocation));
		addLocationButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				onAddLocationClicked();
			}
		});
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) addLocationButton.getLayoutParams();
		if (lp != null) {
			lp.width = Screen.getInstance().width();
			// The button takes 93/1280 of screen height. The multiplication happens before the
			// integer division, so a 1920 px screen gives 1920*93/1280 = 139 px.
			lp.height = Screen.getInstance().height() * 93 / 1280;
		}
		// lp.height is read outside the null check above, so the inflated button must already have
		// layout params.
		int addLocationButtonHeight = lp.height;
		lp = (RelativeLayout.LayoutParams) findViewById(R.id.channelView_scroll).getLayoutParams();
		// Gives the scroll view a bottom margin the same height as the add-location button.
		lp.setMargins(0, 0, 0, addLocationButtonHeight);

		defaultChannelsLayout = (RelativeLayout) findViewById(R.id.channelView_defaultChannelLayout);
		userChannelFeedLayout = (RelativeLayout) findViewById(R.id.channelView_interestLayout);

		setBackgroundColor(context.getResources().getColor(R.color.FeechaTurquoise));

		// Both lists are built last because they need defaultChannelsLayout and
		// userChannelFeedLayout, which are looked up just above.
		populatePrimaryChannels();
		populateUserChannelFeeds();
	}


	public ChannelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChannelView(Context context) {
		this(context, null);
	}

	/**
	 * Adds a full-screen tint, two tint strips inside the scroll content and a text box below the
	 * user feeds, then sets the text and scroll position for the given step. Types other than the
	 * three handled get the overlays and an empty text box. Calling this twice without
	 * removeOnBoardingViews in between adds a second set of views.
	 */
	public void setUpOnboardingScreen(OnBoardingTextBox.Type type)
	{
		onBoardingBackgroundOverlay = new View(getContext());
		onBoardingBackgroundOverlay.setBackgroundColor(getResources().getColor(R.color.FeechaOnboardingBackgroundColor));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// Index 1 puts the tint above the first child of parentLayout but below the later ones.
		parentLayout.addView(onBoardingBackgroundOverlay, 1, lp);
		onBoardingTopOverlay = new View(getContext());
		onBoardingTopOverlay.setBackgroundColor(getResources().getColor(R.color.FeechaOnboardingBackgroundColor));
		lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The strip runs from the top of the scroll content to the bottom of the text box.
		// RelativeLayout resolves ids at layout time, so the text box can be given that id and
		// added afterwards.
		lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.channel_view_onboarding_text_box);
		scrollChildParent.addView(onBoardingTopOverlay, lp);
		onBoardingBottomOverlay = new View(getContext());
		onBoardingBottomOverlay.setBackgroundColor(getResources().getColor(R.color.FeechaOnboardingBackgroundColor));
		lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.channelView_interestLayout);
		lp.addRule(RelativeLayout.BELOW, R.id.channel_view_onboarding_text_box);
		scrollChildParent.addView(onBoardingBottomOverlay, lp);
		onBoardingTextBox = new OnBoardingTextBox(getContext());
		onBoardingTextBox.setId(R.id.channel_view_onboarding_text_box);
		onBoardingTextBox.setArrowAtBottom(false);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.BELOW, R.id.channelView_interestLayout);
		// A negative top margin lifts the box by 60% of its default shadow space.
		lp.setMargins(lp.leftMargin, -(int) (OnBoardingTextBox.DEFAULT_SHADOW_SPACE_FOR_SCREEN * 0.6), 0, 0); //Pull the text box up over part of its shadow space
		scrollChildParent.addView(onBoardingTextBox, lp);

		if(type == OnBoardingTextBox.Type.STEP_3)
		{
			onBoardingTextBox.setTitle(getContext().getString(R.string.OnBoardingTextBox_step3Title));
			onBoardingTextBox.setMessage(getContext().getString(R.string.OnBoardingTextBox_step3Message));

			// The 50 ms delay lets the freshly added views take part in layout before the last
			// feed row is expanded.
			scrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					//Expand the last channel feed
					ChannelFeedView channelFeed = null;
					// Walks the children backwards, so the first ChannelFeedView found is the
					// bottom-most row.
					for(int i = userChannelFeedLayout.getChildCount() - 1; i >= 0; i--)
					{
						if(userChannelFeedLayout.getChildAt(i) instanceof ChannelFeedView)
						{
							channelFeed = (ChannelFeedView) userChannelFeedLayout.getChildAt(i);
							break;
						}
					}
					if(channelFeed != null)
					{
						channelFeed.expand();
					}
					// The scroll is posted again so it runs after the expand has been queued.
					scrollView.post(new Runnable() {
						@Override
						public void run() {
							scrollView.smoothScrollTo(0, scrollView.getBottom());
						}
					});
				}
			}, 50);

		}
		else if(type == OnBoardingTextBox.Type.STEP_4)
		{
			onBoardingTextBox.setTitle(getContext().getString(R.string.OnBoardingTextBox_step4Title));
			onBoardingTextBox.setMessage(getContext().getString(R.string.OnBoardingTextBox_step4Message));
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN); // send back down to show "add interest" button and default channel.
				}
			});
		}
		else if(type == OnBoardingTextBox.Type.WHATS_HOT)
		{
			onBoardingTextBox.setTitle("Tap here.");
			onBoardingTextBox.setMessage("You'll find the best stories here");
			// lp is the same params object already given to the text box at the addView call, and
			// addRule replaces its earlier BELOW rule, so for this step the box sits under the
			// default channels instead of under the user feeds.
			lp.addRule(RelativeLayout.BELOW, R.id.channelView_defaultChannelLayout);
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_UP); // send back up to show the default channels.
				}
			});
		}
	}

	/**
	 * Each removal is guarded, so overlays that were never created are skipped.
	 */
	public void removeOnBoardingViews()
	{
		if(onBoardingTextBox != null) {
			scrollChildParent.removeView(onBoardingTextBox);
		}
		if(onBoardingBackgroundOverlay != null) {
			parentLayout.removeView(onBoardingBackgroundOverlay);
		}
		if(onBoardingTopOverlay != null) {
			scrollChildParent.removeView(onBoardingTopOverlay);
		}
		if(onBoardingBottomOverlay != null) {
			scrollChildParent.removeView(onBoardingBottomOverlay);

		}

		onBoardingBottomOverlay = onBoardingBackgroundOverlay = null;
		onBoardingTextBox = null;
	}

	/**
	 * Populates primary channel feeds, i.e whats hot, nearby, new, etc.
	 */
	public void populatePrimaryChannels() {
		// Clears the old rows first, because this runs again on login, logout and primary-channel
		// changes.
		defaultChannelsLayout.removeAllViews();

		// The profile flags below hide the bookmarks, chats and posts channels until the user has
		// content of that kind.
		Profile profile = SharedFeechaData.getInstance().getCurrentProfile();

		for (UserChannel channel : SharedFeechaData.getInstance()
				.getPrimaryChannels()) {

			// if user previously had bookmarks, show the channel
			if(channel.getChannelName().equals(UserChannel.BOOKMARKS)
					&& !profile.hasBookmarks()){
				continue;
			}

			// if user previously did chat, show the channel
			if(channel.getChannelName().equals(UserChannel.MY_CHATS)
					&& !profile.hasChats()){
				continue;
			}

			// if user previously did post feecha, show the channel
			if(channel.getChannelName().equals(UserChannel.MY_POSTS)
					&& !profile.hasFeechas()){
				continue;
			}

			addDefaultChannel(channel);
		}
	}


	/**
	 * Populates user channel feeds, i.e user's locations/interests
	 */
	private void populateUserChannelFeeds() {

		// Rebuilt from scratch on each call. nearby is reassigned only when a new row matches.
		userChannelFeedLayout.removeAllViews();

		List<ChannelFeed> channelFeeds = SharedFeechaData.getInstance()
				.getUserChannelFeeds();

		// i is the number of rows already added. The first feed gets id 301 with no anchor, and
		// the second gets 302 placed below 301.
		int i = 0;
		for (ChannelFeed channelFeed : channelFeeds) {
			ChannelFeedView view = addUserChannelFeed(channelFeed, i);
			if(UserChannel.NEARBY.equalsIgnoreCase(channelFeed.getUserChannelFeedId())){
				nearby = view;
			}
			i++;
			// Updated after each row, so after the loop it equals the number of rows added.
			numUserChannelFeeds = i;
		}
	}

	/**
	 * Renumbers the remaining feed rows in child order after one is removed, so the BELOW chain
	 * has no gap. For example, with rows 301, 302 and 303, removing 302 makes the old 303 become
	 * 302, anchored below 301.
	 */
	private void rePopulateUserChannelFeedsOnDelete() {

		numUserChannelFeeds = 0;
		for(int i = 0; i < userChannelFeedLayout.getChildCount(); i++)
		{
			View v = userChannelFeedLayout.getChildAt(i);
			if(v instanceof ChannelFeedView)
			{
				// The pre-increment gives the first remaining row id 301.
				v.setId(++numUserChannelFeeds + USER_CHANNEL_FEEDS_STARTING_ID);
				RelativeLayout.LayoutParams lp = (LayoutParams) v.getLayoutParams();
				if(lp != null)
				{
					lp.addRule(RelativeLayout.BELOW, numUserChannelFeeds - 1 + USER_CHANNEL_FEEDS_STARTING_ID); //Place each row below the previous one
				}
			}
		}
	}

	/**
	 * Add channel feed to list of channel feeds (shows main channel feed name
	 * and subchannel feed names), below the previously added one.
	 *
	 * @param channelFeed
	 * @param prevViewNum
	 * @return
	 */
	private ChannelFeedView addUserChannelFeed(ChannelFeed channelFeed, int prevViewNum) {

		ChannelFeedView channelFeedView = new ChannelFeedView(getContext());
		// prevViewNum is the count of rows before this one, so the id is its 1-based position plus
		// 300.
		channelFeedView.setId(prevViewNum + 1 + USER_CHANNEL_FEEDS_STARTING_ID);
		channelFeedView.setListener(this);
		channelFeedView.setupChannelFeedView(channelFeed, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// The first row has no anchor and sits at the top of the layout.
		if (prevViewNum > 0) { // this is not the first view to add
			lp.addRule(RelativeLayout.BELOW, prevViewNum + USER_CHANNEL_FEEDS_STARTING_ID);
		}

		// Leaves a 2 px gap above each row.
		lp.setMargins(0, 2,  0, 0);
		userChannelFeedLayout.addView(channelFeedView, lp);


		return channelFeedView;

	}

	/**
	 * Add a primary channel to the list of default channels, below the
	 * previously added one.
	 *
	 * @param userChannel
	 * @return
	 */
	private ChannelFeedView addDefaultChannel(UserChannel userChannel) {

		final ChannelFeedView channel = new ChannelFeedView(getContext());
		channel.setListener(this);
		ChannelFeed channelFeed = new ChannelFeed(userChannel, ChannelType.PRIMARY);

		// Pre-increment makes the first default row 201.
		channel.setId(++numDefaultChannels + DEFAULT_CHANNELS_STARTING_ID);
		channel.setupChannelFeedView(channelFeed, true);

		channel.setBackgroundColor(getContext().getResources().getColor(R.color.FeechaTurquoise));

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Only rows after the first are anchored, always to the row added just before.
		if (numDefaultChannels > 1) { // this is not the first view to add
			lp.addRule(RelativeLayout.BELOW, numDefaultChannels - ONE_DEFAULT_CHANNEL_ROW_RESERVATION + DEFAULT_CHANNELS_STARTING_ID);
		}

		lp.setMargins(0, 2,  0, 0);
		defaultChannelsLayout.addView(channel, lp);
		return channel;

	}

	/**
	 * Add a locked channel to the list of default channels, below the
	 * previously added one.
	 *
	 * @param userChannel
	 * @return
	 */
	private ChannelFeedView addLockedChannel(UserChannel userChannel) {

		ChannelFeedView channel = new ChannelFeedView(getContext());
		channel.setListener(this);
		ChannelFeed channelFeed = new ChannelFeed(userChannel, ChannelType.LOCKED);

		channel.setId(++numDefaultChannels + DEFAULT_CHANNELS_STARTING_ID);
		channel.setupChannelFeedView(channelFeed, true);

		channel.setBackgroundColor(getContext().getResources().getColor(R.color.FeechaTurquoise));
		// Same placement as addDefaultChannel, except the feed type is LOCKED and the row is
		// locked after setup.
		channel.lockChannel();

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		if (numDefaultChannels > 1) { // this is not the first view to add
			lp.addRule(RelativeLayout.BELOW, numDefaultChannels - ONE_DEFAULT_CHANNEL_ROW_RESERVATION + DEFAULT_CHANNELS_STARTING_ID);
		}

		lp.setMargins(0, 2,  0, 0);
		defaultChannelsLayout.addView(channel, lp);
		return channel;

	}


	@Override
	public void onClick(View view) {
		// Compares the clicked view's id with the add-location button's id.
		if (view.getId() == R.id.channelView_addInterest) {
			onAddLocationClicked();
		}

	}

	/**
	 * Matches rows and sub-channels by view tag. A null id is ignored.
	 */
	public void setUnreadFeechaCount(String userChannelId, int number) {

		if (userChannelId != null) {

			// Set when a whole feed row carries the id. In that case the loop stops, and a second
			// feed sharing that location is updated below.
			boolean isCombinedFeed = false;
			for (int i = 0; i < userChannelFeedLayout.getChildCount(); i++) {
				View v = userChannelFeedLayout.getChildAt(i);
				if (v instanceof ChannelFeedView) {
					if (userChannelId.equals(v.getTag())) {
						((ChannelFeedView) v).setNumUnreadFeechaCount(number);
						isCombinedFeed = true;
						break;
					}
					else {
						ChannelFeedView feedView = ((ChannelFeedView) v);
						View child = feedView.findViewWithTag(userChannelId);
						// When no row has this tag, each row's descendants are searched, and a
						// matching SubChannelView in any row gets the count.
						if(child instanceof SubChannelView){
							((SubChannelView) child).setNumUnreadFeechaCount(number, true);
						}
					}
				}
			}

			if(isCombinedFeed){
				// Asks SharedFeechaData for another feed id at the same location, so both rows
				// show the same count.
				String userChannelFeedId = SharedFeechaData.getInstance().getUserChannelFeedIdWithSameChannelFeedLocation(userChannelId);
				if(userChannelFeedId != null){
					View v = userChannelFeedLayout.findViewWithTag(userChannelFeedId);
					// findViewWithTag can return a nested view, so only a ChannelFeedView carrying
					// exactly that tag is updated.
					if (v instanceof ChannelFeedView
							&& userChannelFeedId.equals(v.getTag())) {
						((ChannelFeedView) v).setNumUnreadFeechaCount(number);
					}
				}
			}
		}
	}


	private void onAddLocationClicked() {

		// Logs an analytics event before forwarding. With no listener set, the click is only
		// logged.
		FlurryAgent.logEvent("V3_ChannelView_AddLocationClicked");

		if (listener != null)
			listener.onAddLocationClicked();

	}


	public Listener getListener() {
		return listener;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}


	@Override
	public void onAnimationEnd(Animation arg0) {
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
	}

	@Override
	public void optionToggled(String option, int state) {

	}

	@Override
	public void optionClicked(String option) {
		// Options are matched by their localized label, ignoring case.
		if(option.equalsIgnoreCase(getContext().getString(R.string.Option_deleteChannel))) {
			onDeleteChannelFeedClicked(settingsChannelFeedId);
		}
		if(option.equalsIgnoreCase(getContext().getString(R.string.Option_editChannel))){
			onEditChannelClicked(settingsChannelFeedId);
		}
	}

	@Override
	public void optionsViewVisible() {

	}

	/**
	 * Sets the nearby row's state. With location services off, the row is enabled, contracted and
	 * its drop-down hidden. Once location has been updated this session, no nearby call is in
	 * progress and the nearby channel has an id other than the NEARBY constant, the row is
	 * enabled. Otherwise it is disabled.
	 */
	@Override
	public void onViewWillAppear() {
		try {
			if (!LocationUtil.isLocationEnabled(getContext())) {
				nearby.setEnabled(true);
				nearby.contract();
				nearby.changeDropDownVisibility(View.GONE);
			} else if(FeechaApp.hasLocationBeenUpdatedForThisSession && !SharedFeechaData.getInstance().isNearbyChannelCallInProgress() && SharedFeechaData.getInstance().getChannel(UserChannel.NEARBY) != null && SharedFeechaData.getInstance().getChannel(UserChannel.NEARBY).getChannelId() != null && !UserChannel.NEARBY.equals(SharedFeechaData.getInstance().getChannel(UserChannel.NEARBY).getChannelId())){
				nearby.setEnabled(true);
			}
			else
			{
				nearby.setEnabled(false);
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onViewWillHide() {

	}

	@Override
	public void onViewGone() {
		// Matches the three registrations made in the constructor.
		SharedFeechaData.getInstance().removeLoginListener(this);
		SharedFeechaData.getInstance().removeChannelChangeListener(this);
		SharedFeechaData.getInstance().removeLoadupChannelListener(this);

	}


	@Override
	public void didLogin() {
		// Both lists are rebuilt on a login change, since the profile flags and feeds can differ.
		populatePrimaryChannels(); // repopulate channels to show bookmarks
		populateUserChannelFeeds();

	}


	@Override
	public void didLogout() {
		populatePrimaryChannels(); // repopulate channels to hide bookmarks
		populateUserChannelFeeds();

	}

	/**
	 * Finds the feed row by tag, scrolls toward it, hides it, and 450 ms later slides it in from
	 * the left over 500 ms. If no row has that tag, only the layout is made visible.
	 */
	public void slideInChannel(String channelId)
	{
		//First we need to find the channel via its tag
		final View v = userChannelFeedLayout.findViewWithTag(channelId);

		if(userChannelFeedLayout.getVisibility() != View.VISIBLE) {
			userChannelFeedLayout.setVisibility(View.VISIBLE);
		}

		if(v != null)
		{
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					// Scrolls so the row's bottom is three row heights above the target edge. The
					// cast applies before the times-three, so a 1280 px screen gives
					// (int)(0.0703125*1280)*3 = 90*3 = 270 px.
					scrollView.smoothScrollTo(0, userChannelFeedLayout.getTop() + v.getBottom() - (int) (0.0703125F * Screen.getInstance().height()) * 3);
				}
			});

			//First we start the view as invisible
			v.setVisibility(View.INVISIBLE);
			// Moves the row horizontally from one screen width to the left to its own place, with
			// no vertical movement.
			final Animation slideInAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, -Screen.getInstance().width(), Animation.ABSOLUTE, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);

			slideInAnimation.setInterpolator(new SinusoidalInterpolator());
			slideInAnimation.setDuration(500);
			// The row is made visible only just before the animation starts, so it never shows in
			// place before sliding in.
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					v.setVisibility(View.VISIBLE); //We make it visible before it animates in
					v.startAnimation(slideInAnimation);
				}
			}, 450);
		}
	}

	@Override
	public void onUserChannelFeedsAdded(List<ChannelFeed> channelFeeds) {
		populateUserChannelFeeds();
	}

	@Override
	public void onChannelEditted(String prevChannelId, ChannelFeed edittedChannelFeed) {
		// The row keeps its id and position and is only set up again with the edited feed.
		View v = userChannelFeedLayout.findViewWithTag(prevChannelId);
		if(v != null && v instanceof ChannelFeedView)
		{
			((ChannelFeedView) v).setupChannelFeedView(edittedChannelFeed, false);
		}
	}

	@Override
	public void onChannelDeleted(String channelId) {
		try {
			// If the tag belongs to a nested view rather than a row, the cast throws, and the
			// catch block below only renumbers the rows.
			final ChannelFeedView v = (ChannelFeedView) userChannelFeedLayout.findViewWithTag(channelId);
			if (v != null) {
				Animation slideOutAnimation = new TranslateAnimation(
						Animation.ABSOLUTE, 0, Animation.ABSOLUTE, Screen.getInstance().width(),
						Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
				slideOutAnimation.setDuration(500);
				// The row is removed, and the rest renumbered, only after the slide-out ends, so
				// the animation plays on a view that is still attached.
				slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						userChannelFeedLayout.removeView(v);
						rePopulateUserChannelFeedsOnDelete();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationStart(Animation animation) {

					}
				});
				// Only the main build animates. Other builds remove the row and renumber at once.
				if (FeechaBuild.getInstance().isMainBuild()) {
					v.startAnimation(slideOutAnimation);
				}
				else
				{
					userChannelFeedLayout.removeView(v);
					rePopulateUserChannelFeedsOnDelete();
				}
			}
		}
		catch(Exception exception)
		{
			rePopulateUserChannelFeedsOnDelete();
		}
	}

	private void onDeleteChannelFeedClicked(String channelFeedId) {
		// A null id, for example if the dialog was never opened from a row, does nothing.
		if(channelFeedId != null) {
			FlurryAgent.logEvent("V3_ChannelView_DeleteChannelClicked", UserChannel.getFlurryParamMap(SharedFeechaData.getInstance().getChannel(channelFeedId)));
			if(SharedFeechaData.getInstance().isUserLoggedIn()){
				// The server is asked to remove the feed only for a logged-in user, and it is sent
				// the location id extracted from the feed id.
				channelService.removeChannelFeed(SharedFeechaData.getInstance()
						.getCurrentProfile().getUserId(), UserChannel.getLocationIdFromChannelId(channelFeedId), null);
			}

			// The local removal happens whether or not the user is logged in.
			SharedFeechaData.getInstance().removeUserChannel(channelFeedId);
		}
	}
	private void onEditChannelClicked(String channelId) {
		FlurryAgent.logEvent("V3_ChannelView_EditChannelClicked");
		if(listener != null)
			listener.onEditChannelClicked(channelId);
	}

	@Override
	public void onGetNearbyChannelFeedComplete(boolean success) {
		try {
			// The row is enabled only when the fetch succeeded, and its drop-down is shown only
			// then. Failures such as a null nearby are swallowed.
			nearby.setEnabled(success);
			if(success)
				nearby.changeDropDownVisibility(View.VISIBLE);
		}
		catch(Exception e)
		{
		}


	}


	@Override
	public void OnGetNearbyChannelStart() {
		try{
			// Disabled while the nearby fetch runs. onGetNearbyChannelFeedComplete re-enables it
			// on success.
			nearby.setEnabled(false);
		}
		catch(Exception e){}

	}

	@Override
	public void onGetDefaultChannelsComplete() {
		// Both loadup completions rebuild only the user feed list.
		populateUserChannelFeeds();
	}

	@Override
	public void onGetUserChannelsComplete(boolean hasNewFeechas) {
		populateUserChannelFeeds();
	}

	@Override
	public void onPrimaryChannelsChanged() {
		populatePrimaryChannels();
	}

	@Override
	public void onLocalChannelChanged(UserChannel updatedLocalChannel) {}

	@Override
	public void onNearbyChannelFeedChanged(ChannelFeed nearbyChannelFeed) {
		try{
			nearby.setEnabled(true);
			// Replaces the nearby row's content in place and enables it.
			nearby.setupChannelFeedView(nearbyChannelFeed, true);
		}
		catch(Exception e){}
	}

	@Override
	public void onGetNearbyUserChannelCountsComplete(boolean success) {

	}

	@Override
	public void onGetSingleNearbyUserChannelCountComplete(UserChannel nearbyChannel) {

	}

    /**
     * The row whose sub-channels are currently shown, or null if none is.
     */
    private ChannelFeedView lastExpandedChannelFeed;

    @Override
	public void onSubChannelParentVisibilityChanged(ChannelFeedView channelFeedView, boolean visible) {
        // Keeps at most one row expanded: when a row opens, the one tracked before it is
        // contracted.
        if(visible){
            if(lastExpandedChannelFeed != null){
                lastExpandedChannelFeed.contract();
            }
            lastExpandedChannelFeed = channelFeedView;
        } else {
            // The tracker is cleared only when the row being closed is the tracked one, so closing
            // a different row leaves it alone.
            if(channelFeedView != null && channelFeedView.equals(lastExpandedChannelFeed)){
                lastExpandedChannelFeed = null;
            }
        }
	}


	/**
	 * This is the on click listener specifically for clicking on the "main" channel component.
	 * @param userChannelId
	 */
	@Override
	public void onMainChannelClicked(String userChannelId) {
		// The main part of a row and its sub-channels both end in onChannelClicked. Only the
		// sub-channel path also sets the prompt flag.
		if(listener != null)
			listener.onChannelClicked(userChannelId);
	}

	/**
	 * This is the on click listener specifically for clicking on any sub channel in the channel feed view.
	 * @param userChannelId
	 */
	@Override
	public void onSubChannelClicked(String userChannelId) {

		//Mark the sub channel prompt as shown so it is not shown again.
		SharedFeechaData.getInstance().setHasSubChannelPromptBeenShown(true);

		if(listener != null)
			listener.onChannelClicked(userChannelId);
	}

	@Override
	public void onSettingsClicked(String channelFeedId, String mainChannelDisplayName) {
		FlurryAgent.logEvent("V3_ChannelView_SettingsButtonClicked");
		// Stores the id so the dialog's actions apply to this row.
		this.settingsChannelFeedId = channelFeedId;
		settingsDialog.setMessage(mainChannelDisplayName);
		// Delete is disabled for the city and nearby feeds and enabled for every other feed.
		settingsDialog.getView().setOptionEnabled(getContext().getString(R.string.Option_deleteChannel), !UserChannel.isChannelCityOrNearby(channelFeedId));
		settingsDialog.show();
	}



	/**
	 * Styles a given TextView as a channel row. Padding is 4% of screen width on both sides, so a
	 * 720 px wide screen gets 28 px each side. Text size is set in pixels as a ratio of screen
	 * height.
	 */
	public static TextView getChannelRowView(TextView view, String itemText, Context context, boolean useTextPadding){
		view.setText(itemText);
		view.setBackgroundColor(context.getResources().getColor(R.color.FeechaTurquoise));
		view.setGravity(Gravity.CENTER_VERTICAL);

		if(useTextPadding)
			view.setPadding((int) (Screen.getInstance().width() * 0.04F), 0, (int) (Screen.getInstance().width() * 0.04F), 0);

		view.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (SplitActivity.CHANNEL_HEADER_TO_SCREEN_RATIO * Screen.getInstance().height()));
		view.setTextColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
		view.setTypeface(FeechaFonts.getLight(context));
		view.setSingleLine();
		return view;
	}

	public static TextView getChannelRowView(String itemText, Context context) {
		// Creates a FeedbackTextView row without padding.
		return getChannelRowView(itemText, context, false);
	}

	public static TextView getChannelRowView(String itemText, Context context, boolean useTextPadding) {
		TextView view = new FeedbackTextView(context);
		view.setText(itemText);
		view.setBackgroundColor(context.getResources().getColor(R.color.FeechaTurquoise));
		view.setGravity(Gravity.CENTER_VERTICAL);


		if(useTextPadding)
			view.setPadding((int) (0.04F * Screen.getInstance().width()), 0, 0, 0);

		view.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (SplitActivity.CHANNEL_HEADER_TO_SCREEN_RATIO * Screen.getInstance().height()));
		view.setTextColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
		view.setTypeface(FeechaFonts.getLight(context));
		view.setSingleLine();
		return view;
	}


	public void repopulateUserChannelFeeds() {
	}
}
