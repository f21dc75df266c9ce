/*
 * Application class that holds app-wide static state, sets up image loading, push notifications
 * and other services at process start, and runs the work for moving between foreground and
 * background. Activities call the static setters on each pause and resume. When they detect a
 * transition, they call applicationReturnedToForgeound or appIsGoingIntoTheBackground, which start
 * or end the analytics session, switch map location on or off and notify the shared data store.
 * The static context is set first in onCreate, and isApplicationSentToBackground and the
 * foreground handler read it later.
 */
package com.mibedor.feecha.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.mibedor.android.adwalk.AdWalkManager;
import com.mibedor.feecha.android.analytics.FeechaAnalytics;
import com.mibedor.feecha.android.analytics.UIEvent;
import com.mibedor.feecha.android.analytics.UIEventParam;
import com.mibedor.feecha.android.analytics.UIEventType;
import com.mibedor.feecha.android.notifications.PushNotificationIntentHandler;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.SplitActivity;
import com.mibedor.feecha.android.stores.ChannelPrefStore;
import com.mibedor.feecha.android.util.MemoryUtil;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.CustomPushNotificationBuilder;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import java.util.List;

public class FeechaApp extends Application  {
	private static Context context;
	/**
	 * Id of the last paused activity; it stays empty until the first pause, which activities treat
	 * as a first launch.
	 */
	private static String lastActivity = "";
	private static boolean isInBackground = false;
	private static ImageLoader imageLoader;
	private static Activity currentActivity;
	/**
	 * Public flag, reset to false each time applicationReturnedToForgeound runs.
	 */
	public static boolean hasLocationBeenUpdatedForThisSession = false;
	
	/**
	 * 20MB 
	 */
	private static final int DISC_CACHE_SIZE = 20;
	
	
	public void onCreate(){
		super.onCreate();	
		// Stored before anything else because the image cache directory lookup and the later
		// static methods read this context.
		FeechaApp.context = getApplicationContext();
		
		//User image fetching for network and disk
		int maxCacheSize = (int) (MemoryUtil.getMaxMemory() / 8f);
		imageLoader = ImageLoader.getInstance();
	    imageLoader.init(new ImageLoaderConfiguration.Builder(getApplicationContext())
	    .memoryCache(new LruMemoryCache(maxCacheSize * 1024 * 1024))
	    .discCacheExtraOptions(500, 500, Bitmap.CompressFormat.JPEG, 100, null)
	    .discCache(new TotalSizeLimitedDiscCache(StorageUtils.getCacheDirectory(context),
                DISC_CACHE_SIZE * 1024 * 1024))
        .memoryCacheExtraOptions(500, 500)
		.build());
	    
	    // Push is set up before the device token is read and printed below.
	    setupUrbanAirship();
	    System.out.println("apid:"+SharedFeechaData.getInstance().getDeviceToken());
	    BaseActivity.setMainActivity(context, SplitActivity.class.getName());
	    
	    SharedFeechaData.getInstance();
	    ChannelPrefStore.instance().handleThreeNineUpgrade();
	    
	    AdWalkManager.takeOff(context);
	    // The token is passed to AdWalkManager only when a device token exists.
	    if(SharedFeechaData.getInstance().getDeviceToken()!=null) {
	    	AdWalkManager.setFeechaUuid(context, SharedFeechaData.getInstance().getDeviceToken());
	    }
    }
	
	public static Context getAppContext(){
		return FeechaApp.context;
	}
	
	public static void setLastActivity(String lastActivityName){
		FeechaApp.lastActivity = lastActivityName;
	}
	
	public static String getLastActivityId(){
		return FeechaApp.lastActivity;
	}
	
	public static ImageLoader getImageLoader(){
		return FeechaApp.imageLoader;
	}
	
	public static boolean getIsInBackground(){
		return isInBackground;
	}
	
	public static void setIsInBackground(boolean inBackground){
		isInBackground = inBackground;
	}
	
