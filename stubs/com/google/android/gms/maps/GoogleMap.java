// Stand-in for Google Maps' GoogleMap (play-services-maps as served lacks the called API): keeps what is put on the map, moves its camera and calls its listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions on the pane follow the Web Mercator projection: the world is TILE_SIZE density
 * pixels wide at zoom 0 and doubles with each zoom level.
 */
public class GoogleMap implements View.OnTouchListener {

	static final int TILE_SIZE = 256;
	private static final float MIN_ZOOM = 2f;
	private static final float MAX_ZOOM = 21f;
	private static final int DEFAULT_ANIMATION_DURATION = 500;
	private static final long MY_LOCATION_INTERVAL = 1000;

	public interface CancelableCallback {
		void onFinish();
		void onCancel();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<CircleOptions> circles = new ArrayList<CircleOptions>();
	private final List<PolygonOptions> polygons = new ArrayList<PolygonOptions>();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0);
	private boolean indoorEnabled = true;
	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMyLocationChangeListener onMyLocationChangeListener;
	private LocationListener myLocationListener;
	private Runnable runningAnimation;
	private CancelableCallback runningCallback;
	private View pane;
	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	private boolean dragging;

	GoogleMap(Context context) {
		this.context = context.getApplicationContext();
	}

	void attach(View pane) {
		this.pane = pane;
		pane.setOnTouchListener(this);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, this);
		markers.add(marker);
		return marker;
	}

	/**
	 * This returns nothing, unlike the library's addCircle, which returns a Circle; nothing here
	 * reads the stored options, so no circle is drawn.
	 */
	public void addCircle(CircleOptions options) {
		circles.add(options);
	}

	/**
	 * As with circles, the library returns a Polygon, and nothing here reads or draws the stored
	 * options.
	 */
	public void addPolygon(PolygonOptions options) {
		polygons.add(options);
	}

	public void clear() {
		markers.clear();
		circles.clear();
		polygons.clear();
	}

	public void removeMarker(Marker marker) {
		markers.remove(marker);
	}

	/**
	 * Asks the adapter for the window's view, as the map does to draw it.
	 */
	public void showInfoWindow(Marker marker) {
		// The adapter's views are thrown away and nothing is drawn on the pane.
		if (infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null) {
			infoWindowAdapter.getInfoContents(marker);
		}
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		CameraPosition target = resolve(update);
		cancelAnimation();
		setCamera(target);
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		animateCamera(update, DEFAULT_ANIMATION_DURATION, callback);
	}

	/**
	 * The camera arrives after durationMs; a camera move started before then cancels this one.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
		final CameraPosition target = resolve(update);
		cancelAnimation();
		runningCallback = callback;
		// Unlike the library, the camera does not move in steps: it stays where it is for
		// durationMs, then jumps to the target and calls the camera-change listener once.
		runningAnimation = new Runnable() {
			@Override
			public void run() {
				runningAnimation = null;
				runningCallback = null;
				setCamera(target);
				if (callback != null) {
					callback.onFinish();
				}
			}
		};
		handler.postDelayed(runningAnimation, durationMs);
	}

	/**
	 * This returns nothing and the flag is never read, unlike the library's setIndoorEnabled,
	 * which returns a boolean.
	 */
	public void setIndoorEnabled(boolean enabled) {
		indoorEnabled = enabled;
	}

	/**
	 * Follows the device's location providers while enabled and hands each fix to the
	 * my-location listener.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (enabled && myLocationListener == null) {
			myLocationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (onMyLocationChangeListener != null) {
						onMyLocationChangeListener.onMyLocationChange(location);
					}
				}
			};
			for (String provider : locationManager.getProviders(true)) {
				if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					locationManager.requestLocationUpdates(provider, MY_LOCATION_INTERVAL, 0, myLocationListener, Looper.getMainLooper());
				}
			}
		} else if (!enabled && myLocationListener != null) {
			locationManager.removeUpdates(myLocationListener);
			myLocationListener = null;
		}
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChangeListener = listener;
	}

	/**
	 * A drag pans the camera while scroll gestures are on; a touch that does not move taps the
	 * topmost marker under it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only one-finger drags and taps are handled; the library's pinch and double-tap zoom,
		// rotation, tilt and flings do nothing here.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			cancelAnimation();
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
			dragging = dragging || Math.hypot(event.getX() - downX, event.getY() - downY) > slop;
			if (dragging && uiSettings.scrollGesturesEnabled) {
				double scale = scale(cameraPosition.zoom);
				double x = worldX(cameraPosition.target.longitude) + (lastX - event.getX()) / scale;
				double y = Math.max(0, Math.min(1, worldY(cameraPosition.target.latitude) + (lastY - event.getY()) / scale));
				cameraPosition = new CameraPosition(new LatLng(latitudeOf(y), longitudeOf(x)), cameraPosition.zoom, cameraPosition.tilt);
			}
			lastX = event.getX();
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				setCamera(cameraPosition);
			} else {
				tap(event.getX(), event.getY());
			}
			return true;
		default:
			return true;
		}
	}

	private void tap(float x, float y) {
		double scale = scale(cameraPosition.zoom);
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			double dx = worldX(marker.getPosition().longitude) - worldX(cameraPosition.target.longitude);
			dx -= Math.floor(dx + 0.5);
			double dy = worldY(marker.getPosition().latitude) - worldY(cameraPosition.target.latitude);
			float markerX = (float) (dx * scale) + pane.getWidth() / 2f;
			float markerY = (float) (dy * scale) + pane.getHeight() / 2f;
			if (marker.isTappedAt(x - markerX, y - markerY)) {
				// Unless the listener consumes the click, the map centres on the marker and shows
				// its info window.
				if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
					animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(marker.getPosition(), cameraPosition.zoom, cameraPosition.tilt)), null);
					showInfoWindow(marker);
				}
				return;
			}
		}
	}

	private CameraPosition resolve(CameraUpdate update) {
		int width = pane != null ? pane.getWidth() : 0;
		int height = pane != null ? pane.getHeight() : 0;
		return update.resolve(width, height, context.getResources().getDisplayMetrics().density, cameraPosition.tilt);
	}

	private void setCamera(CameraPosition position) {
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
		cameraPosition = new CameraPosition(position.target, zoom, position.tilt);
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(cameraPosition);
		}
	}

	private void cancelAnimation() {
		if (runningAnimation != null) {
			handler.removeCallbacks(runningAnimation);
			CancelableCallback callback = runningCallback;
			runningAnimation = null;
			runningCallback = null;
			if (callback != null) {
				callback.onCancel();
			}
		}
	}

	private double scale(float zoom) {
		return TILE_SIZE * context.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
	}

	static double worldX(double longitude) {
		return (longitude + 180) / 360;
	}

	static double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static double longitudeOf(double worldX) {
		return (worldX - Math.floor(worldX)) * 360 - 180;
	}

	static double latitudeOf(double worldY) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
	}
}
