/*
 * Shows the feechas of one channel as markers on a Google map and moves the camera, first to the
 * channel's area and then to the focused feecha. switchCurrentChannel clears the map and starts
 * centring on the channel. While centring runs, focusOnAFeecha only stores its request, and the
 * centring callback replays it afterwards. An adjust mode keeps a fixed pin over the map centre
 * and reverse-geocodes the camera target as it moves; the tick button writes that point into the
 * current feecha. Geocoding runs on AsyncTasks whose results return through a Handler, update the
 * labels and are batched for the server. setupMapView must supply the hosting activity before the
 * map is used, and a channel must be set before any focus, because focus reads currentChannel.
 */
package com.mibedor.feecha.android.split;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.CancelableCallback;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.mibedor.feecha.android.BaseActivity;
import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.comms.HttpRequestor;
import com.mibedor.feecha.android.comms.serviceinitiator.FeechaServiceInitiator;
import com.mibedor.feecha.android.comms.serviceinitiator.GoogleServiceInitiator;
import com.mibedor.feecha.android.data.GoogleAddress;
import com.mibedor.feecha.android.data.GoogleGeocodeResponse;
import com.mibedor.feecha.android.data.LatLonPoint;
import com.mibedor.feecha.android.data.clientserver.ChannelFeed;
import com.mibedor.feecha.android.data.clientserver.ChannelType;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.data.clientserver.FeechaActionStatus;
import com.mibedor.feecha.android.data.clientserver.FeechaAddress;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.shared.FeechaPropertyChangeListener;
import com.mibedor.feecha.android.shared.LoadupChannelsFetchListener;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.MapButton.Type;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.screens.BaseView;
import com.mibedor.feecha.android.ui.slidingmenu.SinusoidalInterpolator;
import com.mibedor.feecha.android.ui.slidingmenu.SmoothInterpolator;
import com.mibedor.feecha.android.util.AnimationUtil;
import com.mibedor.feecha.android.util.ImageUtil;
import com.mibedor.feecha.android.util.JSON;
import com.mibedor.feecha.android.util.LatLongUtils;
import com.mibedor.feecha.android.util.LocationUtil;
import com.mibedor.feecha.android.util.Screen;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The view registers itself as the map's marker, location and camera listener, as the touch
 * layer's and buttons' listener, and as a loadup-channel listener. The constructor adds that last
 * registration and onViewGone removes it.
 */
public class MapViewController extends RelativeLayout implements BaseView, OnClickListener, OnMyLocationChangeListener, OnMarkerClickListener, OnTouchListener, OnCameraChangeListener, FeechaPropertyChangeListener,  LoadupChannelsFetchListener {

	/**
	 * Keys of the shared markerImages cache. ACTIVE icons are decoded at activeFeechaHeight and
	 * PASSIVE ones at the smaller feechaHeight. Red is used for status GOOD and grey for any other
	 * status.
	 */
	public enum MarkerType {
		RED_ACTIVE, RED_PASSIVE, GREY_ACTIVE, GREY_PASSIVE, SINGAPORE_ACTIVE
	}

	/**
	 * Kilometres. A feecha at or within this distance of the user gets a "km away" label; farther
	 * ones get city or country text instead.
	 */
	private static final int MAX_DISTANCE_TO_SHOW_DISTANCE = 100;

	private static final float DEFAULT_NEIGHBOURHOOD_ZOOM = 17.3f;

	/**
	 * Fraction of screen height used for the status text; on a 1280 px screen this is 68 px.
	 */
	public static final float STATUS_BAR_TRANSLUCENT_HEIGHT_TO_SCREEN_HEIGHT_RATIO = 0.053125f;
		
	/**
	 * Fraction of screen height used for the status bar parent; on a 1280 px screen this is 80 px.
	 */
	public static final float STATUS_BAR_HEIGHT_TO_SCREEN_HEIGHT_RATIO = 0.0625f;
	
	/**
	 * Zoom steps that ZOOM_IN walks through; the index DEFAULT_ZOOM_LEVEL_INDEX selects 15.8, used
	 * as the fallback and minimum focus zoom.
	 */
	private static final float[] ZOOM_LEVELS = new float[] { 7.5f, 10.7f, 14.0f, 15.8f, 17.5f };
	
	/**
	 * Read when the map is set up and when adjust mode ends, to set scroll and zoom gestures.
	 * Adjust mode turns both gestures on whatever this holds.
	 */
	public static boolean ENABLE_MAP_GESTURES = true;

	private static final int DEFAULT_ZOOM_LEVEL_INDEX = 3;

	/**
	 * Computed once, while still 0, from screen width: 20 px on a 720 px wide screen. It pads the
	 * buttons parent and spaces the left button from the right one in adjust mode.
	 */
	private static int leftMapButtonRightMargin;
	
	/**
	 * Static, so it is built by the first constructor only and reused by every later instance.
	 */
	private static Map<MarkerType, BitmapDescriptor> markerImages;

	/**
	 * Message.what used for reverse-geocoding results sent to PlaceHandler.
	 */
	private static final int UPDATE_PLACE = 23;

	private static final int ANIMATE_ZOOM_DURATION = 1000;

	private static final int ANIMATE_SCROLL_FEECHA_DURATION = 300;
	
	/**
	 * Half the map height minus 10 px: on a 1280 px screen the map is 372 px, so (int)186 - 10 =
	 * 176 px for active icons and the adjust pin.
	 */
	private static int activeFeechaHeight = (int) (Screen.getInstance().height() * 0.290625f / 2.0f) - 10;
	
	/**
	 * 22% of the map height: on a 1280 px screen this is 372 * 0.22 = 81.84, truncated to 81 px
	 * for passive icons.
	 */
	private static int feechaHeight = (int) (Screen.getInstance().height() * 0.290625f * 0.22);

	private GoogleMap mapView;

	private TextView distanceLabel;

	private TextView statusBarText;

	private TextView placeLabel;

	private GoogleServiceInitiator googleService;

	private FeechaServiceInitiator feechaService;

	private MapButton mapButtonLeft;

	private MapButton mapButtonRight;

	private RelativeLayout textLabelParent;

	private Animation distanceLabelSlideOut;

	private Animation distanceLabelSlideIn;

	private RelativeLayout mapButtonsParent;

	private RelativeLayout statusBar;

	/**
	 * Feechas of the current channel that should carry markers. isFeechaSupposedToBeOnMap checks
	 * it before a formerly focused feecha gets its passive marker back.
	 */
	private List<Feecha> feechasOnMap;

	/**
	 * Feecha id to the marker drawn for it. Every add and remove goes through this map, and marker
	 * clicks are resolved back to ids by scanning it.
	 */
	private Map<Long, Marker> markersOnMap;

	/**
	 * Ids with a reverse-geocode request in flight, so a repeated focus does not start a second
	 * one. The background thread removes an id as soon as its HTTP response string arrives.
	 */
	private Set<Long> placeCallsInProgress;

	private Animation statusBarSlideUp;

	private Animation statusBarSlideDown;

	private Animation mapButtonsSlideUp;

	private Animation mapButtonsSlideDown;

	/**
	 * Reset to false on every channel switch and set to true when a focus animation finishes.
	 * While it is false, each focus re-arms shouldZoomIn and uses the longer
	 * ANIMATE_ZOOM_DURATION.
	 */
	private boolean hasZoomedInOnFirstFeechaForChannel;
	
	/**
	 * One-shot permission for focusOnAFeecha to apply the channel-type zoom; each branch that
	 * zooms clears it again.
	 */
	private boolean shouldZoomIn;

	private Listener listener;

	private boolean adjustLocationMode;

	private Feecha currentFeecha;

	private PlaceHandler placeHandler;

	private BaseActivity baseMapActivity;

	/**
	 * Id of the feecha whose marker uses the SINGAPORE_ACTIVE icon; 0 means there is no such
	 * marker.
	 */
	private long lastSingaporeMarkerFeechaId;
	
	/**
	 * Map height assumed from the screen (0.290625 of its height). It positions the adjust pin and
	 * sizes newLatLngBounds when the map has no layout yet.
	 */
	private int mapViewHeight;
	
	private int mapViewWidth;
	
	private ImageView adjustLocationFeecha;

	/**
	 * Latest reverse-geocode task for the camera target in adjust mode; cancelled when the mode
	 * changes or the target moves.
	 */
	private ReverseGeocodingTask adjustLocationPlaceTask;

	private NearbyNotificationButton nearbyNotificationButton;