	public static void applicationReturnedToForgeound(){
       FeechaAnalytics.startSession();
       if(SharedFeechaData.getInstance().getAppCommonDataStore().hasCurrentAppVersionStringNeverBeenAccessedBefore()){
    	   FeechaAnalytics.logEvent(UIEvent.builder(UIEventType.APP_VERSION_UPDATE).addParam(UIEventParam.VERSION_NUMBER, context.getString(R.string.versionName)).build());
       }
       // The first ten opens (stored counter 0 through 9) are flagged for special processing; for
       // example, a stored 9 logs "true" and saves 10, so the next open logs "false".
       long lastAppOpenNumber = SharedFeechaData.getInstance().getLastKnownAppOpenNumber();
       if(lastAppOpenNumber<10){
    	   FeechaAnalytics.logEvent(UIEvent.builder(UIEventType.APP_OPEN).addParam(UIEventParam.REQUIRES_SPECIAL_PROCESSING, "true").build());
       }else{
    	   FeechaAnalytics.logEvent(UIEvent.builder(UIEventType.APP_OPEN).addParam(UIEventParam.REQUIRES_SPECIAL_PROCESSING, "false").build());
       }
       SharedFeechaData.getInstance().setLastKnownAppOpenNumber(++lastAppOpenNumber);
	   FeechaApp.isInBackground = false;
	   SharedFeechaData.getInstance().onApplicationReturnedToForeground();
	   hasLocationBeenUpdatedForThisSession = false;
	   System.out.println("app is in foreground");
	   // Map location is turned on only when the SplitActivity instance and its map view both
	   // exist; appIsGoingIntoTheBackground turns it off under the same check.
	   if(SplitActivity.getInstance()!=null&&SplitActivity.getInstance().getMapView()!=null){
			SplitActivity.getInstance().getMapView().enableLocation(true);
	   }
	}
	
	public static void appIsGoingIntoTheBackground(){
		 // Clears the in-memory images and stops the loader's work while the app is hidden.
		 FeechaApp.imageLoader.clearMemoryCache();
	     FeechaApp.imageLoader.stop();
	     FeechaApp.isInBackground = true;
	     FeechaAnalytics.endSession();
	     System.out.println("app is in background");
	     if(SplitActivity.getInstance()!=null&&SplitActivity.getInstance().getMapView()!=null){
				SplitActivity.getInstance().getMapView().enableLocation(false);
		   }
		 SharedFeechaData.getInstance().onApplicationIsGoingIntoBackground();
	}
	
	public static Activity getCurrentActivity() {
		return currentActivity;
	}
	public static void setCurrentActivity(Activity currentActivity) {
		FeechaApp.currentActivity = currentActivity;
	}
	
    /**
     * Reads the top task and returns true only when its top activity belongs to another package;
     * an empty task list or any exception gives false, and a SecurityException is also printed.
     */
    public static boolean isApplicationSentToBackground() {
		try{
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (!tasks.isEmpty()) {
				ComponentName topActivity = tasks.get(0).topActivity;
				if (!topActivity.getPackageName().equals(
						context.getPackageName())) {
					return true;
				}
			}
		}catch(SecurityException e){
		   e.printStackTrace();
		}catch(Exception e){
		}
		return false;
	}
    
    /**
     * Starts Urban Airship with its default options, enables push with sound and vibration, and
     * routes push intents to PushNotificationIntentHandler. Notifications are shown with the app's
     * own layout and icon.
     */
    private void setupUrbanAirship(){
    	 AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
		 UAirship.takeOff(this, options);
		 PushManager.enablePush();
		 PushPreferences prefs = PushManager.shared().getPreferences();
		 prefs.setSoundEnabled(true);
		 prefs.setVibrateEnabled(true);
		 PushManager.shared().setIntentReceiver(PushNotificationIntentHandler.class);
		 
		CustomPushNotificationBuilder nb = new CustomPushNotificationBuilder();
		nb.statusBarIconDrawableId = R.drawable.icon114;
		
	    nb.layout  = R.layout.notification_view;
	    nb.layoutIconDrawableId = R.drawable.icon114;
	    nb.layoutIconId = R.id.icon;
	    nb.layoutSubjectId = R.id.subject;
	    nb.layoutMessageId = R.id.message;
	    PushManager.shared().setNotificationBuilder(nb);
    }
}
