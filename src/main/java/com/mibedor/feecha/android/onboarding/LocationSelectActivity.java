/*
 * Lets the user pick locations, either from a list of location images with a "view all locations"
 * footer (onboarding and reset modes) or straight from a full text list (normal mode), then sends
 * the picks to the server. Neighbourhood preferences fill locationsLookUp, which maps display name
 * to location id; in normal mode, locations already in the user's channel feeds are left out. Both
 * lists read selectedItems from the base class and are resynced whenever the user switches between
 * them. Next builds a LocationFeedsRequest, and UserFeedsManager converts a successful reply
 * asynchronously. The result is stored in SharedFeechaData and control returns to SplitActivity,
 * while a failed reply re-enables the screen.
 */
package com.mibedor.feecha.android.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.serviceinitiator.ChannelServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.ChannelFeed;
import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.data.clientserver.LocationFeedsRequest;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.data.clientserver.UserLocationFeed;
import com.mibedor.feecha.android.onboarding.LocationAdapter.LocationAdapterData;
import com.mibedor.feecha.android.onboarding.OptionImageAdapter.OptionImageAdapterData;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.shared.UserFeedsManager;
import com.mibedor.feecha.android.split.SplitActivity;
import com.mibedor.feecha.android.stores.ChannelPrefStore;
import com.mibedor.feecha.android.stores.NeighbourhoodPrefStore;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.UIUtil;
import com.mibedor.feecha.android.ui.screens.FullLoadingView;
import com.mibedor.feecha.android.util.ColorUtil;
import com.mibedor.feecha.android.util.FeechaBuild;
import com.mibedor.feecha.android.util.Screen;
import com.mibedor.feecha.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Ui for selecting locations.
 * 
 */
public class LocationSelectActivity extends BaseSelectActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		HttpSimpleCallbackHandler, UserFeedsManager.Callback {
	/**
	 * Maps each location display name, as shown in the full list and kept in selectedItems, to the
	 * id sent in the request; insertion order from the preference store becomes the list order.
	 */
	private final Map<String, String> locationsLookUp = new LinkedHashMap<String, String>();

	private Animation allLocationSlideUpAnimation;
	private Animation allLocationSlideDownAnimation;

	/**
	 * Id given to the footer view at runtime so onClick can tell it apart from the next button.
	 */
	private static int FOOTER_ID = 245;

	/**
	 * True only until the first onStart, so the slide-up entry transition plays once and not on
	 * later restarts.
	 */
	boolean shouldSlideUp = true;

	private ListView allLocationListView;
	private ListView locationImageListView;

	private FullLoadingView loadingView;

	private LocationAdapter locationAdapter;
	private OptionImageAdapter locationImageAdapter;

	private ChannelServiceInitiator channelService;
	private TextView backButton;

	public static final String LOCATIONS_SELECTED_KEY = "LOCATIONS_SELECTED_KEY";
	/**
	 * Set in onResume only in onboarding and reset modes and cleared in onDestroy, so it holds the
	 * such screen that last resumed.
	 */
	public static Activity currentActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		channelService = new ChannelServiceInitiator(this, this);

		List<ChannelFeed> channelFeeds = SharedFeechaData.getInstance()
				.getUserChannelFeeds();
		final Set<String> existingUserLocations = new HashSet<String>();

		// Current locations are collected only in normal mode, so onboarding and reset start from
		// an empty set. Names are lowercased and the NEARBY feed is skipped, so a neighbourhood
		// key or option string matches only if it is lowercase too.
		if (isNormalMode()) {
			for (ChannelFeed feed : channelFeeds) {
				if (feed.getMainChannel() != null
						&& feed.getMainChannel().getLocationName() != null
						&& !UserChannel.NEARBY
								.equalsIgnoreCase(feed.getUserChannelFeedId())) {
					existingUserLocations.add(feed.getMainChannel()
							.getLocationName().toLowerCase(Locale.US));
				}
			}
		}

		NeighbourhoodPrefStore prefStore = SharedFeechaData.getInstance()
				.getNeighbourHoodPrefStore();