	/**
	 * Sets up services, inflates the layout, creates the collections and decodes the marker
	 * bitmaps on first use.
	 */
	public MapViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
		SharedFeechaData.getInstance().addLoadupChannelListener(this);
		this.placeHandler = new PlaceHandler(this);
		this.feechaService = new FeechaServiceInitiator(context, null);
		this.googleService = new GoogleServiceInitiator(context, null);
		// Must be set before inflateLayout, which uses mapViewHeight to place the adjust pin.
		mapViewHeight = (int) (0.290625f * Screen.getInstance().height());
		mapViewWidth = Screen.getInstance().width();
		inflateLayout();
		feechasOnMap = new ArrayList<Feecha>();
		placeCallsInProgress = new HashSet<Long>();
		markersOnMap = new HashMap<Long, Marker>();
		channelZoomLevels = new HashMap<String, Float>();
		// Only the first instance decodes the bitmaps; later instances find the static map filled.
		if(markerImages == null){
			markerImages = new HashMap<MarkerType, BitmapDescriptor>();
			markerImages.put(MarkerType.GREY_ACTIVE, BitmapDescriptorFactory.fromBitmap(ImageUtil.decodeSampledBitmapFromResource(getResources(), 
					R.drawable.feecha_grey_active, activeFeechaHeight, activeFeechaHeight)));
			markerImages.put(MarkerType.GREY_PASSIVE, BitmapDescriptorFactory.fromBitmap(ImageUtil.decodeSampledBitmapFromResource(getResources(), 
					R.drawable.feecha_grey_passive, feechaHeight, feechaHeight)));
			markerImages.put(MarkerType.RED_ACTIVE, BitmapDescriptorFactory.fromBitmap(ImageUtil.decodeSampledBitmapFromResource(getResources(), 
					R.drawable.feecha_red_active, activeFeechaHeight, activeFeechaHeight)));
			markerImages.put(MarkerType.RED_PASSIVE, BitmapDescriptorFactory.fromBitmap(ImageUtil.decodeSampledBitmapFromResource(getResources(), 
					R.drawable.feecha_red_passive, feechaHeight, feechaHeight)));
			// dim is read as width then height. The width is scaled to 318/720 of the screen, 318
			// px on a 720 px screen, and the height keeps the image's aspect ratio, so a 200x100
			// image gives 159 px.
			int[] dim = ImageUtil.getImageDimensions(getContext(), R.drawable.singapore);
			int singaporeWidth = (Screen.getInstance().width()*318/720);
			int singaporeHeight = (singaporeWidth)*dim[1]/dim[0];
			ImageUtil.decodeSampledBitmapFromResource(getResources(), 
					R.drawable.singapore, singaporeWidth, singaporeHeight);
			// The icon is decoded 1.23 times larger: 318 px wide becomes (int)391.14 = 391 px.
			float activeMuliplier = 1.23f;
			markerImages.put(MarkerType.SINGAPORE_ACTIVE, BitmapDescriptorFactory.fromBitmap(ImageUtil.decodeSampledBitmapFromResource(getResources(), 
					R.drawable.singapore, (int)(singaporeWidth*activeMuliplier), (int)(singaporeHeight*activeMuliplier))));
		}
	}
	
	public MapViewController(Context context){
		this(context, null);
	}

	/**
	 * Inflates map_view into this view and sizes the labels, bars, buttons and pin from the screen
	 * size. Every view field is first assigned here, so this must run before any other method.
	 */
	public void inflateLayout() {

		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.map_view, this);
		// The touch layer's listener returns false, so touches still reach the map below it.
		findViewById(R.id.map_touchLayer).setOnTouchListener(this);
		
		// Four percent of screen width: 28 px on a 720 px wide screen.
		int sideMargin = (int)(Screen.getInstance().width() * 0.04f);

		// SETUP DISTANCE LABEL
		textLabelParent = (RelativeLayout)findViewById(R.id.mapView_textParent);
		
		placeLabel = (TextView)findViewById(R.id.mapview_placeLabel);
		placeLabel.setSelected(true); // for scrolling
		placeLabel.setPadding(sideMargin, 0, 0, 0);
		// Text height scales with the screen: 40 px on a 1280 px screen.
		placeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.getInstance().height()*40/1280);
		
		placeLabel.setTypeface(FeechaFonts.getLight(getContext()));
		// Keeps the label to the left of the centred pin: on a 720x1280 screen, 360 - (int)(176 *
		// 0.8 / 2) = 360 - 70 = 290 px.
		placeLabel.setMaxWidth(Screen.getInstance().width() / 2 - (int)(activeFeechaHeight*0.80/2));
		
		RelativeLayout.LayoutParams placeLabelParams = (RelativeLayout.LayoutParams)placeLabel.getLayoutParams();
		if(placeLabelParams != null){
			placeLabelParams.setMargins(0, Screen.getInstance().height()*27/1280, 0, 0);
		}

		distanceLabel = (TextView)findViewById(R.id.mapview_distanceLabel);
		distanceLabel.setPadding(sideMargin, 0, 0, 0);
		distanceLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.getInstance().height()*40/1280);
		distanceLabel.setMaxWidth(Screen.getInstance().width() / 2 - (int)(activeFeechaHeight*0.80/2));
		
		RelativeLayout.LayoutParams distanceLabelParams = (RelativeLayout.LayoutParams)distanceLabel.getLayoutParams();
		if(distanceLabelParams != null){
			distanceLabelParams.setMargins(0, Screen.getInstance().height()*4/1280, 0, 0);
		}

		distanceLabel.setTypeface(FeechaFonts.getLight(getContext()));

		// SETUP STATUS BAR

		statusBar = (RelativeLayout)findViewById(R.id.mapview_statusBarParent);
		RelativeLayout.LayoutParams statusBarParams = (RelativeLayout.LayoutParams) statusBar.getLayoutParams();
		if(statusBarParams != null){
			statusBarParams.height = (int)(Screen.getInstance().height() * STATUS_BAR_HEIGHT_TO_SCREEN_HEIGHT_RATIO);
		}

		statusBarText = (TextView)findViewById(R.id.mapview_statusBarText);
		RelativeLayout.LayoutParams statusBarTextParams = (RelativeLayout.LayoutParams) statusBarText.getLayoutParams();
		if(statusBarTextParams != null){
			statusBarTextParams.height = (int)(Screen.getInstance().height() * STATUS_BAR_TRANSLUCENT_HEIGHT_TO_SCREEN_HEIGHT_RATIO);
		}
		statusBarText.setBackgroundColor(getContext().getResources().getColor(R.color.FeechaAwesomeGreyTranslucent));
		statusBarText.setTextColor(getContext().getResources().getColor(R.color.FeechaWhite));
		statusBarText.setTypeface(FeechaFonts.getLight(getContext()));
		statusBarText.setTextSize(TypedValue.COMPLEX_UNIT_PX,CardView.USERNAME_TEXT_SIZE);
		statusBarText.setPadding((int) (Screen.getInstance().width() * 0.04f), 0, 0, 0);
		
		// SETUP MAP BUTTONS LAYOUT

		mapButtonsParent = (RelativeLayout)findViewById(R.id.mapview_mapButtonsParent);
		RelativeLayout.LayoutParams mapButtonsParentParams = (RelativeLayout.LayoutParams) mapButtonsParent.getLayoutParams();
		if(mapButtonsParentParams != null){
			// Computed only the first time any instance inflates.
			if(leftMapButtonRightMargin == 0){
				leftMapButtonRightMargin = Screen.getInstance().width()*20/720;
			}
			mapButtonsParent.setPadding(0,0, leftMapButtonRightMargin, 0);
		}

		// SETUP MAP BUTTONS

		mapButtonLeft = (MapButton)findViewById(R.id.mapview_buttonLeft);
		// The left button starts as REFRESH; changeMode switches it to TICK in adjust mode.
		mapButtonLeft.setDimensions();
		mapButtonLeft.setType(Type.REFRESH);
		mapButtonLeft.setOnClickListener(this);

		mapButtonRight = (MapButton)findViewById(R.id.mapview_buttonRight);
		mapButtonRight.setDimensions();
		mapButtonRight.setOnClickListener(this);
		// The right button is shrunk to nothing until adjust mode, where it becomes CROSS.
		mapButtonRight.setDimensionsZero();
		
		// The right margin is cleared because the padding set above already spaces the buttons
		// from the edge.
		mapButtonsParentParams.setMargins(mapButtonsParentParams.leftMargin, mapButtonsParentParams.topMargin, 0, mapButtonsParentParams.bottomMargin);

		// NEARBY NOTIFICATION BUTTON
		nearbyNotificationButton = (NearbyNotificationButton) findViewById(R.id.mapview_nearbyNotificationButton);
		nearbyNotificationButton.setDimensions();
		
		RelativeLayout.LayoutParams nearbyNotificationParams = (RelativeLayout.LayoutParams) nearbyNotificationButton.getLayoutParams();
		if(nearbyNotificationParams != null){
			// A right margin of 1.667% of width (12 px at 720) and a negative bottom margin (-12
			// px at 1280) pull the button toward the corner.
			nearbyNotificationParams.setMargins(0, 0, (int)(Screen.getInstance().width()*0.01667f), -(Screen.getInstance().height()*12/1280));
		}
		
		nearbyNotificationButton.setNumCount(88);
		
		nearbyNotificationButton.setOnClickListener(this);
		
		// SETUP ANIMATIONS

		statusBarSlideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slideup);
		// Show animations take 600 ms and hide animations 1000 ms, all with a sinusoidal curve.
		statusBarSlideUp.setDuration(600);
		statusBarSlideUp.setInterpolator(new SinusoidalInterpolator());
		
		statusBarSlideDown = AnimationUtils.loadAnimation(getContext(), R.anim.slidedown);
		statusBarSlideDown.setDuration(1000);
		statusBarSlideDown.setInterpolator(new SinusoidalInterpolator());
		
		mapButtonsSlideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slideup);
		mapButtonsSlideUp.setDuration(600);
		mapButtonsSlideUp.setInterpolator(new SinusoidalInterpolator());
		// The map buttons and the nearby button share these two animations and this listener,
		// which blocks clicks while they run.
		mapButtonsSlideUp.setAnimationListener(mapButtonAnimationListener);
		
		mapButtonsSlideDown = AnimationUtils.loadAnimation(getContext(), R.anim.slidedown);
		mapButtonsSlideDown.setDuration(1000);
		mapButtonsSlideDown.setInterpolator(new SinusoidalInterpolator());
		mapButtonsSlideDown.setAnimationListener(mapButtonAnimationListener);
		
		distanceLabelSlideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_in);
		distanceLabelSlideIn.setDuration(500);
		distanceLabelSlideIn.setInterpolator(new SmoothInterpolator());
		
		distanceLabelSlideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_out);
		distanceLabelSlideOut.setDuration(600);
		distanceLabelSlideOut.setInterpolator(new SmoothInterpolator());
		
		adjustLocationFeecha = (ImageView) findViewById(R.id.mapView_adjustLocationFeecha);
		
		RelativeLayout.LayoutParams adjustLocationParams = (RelativeLayout.LayoutParams) adjustLocationFeecha.getLayoutParams();
		if(adjustLocationParams != null){
			adjustLocationParams.height = activeFeechaHeight;
			adjustLocationParams.width = activeFeechaHeight;
			// The bottom margin lifts the pin by 0.115 of its height, the same fraction as the
			// marker anchor (1 - 0.885). On 1280 px this is 186 - (int)20.24 = 166 px.
			adjustLocationParams.setMargins(0, 0, 0, mapViewHeight/2 - (int)(0.115*activeFeechaHeight));
			adjustLocationParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		
		adjustLocationFeecha.setScaleType(ScaleType.FIT_XY);
		
		// The pin stays hidden until changeMode(true).
		adjustLocationFeecha.setVisibility(View.GONE);

	}

	/**
	 * Makes feecha the current one and animates the camera to it. It returns at once on null, or
	 * on the same id unless force is set. While a channel is being centred it only stores the
	 * request in focusOnFeechaRunnable for the centring callback to replay. Otherwise it swaps
	 * markers (or shows the pin when adjustLocation is set), updates the labels and picks a zoom
	 * from the channel type. It needs currentChannel and mapView set.
	 */
	public void focusOnAFeecha(Feecha feecha, boolean adjustLocation, boolean force) {
		if(feecha == null || ((currentFeecha != null && currentFeecha.getFeechaId() == feecha.getFeechaId()) && !force)){
			return;
		}
		// Only the latest stored request survives; earlier ones are overwritten.
		if(isCentralisingOnChannel){
			focusOnFeechaRunnable.setFeecha(feecha);
			focusOnFeechaRunnable.setAdjustLocation(adjustLocation);
		} else {
			changeTextParentVisibility(View.VISIBLE);

			setPlaceAndDistanceLabel(feecha.getLocation(), feecha.getAddress());
			
			// The old current feecha's active marker is removed and re-added as passive, but only
			// if it is still listed in feechasOnMap. A Singapore-icon marker is left for
			// focusOnFeechaComplete to remove.
			if(currentFeecha!=null&& currentFeecha.getFeechaId()!= lastSingaporeMarkerFeechaId){
				Marker previousMarker = removeMarkerFromMap(currentFeecha.getFeechaId());
				if(previousMarker != null && isFeechaSupposedToBeOnMap(currentFeecha.getFeechaId())){
					addFeechaToMap(currentFeecha);
				}
			}
			// The new feecha's passive marker is removed so it can be redrawn with an active icon.
			// In adjust mode m stays null and the pin is shown instead.
			Marker m = removeMarkerFromMap(feecha.getFeechaId());
			currentFeecha = feecha;
			if(!adjustLocation){
				changeMode(false);
				m = addFeechaToMap(feecha, true);
				m.showInfoWindow();
			} else {
				changeMode(true);
				// The pin uses the red active image for status GOOD and the grey one otherwise.
				adjustLocationFeecha.setImageResource(feecha!=null && feecha.getStatus()!=null&& feecha.getStatus()==FeechaActionStatus.GOOD? R.drawable.feecha_red_active: R.drawable.feecha_grey_active);
			}
			// With no address yet, a reverse geocode is started; PlaceHandler later stores its
			// result and refreshes the labels.
			if(currentFeecha.getAddress() == null){
				getPlaceNameFromGoogle(currentFeecha);
			}
			// If the centring callback has not yet recorded a zoom for this channel, the zoom
			// before the first focus becomes the channel's ZOOM_OUT target.
			if(channelZoomLevels.get(currentChannel.getUserChannelViewId()) == null){
				channelZoomLevels.put(currentChannel.getUserChannelViewId(), mapView.getCameraPosition().zoom);
			}

			CameraPosition currentMapPosition = mapView.getCameraPosition();
			int scrollAnimDuration = ANIMATE_SCROLL_FEECHA_DURATION;
			// Any exception here, such as a null location, falls through to the simpler retry in
			// the catch block.
			try{
				LatLng feechaLatLng = null;
				if(adjustLocation){
					feechaLatLng = new LatLng((feecha.getLocation().getLatitude()), (feecha.getLocation().getLongitude()));
				} else {
					feechaLatLng = m.getPosition();
				}
				CameraUpdate cameraUpdate = null;
				// By default the current zoom is kept and only the target moves.
				float zoomLevel = currentMapPosition.zoom;
				boolean shouldSpecialZoom = false;
				if(!hasZoomedInOnFirstFeechaForChannel){
					shouldZoomIn = true;
				}
				// Branches are tried in order. In adjust mode a map zoomed out below 15.8 is
				// raised to 15.8; for example 12.0 becomes 15.8, while 16.0 stays.
				if(adjustLocationMode && currentMapPosition.zoom < ZOOM_LEVELS[DEFAULT_ZOOM_LEVEL_INDEX]){
					zoomLevel = ZOOM_LEVELS[DEFAULT_ZOOM_LEVEL_INDEX];
					shouldZoomIn = false;
					scrollAnimDuration = ANIMATE_SCROLL_FEECHA_DURATION;
				} else if (Feecha.isSingaporeFeecha(currentFeecha.getAddress())) {
					zoomLevel =channelZoomLevels.get(currentChannel.getUserChannelViewId());
					scrollAnimDuration = ANIMATE_SCROLL_FEECHA_DURATION;
					shouldZoomIn = true;
					shouldSpecialZoom = false;
					cameraUpdate = CameraUpdateFactory.newLatLngBounds(
							new LatLngBounds(new LatLng(UserChannel.SINGAPORE_BOUNDING_BOX.getSW_point().getLatitude(), UserChannel.SINGAPORE_BOUNDING_BOX.getSW_point().getLongitude()),
									new LatLng(UserChannel.SINGAPORE_BOUNDING_BOX.getNE_point().getLatitude(), UserChannel.SINGAPORE_BOUNDING_BOX.getNE_point().getLongitude())), 0);
				} else if(shouldZoomIn && (UserChannel.isChannelSingapore(currentChannel) || (ChannelType.PRIMARY == currentChannel.getChannelType() || ChannelType.PEOPLE == currentChannel.getChannelType()))){
					zoomLevel = ZOOM_LEVELS[2];
					shouldZoomIn = false;
					shouldSpecialZoom = true;
					scrollAnimDuration = ANIMATE_SCROLL_FEECHA_DURATION;
				} else if(shouldZoomIn && UserChannel.isChannelNeighnourhood(currentChannel)){
					zoomLevel = DEFAULT_NEIGHBOURHOOD_ZOOM;
					shouldZoomIn = false;
					shouldSpecialZoom = true;
					scrollAnimDuration = ANIMATE_SCROLL_FEECHA_DURATION;
				}
				// Until a focus animation has finished for this channel, each focus animates over
				// 1000 ms instead of 300 ms.
				if(!hasZoomedInOnFirstFeechaForChannel){
					scrollAnimDuration = ANIMATE_ZOOM_DURATION;
				}
				// The special and default branches build the same tilted camera position; only the
				// bounds case differs.
				if(shouldSpecialZoom){
					CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(feechaLatLng).zoom(zoomLevel).tilt(50).build());
					mapView.animateCamera(update, scrollAnimDuration, focusOnFeechaComplete);
				} else if(cameraUpdate != null){
					mapView.animateCamera(cameraUpdate, scrollAnimDuration, focusOnFeechaComplete);
				} else {
					CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(feechaLatLng).zoom(zoomLevel).tilt(50).build());
					mapView.animateCamera(update, scrollAnimDuration, focusOnFeechaComplete);
				}
			} catch(Exception e) {
				// Only outside adjust mode, the catch block retries by animating to the marker
				// with at least zoom 15.8. A failure of that retry is ignored.
				if(!adjustLocation){
					float zoomLevel = currentMapPosition.zoom;
					if(shouldZoomIn && currentMapPosition.zoom < ZOOM_LEVELS[DEFAULT_ZOOM_LEVEL_INDEX]){
						zoomLevel = ZOOM_LEVELS[DEFAULT_ZOOM_LEVEL_INDEX];
					}
					shouldZoomIn = false;
					try{
						CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(m.getPosition()).zoom(zoomLevel).tilt(50).build());
						mapView.animateCamera(update, focusOnFeechaComplete);
					} catch(Exception e2){
						//IGNORE
					}
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Focuses without adjust mode and without force, so re-focusing the current feecha does
	 * nothing.
	 */
	public void focusOnAFeecha(Feecha feecha) {
		focusOnAFeecha(feecha, false, false);
	}

	@Override
	public void onClick(View v) {
		if(v instanceof MapButton){
			MapButton button = ((MapButton) v);
			MapButton.Type type = button.getType();
			switch(type){
			case REFRESH:
				// REFRESH is only logged as a Flurry event and forwarded to the listener.
				FlurryAgent.logEvent("V3_SplitView_RefreshClicked");
				if(listener != null){
					listener.onRefreshClicked();
				}
				break;
			case ZOOM_IN:
				FlurryAgent.logEvent("V3_SplitView_ZoomClicked");
				CameraPosition currentPosition = mapView.getCameraPosition();
				try{
					if(currentFeecha != null){
						float zoomLevel = 0;
						// Picks the first step at least one unit above the current zoom, or the
						// last step. At zoom 12.0: 6.5 and 9.7 fail, 12.0 < 13.0 holds, so 14.0.
						// At 17.0 no test holds until the last index, which gives 17.5.
						for (int i =0; i < ZOOM_LEVELS.length; i++){
							float zoom = ZOOM_LEVELS[i];
							if(currentPosition.zoom < zoom-1 || i == ZOOM_LEVELS.length-1 /* if this is the last position */){
								zoomLevel = zoom;
								break;
							}
						}
						mapView.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(
								new LatLng((currentFeecha.getLocation().getLatitude()), (currentFeecha.getLocation().getLongitude()))).zoom(zoomLevel).tilt(50).build()), zoomComplete);
						showStatusBar(getContext().getString(R.string.Split_zoomingIn), true, true);
					}
				} catch(Exception e){
					//IGNORE
				}
				break;
			case ZOOM_OUT:
				try{
					if(currentFeecha != null){
						// Returns to the zoom recorded for the channel, or to the map's minimum
						// zoom if none was recorded.
						float zoomLevel = channelZoomLevels.containsKey(currentChannel.getUserChannelViewId()) ? channelZoomLevels.get(currentChannel.getUserChannelViewId()) : mapView.getMinZoomLevel();
						mapView.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
						.target(new LatLng((currentFeecha.getLocation().getLatitude()), (currentFeecha.getLocation().getLongitude()))).zoom(zoomLevel).tilt(50).build()),
						zoomComplete);
						showStatusBar(getContext().getString(R.string.Split_zoomingOut), true, true);
					}
				} catch(Exception e){
					//IGNORE
				}
				break;
			case TICK:
				// The camera target becomes the feecha's location and the place label's tag, set
				// by setPlaceLabel, becomes its address. The forced re-focus leaves adjust mode
				// and redraws the marker before the listener is told.
				if(adjustLocationMode){
					CameraPosition cameraPosition = mapView.getCameraPosition();
					currentFeecha.setLocation(new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude));
					currentFeecha.setAddress((FeechaAddress)placeLabel.getTag());
					focusOnAFeecha(currentFeecha, false, true);
					if(listener != null){
						listener.onUserCompleteAdjustLocation(currentFeecha);
					}
				}
				break;
			case CROSS:
				// A forced re-focus on the unchanged feecha leaves adjust mode without saving
				// anything.
				if(adjustLocationMode){
					focusOnAFeecha(currentFeecha, false ,true);
				}
				break;
			default:
				break;

			}
		} else if(v.getId()==nearbyNotificationButton.getId()){
			FlurryAgent.logEvent("V3_SplitView_NearbyNotificationTapped");
			// The channel comes from the tag set in showNearbyNotificationButton. The button is
			// hidden first, because hideStatusBar does nothing while it is visible.
			UserChannel nearbyChannel = (UserChannel) nearbyNotificationButton.getTag();
			changeNearbyButtonVisibility(View.GONE);
			listener.onNearbyNotificationButtonClicked(nearbyChannel);
			hideStatusBar(true);
		}

	}
	@Override
	public void onViewWillHide() {
		hideStatusBar(false);
	}
	@Override
	public void onViewWillAppear(){
		setUpMapIfRequired();
	}
	
	@Override
	public void onViewGone(){
		// After this, listener calls from buttons and markers are skipped, except the nearby
		// button path, which does not check for null.
		this.listener = null;
		SharedFeechaData.getInstance().removeLoadupChannelListener(this);
	}
	/**
	 * Posted with a 5 s delay by changeMapButtonParentVisibility; it hides the buttons with
	 * animation.
	 */
	private Runnable hideMapButtonsRunnable = new Runnable() {
		@Override
		public void run() {
			mapButtonsParent.removeCallbacks(hideMapButtonsRunnable);
			changeMapButtonParentVisibility(View.GONE, true);
		}
	};
	/**
	 * Resets the status bar tag to "false" so the "true" check in hideStatusBar cannot block the
	 * automatic hide.
	 */
	private Runnable hideStatusTextRunnable = new Runnable() {
		public boolean animate = true;
		@Override
		public void run() {
			statusBar.setTag("false");
			mapButtonsParent.removeCallbacks(hideStatusTextRunnable);
			hideStatusBar(animate);
		}
	};
	/**
	 * The text is replaced on every call, but the bar is only made visible, animated and given an
	 * automatic hide when it was hidden. If it is already showing, a pending hide keeps its old
	 * time. A hideAfterTime of 0 or less leaves it shown.
	 */
	public void showStatusBar(String message, boolean animate, int hideAfterTime){
		statusBarText.setText(message == null ? "" : message);
		statusBar.setTag("false");
		if(statusBar.getVisibility() != View.VISIBLE){
			statusBar.setVisibility(View.VISIBLE);
			AnimationUtil.cancelAnimation(statusBarSlideDown);
			if(animate){
				statusBar.startAnimation(statusBarSlideUp);
			}
			mapButtonsParent.removeCallbacks(hideStatusTextRunnable);
			if(hideAfterTime>0){
				mapButtonsParent.postDelayed(hideStatusTextRunnable, hideAfterTime);
			}
		}
	}
	
	/**
	 * true hides the bar after 3000 ms; false leaves it until something hides it.
	 */
	public void showStatusBar(String message, boolean animate, boolean hideAfterDelay){
		showStatusBar(message, animate, hideAfterDelay ? 3000 : 0);
	}
	
	/**
	 * Same as hideStatusBar but also keeps the bar while in adjust mode, where it shows the drag
	 * instruction.
	 */
	public void hideStatusBarIfRefresh(boolean animate){
		if(statusBar.getVisibility() != View.GONE && nearbyNotificationButton.getVisibility() != View.VISIBLE && !"true".equals(statusBar.getTag()) && !adjustLocationMode){
			hideStatusBar(animate);
		}
	}

	/**
	 * Hides only while the bar is shown, the nearby button is hidden and the tag is not "true". It
	 * also cancels any pending automatic hide.
	 */
	public void hideStatusBar(boolean animate){
		if(statusBar.getVisibility() != View.GONE && nearbyNotificationButton.getVisibility() != View.VISIBLE && !"true".equals(statusBar.getTag())){
			statusBar.setVisibility(View.GONE);
			AnimationUtil.cancelAnimation(statusBarSlideUp);
			mapButtonsParent.removeCallbacks(hideStatusTextRunnable);
			if(animate){
				statusBar.startAnimation(statusBarSlideDown);
			}
		}
	}
	
	public void setMapViewListener(Listener listener){
		this.listener = listener;
	}

	public void onGetDataFromServerStart() {
		// do nothing
	}

	public void onGetDataFromServerEnd() {
		// do nothing
	}


	/**
	 * Fetches the map from the R.id.map fragment of baseMapActivity, so setupMapView must have
	 * run. If no map is returned, mapView stays null and the next call tries again. Listeners and
	 * UI settings are applied only when the map is first obtained.
	 */
	private void setUpMapIfRequired() {
		if (this.mapView == null) {
			// Try to obtain the map from the SupportMapFragment.
			this.mapView = ((SupportMapFragment) baseMapActivity.getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// Check if we were successful in obtaining the map.
			if (mapView != null) {
				// Map is ready
				this.mapView.setIndoorEnabled(false);
				// The my-location layer must be on for onMyLocationChange to be called.
				this.mapView.setMyLocationEnabled(true);
				this.mapView.setOnMyLocationChangeListener(this);
				this.mapView.setOnMarkerClickListener(this);
				// Every marker's info window comes from MapWindowAdapter.
				this.mapView.setInfoWindowAdapter(new MapWindowAdapter(getContext()));
				UiSettings uiSettings = this.mapView.getUiSettings();
				uiSettings.setCompassEnabled(false);
				uiSettings.setMyLocationButtonEnabled(false);
				uiSettings.setZoomControlsEnabled(false);
				uiSettings.setRotateGesturesEnabled(true);
				uiSettings.setScrollGesturesEnabled(ENABLE_MAP_GESTURES);
				uiSettings.setZoomGesturesEnabled(ENABLE_MAP_GESTURES);
			}
		}
	}

	@Override
	public void onGetNearbyChannelFeedComplete(boolean success) {
		// do nothing. Map is not interesting with this
	}
	@Override
	public void OnGetNearbyChannelStart() {
		// do nothing. Map is not interesting with this
	}
	@Override
	public void onGetNearbyUserChannelCountsComplete(boolean success) {
		// do nothing. Map is not interesting with this
	}
	
	@Override
	public void onGetSingleNearbyUserChannelCountComplete(UserChannel nearbyChannel) {
		// do nothing. Map is not interesting with this
	}
	
	@Override
	public void onLocalChannelChanged(UserChannel updatedLocalChannel) {
		// do nothing. Map is not interesting with this
	}
	
	@Override
	public void onNearbyChannelFeedChanged(ChannelFeed nearbyChannelFeed) {
		// do nothing. Map is not interesting with this
	}
	
	/**
	 * Set at the end of recenterMapForCurrentChannel and cleared by centralisingOnChannelComplete.
	 * While it is true, focus requests are deferred.
	 */
	private boolean isCentralisingOnChannel;

	private UserChannel currentChannel;

	private FocusOnFeechaRunnable focusOnFeechaRunnable = new FocusOnFeechaRunnable();

	/**
	 * Zoom recorded per user channel view id; ZOOM_OUT returns to it.
	 */
	private Map<String, Float> channelZoomLevels;

	private CancelableCallback centralisingOnFeechaCompelete = new CancelableCallback() {

		@Override
		public void onFinish() {
			hideStatusBar(true);
		}

		@Override
		public void onCancel() {

		}
	};

	/**
	 * onFinish clears the centring flag, replays the deferred focus after 425 ms and records the
	 * channel's zoom. It then hides the status bar unless that bar shows the retry text. onCancel
	 * replays the focus at once and records no zoom.
	 */
	private CancelableCallback centralisingOnChannelComplete = new CancelableCallback() {

		@Override
		public void onFinish() {
			isCentralisingOnChannel = false;
			textLabelParent.postDelayed(focusOnFeechaRunnable, 425);

			channelZoomLevels.put(currentChannel.getUserChannelViewId(), mapView.getCameraPosition().zoom);

			if(statusBar.getVisibility() != View.VISIBLE || statusBarText.getText() == null || !getContext().getString(R.string.Split_retry).equalsIgnoreCase(statusBarText.getText().toString())){
				hideStatusBar(true);
			}
		}

		@Override
		public void onCancel() {
			isCentralisingOnChannel = false;
			textLabelParent.post(focusOnFeechaRunnable);
		}
	};
	
	/**
	 * Both outcomes remove the Singapore-icon marker unless the current feecha is the one that
	 * owns it. Only a finished animation marks the channel's first focus as done.
	 */
	private CancelableCallback focusOnFeechaComplete = new CancelableCallback() {

		@Override
		public void onFinish() {
			hasZoomedInOnFirstFeechaForChannel = true;
			if(currentFeecha != null && currentFeecha.getFeechaId() != lastSingaporeMarkerFeechaId){
				removeLastSingaporeAreaFeecha();
			}
		}

		@Override
		public void onCancel() {
			if(currentFeecha != null && currentFeecha.getFeechaId() != lastSingaporeMarkerFeechaId){
				removeLastSingaporeAreaFeecha();
			}
		}
	};
	
	private CancelableCallback zoomComplete = new CancelableCallback() {

		@Override
		public void onFinish() {
			// do nothing
		}

		@Override
		public void onCancel() {
			// do nothing
		}
	};

	/**
	 * Acts only when the channel view id differs, ignoring case, or when force is set. Equal
	 * bounds on both channels mean the camera is not expected to move, so focus requests are not
	 * deferred. The map, markers, lists and pending focus are reset, and the map is recentred with
	 * an outline for COMBINED or INTEREST channels. Exceptions are printed and swallowed.
	 */
	public void switchCurrentChannel(UserChannel userChannel, boolean force, UserChannel nearbyChannel) {
		try{
			if(currentChannel ==null|| !currentChannel.getUserChannelViewId().equalsIgnoreCase(userChannel.getUserChannelViewId()) || force){
				boolean completeCentralisingAfterCentralisingMap = true;
				if(currentChannel != null && currentChannel.getChannelBounds() != null && userChannel.getChannelBounds() != null
						&& currentChannel.getChannelBounds().equals(userChannel.getChannelBounds())){
					completeCentralisingAfterCentralisingMap = false;
				}
				currentChannel = userChannel;
				changeTextParentVisibility(View.GONE);
				// The visibility is read before hiding the button, so the status bar is hidden
				// only if the nearby notification was on screen. The button is hidden first,
				// because hideStatusBar does nothing while it shows.
				int nearbyButtonVisib = nearbyNotificationButton.getVisibility();
				changeNearbyButtonVisibility(View.GONE);
				if(nearbyButtonVisib==View.VISIBLE){
					hideStatusBar(true);
				}
				changeMapButtonParentVisibility(View.VISIBLE, true);
				// clear removes every marker, circle and polygon, so the id map and list are
				// emptied to match.
				mapView.clear();
				changeMode(false);
				markersOnMap.clear();
				feechasOnMap.clear();
				focusOnFeechaRunnable.setFeecha(null);
				focusOnFeechaRunnable.setAdjustLocation(false);
				currentFeecha = null;
				recenterMapForCurrentChannel(userChannel.getChannelType() == ChannelType.COMBINED || userChannel.getChannelType() == ChannelType.INTEREST, false, completeCentralisingAfterCentralisingMap);
				// Re-armed so the first focus in the new channel applies its channel-type zoom
				// with the longer animation.
				shouldZoomIn = true;
				hasZoomedInOnFirstFeechaForChannel = false;
			}
		} catch(Exception e){
			e.printStackTrace();
		}

	}
	
	/**
	 * Replaces the feecha list and adds a passive marker for each entry. With removeCurrentMarkers
	 * the id map is emptied first, so every feecha gets a newly added marker. Otherwise ids still
	 * in markersOnMap keep the marker they already have. Adjust mode and any deferred focus are
	 * also dropped.
	 */
	public void popluateCurrentChannelMapFeechas(List<Feecha> feechas, boolean removeCurrentMarkers) {
		if(removeCurrentMarkers){
			markersOnMap.clear();
		}
		changeMode(false);
		feechasOnMap.clear();
		focusOnFeechaRunnable.setFeecha(null);
		focusOnFeechaRunnable.setAdjustLocation(false);
		feechasOnMap.addAll(feechas);
		for(Feecha feecha: feechasOnMap){
			addFeechaToMap(feecha);
		}
	}

	/**
	 * Holds the latest deferred focus. run removes its own queued posts and focuses without force,
	 * so a request for the already current feecha does nothing.
	 */
	private class FocusOnFeechaRunnable implements Runnable {
		private Feecha feecha;
		private boolean adjustLocation;
		@Override
		public void run() {
			textLabelParent.removeCallbacks(focusOnFeechaRunnable);
			if(feecha != null){
				focusOnAFeecha(feecha, adjustLocation, false);
			}
		}
		public void setFeecha(Feecha feecha){
			this.feecha = feecha;
		}
		public void setAdjustLocation(boolean adjustLocation){
			this.adjustLocation = adjustLocation;
		}
	}
	
	/**
	 * Switches between normal and adjust mode and does nothing if the mode is unchanged. Entering
	 * shows the TICK/CROSS pair, the pin and a drag prompt, enables map gestures and starts
	 * listening to camera changes. Leaving restores the single button and the configured gestures.
	 * Either switch cancels the pending geocode task.
	 */
	private void changeMode(boolean adjust) {
		if(adjustLocationMode != adjust){
			RelativeLayout.LayoutParams mapButtonLeftParams = (RelativeLayout.LayoutParams)mapButtonLeft.getLayoutParams();
			if(adjust){
				mapButtonRight.setDimensions();
				mapButtonLeftParams.setMargins(mapButtonLeftParams.leftMargin, mapButtonLeftParams.topMargin, leftMapButtonRightMargin, mapButtonLeftParams.bottomMargin);
				mapView.setOnCameraChangeListener(this);
				adjustLocationMode = true;
				adjustLocationFeecha.setVisibility(View.VISIBLE);
				mapButtonLeft.setType(Type.TICK);
				mapButtonRight.setType(Type.CROSS);
				showStatusBar(getContext().getString(R.string.Split_dragMap), true, false);
				changeMapButtonParentVisibility(VISIBLE, false);
				UiSettings uiSettings = this.mapView.getUiSettings();
				uiSettings.setScrollGesturesEnabled(true);
				uiSettings.setZoomGesturesEnabled(true);
			} else {
				if(adjustLocationMode){
					changeMapButtonParentVisibility(View.GONE, true);
					hideStatusBar(true);
					UiSettings uiSettings = this.mapView.getUiSettings();
					uiSettings.setScrollGesturesEnabled(ENABLE_MAP_GESTURES);
					uiSettings.setZoomGesturesEnabled(ENABLE_MAP_GESTURES);
					mapButtonRight.setDimensionsZero();
					mapButtonLeftParams.setMargins(mapButtonLeftParams.leftMargin, mapButtonLeftParams.topMargin, 0, mapButtonLeftParams.bottomMargin);
				}
				// Without a camera listener, onCameraChange stops starting geocode tasks.
				mapView.setOnCameraChangeListener(null);
				adjustLocationMode = false;
				adjustLocationFeecha.setVisibility(View.GONE);

			}
			if(adjustLocationPlaceTask != null){
				// cancel(false) lets a running request finish, but the task's isCancelled check
				// then stops it from posting its result.
				adjustLocationPlaceTask.cancel(false);
			}
			adjustLocationPlaceTask = null;
		}
	}

	/**
	 * Linear scan by id; returns false for a null or empty list.
	 */
	private boolean isFeechaSupposedToBeOnMap(long feechaId) {
		boolean onMap = false;
		if(feechasOnMap == null || feechasOnMap.size() == 0){
			return onMap;
		}
		for(Feecha feecha: feechasOnMap){
			if(feecha.getFeechaId() == feechaId){
				onMap = true;
				break;
			}
		}
		return onMap;
	}

	private void printMarkerOnMap(){
		for(Map.Entry<Long, Marker> markerEntry: markersOnMap.entrySet()){
			System.out.println(markerEntry.getKey() +"/"+ markerEntry.getValue());
		}
	}

	/**
	 * Starts one reverse geocode per feecha id at a time. Its result is flagged to replace the
	 * feecha's address and to be queued for the server.
	 */
	private void getPlaceNameFromGoogle(Feecha feecha) {
		if(!placeCallsInProgress.contains(feecha.getFeechaId())){
			placeCallsInProgress.add(feecha.getFeechaId());
			new ReverseGeocodingTask(getContext(), feecha.getFeechaId(), feecha.getLocation(), true).execute(feecha.getLocation());
		}
	}

	/**
	 * location holds the point being looked up; onCameraChange compares it with each new camera
	 * target.
	 */
	private class ReverseGeocodingTask extends AsyncTask<LatLonPoint, Void, Void> {
		Context mContext;
		LatLonPoint location;
		long feechaId;
		boolean shouldReplaceLabelInFeechaObject;


		public ReverseGeocodingTask(Context context, long feechaId, LatLonPoint location, boolean shouldReplaceLabelInFeechaObject) {
			super();
			mContext = context;
			this.feechaId = feechaId;
			this.location = location;
			this.shouldReplaceLabelInFeechaObject = shouldReplaceLabelInFeechaObject;
		}

		@Override
		protected Void doInBackground(LatLonPoint... params) {
			LatLonPoint loc = params[0];
			try {
				String resString = HttpRequestor.getResponseAsString(googleService.getReverseGeocodeSync(loc, Locale.getDefault(), null));
				placeCallsInProgress.remove(feechaId);
				GoogleGeocodeResponse reverseGeoResponse = JSON.DeserializeAsObject(resString, GoogleGeocodeResponse.class);
				List<GoogleAddress> addresses = reverseGeoResponse.getResults( );
				filterAddressesWithEmptyTypes(addresses);
				filterAddressesWithoutFormattedAddress(addresses);
				// A result is posted only when the task is still wanted and at least one address
				// survives both filters. Otherwise the label is left as it was.
				if(!isCancelled() && addresses != null && addresses.size() > 0){
					// The result goes through placeHandler, so labels are changed on the thread
					// that created the handler, not here.
					Message.obtain(placeHandler, UPDATE_PLACE, new PlaceResponse(feechaId, new FeechaAddress(addresses, loc), shouldReplaceLabelInFeechaObject)).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Removes entries whose type list is null or empty; does nothing on a null or empty list.
	 * Entries are collected first and removed afterwards, so the list is not changed during
	 * iteration.
	 */
	private static void filterAddressesWithEmptyTypes(List<GoogleAddress> addresses) {
		if(addresses == null || addresses.size() == 0){
			return;
		}
		List<GoogleAddress> itemsToRemove = new ArrayList<GoogleAddress>();
		for(GoogleAddress a: addresses){
			if(a.getTypes() == null || a.getTypes().size() == 0){
				itemsToRemove.add(a);
			}
		}
		addresses.removeAll(itemsToRemove);
	}

	/**
	 * Removes entries with a null or empty formatted address, in the same collect-then-remove way.
	 */
	private static void filterAddressesWithoutFormattedAddress(List<GoogleAddress> addresses) {
		if(addresses == null || addresses.size() == 0){
			return;
		}
		List<GoogleAddress> itemsToRemove = new ArrayList<GoogleAddress>();
		for(GoogleAddress a: addresses){
			if(a.getFormatted_address() == null || a.getFormatted_address().equals("")){
				itemsToRemove.add(a);
			}
		}
		addresses.removeAll(itemsToRemove);
	}

	/**
	 * An id that already has a marker gets it back unchanged, even if add differs. A
	 * Singapore-address feecha gets a marker only when add is true, replacing the last such
	 * marker. Any other feecha gets a status-coloured icon, large when add is true, anchored at
	 * 0.885 of its height. Returns null for a Singapore feecha when add is false.
	 */
	private Marker addFeechaToMap(Feecha feecha, boolean add) {
		Marker m = null;
		if(markersOnMap.containsKey(feecha.getFeechaId())){
			m = markersOnMap.get(feecha.getFeechaId());
		} else if (Feecha.isSingaporeFeecha(feecha.getAddress())){
			if(add){
				removeLastSingaporeAreaFeecha();
				m = mapView.addMarker(new MarkerOptions().position(
						new LatLng(feecha.getLocation().getLatitude(), feecha.getLocation().getLongitude()))
						.icon(markerImages.get(MarkerType.SINGAPORE_ACTIVE))
						);
				lastSingaporeMarkerFeechaId = feecha.getFeechaId();
			} 
		} else {
			m = mapView.addMarker(new MarkerOptions().position(
					new LatLng(feecha.getLocation().getLatitude(), feecha.getLocation().getLongitude()))
					.icon(markerImages.get((feecha!=null && feecha.getStatus()!=null && feecha.getStatus() == FeechaActionStatus.GOOD)? 
							(add? MarkerType.RED_ACTIVE : MarkerType.RED_PASSIVE) : 
								(add? MarkerType.GREY_ACTIVE : MarkerType.GREY_PASSIVE)))
					.anchor(0.5f, 0.885f));
		}
		if(m != null){
			markersOnMap.put(feecha.getFeechaId(), m);
		}
		return m;
	}
	
	/**
	 * Removes the marker recorded for lastSingaporeMarkerFeechaId from the map; an id of 0 means
	 * there is nothing to remove.
	 */
	private void removeLastSingaporeAreaFeecha() {
		if(lastSingaporeMarkerFeechaId != 0){
			Marker m = markersOnMap.get(lastSingaporeMarkerFeechaId);
			if(m != null){
				m.remove();
			}
		}
	}

	/**
	 * A world channel zooms to minimum at the current target and records that zoom. A channel with
	 * no location name moves to the last known location at zoom 15.8 only when forceCenter is set.
	 * Without a location it returns early, as it does without forceCenter; early returns leave
	 * isCentralisingOnChannel unchanged. Other channels fit their NW/SE bounds and may draw an
	 * outline.
	 */
	public void recenterMapForCurrentChannel(boolean drawCircle, boolean forceCenter, boolean compeleteCentralisingOnChannel) {
		if(currentChannel.getLocationName() == null || currentChannel.getLocationName() == "" || currentChannel.isChannelAreaTheWorld()){
			if(currentChannel.isChannelAreaTheWorld()){
				mapView.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
				.target(mapView.getCameraPosition().target).zoom(mapView.getMinZoomLevel()).build()),
				centralisingOnChannelComplete);
				channelZoomLevels.put(currentChannel.getUserChannelViewId(), mapView.getMinZoomLevel());
			} else if(forceCenter){
				LatLonPoint location = SharedFeechaData.getInstance().getLastKnownLocation(null);
				if(location == null){
					return;
				}
				CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
				.target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(ZOOM_LEVELS[DEFAULT_ZOOM_LEVEL_INDEX]).build());
				mapView.animateCamera(cameraUpdate, centralisingOnChannelComplete);
			} else{
				return;
			}
		} else  {
			LatLngBounds.Builder bc = new LatLngBounds.Builder();
			bc.include(new LatLng(currentChannel.getChannelBounds().getNW_point().getLatitude(), currentChannel.getChannelBounds().getNW_point().getLongitude()));
			bc.include(new LatLng(currentChannel.getChannelBounds().getSE_point().getLatitude(), currentChannel.getChannelBounds().getSE_point().getLongitude()));
			try{
				// newLatLngBounds without a size throws IllegalStateException if the map has no
				// layout yet, so the fallback passes the size taken from the screen.
				mapView.animateCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 0), centralisingOnChannelComplete);
			} catch(IllegalStateException e){
				mapView.animateCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), mapViewWidth, mapViewHeight, 0), centralisingOnChannelComplete);
			}

			LatLonPoint centerPoint = currentChannel.getChannelBounds().getCenterPoint();
			if (drawCircle) {

				// A polygon through the boundary points is preferred; a circle of the bounds'
				// radius is drawn only when there are no points.
				if(currentChannel.getBoundaryPoints() != null && currentChannel.getBoundaryPoints().size() != 0 ){
					PolygonOptions polyOption = new PolygonOptions();
					for (LatLonPoint p : currentChannel.getBoundaryPoints()) {
						polyOption.add(new LatLng(p.getLatitude(), p.getLongitude()));
					}
					// The stroke width scales with the screen: 35 px on a 720 px wide screen.
					mapView.addPolygon(polyOption.strokeColor(getContext().getResources().getColor(R.color.FeechaTurquoise30percent)).
							strokeWidth(Screen.getInstance().width()*35/720));
				} else {
					// The circle stroke is 50 px on a 720 px wide screen, centred on the bounds'
					// centre point.
					CircleOptions circleOptions = new CircleOptions()
					.center(new LatLng(centerPoint.getLatitude(), centerPoint.getLongitude()))
					.radius(currentChannel.getChannelBounds().getRadiusInMeters())
					.strokeColor(getContext().getResources().getColor(R.color.FeechaTurquoise30percent))
					.strokeWidth(Screen.getInstance().width()*50/720);
					mapView.addCircle(circleOptions);
				}

			}
		}
		isCentralisingOnChannel = compeleteCentralisingOnChannel;
	}

	/**
	 * Removes the marker, the list entry and, if it matches, the current feecha, so the next focus
	 * does not try to restore it.
	 */
	public void removeFeechaFromMap(long feechaId){
		removeMarkerFromMap(feechaId);
		removeFeechaFromFeechasOnMapList(feechaId);
		if(currentFeecha != null && currentFeecha.getFeechaId() == feechaId){
			currentFeecha = null;
		}
	}
	/**
	 * Removes the marker from both the id map and the map; returns it, or null if the id had none.
	 */
	private Marker removeMarkerFromMap(long feechaId) {
		Marker marker = this.markersOnMap.remove(feechaId);
		if (marker == null) {
			// feecha not in here. do nothing
		} else {
			marker.remove();
		}
		return marker;
	}
	
	/**
	 * Moves a marker to a new id key; feechasOnMap and currentFeecha are not changed.
	 */
	public void changeFeechaIdAssociatedWithMarker(long oldFeechaId, long newFeechaId) {
		Marker marker = markersOnMap.remove(oldFeechaId);
		if(marker != null){
			markersOnMap.put(newFeechaId, marker);
		}
	}

	private Marker addFeechaToMap(Feecha feecha) {
		return addFeechaToMap(feecha, false);
	}
	
	public boolean isFeechaOnMap(long feechaId) {
		return markersOnMap.get(feechaId) != null;
	}
	
	public void removeFeechaFromFeechasOnMapList(long feechaId) {
		Feecha feechaToRemove = null;
		for(Feecha feecha: feechasOnMap){
			if(feecha.getFeechaId() == feechaId){
				feechaToRemove = feecha;
				break;
			}
		}
		if(feechaToRemove != null){
			feechasOnMap.remove(feechaToRemove);
		}
	}

	/**
	 * getInfoWindow returns the no_info_window layout for every marker, so showInfoWindow in
	 * focusOnAFeecha shows it in place of the default bubble. The context is cast to Activity, so
	 * it must be one.
	 */
	public class MapWindowAdapter implements InfoWindowAdapter{
		private Context context = null;
		public MapWindowAdapter(Context context){
			this.context = context;
		}
		@Override
		public View getInfoWindow(Marker marker) {
			View v  = ((Activity)context).getLayoutInflater().inflate(R.layout.no_info_window, null);
			return v;
		}

		// Defines the contents of the InfoWindow
		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	}

	public interface Listener {
		public void onRefreshClicked();
		public void onUserCompleteAdjustLocation(Feecha feecha);
		public void onNearbyNotificationButtonClicked(UserChannel nearbyChannel);
		public void onMarkerClicked(long feechaId);
	}

	public BaseActivity getBaseMapActivity() {
		return baseMapActivity;
	}

	/**
	 * Must be called with the activity hosting the map fragment before the map is used.
	 */
	public void setupMapView(BaseActivity mapActivity) {
		this.baseMapActivity = mapActivity;
		setUpMapIfRequired();
	}

	@Override
	public void onMyLocationChange(Location location) {
		SharedFeechaData.getInstance().getLastKnownLocation(null);
		// Passes the new fix to SharedFeechaData; the flag stays true until FeechaApp marks the
		// location updated for this session.
		SharedFeechaData.getInstance().onLocationUpdate(new LatLonPoint(location.getLatitude(), location.getLongitude()),
				!FeechaApp.hasLocationBeenUpdatedForThisSession);
	}
	
	/**
	 * Shows the nearby button and its status text when the tagged channel has unread feechas. The
	 * count is capped, so 150 unread gives "99" for {num}. {interest} becomes the quoted name and
	 * a space when the name has 16 characters or fewer and the channel is not NEARBY; otherwise it
	 * is removed. Map buttons are hidden while the button shows.
	 */
	private Runnable nearbyButtonShowRunnable = new Runnable() {
		
		@Override
		public void run() {
			UserChannel nearbyChannel = (UserChannel) nearbyNotificationButton.getTag();
			if(nearbyChannel != null && nearbyChannel.getUnreadFeechaCount()>0){
				changeNearbyButtonVisibility(View.VISIBLE);
				String text = getContext().getString(R.string.Split_newFeechasNotification);
				text = text.replace("{num}", ""+ (nearbyChannel.getUnreadFeechaCount() > 99? 99: nearbyChannel.getUnreadFeechaCount()));
				
				if(nearbyChannel.getChannelName()!=null && !nearbyChannel.getUserChannelViewId().equals(UserChannel.NEARBY) && nearbyChannel.getChannelName().length()<=16){
					text = text.replace("{interest}","\'"+ nearbyChannel.getChannelName() + "\' ");
				} else {
					text = text.replace("{interest}", "");
				}
				
				showStatusBar(text, true, false);
				
				changeMapButtonParentVisibility(View.GONE, false);
				
			}
		}
	};
	
	
	/**
	 * Posted 10 s after the nearby button is shown. It hides the button first so that
	 * hideStatusBar can then hide the text.
	 */
	private Runnable hideNearbyButtonShowRunnable = new Runnable() {

		@Override
		public void run() {
			changeNearbyButtonVisibility(View.GONE);
			hideStatusBar(true);
		}
	};
	/**
	 * Slides the labels out when they leave VISIBLE and in on any other change. The new visibility
	 * is set even when it did not change.
	 */
	public void changeTextParentVisibility(int visibility){
		if(textLabelParent.getVisibility()!= visibility){
			if(textLabelParent.getVisibility()==View.VISIBLE){
				textLabelParent.startAnimation(distanceLabelSlideOut);
			} else {
				textLabelParent.startAnimation(distanceLabelSlideIn);
			}
		}
		textLabelParent.setVisibility(visibility);
	}

	/**
	 * Refuses to show the buttons while the nearby button is visible. Showing them outside adjust
	 * mode resets them to the single REFRESH button. Every show cancels the pending automatic
	 * hide, and hideAfterDelay schedules a new one after 5 s.
	 */
	public void changeMapButtonParentVisibility(int visibility, boolean hideAfterDelay){
		if(visibility == VISIBLE && nearbyNotificationButton.getVisibility()==View.VISIBLE){
			return;
		}
		if(mapButtonsParent.getVisibility()!= visibility){
			if(mapButtonsParent.getVisibility()==View.VISIBLE){
				mapButtonsParent.startAnimation(mapButtonsSlideDown);
			} else {
				mapButtonsParent.startAnimation(mapButtonsSlideUp);
			}
		}
		if(visibility == VISIBLE){
			if(!adjustLocationMode){
				mapButtonLeft.setType(Type.REFRESH);
				RelativeLayout.LayoutParams mapButtonLeftParams = (RelativeLayout.LayoutParams)mapButtonLeft.getLayoutParams();
				mapButtonRight.setDimensionsZero();
				mapButtonLeftParams.setMargins(mapButtonLeftParams.leftMargin, mapButtonLeftParams.topMargin, 0, mapButtonLeftParams.bottomMargin);
			}
			mapButtonsParent.removeCallbacks(hideMapButtonsRunnable);
			if(hideAfterDelay){
				mapButtonsParent.postDelayed(hideMapButtonsRunnable, 5000);
			}
		}
		mapButtonsParent.setVisibility(visibility);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		long clickedFeechaId = 0;
		for(Map.Entry<Long, Marker> entry: markersOnMap.entrySet()){
			if(entry.getValue().equals(marker)){
				clickedFeechaId = entry.getKey();
			}
		}
		
		if(listener != null && clickedFeechaId > 0 && (currentFeecha == null || clickedFeechaId != currentFeecha.getFeechaId())){
			listener.onMarkerClicked(clickedFeechaId);
		}
		return true;
	}
	
	/**
	 * The distance is measured from the last known location, or LocationUtil.DEFAULT_LOCATION.
	 * Within 100 km it shows the place plus "km away". Farther away, on a world, continent or
	 * boundless channel other than MY_POSTS, it shows city then country; elsewhere it shows place
	 * then city. Singapore-address feechas hide both labels, and errors are printed and ignored.
	 */
	private void setPlaceAndDistanceLabel(LatLonPoint feechaLoc, FeechaAddress feechaAddress) {
		try {
			double distanceKm = LatLongUtils.getDistanceBetweenPointsKM(SharedFeechaData.getInstance().getLastKnownLocation(LocationUtil.DEFAULT_LOCATION), feechaLoc);
			if(distanceKm <= MAX_DISTANCE_TO_SHOW_DISTANCE){
				if(Feecha.isSingaporeFeecha(feechaAddress)){
					placeLabel.setVisibility(View.INVISIBLE);
					distanceLabel.setVisibility(View.INVISIBLE);
				} else {
					setPlaceLabel(feechaAddress);
					setDistanceLabel(distanceKm);
				}
			} else {
				if(Feecha.isSingaporeFeecha(feechaAddress)){
					placeLabel.setVisibility(View.INVISIBLE);
					distanceLabel.setVisibility(View.INVISIBLE);
				} else if(feechaAddress != null){
					if(feechaAddress.getCity() != null && feechaAddress.getCity() != "" && currentChannel != null 
					&& !currentChannel.getChannelName().equals(UserChannel.MY_POSTS) && 
					(currentChannel.getChannelBounds() == null|| currentChannel.isChannelAreaTheWorld() || currentChannel.isChannelAreaOnlyAContinent())){
						placeLabel.setVisibility(View.VISIBLE);
						placeLabel.setText(feechaAddress.getCity().toUpperCase(Locale.US)+ " ");
					} else {
						setPlaceLabel(feechaAddress);
					}
					if(feechaAddress.getCountry() != null) {
						distanceLabel.setVisibility(View.VISIBLE);
						if(currentChannel != null && !currentChannel.getChannelName().equals(UserChannel.MY_POSTS) && (currentChannel.getChannelBounds() == null || currentChannel.isChannelAreaTheWorld()|| currentChannel.isChannelAreaOnlyAContinent())){
							distanceLabel.setText(feechaAddress.getCountry().toUpperCase(Locale.US)+ " ");
						} else {
							if(feechaAddress.getCity() != null && feechaAddress.getCity() != "") {
								distanceLabel.setText(feechaAddress.getCity().toUpperCase(Locale.US)+ " ");
							} else {
								distanceLabel.setText(feechaAddress.getCountry().toUpperCase(Locale.US)+ " ");
							}
							
						}
					} else {
						distanceLabel.setVisibility(View.INVISIBLE);
					}
				} else {
					placeLabel.setVisibility(View.INVISIBLE);
					distanceLabel.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rounds to one decimal: 3.46 km gives Math.round(34.6) = 35, shown as 3.5.
	 */
	private void setDistanceLabel(double distanceKm) {
		distanceLabel.setVisibility(View.VISIBLE);
		distanceLabel.setText((Math.round(distanceKm * 10) / 10.0) + getContext().getString(R.string.MapView_kmAway) + " ");
	}

	/**
	 * The address is kept as the label's tag, which TICK later saves into the feecha.
	 */
	private void setPlaceLabel(FeechaAddress feechaAddress) {
		if(feechaAddress != null && feechaAddress.getPlaceDisplayName() != null && feechaAddress.getPlaceDisplayName() != ""){
			placeLabel.setVisibility(View.VISIBLE);
			placeLabel.setTag(feechaAddress);
			placeLabel.setText(feechaAddress.getPlaceDisplayName().toString().toUpperCase(Locale.US)+ " ");
		} else {
			placeLabel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Carries one geocode result from the background thread to PlaceHandler.
	 */
	private static class PlaceResponse {
		public long feechaId;
		public FeechaAddress feechaAddress;
		public boolean shouldReplaceLabelInFeechaObject;

		public PlaceResponse(long feechaId, FeechaAddress feechaAddress, boolean shouldReplaceLabelInFeechaObject){
			this.feechaId = feechaId;
			this.feechaAddress = feechaAddress;
			this.shouldReplaceLabelInFeechaObject = shouldReplaceLabelInFeechaObject;
		}

	}

	/**
	 * Created in the constructor, so messages are handled on the thread that built the view. The
	 * address of a feecha's own location is queued for the server and written into the cached
	 * feecha even if the view is gone; one found in adjust mode is only shown until TICK saves it.
	 * The labels are only touched if the view still exists and that feecha is still the current
	 * one.
	 */
	private class PlaceHandler extends Handler {
		private final WeakReference<MapViewController> target;

		PlaceHandler(MapViewController target) {
			this.target = new WeakReference<MapViewController>(target);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PLACE:
				PlaceResponse place = ((PlaceResponse) msg.obj);
				// Results for a feecha's own location go into the server queue and into the cached
				// feecha, even if the view is gone.
				if(place.shouldReplaceLabelInFeechaObject){
					addAddressToUpdateServer(place.feechaId, place.feechaAddress);
					Feecha feecha = SharedFeechaData.getInstance().getFeechaCache().getCachedFeecha(place.feechaId);
					if(feecha != null){
						feecha.setAddress(place.feechaAddress);
					}
				}
				MapViewController map = target.get();
				if(map !=null){
					Feecha currentFeecha = map.currentFeecha;
					TextView placeLabel = map.placeLabel;
					if(currentFeecha != null && currentFeecha.getFeechaId() == place.feechaId){
						// A saved address with a display name redraws both labels. An adjust-mode
						// result only replaces the place label. A saved result without a display
						// name hides the place label.
						if(currentFeecha.getAddress() != null && currentFeecha.getAddress().getPlaceDisplayName() != null && place.shouldReplaceLabelInFeechaObject){
							map.setPlaceAndDistanceLabel(currentFeecha.getLocation(), currentFeecha.getAddress());
						} else if(!place.shouldReplaceLabelInFeechaObject){
							map.setPlaceLabel(place.feechaAddress);
						} else{
							placeLabel.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		}
	};



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN && !adjustLocationMode && nearbyNotificationButton.getVisibility()!=View.VISIBLE){
			changeMapButtonParentVisibility(VISIBLE, true);
		}
		return false;
	}

	@Override
	public void onCameraChange(CameraPosition pos) {
		if(adjustLocationMode){
			LatLonPoint loc = new LatLonPoint(pos.target.latitude, pos.target.longitude);
			double distance = LatLongUtils.getDistanceBetweenPointsKM(SharedFeechaData.getInstance().getLastKnownLocation(LocationUtil.DEFAULT_LOCATION), loc);
			setDistanceLabel(distance);
			if(adjustLocationPlaceTask != null && LatLongUtils.getDistanceBetweenPointsMeters(adjustLocationPlaceTask.location, loc) > 2){
				adjustLocationPlaceTask.cancel(false);
			}
			adjustLocationPlaceTask = new ReverseGeocodingTask(getContext(), currentFeecha.getFeechaId(), loc, false);
			adjustLocationPlaceTask.execute(loc);
		}
	}

	/**
	 * Addresses waiting to be sent to the server, keyed by feecha id as a decimal string. A
	 * repeated id overwrites its earlier entry.
	 */
	private Map<String, FeechaAddress> addressesToUpdateServer = new HashMap<String, FeechaAddress>();
	
	private void addAddressToUpdateServer(long feechaId, FeechaAddress feechaAddress) {
		// Skips a null address and the ids 0 and -237. The timer is started only by the entry
		// added to an empty map, so the batch is sent 60 s after its first entry and later entries
		// join it.
		if(feechaAddress != null && feechaId != 0 && feechaId != -237L){
			if(addressesToUpdateServer.size() == 0){
				postDelayed(updateAddressesRunnable, 60000);
			}
			addressesToUpdateServer.put(feechaId +"", feechaAddress);
		}
	}

	private Runnable updateAddressesRunnable = new Runnable() {

		@Override
		public void run() {
			// The map is copied before being sent and then cleared, so the service receives its
			// own map.
			removeCallbacks(updateAddressesRunnable);
			if(addressesToUpdateServer.size()>0){
				Map<String, FeechaAddress> addressesCopy = new HashMap<String, FeechaAddress>(addressesToUpdateServer);
				MapViewController.this.feechaService.updatePlaceNames(addressesCopy, null);
				addressesToUpdateServer.clear();
			}
		}
	};

	/**
	 * Makes the three buttons unclickable while any of their slide animations runs. The nearby
	 * button blinks after it slides up, but only while SharedFeechaData says the blink has not
	 * been shown.
	 */
	private AnimationListener mapButtonAnimationListener = new AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			mapButtonRight.setClickable(false);
			mapButtonLeft.setClickable(false);
			nearbyNotificationButton.setClickable(false);
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			// do nothing
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			mapButtonRight.setClickable(true);
			mapButtonLeft.setClickable(true);
			nearbyNotificationButton.setClickable(true);
			if(animation.equals(mapButtonsSlideUp) && nearbyNotificationButton.getVisibility() == View.VISIBLE && !SharedFeechaData.getInstance().getHasNearbyNotificationButtonBlinkBeenShown()){
				nearbyNotificationButton.blink();
				SharedFeechaData.getInstance().setHasNearbyNotificationButtonBlinkBeenShown(true);
			}
		}
	};

	@Override
	public void onFeechaColorChanged(Feecha changedFeecha) {
		if(changedFeecha != null && !Feecha.isSingaporeFeecha(changedFeecha.getAddress())){
			Marker m = removeMarkerFromMap(changedFeecha.getFeechaId());
			if(m != null){
				addFeechaToMap(changedFeecha, currentFeecha!= null && currentFeecha.getFeechaId() == changedFeecha.getFeechaId());
			}
		}
	}

	public UserChannel showNearbyNotificationButton(UserChannel activeUserChannelChannel) {
		// Uses a 5000 ms delay before showing.
		return showNearbyNotificationButton(activeUserChannelChannel, 5000);
	}
	
	/**
	 * Looks up the nearby channel for the given channel, tags the button with it and returns it,
	 * or null if there is none. The button is scheduled only when the channel ids differ, there
	 * are unread feechas and the location ids differ. The show runs at once if the button is
	 * already visible.
	 */
	public UserChannel showNearbyNotificationButton(UserChannel currentChannel, int delay){
		
		if(currentChannel == null){
			return null;
		}
		UserChannel nearbyChannel = SharedFeechaData.getInstance().getCorrespondingNearbyChannel(currentChannel);
		if(nearbyChannel==null){
			return null;
		}
		nearbyNotificationButton.setTag(nearbyChannel);
		if((nearbyChannel.getChannelId() == null || nearbyChannel.getChannelId().equals(currentChannel.getChannelId())) || nearbyChannel.getUnreadFeechaCount() <= 0 || 
				(nearbyChannel.getLocationId() == null || nearbyChannel.getLocationId().equalsIgnoreCase(currentChannel.getLocationId()))){
			return nearbyChannel;
		}
		nearbyNotificationButton.setNumCount(nearbyChannel.getUnreadFeechaCount());
		nearbyNotificationButton.postDelayed(nearbyButtonShowRunnable, nearbyNotificationButton.getVisibility() == View.VISIBLE ? 0 : delay);
		return nearbyChannel;
	}
	
	/**
	 * Cancels any pending show or hide first. A change of visibility slides the button down or up;
	 * showing it also takes the current colour and schedules a hide after 10 s.
	 */
	public void changeNearbyButtonVisibility(int visibility){
		nearbyNotificationButton.removeCallbacks(nearbyButtonShowRunnable);
		nearbyNotificationButton.removeCallbacks(hideNearbyButtonShowRunnable);
		if(nearbyNotificationButton.getVisibility()!= visibility){
			if(nearbyNotificationButton.getVisibility()==View.VISIBLE){
				nearbyNotificationButton.startAnimation(mapButtonsSlideDown);
			} else {
				nearbyNotificationButton.setBackgroundColor(SharedFeechaData.getInstance().getCurrentColor());
				nearbyNotificationButton.startAnimation(mapButtonsSlideUp);
			}
		}
		if(visibility == View.VISIBLE){
			nearbyNotificationButton.postDelayed(hideNearbyButtonShowRunnable, 10000);
		}
		nearbyNotificationButton.setVisibility(visibility);
	}

	public void stopMapViewFeechaFocusMovement() {
		// Skipped while a channel is being centred, so that camera move and its deferred focus are
		// not cut short.
		if(!isCentralisingOnChannel){
			stopMapViewMovement();
		}
	}
	
	private void stopMapViewMovement(){
		// Moving the camera to where it already is stops a running animation; that animation's
		// callback then gets onCancel.
		mapView.moveCamera(CameraUpdateFactory.newCameraPosition(mapView.getCameraPosition()));
	}
	
	public void enableLocation(boolean enable){
		// Does nothing before the map has been obtained.
		if(mapView != null){
			this.mapView.setMyLocationEnabled(enable);
		}
	}

	public GoogleMap getMapView() {
		return mapView;
	}

	public void setMapView(GoogleMap mapView) {
		// A map set here makes setUpMapIfRequired skip its listener and UI setup, because mapView
		// is then non-null.
		this.mapView = mapView;
	}
}
