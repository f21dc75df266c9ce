/*
 * Runs the launch flow: it seeds first-run values in SharedFeechaData, starts crash reporting in
 * production builds and initializes Maps. It then either shows a logo screen or forwards at once.
 * With Play Services available, onResume optionally prefetches the feed for the user's channel and
 * posts a delayed jump to the split screen, or to onboarding if that isn't finished. onPause
 * cancels the pending jump, and the next onResume posts it again with the full delay.
 */
package com.mibedor.feecha.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.MapsInitializer;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.onboarding.LocationSelectActivity;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.SplitActivity;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.util.DateUtil;
import com.mibedor.feecha.android.util.FeechaBuild;
import com.mibedor.feecha.android.util.FeechaPropertiesReader;
import com.mibedor.feecha.android.util.FeechaUtil;
import com.mibedor.feecha.android.util.Screen;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash Screen for App Loading
 */
public class SplashScreenActivity extends Activity {

	/* Duration of wait **/
	private final int SPLASH_DISPLAY_LENGTH = 3800;

	/**
	 * Created in onResume only on the Play Services success path, so it stays null when the error
	 * dialog is shown. onPause checks for that.
	 */
	private Handler handler;

	@Override
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// A non-positive timestamp is taken as a first run. The install time is recorded once and
		// notifications default to on.
		if (SharedFeechaData.getInstance().getInstallTimestamp() <= 0) {
			SharedFeechaData.getInstance().setInstallTimestamp(
					DateUtil.getTimeInMs());
			SharedFeechaData.getInstance().setNotificationsOn(true);
		}

		// Only when the stored value is non-positive, it is seeded with the current card-flip
		// count, so existing values are kept.
		if (SharedFeechaData.getInstance()
				.getNumberOfCardFlipsOnWhatsHotUpdate() <= 0) {
			SharedFeechaData
					.getInstance()
					.setNumberOfCardFlipsOnWhatsHotUpdate(
							SharedFeechaData.getInstance()
									.getNumberOfCardFlips());
		}
		// Setup Crittercism Build Versions
		JSONObject crittercismConfig = new JSONObject();
		try {
			crittercismConfig
					.put("customVersionName", getString(R.string.versionName));
		} catch (JSONException e) {
		}

		if (FeechaUtil.PRODUCTION) {
			Crittercism.init(getApplicationContext(),
					FeechaPropertiesReader.getValue("crittercismAppId"));
		}

		// When the flag is already off, the activity forwards to the next screen immediately and
		// never inflates the splash layout.
		if (!SharedFeechaData.getInstance().isShowSplashScreen()) {
			startActivity(SharedFeechaData.getInstance()
					.hasOnBoardingCompleted() ? SplitActivity
					.getSplitActivityIntent(this) : getOnBoardingIntent(this));
			finish();
		} else {
			// The flag is cleared before the layout is shown, so only this launch shows the splash
			// until something sets it again.
			SharedFeechaData.getInstance().setShowSplashScreen(false);
			setContentView(R.layout.splash_screen_layout);

			ImageView image = (ImageView) findViewById(R.id.splash_Logo);
			image.setScaleType(ScaleType.FIT_XY);
			LayoutParams lp = (LayoutParams) image.getLayoutParams();
			if (lp != null) {
				// The logo is sized from a 1280-pixel-tall reference at 333 high by 335 wide. For
				// example, on a 1920-pixel screen: 1920*333/1280 = 499 high, and 499*335/333 = 501
				// wide.
				lp.height = (Screen.getInstance().height() * 333) / 1280;
				lp.width = (lp.height * (335)) / 333;
			}
			// Screens wider than 800 pixels get the full logo asset, and all others get the
			// low-resolution one.
			image.setImageResource(Screen.getInstance().width() > 800 ? R.drawable.feecha_splash
					: R.drawable.feecha_splash_low);

			TextView text = (TextView) findViewById(R.id.splash_text);
			text.setTextColor(getResources().getColor(R.color.FeechaWhite));
			text.setTypeface(FeechaFonts.getLight(this));
			text.setText("neighbourhood news");
			// Text size and top margin scale the same way. At height 1920 that gives 1920*36/1280
			// = 54 px text and a 1920*12/1280 = 18 px margin.
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Screen.getInstance()
					.height() * 36) / 1280);
			lp = (LayoutParams) text.getLayoutParams();
			lp.setMargins(0, (Screen.getInstance().height() * 12) / (int) 1280,
					0, 0);
		}
		try {
			MapsInitializer.initialize(getApplicationContext());
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		int state = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Without Play Services the error dialog (request code PLAY_SERVICES_RESULT) is shown, and
		// no navigation or feed prefetch is scheduled.
		if (state != ConnectionResult.SUCCESS) {
			Dialog d = GooglePlayServicesUtil.getErrorDialog(state, this, ActivityResultCodeConstants.PLAY_SERVICES_RESULT);
			d.show();
		} else {
			// The prefetch asks for 25 items. It uses the last known channel and falls back to the
			// stored "CITY" channel, and is skipped if neither exists.
			if (FeechaBuild.getInstance().isMainBuild()) {
				// Get Location-specific Feechas
				UserChannel currentLocation = SharedFeechaData.getInstance()
						.getLastKnownChannel();
				if (currentLocation == null) {
					currentLocation = SharedFeechaData.getInstance().getChannel(
							"CITY");
				}
				if (currentLocation != null) {
					SharedFeechaData
							.getInstance()
							.getFeechaSearchServiceHelper()
							.getChannelFeechasAsync(true, 25, true, false,
									currentLocation);
				}
			}
			// This handler is used to wait for SPLASH_DISPLAY_LENGTH milliseconds.
			handler = new Handler();
			Runnable r = new Runnable() {
				@Override
				public void run() {
					finish();
					overridePendingTransition(R.anim.splash_fade_in,
							R.anim.splash_fade_out);
					System.out.println("starting activity");
					// The destination is chosen when the timer fires, not when it is posted, so
					// onboarding finished meanwhile is respected.
					startActivity(SharedFeechaData.getInstance()
							.hasOnBoardingCompleted() ? SplitActivity
							.getSplitActivityIntent(SplashScreenActivity.this)
							: getOnBoardingIntent(SplashScreenActivity.this));
					finish();
				}
			};
			handler.postDelayed(r, SPLASH_DISPLAY_LENGTH);
			// Called only on the success path, after the timer is queued.
			SharedFeechaData.getInstance().onApplicationReturnedToForeground();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Builds an intent for the location picker with IS_ONBOARDING set to true. It serves both as
	 * this activity's fallback destination and for outside callers.
	 */
	public static Intent getOnBoardingIntent(Context context) {
		Intent i = new Intent(context, LocationSelectActivity.class);
		i.putExtra("IS_ONBOARDING", true);
		return i;
	}
}