		Map<String, String> neighbourhoodData = prefStore.getNeighbourhoods();
		if (neighbourhoodData != null) {
			Iterator<Map.Entry<String, String>> it = neighbourhoodData.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				// Entries with a null or empty key or value, or with a key already among the
				// user's locations, are dropped.
				if (entry != null && StringUtil.notNullorEmpty(entry.getKey())
						&& StringUtil.notNullorEmpty(entry.getValue())
						&& !existingUserLocations.contains(entry.getKey())) {
					locationsLookUp.put(entry.getKey(), entry.getValue());
				}
			}
		}

		setContentView(getRootView());

		loadingView = (FullLoadingView) findViewById(R.id.locationSelect_loading);
		RelativeLayout.LayoutParams loadingViewLayout = (RelativeLayout.LayoutParams) loadingView
				.getLoadingView().getLayoutParams();
		if (loadingViewLayout != null) {
			// The spinner is a square a quarter of the screen width, e.g. 270 px on a 1080 px wide
			// screen.
			loadingViewLayout.height = Screen.getInstance().width() / 4;
			loadingViewLayout.width = loadingViewLayout.height;
		}
		nextButton = (TextView) this
				.findViewById(R.id.locationSelect_nextButton);
		nextButton.setOnClickListener(this);
		nextButton.setEnabled(false);

		initTextButtonParent(
				this.findViewById(R.id.locationSelect_buttonParent), 0);
		initNextButton(nextButton, 0);

		backButton = (TextView) findViewById(R.id.locationSelect_cancelButton);

		initCancelButton(backButton);
		backButton.setEnabled(!isOnboardingMode());

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In onboarding mode back always returns from the full list to the image list, and
				// in reset mode it does so only while the full list is visible. Normal mode, and
				// reset mode on the image list, close the activity. On return, image rows whose
				// option is in selectedItems are marked selected so picks made in the full list
				// show there; flags are only set here, never cleared.
				if (!isNormalMode()
						&& (!isResetMode() || allLocationListView
								.getVisibility() == View.VISIBLE)) {
					backButton.setEnabled(!isOnboardingMode());
					locationImageListView.setVisibility(View.VISIBLE);
					allLocationListView.setVisibility(View.GONE);
					allLocationListView
							.startAnimation(allLocationSlideDownAnimation);
					for (OptionImageAdapterData d : locationImageAdapter
							.getAdapterData()) {
						if (selectedItems.contains(d.optionImage.getOption())) {
							d.isSelected = true;
						}
					}
					locationImageAdapter.notifyDataSetChanged();
				} else {
					LocationSelectActivity.this.finish();
				}
			}
		});

		locationImageListView = (ListView) this
				.findViewById(R.id.locationSelect_locationImageList);
		locationImageListView.setOnScrollListener(this);
		// The footer is a TextView from the layout, restyled by getFooterView; its clicks reach
		// onClick through FOOTER_ID.
		View footerView = getFooterView("view all locations");
		footerView.setOnClickListener(this);

		RelativeLayout.LayoutParams loadingImageListViewLayout = (RelativeLayout.LayoutParams) locationImageListView
				.getLayoutParams();

		if (isOnboardingMode() || isResetMode()) {
			// Sizes use a 1280 px tall reference screen: on a 1920 px screen the top margin is
			// 1920*92/1280 = 138 px and the height 1920*1050/1280 = 1575 px.
			loadingImageListViewLayout.topMargin = Screen.getInstance()
					.height()
					* 92
					/ 1280;
			loadingImageListViewLayout.height = Screen.getInstance().height()
					* 1050
					/ 1280;
		} else {
			// Normal mode never shows the image list.
			locationImageListView.setVisibility(View.GONE);
		}

		// Slides the full list up from a distance equal to the image list's layout height to its
		// resting place; the slide-down reverses it. In normal mode that height is whatever the
		// layout gave, since it is not set above.
		allLocationSlideUpAnimation = new TranslateAnimation(Animation.ABSOLUTE, // from
																					// Xtype
				0.0f, // from Xval
				Animation.ABSOLUTE, // toXtype
				0.0f, // toXval
				Animation.ABSOLUTE, // fromYtype
				loadingImageListViewLayout.height, // fromYval
				Animation.ABSOLUTE, // toYtype
				0.0f);

		allLocationSlideDownAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, // from Xtype
				0.0f, // from Xval
				Animation.ABSOLUTE, // toXtype
				0.0f, // toXval
				Animation.ABSOLUTE, // fromYtype
				0.0f, // fromYval
				Animation.ABSOLUTE, // toYtype
				loadingImageListViewLayout.height);

		if (FeechaBuild.getInstance().isMainBuild()) {
			allLocationSlideUpAnimation.setDuration(300);
			allLocationSlideDownAnimation.setDuration(300);
		} else {
			allLocationSlideUpAnimation.setDuration(400);
			allLocationSlideDownAnimation.setDuration(400);
		}

		List<OptionImageAdapterData> locationImagesData = new ArrayList<OptionImageAdapterData>();
		if (isOnboardingMode() || isResetMode()) {
			// existingUserLocations is always empty in onboarding and reset modes, so every
			// LocationImage constant becomes an image row here.
			List<OptionImage> options = Arrays.asList((OptionImage[]) LocationImage
					.values());

			for (OptionImage option : options) {
				if (!existingUserLocations.contains(option.getOption())) {
					OptionImageAdapterData data = new OptionImageAdapterData();
					data.optionImage = option;
					locationImagesData.add(data);
				}
			}

			// 720, 244, 86, 25 and 25 are the reference image width, image height, text size and
			// text left and top margins for a 720 px wide screen, which the adapter scales to the
			// device. 102 is the alpha for text on a selected image.
			locationImageAdapter = new OptionImageAdapter(
					LocationSelectActivity.this, 0, locationImagesData,
					720,
					244,
					86,
					25,
					25,
					102,
					this.optionImageAdapterListener);
			locationImageAdapter
					.setOnboadingTitle(getString(R.string.OnBoardingTextBox_step1Title));
			locationImageAdapter
					.setOnboadingText(getString(R.string.OnBoardingTextBox_step1Message));
			locationImageListView.setAdapter(locationImageAdapter);
			// The divider is 12/1280 of the screen height, 18 px on a 1920 px screen.
			locationImageListView.setDividerHeight(Screen.getInstance()
					.height()
					* 12
					/ 1280);
			// Bottom padding equal to the footer height leaves that much room below the last image
			// row.
			locationImageListView.setPadding(0, 0, 0,
					footerView.getLayoutParams().height);

			if (!FeechaBuild.getInstance().isMainBuild()) {
				backButton.setVisibility(View.GONE);
			}
		}

		allLocationListView = (ListView) this
				.findViewById(R.id.locationSelect_allLocationList);
		loadingImageListViewLayout = (RelativeLayout.LayoutParams) allLocationListView
				.getLayoutParams();
		// The full list is 1142/1280 of the screen height, 1713 px on a 1920 px screen.
		loadingImageListViewLayout.height = Screen.getInstance().height()
				* 1142
				/ 1280;

		allLocationListView.setDividerHeight(Screen.getInstance().height()
				* 4
				/ 1280);

		allLocationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Deselection is refused while numSelected is at or below
				// minimumOptionsRequiredToBeSelected; for example, with a minimum of 1 and one
				// pick, the tap does nothing. The row view is updated directly and the change is
				// reported to onItemSelectStateChanged.
				LocationAdapterData data = (LocationAdapterData) locationAdapter.getItem(position);
				if (data.selected) {
					if (numSelected <= minimumOptionsRequiredToBeSelected) {
						return;
					}
					data.selected = false;
					((LocationRowView) view).setChoosen(false);
				} else {
					data.selected = true;
					((LocationRowView) view).setChoosen(true);
				}
				onItemSelectStateChanged(data.selected, data.locationDisplayName);
			}
		});

		if (isNormalMode()) {
			// Normal mode opens straight on the full list. The buttons sit below it, and
			// onFooterViewClicked builds it without the slide-up animation.
			final View buttonParent = this
					.findViewById(R.id.locationSelect_buttonParent);
			RelativeLayout.LayoutParams buttonParentLayout = (RelativeLayout.LayoutParams) buttonParent
					.getLayoutParams();
			buttonParentLayout.addRule(RelativeLayout.BELOW,
					R.id.locationSelect_allLocationList);
			allLocationListView.setVisibility(View.VISIBLE);
			nextButton.setEnabled(false);
			onFooterViewClicked(footerView);
			locationImageListView.setVisibility(View.GONE);
		}

		// Clears the bitmap of image rows leaving the screen, so scrapped rows do not keep their
		// old image.
		locationImageListView
				.setRecyclerListener(new AbsListView.RecyclerListener() {
					@Override
					public void onMovedToScrapHeap(View view) {
						if (view instanceof OptionImageView) {
							((OptionImageView) view).getImageView()
									.setImageBitmap(null);
						}
					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.isOnboardingMode() || this.isResetMode()) {
			LocationSelectActivity.currentActivity = this;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocationSelectActivity.currentActivity = null;
	}

	@Override
	public String getActivityName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The slide-up replaces the default entry transition only in normal mode.
		if (this.isNormalMode() && shouldSlideUp) {
			this.overridePendingTransition(R.anim.slideup, R.anim.fade_out);
		}
		shouldSlideUp = false;
	}

	@Override
	public void finish() {
		super.finish();
		// Normal mode slides out downward, matching its slide-up entry, while other modes fade
		// out.
		if (this.isNormalMode()) {
			this.overridePendingTransition(R.anim.splash_fade_in,
					R.anim.slidedown);
		} else {
			this.overridePendingTransition(R.anim.splash_fade_in,
					R.anim.fade_out);
		}
	}

	@Override
	public int getRootView() {
		return R.layout.location_select_layout;
	}

	@Override
	public void unbindResources() {

	}

	/**
	 * Restyles the footer TextView from the layout with a light font, grey single-line text and a
	 * background from white and the current colour. Its height is 0.0703125 of the screen height,
	 * 90 px on a 1280 px screen.
	 */
	private View getFooterView(String text) {
		TextView footerView = (TextView) findViewById(R.id.locationSelect_allLocationView);
		footerView.setText(text);
		footerView.setGravity(Gravity.CENTER_VERTICAL);
		footerView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (SplitActivity.CHANNEL_HEADER_TO_SCREEN_RATIO * Screen
						.getInstance().height()));
		footerView.setTextColor(getResources().getColor(
				R.color.FeechaAwesomeGrey));
		footerView.setTypeface(FeechaFonts.getLight(this));
		footerView.setSingleLine();
		footerView.setId(FOOTER_ID);
		footerView.setGravity(Gravity.CENTER);
		UIUtil.setBackground(footerView, ColorUtil.color(R.color.FeechaWhite),
				SharedFeechaData.getInstance().getCurrentColor());

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) footerView.getLayoutParams();
		lp.height = (int) (0.07031250f * Screen.getInstance().height());
		footerView.setLayoutParams(lp);
		return footerView;
	}

	/**
	 * Shows the full location list. The first call builds its adapter from locationsLookUp and
	 * preselects names in selectedItems only outside normal mode. Later calls only mark names in
	 * selectedItems as selected, never clearing flags, then redraw. The slide-up animation runs
	 * only in onboarding and reset modes.
	 */
	private void onFooterViewClicked(View v) {
		// Back is enabled even in onboarding mode so the user can return to the image list.
		backButton.setEnabled(true);

		if (locationAdapter == null) {
			List<LocationAdapterData> adapterData = new ArrayList<LocationAdapterData>();
			Iterator<Map.Entry<String, String>> itr = locationsLookUp
					.entrySet().iterator();

			int i = 0;
			while (itr.hasNext()) {
				Map.Entry<String, String> pairs = itr.next();
				LocationAdapterData data = new LocationAdapterData();
				data.locationDisplayName = pairs.getKey();
				if (!isNormalMode()
						&& selectedItems.contains(pairs.getKey())) {
					data.selected = true;
				}
				adapterData.add(data);
				i++;
			}

			locationAdapter = new LocationAdapter(LocationSelectActivity.this,
					0, adapterData);
			allLocationListView.setFastScrollEnabled(true);
			allLocationListView.setAdapter(locationAdapter);
		} else {
			int i = 0;

			for (LocationAdapterData d : locationAdapter.getAdapaterData()) {
				if (selectedItems.contains(d.locationDisplayName)) {
					d.selected = true;
				}
				i++;
			}
			
			locationAdapter.notifyDataSetChanged();
		}

		if (isOnboardingMode() || isResetMode()) {
			allLocationListView.startAnimation(allLocationSlideUpAnimation);
		}
		allLocationListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Maps each selected display name to its id through locationsLookUp; a name with no entry adds
	 * null.
	 */
	private void onNextClicked(View view) {
		ArrayList<String> locationsSeleted = new ArrayList<String>();
		for (String s : selectedItems) {
			locationsSeleted.add(locationsLookUp.get(s));
		}

		if (isOnboardingMode() || isResetMode()) {
			// Singapore is always added when onboarding or resetting
			locationsSeleted.add("Singapore");
		}

		LocationFeedsRequest request = new LocationFeedsRequest();
		Map<String, Set<String>> locationFeeds = new HashMap<String, Set<String>>();
		// Each location id is requested with a null feed set, and duplicate ids collapse into one
		// key.
		for (String locationId : locationsSeleted) {
			locationFeeds.put(locationId, null);
		}

		request.setLocationFeeds(locationFeeds);
		request.setLastUnreadTimestamps(ChannelPrefStore.instance()
				.getUnreadCountMap());

		// Tells the response handler to build a list of UserLocationFeed, which is the type
		// onSuccess casts the data to.
		Map<String, String> handlerContext = new HashMap<String, String>();
		handlerContext.put("RESPONSE_TYPE_LIST", "");
		handlerContext.put("RESPONSE_CLASS",
				UserLocationFeed.class.getName());

		// Logged-in users have their feeds reset or added under their user id; anyone else goes
		// through the anonymous call.
		if (SharedFeechaData.getInstance().isUserLoggedIn()) {
			if (isResetMode()) {
				channelService.resetUserChannelFeeds(SharedFeechaData
						.getInstance().getCurrentProfile().getUserId(),
						request, handlerContext);
			} else {
				channelService.addUserChannelFeeds(SharedFeechaData
						.getInstance().getCurrentProfile().getUserId(),
						request, handlerContext);
			}
		} else {
			channelService.addUserChannelFeedsAnon(request, handlerContext);
		}

		// The loading view stays and clicks stay off until onFailure undoes them or conversion
		// finishes the activity.
		loadingView.startLoading();
		changeClickableState(false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == FOOTER_ID) {
			onFooterViewClicked(v);
		} else if (v.getId() == R.id.locationSelect_nextButton) {
			onNextClicked(v);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(String serviceResponse,
			Map<String, String> handlerContext, Envelope responseData) {
		// The feeds are converted asynchronously, and onConversionComplete receives the resulting
		// channel feeds.
		List<UserLocationFeed> userLocationFeeds = (List<UserLocationFeed>) responseData
				.getData();

		UserFeedsManager.convertAsync(userLocationFeeds, this);
	}

	@Override
	public void onFailure(String serviceResponse,
			Map<String, String> handlerContext, HttpResponseState httpState) {
		// Undoes what onNextClicked set so the user can press next again.
		loadingView.stopLoading();
		changeClickableState(true);
		onNetworkCallFailure(httpState);
	}

	@Override
	public void onConversionComplete(List<ChannelFeed> channelFeeds) {
		// Onboarding and reset replace all cached feeds with the new ones. Normal mode appends
		// them and returns RESULT_OK with the launching intent.
		if (isOnboardingMode() || isResetMode()) {
			SharedFeechaData.getInstance().clearCache();
			SharedFeechaData.getInstance().updateUserChannelFeeds(channelFeeds);
			SharedFeechaData.getInstance().updateDefaultChannelFeeds(
					channelFeeds);
			// With at least one feed, nearby interests come from the first feed's main channel.
			// The last of the re-read user feeds becomes the last known channel, and its feechas
			// are requested asynchronously.
			if (channelFeeds.size() > 0) {
				SharedFeechaData
						.getInstance()
						.updateNearbyInterests(
								new HashSet<String>(channelFeeds.get(0)
										.getMainChannel().getInterests()));

				List<ChannelFeed> sortedFeeds = SharedFeechaData.getInstance()
						.getUserChannelFeeds();
				UserChannel defaultChannel = SharedFeechaData.getInstance()
						.setLastKnownChannel(
								sortedFeeds.get(sortedFeeds.size() - 1)
										.getMainChannel());
				SharedFeechaData
						.getInstance()
						.getFeechaSearchServiceHelper()
						.getChannelFeechasAsync(true, 25, true, false,
								defaultChannel);
				SharedFeechaData
						.getInstance()
						.updateDefaultNearbyInterests(
								new HashSet<String>(channelFeeds.get(0)
										.getMainChannel().getInterests()));
			}
			// Onboarding is marked complete even when the reply held no feeds.
			SharedFeechaData.getInstance().setOnBoardingComplete(true);
		} else {
			SharedFeechaData.getInstance().addUserChannelFeeds(channelFeeds);
			setResult(Activity.RESULT_OK, this.getIntent());
		}

		goBackToSplitActivity();
	}

	/**
	 * Finishes this screen and opens SplitActivity, passing IS_ONBOARDING and IS_RESET so it knows
	 * which mode this screen ran in.
	 */
	private void goBackToSplitActivity() {
		finish();
		Intent mainIntent = SplitActivity.getSplitActivityIntent(this);
		mainIntent.putExtra("IS_ONBOARDING",
				isOnboardingMode());
		mainIntent.putExtra("IS_RESET", isResetMode());
		startActivity(mainIntent);
	}
}
