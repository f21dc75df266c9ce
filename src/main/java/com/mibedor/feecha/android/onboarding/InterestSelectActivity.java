/*
 * Lets the user pick interests from a grid of Interest tiles, three per row, either during
 * onboarding or reset or to edit the interests of an existing channel whose id arrives in the
 * CHANNEL_FEED_EDIT_KEY extra. onCreate builds the grid, marks the starting selection and wires
 * the next button, which sends an edit request, a nearby-interests request or a local nearby
 * update, depending on the channel and on login state. Server replies come back through onSuccess
 * and onFailure, which route on the key placed in each request's handler context; successful paths
 * finish and reopen SplitActivity. The CUSTOM and USER tiles open a keyboard input screen instead
 * of toggling, and onActivityResult turns its text into custom tags or a user lookup. The
 * inherited selectedItems set, customSelectedInterests and the baseline selectedInterests are
 * shared by all of these steps.
 */
package com.mibedor.feecha.android.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.mibedor.feecha.android.ActivityResultCodeConstants;
import com.mibedor.feecha.android.GeneralKeyboardInputActivity;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.serviceinitiator.ChannelServiceInitiator;
import com.mibedor.feecha.android.comms.serviceinitiator.ProfileServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.ChannelFeed;
import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.data.clientserver.LocationFeedsRequest;
import com.mibedor.feecha.android.data.clientserver.Profile;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.data.clientserver.UserLocationFeed;
import com.mibedor.feecha.android.shared.LoadupChannelsFetchListener;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.shared.UserFeedsManager;
import com.mibedor.feecha.android.split.SplitActivity;
import com.mibedor.feecha.android.stores.ChannelPrefStore;
import com.mibedor.feecha.android.ui.screens.FullLoadingView;
import com.mibedor.feecha.android.util.FeechaBuild;
import com.mibedor.feecha.android.util.FeechaUtil;
import com.mibedor.feecha.android.util.Screen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class InterestSelectActivity extends BaseSelectActivity implements HttpSimpleCallbackHandler, LoadupChannelsFetchListener
{
	/**
	 * Carries the id of the channel being edited; when present the screen is in edit mode, and the
	 * id is also compared with UserChannel.NEARBY to choose the request.
	 */
	public static final String CHANNEL_FEED_EDIT_KEY = "CHANNEL_FEED_EDIT_KEY";
	public static final String INTERESTS_SELECTED_KEY = "INTERESTS_SELECTED_KEY";
	public static final String USER_CHANNEL_FEED_ADDED_ID = "USER_CHANNEL_FEED_ADDED_ID";
	/**
	 * Extra put on the SplitActivity intent, carrying the channel id returned by tempSubscribeUser
	 * for a looked-up user.
	 */
	public static final String HACK_VIEW_USER_FEECHAS="HACK_VIEW_USER_FEECHAS";
	/**
	 * Each request puts its own key into its handler context as both key and value, and onSuccess
	 * and onFailure use containsKey on these keys to pick the handler.
	 */
	private static final String ADD_CHANNEL_FEEDS_HANDLER_KEY = "ADD_CHANNEL_FEEDS_HANDLER_KEY";
	private static final String EDIT_CHANNEL_FEED_LOGGED_IN_HANDLER_KEY = "EDIT_CHANNEL_FEED_LOGGED_IN_HANDLER_KEY";
	private static final String EDIT_CHANNEL_FEED_ANON_HANDLER_KEY = "EDIT_CHANNEL_FEED_ANON_HANDLER_KEY";
	private static final String SET_NEARBY_INTERESTS_HANDLER_KEY = "SET_NEARBY_INTERESTS_HANDLER_KEY";
	/**
	 * Option strings of the two special tiles, compared case-insensitively; they open keyboard
	 * input instead of being plain selections.
	 */
	private static final String CUSTOM="CUSTOM";
	private static final String USER="USER";

	/**
	 * The selection the screen opened with, taken from the edited channel or else from the last
	 * saved selection; hasInterestsChanged compares the current selection against it.
	 */
	private Set<String> selectedInterests=null;
	private String editChannelFeedUserId;
	/**
	 * Free-text tags not among the known interests; starts empty so the CUSTOM tile is unselected
	 * unless tags are loaded or entered.
	 */
	private Set<String> customSelectedInterests = new HashSet<String>();

	private ChannelServiceInitiator channelService;
	private TriOptionImageAdapter optionAdapter;
	private FullLoadingView loadingView;

	/**
	 * Set only on the anonymous nearby path, so onNearbyChannelFeedChanged leaves the screen only
	 * for an update this screen started.
	 */
	private boolean initiatedNearbyChannelFeedUpdate;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.interest_select_layout);

		channelService = new ChannelServiceInitiator(this, this);

		loadingView = (FullLoadingView) findViewById(R.id.interestSelect_loading);
		RelativeLayout.LayoutParams loadingParams = (RelativeLayout.LayoutParams) loadingView.getLoadingView().getLayoutParams();
		if (loadingParams != null)
		{
			// The spinner is a square whose side is a quarter of the screen width, e.g. 720 px
			// wide gives 180 x 180.
			loadingParams.height = Screen.getInstance().width() / 4;
			loadingParams.width = loadingParams.height;
		}

		if (getIntent() != null)
		{
			editChannelFeedUserId = getIntent().getStringExtra(CHANNEL_FEED_EDIT_KEY);
		}

		selectedInterests=null;
		if (editChannelFeedUserId != null)
		{
			UserChannel curChannelFeedChannel = SharedFeechaData.getInstance().getChannel(getIntent().getStringExtra(CHANNEL_FEED_EDIT_KEY));

			if (curChannelFeedChannel != null && curChannelFeedChannel.getInterests() != null){
				selectedInterests = new HashSet<String>(curChannelFeedChannel.getInterests());
			}

			if (FeechaUtil.isCurrentUserFeechaEmployee() && selectedInterests != null){
				// Only for employees, tags that Interest.filterTags does not return are split off
				// as custom; if it returns {sports} for {sports, knitting}, custom becomes
				// {knitting}.
				customSelectedInterests = new HashSet<String>(Sets.difference(selectedInterests,new HashSet<String>(Interest.filterTags(selectedInterests) ) ));
			}
		}


		// Covers a screen that is not editing, a channel that is not found, and a channel without
		// interests.
		if( selectedInterests==null )
		{
			selectedInterests = SharedFeechaData.getInstance().getLastSelectedInterests();
		}

		nextButton = (TextView) findViewById(R.id.interestSelect_nextButton);
		initTextButtonParent(findViewById(R.id.interestSelect_buttonParent), 0);
		initNextButton(nextButton, 0); 

		if (isNormalMode())
		{
			nextButton.setText("done");  
		}

		TextView cancelButton = (TextView) findViewById(R.id.interestSelect_cancelButton);

		initCancelButton(cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// finish(false) slides down in edit mode and fades out otherwise.
				finish(false);
			}
		}); 
		ListView gridView = (ListView) findViewById(R.id.interestSelect_interestGrid);
		gridView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
		if (isOnboardingMode() || isResetMode())
		{
			// Sizes scale from a 1280 px reference height, multiplying before dividing to keep
			// integer precision: on a 1920 px screen the top margin is 138 and the height 1575, or
			// 1713 in the other modes.
			gridParams.topMargin = (Screen.getInstance().height() * 92 / 1280);

			gridParams.height = (Screen.getInstance().height() * 1050 / 1280);
			// In onboarding or reset, cancel is hidden on every build but the main one.
			if (!FeechaBuild.getInstance().isMainBuild())
			{
				cancelButton.setVisibility(View.GONE);
			}
		}
		else
		{
			gridParams.height = (Screen.getInstance().height() * 1142 / 1280);
		}

		List<Interest> options = Arrays.asList(Interest.values());
		List<OptionImageAdapter.OptionImageAdapterData> dataList = new ArrayList<OptionImageAdapter.OptionImageAdapterData>();

		for (Interest option : options)
		{
			//show admin use only interests only for admins
			if( (FeechaUtil.isCurrentUserFeechaEmployee()==false) && option.isAdminOption() ){
				continue;
			}

			OptionImageAdapter.OptionImageAdapterData data = new OptionImageAdapter.OptionImageAdapterData();
			data.optionImage = option;

			//check on saved selected interests
			data.isSelected = selectedInterests.contains(option.getOption())|| ( CUSTOM.equalsIgnoreCase(option.getOption())  && customSelectedInterests.size()>0);

			dataList.add(data);

			if (data.isSelected)
			{
				// Goes through onLoadItemSelectStateChanged so that a preselected CUSTOM or USER
				// tile does not open the keyboard screen while the grid is built.
				onLoadItemSelectStateChanged(true, data.optionImage.getOption());
			}
		}
		List<List<OptionImageAdapter.OptionImageAdapterData>> adapterData = new ArrayList<List<OptionImageAdapter.OptionImageAdapterData>>();

		int numberOfNormalInterests = Interest.getNumberOfNormalInterests();
		// Normal options come first, cut into rows of three with a shorter last row (10 options
		// give rows of 3, 3, 3, 1); subList needs dataList to hold at least
		// numberOfNormalInterests items. The index of the last normal row is passed to the adapter
		// below.
		List<List<OptionImageAdapter.OptionImageAdapterData>> normalInterests = Lists.partition(dataList.subList(0, numberOfNormalInterests), 3);
		List<List<OptionImageAdapter.OptionImageAdapterData>> recommendedInterests = Lists.partition(dataList.subList(numberOfNormalInterests, dataList.size()), 3);
		adapterData.addAll(normalInterests);
		adapterData.addAll(recommendedInterests);
		optionAdapter = new TriOptionImageAdapter(this, 0, adapterData, 236, 236, 51, 8, 0, 51, normalInterests.size() - 1, 8, 30, 14, 51, optionImageAdapterListener);
		// Gap scaled from a 720 px reference width, e.g. 1080 px gives 9 px, used both between
		// tiles in a row and between rows.
		int spacing = (Screen.getInstance().width() * 6) / 720;
		optionAdapter.setChildHorSpacing(spacing);
		gridView.setDividerHeight(spacing);

		if (isOnboardingMode() || isResetMode())
		{
			optionAdapter.setOnboadingText(getString(R.string.OnBoardingTextBox_step2Message));
			optionAdapter.setOnboadingTitle(getString(R.string.OnBoardingTextBox_step2Title));
		}

		gridView.setAdapter(optionAdapter);

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				try
				{
					// Saved before any branch, so the choice is remembered even when the edit
					// turns out to be unchanged.
					SharedFeechaData.getInstance().setLastSelectedInterests(selectedItems);
					if (editChannelFeedUserId != null)
					{
						//nothing to save if interests are unchanged
						if (!hasInterestsChanged() ){
							finish(false);
							return;
						}
						// A regular channel is edited by sending the whole selection under the
						// channel's location id, with that location's unread timestamps; a channel
						// not found here throws and is only printed by the catch below.
						if (!UserChannel.NEARBY.equalsIgnoreCase(editChannelFeedUserId))
						{
							LocationFeedsRequest editChannelRequest = new LocationFeedsRequest();
							Map<String, Set<String>> locationFeeds = new HashMap<String, Set<String>>();
							String channelId=editChannelFeedUserId;
							UserChannel channel=SharedFeechaData.getInstance().getChannel(editChannelFeedUserId);
							String locId=channel.getLocationId();
							Set<String> interests= new HashSet<String>();
							interests.addAll( selectedItems); 
							locationFeeds.put(locId,interests);
							editChannelRequest.setLocationFeeds(locationFeeds);
							editChannelRequest.setLastUnreadTimestamps(ChannelPrefStore.instance().getUnreadCountMap(channel.getLocationId()));
							// The logged-in path expects one UserLocationFeed back, while the
							// anonymous path marks RESPONSE_TYPE_LIST and its success handler
							// reads a list.
							if (SharedFeechaData.getInstance().isUserLoggedIn())
							{
								Map<String, String> handlerContext = new HashMap<String, String>();
								handlerContext.put(EDIT_CHANNEL_FEED_LOGGED_IN_HANDLER_KEY, EDIT_CHANNEL_FEED_LOGGED_IN_HANDLER_KEY);
								handlerContext.put("RESPONSE_CLASS", UserLocationFeed.class.getName());
								channelService.editChannel(SharedFeechaData.getInstance().getCurrentProfile().getUserId(), editChannelRequest, handlerContext);
								loadingView.startLoading();
							}
							else
							{
								Map<String, String> handlerContext = new HashMap<String, String>();
								handlerContext.put(EDIT_CHANNEL_FEED_ANON_HANDLER_KEY, EDIT_CHANNEL_FEED_ANON_HANDLER_KEY);
								handlerContext.put("RESPONSE_TYPE_LIST", "");
								handlerContext.put("RESPONSE_CLASS", UserLocationFeed.class.getName());
								channelService.addUserChannelFeedsAnon( editChannelRequest, handlerContext);
								loadingView.startLoading(); 
								changeClickableState(false); 
							}
						}
						else if (SharedFeechaData.getInstance().isUserLoggedIn())
						{
							// Nearby channel for a logged-in user: the selection is sent with the
							// last known location and all unread timestamps.
							Map<String, String> context = new HashMap<String, String>();
							context.put(SET_NEARBY_INTERESTS_HANDLER_KEY, SET_NEARBY_INTERESTS_HANDLER_KEY);
							context.put("RESPONSE_CLASS", UserLocationFeed.class.getName());

							Set<String> selectedInterests = new HashSet<String>(selectedItems);
							LocationFeedsRequest feedsRequest = new LocationFeedsRequest();
							feedsRequest.setLastUnreadTimestamps(ChannelPrefStore.instance().getUnreadCountMap());
							feedsRequest.setNearbyInterests(selectedInterests);

							channelService.setNearbyInterests(SharedFeechaData.getInstance().getCurrentProfile().getUserId(), SharedFeechaData.getInstance().getLastKnownLocation(null), feedsRequest, context);
							loadingView.startLoading();
						}
						else
						{ 
							// Nearby channel for an anonymous user: interests are stored locally
							// and a refresh is started, whose result arrives through
							// onNearbyChannelFeedChanged once the flag below is set.
							SharedFeechaData.getInstance().updateNearbyInterests(selectedItems);
							SharedFeechaData.getInstance().updateNearbyChannelFeedFromServer(SharedFeechaData.getInstance().getLastKnownLocation(null));
							loadingView.startLoading();
							changeClickableState(false);
							initiatedNearbyChannelFeedUpdate = true;
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Registered here and removed in onStop, so nearby feed changes are only seen while the
		// screen is visible.
		SharedFeechaData.getInstance().addLoadupChannelListener(this);

		// Onboarding and the non-edit case fade in; editing an existing channel slides up.
		if (isOnboardingMode() || editChannelFeedUserId == null)
			overridePendingTransition(R.anim.splash_fade_in, R.anim.fade_out);
		else
			overridePendingTransition(R.anim.slideup, R.anim.fade_out);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		SharedFeechaData.getInstance().removeLoadupChannelListener(this);
	}

	@Override
	protected void carryOutActvitityDestroyViewCleanUp(View rootView)
	{
	}

	/**
	 * Finishes with the quick slide-down transition, then opens SplitActivity carrying the
	 * onboarding and reset flags.
	 */
	private void goBackToSplitActivity()
	{
		finish(true);
		Intent mainIntent = SplitActivity.getSplitActivityIntent(this);
		mainIntent.putExtra("IS_ONBOARDING", isOnboardingMode());
		mainIntent.putExtra("IS_RESET", isResetMode());
		startActivity(mainIntent);

	}

	/**
	 * In onboarding or reset the shared cache is replaced by the returned feeds, the first feed's
	 * main-channel interests become the nearby interests, the last user feed becomes the last
	 * known channel and its feechas are fetched, and onboarding is marked complete; otherwise the
	 * feeds are appended and RESULT_OK is set.
	 */
	private void onAddChannelsSuccess(String response, Map<String, String> handlerContext, Envelope responseData)
	{
		try
		{
			List<UserLocationFeed> userLocationFeeds = (List) responseData.getData();

			List<ChannelFeed> newUserChannelFeeds = UserFeedsManager.convertLocationFeedsToChannelFeeds(userLocationFeeds);

			if (isOnboardingMode() || isResetMode())
			{
				SharedFeechaData.getInstance().clearCache();
				SharedFeechaData.getInstance().updateUserChannelFeeds(newUserChannelFeeds);
				SharedFeechaData.getInstance().updateDefaultChannelFeeds(newUserChannelFeeds);

				if (newUserChannelFeeds.size() > 0)
				{
					SharedFeechaData.getInstance().updateNearbyInterests(new HashSet<String>(newUserChannelFeeds.get(0).getMainChannel().getInterests()));
					List<ChannelFeed> userFeeds = SharedFeechaData.getInstance().getUserChannelFeeds();

					UserChannel channel = SharedFeechaData.getInstance().setLastKnownChannel(userFeeds.get(userFeeds.size() - 1).getMainChannel());
					SharedFeechaData.getInstance().getFeechaSearchServiceHelper().getChannelFeechasAsync(true, 25, true, false, channel);
					SharedFeechaData.getInstance().updateDefaultNearbyInterests(new HashSet<String>(newUserChannelFeeds.get(0).getMainChannel().getInterests()));
				}

				SharedFeechaData.getInstance().setOnBoardingComplete(true);
			}
			else
			{
				SharedFeechaData.getInstance().addUserChannelFeeds(newUserChannelFeeds);
				setResult(RESULT_OK, getIntent());
			}
			goBackToSplitActivity();
		}
		catch (Exception e)
		{

			// On any error the spinner stops and the screen stays open.
			loadingView.stopLoading();
		}
	}

	private void onAddChannelsFailure(String response, Map<String, String> handlerContext, HttpResponseState responseState)
	{

	}

	/**
	 * The anonymous edit reply is a list; only its first entry replaces the edited channel, and an
	 * empty or null list still returns to SplitActivity.
	 */
	private void onEditChannelAnonSuccess(String response, Map<String, String> handlerContext, Envelope responseData)
	{
		try
		{
			List<UserLocationFeed> userLocationFeed = (List) responseData.getData();
			if (userLocationFeed != null && userLocationFeed.size() > 0)
			{
				SharedFeechaData.getInstance().editUserChannel(editChannelFeedUserId, UserFeedsManager.convert(userLocationFeed.get(0)));
			}
			goBackToSplitActivity();
		}
		catch (Exception e)
		{

			loadingView.stopLoading();
			e.printStackTrace();
		}
	}

	private void onEditChannelAnonFailure(String response, Map<String, String> handlerContext, HttpResponseState responseState)
	{

	}

	/**
	 * The logged-in edit reply is a single UserLocationFeed that replaces the edited channel.
	 */
	private void onEditChannelLoggedInSuccess(String response, Map<String, String> handlerContext, Envelope responseData)
	{
		try
		{
			UserLocationFeed userLocationFeed = (UserLocationFeed) responseData.getData();
			SharedFeechaData.getInstance().editUserChannel( editChannelFeedUserId, UserFeedsManager.convert(userLocationFeed));
			goBackToSplitActivity();
		}
		catch (Exception e)
		{
			loadingView.stopLoading();
			e.printStackTrace();
		}
	}

	private void onEditChannelLoggedInFailure(String response, Map<String, String> handlerContext, HttpResponseState responseState)
	{

	}

	private void onSetNearbyInterestsSuccess(String response, Map<String, String> handlerContext, Envelope responseData)
	{
		try
		{
			// Hands the reply to the shared nearby-channel handler so the shared nearby data is
			// updated the same way as a regular nearby fetch.
			SharedFeechaData.getInstance().onGetNearbyChannelSuccess(response, handlerContext, responseData);
			goBackToSplitActivity();
		}
		catch (Exception e)
		{
			loadingView.stopLoading();
			e.printStackTrace();
		}
	}

	private void onSetNearbyInterestsFailure(String response, Map<String, String> handlerContext, HttpResponseState responseState)
	{

	}

	/**
	 * Uses the slide-down exit when editing or when a quick exit is asked for, and a fade
	 * otherwise.
	 */
	public void finish(boolean finishQuick)
	{
		super.finish();
		if (editChannelFeedUserId != null || finishQuick)
			overridePendingTransition(R.anim.splash_fade_in, R.anim.slidedown);
		else
			overridePendingTransition(R.anim.splash_fade_in, R.anim.fade_out);
	}

	@Override
	public String getActivityName()
	{
		return this.getClass().getSimpleName();
	}

	@Override
	public int getRootView()
	{
		return R.id.interestSelect_rootView;
	}

	@Override
	public void unbindResources()
	{
	}

	@Override
	public void onSuccess(String response, Map<String, String> handlerContext, Envelope responseData)
	{
		// Keys are tested in this order and at most one handler runs; a context holding none of
		// them does nothing.
		if (handlerContext.containsKey(ADD_CHANNEL_FEEDS_HANDLER_KEY))
		{
			onAddChannelsSuccess(response, handlerContext, responseData);
		}
		else if (handlerContext.containsKey(EDIT_CHANNEL_FEED_LOGGED_IN_HANDLER_KEY))
		{
			onEditChannelLoggedInSuccess(response, handlerContext, responseData);
		}
		else if (handlerContext.containsKey(EDIT_CHANNEL_FEED_ANON_HANDLER_KEY))
		{
			onEditChannelAnonSuccess(response, handlerContext, responseData);
		}
		else if (handlerContext.containsKey(SET_NEARBY_INTERESTS_HANDLER_KEY))
		{
			onSetNearbyInterestsSuccess(response, handlerContext, responseData);
		}
	}

	@Override
	public void onFailure(String response, Map<String, String> handlerContext, HttpResponseState responseState)
	{
		if (handlerContext.containsKey(ADD_CHANNEL_FEEDS_HANDLER_KEY))
		{
			onAddChannelsFailure(response, handlerContext, responseState);
		}
		else if (handlerContext.containsKey(EDIT_CHANNEL_FEED_LOGGED_IN_HANDLER_KEY))
		{
			onEditChannelLoggedInFailure(response, handlerContext, responseState);
		}
		else if (handlerContext.containsKey(EDIT_CHANNEL_FEED_ANON_HANDLER_KEY))
		{
			onEditChannelAnonFailure(response, handlerContext, responseState);
		}
		else if (handlerContext.containsKey(SET_NEARBY_INTERESTS_HANDLER_KEY))
		{
			onSetNearbyInterestsFailure(response, handlerContext, responseState);
		}

		// Runs after whichever handler matched, or with none matched, so every failed request
		// stops the spinner and re-enables clicks.
		loadingView.stopLoading();
		changeClickableState(true);
		onNetworkCallFailure(responseState);
	}

	/**
	 * Returns false only when selectedItems equals the baseline and contains each baseline
	 * interest; e.g. baseline {music, food} with selection {music} returns true.
	 */
	private boolean hasInterestsChanged() {

		if(      selectedItems.equals(selectedInterests))
		{
			for(String interest: selectedInterests){
				if(selectedItems.contains(interest)==false){
					return true;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public void onGetNearbyChannelFeedComplete(boolean success)
	{
	}

	@Override
	public void OnGetNearbyChannelStart()
	{
	}

	@Override
	public void onLocalChannelChanged(UserChannel updatedLocalChannel)
	{
	}

	@Override
	public void onNearbyChannelFeedChanged(ChannelFeed nearbyChannelFeed)
	{
		// Reacts only when this screen started the anonymous nearby refresh, not to refreshes
		// started elsewhere.
		if (initiatedNearbyChannelFeedUpdate)
			goBackToSplitActivity();
	}

	@Override
	public void onGetNearbyUserChannelCountsComplete(boolean success)
	{
	}

	@Override
	public void onGetSingleNearbyUserChannelCountComplete(UserChannel nearbyChannel)
	{
	}

	protected void onLoadItemSelectStateChanged(boolean currentlySelected, String item){

		// During the initial load CUSTOM and USER are skipped, so building the grid never launches
		// the keyboard screen.
		if (CUSTOM.equalsIgnoreCase(item) || USER.equalsIgnoreCase(item)){
		}
		else{
			super.onItemSelectStateChanged(currentlySelected,item);
		}
	}

	//custom select or user select open keyboard input
	@Override
	protected void onItemSelectStateChanged(boolean currentlySelected, String item){

		// Selecting CUSTOM opens the tag input; deselecting drops the custom tags from the
		// selection but keeps customSelectedInterests, so reopening the input shows them again.
		// USER opens the lookup whether it is being selected or deselected.
		if (CUSTOM.equalsIgnoreCase(item))
		{ 
			if( currentlySelected ){
				customInterestClicked();
			} 
			else{
				selectedItems.removeAll(customSelectedInterests);
			}
		} 
		else if ( USER.equalsIgnoreCase(item) ){
			userClicked();
		}
		else{
			super.onItemSelectStateChanged(currentlySelected,item);
		}
	}

	private void customInterestClicked()
	{
		// The input is prefilled with the current custom tags joined by commas; its result comes
		// back under ADD_CUSTOM_INTERESTS.
		Intent intentInput = new Intent(this, GeneralKeyboardInputActivity.class);
		intentInput.putExtra("HINT", "input custom interests, seperated by commas");
		intentInput.putExtra("TEXT", StringUtils.join(customSelectedInterests,','));
		startActivityForResult(intentInput, ActivityResultCodeConstants.ADD_CUSTOM_INTERESTS );
	}
	private void userClicked()
	{
		// The typed username comes back under VIEW_USER_FEEHCAS_TEXT_BOX.
		Intent intentInput = new Intent(this, GeneralKeyboardInputActivity.class);
		intentInput.putExtra("HINT", "input username without '@'");
		startActivityForResult(intentInput, ActivityResultCodeConstants.VIEW_USER_FEEHCAS_TEXT_BOX );
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for both requests.
		if (resultCode == RESULT_OK)
		{
			if ( requestCode == ActivityResultCodeConstants.ADD_CUSTOM_INTERESTS)
			{
				//user selects custom item but unselects or sets a different interest
				selectedItems.removeAll(customSelectedInterests);
				// Old custom tags are removed from the selection and cleared first, so new input
				// replaces them rather than adding to them.
				customSelectedInterests.clear();

				if ( data.getStringExtra("TEXT") != null && !data.getStringExtra("TEXT").equals(""))
				{
					String reponseTags = data.getStringExtra("TEXT");
					// Trimmed, lowercased with Locale.US, split on commas, and each piece trimmed
					// again: " Jazz, Indie Rock " gives jazz and indie rock.
					String tags[] = reponseTags.trim().toLowerCase(Locale.US).split(",");
					for ( String tag : tags)
					{
						customSelectedInterests.add(tag.trim());
					}
					selectedItems.addAll(customSelectedInterests);
					// The counter rises by one per accepted input, however many tags it held.
					numSelected++;
					nextButton.setEnabled(true);
				}

			}
			else if ( requestCode == ActivityResultCodeConstants.VIEW_USER_FEEHCAS_TEXT_BOX )
			{

				if (data.getStringExtra("TEXT") != null && !data.getStringExtra("TEXT").equals(""))
				{
					String username  = data.getStringExtra("TEXT" );

					try 
					{
						// Only one leading '@' is removed: "@bob" becomes "bob" and "@@bob"
						// becomes "@bob".
						if (username.charAt(0)=='@')
						{
							username = username.substring(1);
						}

						// On success the profile is cached and temporarily subscribed to, and
						// SplitActivity opens on the resulting channel; on failure a toast shows
						// the server response and the spinner stops.
						ProfileServiceInitiator profileService = new ProfileServiceInitiator(this, new HttpSimpleCallbackHandler(){

							@Override
							public void onSuccess(String response,Map<String, String> handlerContext, Envelope responseData)
							{
								Profile getUserProfile = (Profile) responseData.getData();
								SharedFeechaData.getInstance().getProfileCache().cacheProfile(getUserProfile,true);

								String channelId = SharedFeechaData.getInstance().tempSubscribeUser(getUserProfile);

								goToSplitActivityAndShowUserFeechas(channelId);
							}

							@Override
							public void onFailure(String response,Map<String, String> handlerContext, HttpResponseState responseState)
							{
								String msg ="FAILED TO GET PROFILE : "; 
								if (response != null)
								{
									msg += response;
								}
								Toast.makeText(InterestSelectActivity.this, msg, Toast.LENGTH_LONG).show(); 
								loadingView.stopLoading();

							}
						});

						Map<String, String> handlerContext = new HashMap<String, String>();
						handlerContext.put("RESPONSE_CLASS", Profile.class.getName());	
						profileService.getUserProfileViaUsername(username, handlerContext);
						loadingView.startLoading(); 

					}
					catch(Exception e)
					{
						e.printStackTrace();
					} 
				}
			}
		}
	}

	private void goToSplitActivityAndShowUserFeechas(String channelId)
	{
		// A null channel id does nothing, leaving this screen open.
		if( channelId != null)
		{
			finish(true);
			Intent mainIntent = SplitActivity.getSplitActivityIntent(this);

			mainIntent.putExtra(HACK_VIEW_USER_FEECHAS, channelId );

			startActivity(mainIntent);
		}

	}
}
