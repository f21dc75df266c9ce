/*
 * Base for the app's screens; it tracks whether the app as a whole is in the foreground, using one
 * static SharedPreferences file shared by every instance. Lifecycle callbacks drive the static
 * startSession and endSession. onStart and onResume start a session. onPause, onStop and the power
 * key end one when no activity of this package is on top or the screen is off, and so does
 * destroying the remembered main activity. The flags AppSessionActive and AppInBackground decide
 * when the app-level foreground and background hooks fire. The class also supplies context-menu
 * and media-launch helpers, a no-connection dialog and view-tree cleanup for subclasses.
 */
package com.mibedor.feecha.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.shared.NetworkConnectionResult;
import com.mibedor.feecha.android.ui.ContextMenuButton;
import com.mibedor.feecha.android.ui.FloatingOptionsView;
import com.mibedor.feecha.android.ui.LoadingView;
import com.mibedor.feecha.android.ui.screens.BaseDialog;
import com.mibedor.feecha.android.ui.screens.BaseView;
import com.mibedor.feecha.android.ui.screens.FloatingOptionsDialog;
import com.mibedor.feecha.android.util.DateUtil;
import com.mibedor.feecha.android.util.FeechaPropertiesReader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements BaseContextMenuActivity, BaseGetMediaActivity, FeechaActivity, NetworkConnectionResult {

	/**
	 * Holds the MediaStore entry created in startActivityToTakePhoto, so a result handler can find
	 * where the camera wrote the image.
	 */
	protected Uri fileUri;
	protected FloatingOptionsDialog poorNetworkDialog;
	/**
	 * Set in onCreate; appending it to the activity name gives each instance an id, as in
	 * getActivityId.
	 */
	private long createdTimestamp;
	
	public static final String IGNORE_BITMAP_RECYLE = "IGNORE_BITMAP_RECYLE";
	public static final String REQUEST_CODE = "REQUEST_CODE";
	
	private boolean canShowDialog;
	/**
	 * Static, so every instance shares it. onCreate or setMainActivity must run first, because
	 * startSession and endSession dereference it.
	 */
	private static SharedPreferences prefs;
	private static final String KEY_MAIN_ACTIVITY_NAME = "MainActivityName";
	/**
	 * A subclass sets this before opening another app's screen, such as the camera, so onPause and
	 * onStop do not end the session; onResume clears it.
	 */
	protected boolean startedNonFeechaActivity = false;
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode){
		// Lets the launched activity read which request code it was started with.
		intent.putExtra("requestCode", requestCode);
		super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once per instance; onNetworkCallFailure shows it and onPause dismisses it.
		poorNetworkDialog = new FloatingOptionsDialog(this, FloatingOptionsView.messageOkView(this, getString(R.string.OptionMessage_poorNetwork)), null);
		createdTimestamp = DateUtil.getUnixTimeStamp();
		System.out.println("Create:" + getActivityName());
		
		if(prefs == null) {
			prefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);
		}
		
		// On first launch, the first activity created is stored as main. Setting AppInBackground
		// here makes the following startSession treat the launch as a return from the background.
		if(isCurrentActivityMainActivity(this)) {
			prefs.edit().putBoolean(KEY_APP_IN_BACKGROUND, true).apply();
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
		if(poorNetworkDialog.isShowing()){
			poorNetworkDialog.dismissWithoutFade();
		}
		FeechaApp.setCurrentActivity(null);
		// Uses the same name-plus-timestamp form as getActivityId, so instances can compare it
		// with their own id.
		FeechaApp.setLastActivity(getActivityName() + String.valueOf(createdTimestamp));
		BaseDialog.clearDialogs(this);
		
		PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		boolean isScreenOn = powerManager.isScreenOn();
				
		// Example: pressing Home puts the launcher on top, so isApplicationBroughtToBackground
		// returns true and the session ends with the background hook, unless a subclass flagged a
		// launch into another app.
		if((isApplicationBroughtToBackground(this) || !isScreenOn) && !startedNonFeechaActivity){
			prefs.edit().putBoolean(KEY_APP_IN_BACKGROUND, true).apply();
			endSession();
		}
		
		System.out.println("Pause:" + getActivityName());
		
	}

	@Override
	public void onResume() {
		super.onResume();
		FeechaApp.setCurrentActivity(this);
		FeechaApp.setIsInBackground(false);
		// onStart has usually cleared AppInBackground already, so this call takes the
		// already-active branch, logs, and rewrites the same flags; the foreground hook fires at
		// most once.
		startSession(this);
		
		System.out.println("Resume:" + getActivityName());
		// Cleared after returning so the next pause is judged normally.
		startedNonFeechaActivity = false;
	}
	
	protected void applicationReturnedToForeground(){
		
		FeechaApp.applicationReturnedToForgeound();
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		// The Flurry session opened here is closed by onEndSession in onStop; the key comes from
		// the app properties.
		FlurryAgent.onStartSession(this, FeechaPropertiesReader.getProperties().getProperty("flurryAppKey"));
		startSession(this);
		
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		
		// Same background test as onPause, without the screen-off case.
		if(isApplicationBroughtToBackground(this) && !startedNonFeechaActivity){
			prefs.edit().putBoolean(KEY_APP_IN_BACKGROUND, true).apply();
			endSession();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// getRootView returns a view id; the tree under it is walked so BaseView and LoadingView
		// children can stop their work.
		View v = findViewById(getRootView());
		if(v != null){
			carryOutActvitityDestroyViewCleanUp(v);
		}
		
		System.out.println("Destory:" + getActivityName());
		// Destroying the main activity ends the session whatever is on top.
		if(isCurrentActivityMainActivity(this)) {
			endSession();
		}
		
	}

	private static final String TAG = "ApplicationSessionActivity";
	private static final String KEY_APP_SESSION_ACTIVE = "AppSessionActive";
	private static final String KEY_APP_IN_BACKGROUND = "AppInBackground";
	
	// Call *before* doing anything else
	public static void startSession(BaseActivity activity) {
	
		// Defaults to true, so the very first call, with nothing stored, counts as coming from the
		// background.
		boolean comingFromBackground = prefs.getBoolean(KEY_APP_IN_BACKGROUND, true);
		
		if(comingFromBackground) { // If app is coming from background
			boolean activeSession = prefs.getBoolean(KEY_APP_SESSION_ACTIVE, false); // Check if session is currently active
			
			if(!activeSession) { // If session is not active
				if(activity != null) {
					// The overridable instance hook lets subclasses extend the foreground
					// handling; with no activity, the app hook is called directly.
					activity.applicationReturnedToForeground(); // Bring app into foreground
				} else {
					FeechaApp.applicationReturnedToForgeound();
				}
			}
		} else {
			Log.e(TAG, "Error: Starting session, but a session is already active.");
		}
		
		// After any call the session is active and not in the background, so a repeated call
		// without endSession takes the else branch.
		prefs.edit().putBoolean(KEY_APP_SESSION_ACTIVE, true).putBoolean(KEY_APP_IN_BACKGROUND, false).apply();
	}
	
	// Call *after* doing everything else (no more app processing)
	public static void endSession() {
		
		// Only an active session fires the background hook. When onPause and onStop both see the
		// app in the background, the hook fires once and the second call just logs.
		boolean activeSession = prefs.getBoolean(KEY_APP_SESSION_ACTIVE, false);
		if(activeSession) {
			FeechaApp.appIsGoingIntoTheBackground();
		} else {
			Log.e(TAG, "Error: Ending session, but no session is active.");
		}
		
		prefs.edit().putBoolean(KEY_APP_SESSION_ACTIVE, false).apply();
	}
	
	public abstract String getActivityName();

	public abstract int getRootView();
	
	public abstract void unbindResources();
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is built either by the view itself when it is a ContextMenuButton, or by a
		// ContextMenuButton stored in its R.id.context_menu_btn tag.
		if (v instanceof ContextMenuButton) {
			((ContextMenuButton) v).setupContextMenu(menu, v, menuInfo);
		} else {
			Object o = v.getTag(R.id.context_menu_btn);
			if (o != null){
				if(o instanceof ContextMenuButton){
					((ContextMenuButton) o).setupContextMenu(menu, v, menuInfo);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The power key ends the session at once, ahead of the lifecycle callbacks.
		if(event.getKeyCode() == KeyEvent.KEYCODE_POWER){
			endSession();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void showContextMenuForShortClickOnly(View v) {
		// Registering only around the show call lets a short click open the menu while a later
		// long press does not.
		registerForContextMenu(v);
		v.showContextMenu();
		unregisterForContextMenu(v);
	}
	
	@Override
	public void startActivityToTakePhoto(Bundle metaData) {
		ContentValues values = new ContentValues();
		// The pattern gives titles like IMG_<date>_<time>.jpg.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		values.put(MediaStore.Images.Media.TITLE, "IMG_" + timeStamp + ".jpg");
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Inserting an empty MediaStore row gives a Uri for EXTRA_OUTPUT, so the camera writes the
		// full image there.
		fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		
		startActivityForResult(intent, ActivityResultCodeConstants.TAKE_PHOTO);
	}
	
	@Override
	public void startActivityToTakeVideo() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		startActivityForResult(intent, ActivityResultCodeConstants.TAKE_VIDEO);
	}

	@Override
	public void startActivityToChooseExisitingPhoto(Bundle metaData) {
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		if(metaData != null){
			// Extras go on the inner pick intent, not the chooser wrapper.
			intent.putExtras(metaData);
		}
		Intent chooserIntent = Intent.createChooser(intent, "Choose an Image");
		startActivityForResult(chooserIntent, ActivityResultCodeConstants.CHOOSE_PHOTO);
		
	}

	@Override
	public void startActivityToChooseExisitingVideo() {
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		Intent chooserIntent = Intent.createChooser(intent,
				"Choose a Video");
		startActivityForResult(chooserIntent,
				ActivityResultCodeConstants.CHOOSE_VIDEO);
	}
	
	@Override
	public void onBackPressed() {
		ActivityManager activityManager = (ActivityManager) this.getSystemService( Activity.ACTIVITY_SERVICE );
		List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(10);
		if(taskList.get(0).numActivities == 1 && taskList.get(0).topActivity.getClassName().equals(this.getClass().getName()) ) {
		    
		}
		super.onBackPressed();
	}
	
	@Override
	public void finish() {
		try {
			// Unbinding errors are printed and swallowed so super.finish always runs.
			unbindResources();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.finish();
	}

	/**
	 * Depth-first over the tree: each view is notified before its children.
	 */
	protected void carryOutActvitityDestroyViewCleanUp(View v){
		if (v != null) {
			if(v instanceof BaseView){
				((BaseView) v).onViewGone();
			}
			if(v instanceof LoadingView){
				((LoadingView) v).stopLoading();
			}
			if (v instanceof ViewGroup) {
				// recursively call on children of the view group
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					carryOutActvitityDestroyViewCleanUp(child);
				}
			}
		}
	}
	
	/**
	 * Detaches the background and image drawables before recycling their bitmaps, so the view no
	 * longer draws a recycled bitmap. Views tagged IGNORE_BITMAP_RECYLE keep their bitmaps.
	 * Children are not visited.
	 */
	protected void carryOutBitmapCleanup(View v){
		if(v != null){
			Drawable d = v.getBackground();
			v.setBackgroundDrawable(null);
			if (d != null && d instanceof BitmapDrawable && !IGNORE_BITMAP_RECYLE.equals(v.getTag())) {
				Bitmap bm = ((BitmapDrawable) d).getBitmap();
				bm.recycle();
			}
			if(v instanceof ImageView){
				ImageView img = (ImageView) v;
				d = img.getDrawable();
				img.setImageDrawable(null);
				if (d != null && d instanceof BitmapDrawable && !IGNORE_BITMAP_RECYLE.equals(v.getTag())) {
					Bitmap bm = ((BitmapDrawable) d).getBitmap();
					bm.recycle();
				}
			}
		}
	}
	
	/**
	 * Clears drawable callbacks so detached drawables no longer point back at the view; ImageView
	 * loses its image, and TextView or Button loses its background.
	 */
	protected void cleanDrawableFromView(View v){
		if(v != null){
			
			Drawable drawableToClear = v.getBackground();
			if(drawableToClear != null){
				drawableToClear.setCallback(null);
			}
			
			if(v instanceof ImageView){
				ImageView img = (ImageView) v;
				drawableToClear = img.getDrawable();
				img.setImageDrawable(null);
			}
			else if(v instanceof TextView){
				TextView tv = (TextView) v;
				drawableToClear = tv.getBackground();
				tv.setBackgroundDrawable(null);
			}
			else if(v instanceof Button){
				Button btn = (Button) v;
				drawableToClear = btn.getBackground();
				btn.setBackgroundDrawable(null);
			}
			
			if(drawableToClear != null){
				drawableToClear.setCallback(null);
			}
		}
	}
	
	protected void changeClickableState(boolean newState){
		// Applies the state to the whole tree under the root; EditText cursors are hidden along
		// with clickability.
		View v = findViewById(getRootView());
		if(v != null){
			changeClickableState(v, newState);
		}
	}
	
	private void changeClickableState(View v, boolean newState){
		if(v != null){
			v.setClickable(newState);
			if(v instanceof EditText){
				((EditText) v).setCursorVisible(newState);
			}
			if (v instanceof ViewGroup) {
				// recursively call on children of the view group
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					changeClickableState(child, newState);
				}
			}
		}
	}

	@Override
	public void onNetworkCallFailure(HttpResponseState state) {
		// Only NO_CONNECTION failures show the dialog, and only while canShowDialog is true.
		if(state == HttpResponseState.NO_CONNECTION && canShowDialog){
			poorNetworkDialog.show();
		}
	}
	
	public String getActivityId(){
		// Example: name "Home" with timestamp 1234 gives "Home1234".
		return getActivityName() + String.valueOf(createdTimestamp);
	}

	public boolean isReturningFromNonFeechaActivity() {
		return startedNonFeechaActivity;
	}

	public void setStartingNonFeechaActivity(boolean returningFromNonFeechaActivity) {
		this.startedNonFeechaActivity = returningFromNonFeechaActivity;
	}
	
	/**
	 * Returns true when the top task's top activity is none of this package's declared activities,
	 * or when no task is returned. A missing permission or an unknown package returns false, which
	 * is treated as still in the foreground.
	 */
	private static boolean isApplicationBroughtToBackground(Activity activity) {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks;
		try {
			tasks = am.getRunningTasks(1);
		} catch (SecurityException e) {
			Log.e(TAG, "Missing required permission: \"android.permission.GET_TASKS\".", e);
			/*
			 * If the task information is unavailable, we return false.
			 */
			return false;
		}

		if (tasks != null && !tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			PackageInfo pi;
			try {
				pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);

				ActivityInfo[] activities = pi.activities;
	
				for (ActivityInfo activityInfo : activities) {
					if(topActivity.getClassName().equals(activityInfo.name)) {
						return false;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "Package name not found: " + activity.getPackageName());
				return false;
			}

		}

		// If we get this far, no activity of this package is on top
		return true;
	}
	
	/**
	 * When no name is stored, the caller becomes the main activity and is saved, so this check has
	 * a side effect on first use.
	 */
	private boolean isCurrentActivityMainActivity(Activity currentActivity) {
		String currentActivityName = currentActivity.getClass().getName();
		String mainActivityName = prefs.getString(KEY_MAIN_ACTIVITY_NAME, null);
		
		if(mainActivityName == null) {
			mainActivityName = currentActivityName;
			prefs.edit().putString(KEY_MAIN_ACTIVITY_NAME, mainActivityName).apply();
		}
		
		return (currentActivityName != null && currentActivityName.equals(mainActivityName));
	}
	
	/**
	 * Overrides the first-created rule; it creates prefs if needed, so it can run before any
	 * activity exists.
	 */
	public static void setMainActivity(Context context, String mainActivityClassName) {
		if(prefs == null) {
			prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		}
		prefs.edit().putString(KEY_MAIN_ACTIVITY_NAME, mainActivityClassName).apply();
	}

}
