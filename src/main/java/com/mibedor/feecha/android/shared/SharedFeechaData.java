/*
 * Keeps the app-wide shared state for one process: the current profile, the user's channel feeds
 * with a nearby feed spliced in, temporary channel lists, caches and listener sets, backed by
 * preference stores that persist most of it. Server calls go out through ChannelServiceInitiator
 * and ProfileServiceInitiator, which both report to channelServiceHandler; that handler picks a
 * success or failure method by which marker key the request put in its handler-context map. Those
 * methods update the in-memory lists and the stores, then fan the results out to the registered
 * listeners. Lifecycle hooks (foreground, background, location update, login change) start the
 * refreshes, and a Handler runs a delayed bookmarks-and-neighbourhood update after the app returns
 * to the foreground. Many getters load lazily from a store into a field, so writes go to both the
 * field and the store.
 */
package com.mibedor.feecha.android.shared;

import android.content.Context;
import android.os.Handler;

import com.mibedor.android.util.DeviceIdentifierUtil;
import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.account.LoginListener;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.serviceinitiator.ChannelServiceInitiator;
import com.mibedor.feecha.android.comms.serviceinitiator.ProfileServiceInitiator;
import com.mibedor.feecha.android.data.LatLonPoint;
import com.mibedor.feecha.android.data.clientserver.ChannelFeed;
import com.mibedor.feecha.android.data.clientserver.ChannelType;
import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.data.clientserver.FeechaActionStatus;
import com.mibedor.feecha.android.data.clientserver.InitRequest;
import com.mibedor.feecha.android.data.clientserver.InitResponse;
import com.mibedor.feecha.android.data.clientserver.LocationFeedsRequest;
import com.mibedor.feecha.android.data.clientserver.LoginResponse;
import com.mibedor.feecha.android.data.clientserver.Profile;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.data.clientserver.UserLocationFeed;
import com.mibedor.feecha.android.onboarding.Interest;
import com.mibedor.feecha.android.prefs.KeyChain;
import com.mibedor.feecha.android.stores.AppCommonDataPrefStore;
import com.mibedor.feecha.android.stores.ChannelPrefStore;
import com.mibedor.feecha.android.stores.CurrentUserInfoPrefStore;
import com.mibedor.feecha.android.stores.NeighbourhoodPrefStore;
import com.mibedor.feecha.android.util.DateUtil;
import com.mibedor.feecha.android.util.ListUtil;
import com.mibedor.feecha.android.util.LogUtil;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A single-constant enum gives one instance per process, built the first time the class is used,
 * with getInstance returning that constant.
 */
public enum SharedFeechaData {

    /**
     * The constructor reads FeechaApp.getAppContext() and calls new Handler(), which binds to the
     * calling thread's Looper, so the first access must come after the app context exists and on a
     * thread that has a Looper.
     */
    SharedFeechaData(FeechaApp.getAppContext());

    /**
     * 60000 ms times 15 is 900000 ms; onLocationUpdate refetches the nearby feed when the last
     * fetch started longer ago than this.
     */
    private static final int NEARBY_UPDATE_THRESHOLD = 60000 * 15; // 15 mins 

    /**
     * These four keys mark a request's handler-context map; channelServiceHandler tests for them
     * in the order user feeds, nearby feed, single unread count, init, so a map carrying more than
     * one is handled by the first match.
     */
    private static final String CHANNEL_SERVICE_HANDLER_SINGLE_UNREAD_NEARBY_CHANNEL_COUNT = "CHANNEL_SERVICE_HANDLER_SINGLE_UNREAD_NEARBY_CHANNEL_COUNT";
    private static final String CHANNEL_SERVICE_HANDLER_USER_CHANNEL_FEEDS = "getUserChannels";
    private static final String CHANNEL_SERVICE_HANDLER_NEARBY_CHANNEL_FEED = "getNearbyAndLocalChannnels";
    private static final String PROFILE_SERVICE_HANDLER_INIT = "PROFILE_SERVICE_HANDLER_INIT";

    /**
     * Created lazily by getNeighbourHoodPrefStore; the constructor calls that getter so
     * NeighbourhoodUpdater receives a store that exists.
     */
    private NeighbourhoodPrefStore neighbourHoodPrefStore;
    private AppCommonDataPrefStore appCommonDataStore;
    private CurrentUserInfoPrefStore currentUserInfoStore;
    private FeechaCache feechaCache;
    private ProfileCache profileCache;
    private Set<MyProfileListener> myProfileListeners;
    private Set<LoginListener> loginListeners;
    private FeechaSearchServiceHelper feechaSearchServiceHelper;

    private Context context;
    private FeechaPropertyChangeListener feechaPropertyChangeListener;
    private Set<ChannelChangeListener> channelChangeListeners;
    private Set<LoadupChannelsFetchListener> loadupChannelsListeners;
    private int currentColor;
    /**
     * Fixed list built once by initPrimaryChannels; getChannel searches it after the user feeds.
     */
    private List<UserChannel> primaryChannels;

    /**
     * The three temp lists live only in memory and are not written to any store; getChannel
     * searches other-user subscribes, then nearby, then suggested, after the user feeds and
     * primary channels.
     */
    private List<UserChannel> tempOtherUserSubscribeChannels;
    private List<UserChannel> tempSuggestedChannels;
    private List<UserChannel> tempNearbyChannels;
    /**
     * Null until getUserChannelFeeds first loads it; once loaded it holds the stored feeds plus
     * nearbyChannelFeed, which is inserted only in memory because updateUserChannelFeeds saves the
     * list before adding it.
     */
    private List<ChannelFeed> userChannelFeeds;

    private ChannelServiceInitiator channelService;
    private ProfileServiceInitiator profileService;
    /**
     * Tags with a single unread-count request outstanding;
     * updateSingleUnreadNearbyChannelCountAsync skips a tag found here, and both the success and
     * failure handlers remove it.
     */
    private Set<String> activeNearbyChannelsCall;
    /**
     * Set when a nearby-feed request starts and cleared by its success or failure handler; while
     * set, updateNearbyChannelFeedFromServer sends nothing and getCorrespondingNearbyChannel
     * returns null.
     */
    private boolean isNearbyCallInProgress;
    /**
     * Set when a nearby request starts, not when it finishes, and reset to 0 on failure.
     */
    private long lastNearbyUpdateTime;

    /**
     * These two flags are held only in memory, so each new process starts with both true.
     */
    private boolean showSplashScreen = true;
    private boolean showEnableWifi = true;

    /**
     * Starts as ChannelFeed.getDummyNearbyChannelFeed() so the feed list has a nearby entry before
     * any server reply arrives.
     */
    private ChannelFeed nearbyChannelFeed;
 
    private LatLonPoint lastKnownLocation;

    private String lastKnownNearbyChannelDisplayName;
    private String lastKnownNearbyUserChannelId;
    
    /**
     * Lazily loaded from currentUserInfoStore by getUserNearbyInterests; updateNearbyInterests
     * writes both this field and the store.
     */
    private Set<String> userNearbyInterests;
    
    /**
     * Set to true only in the bookmark-fetch success callback, so the delayed runnable keeps
     * asking for bookmarks on each foreground return until one fetch succeeds.
     */
    private boolean hasUpdatedUserBookmarksFromServer;
    
    /**
     * Null means the next getCurrentProfile reloads from the store, falling back to the default
     * profile; onLoginStatusChanged nulls it for that reason.
     */
    private Profile currentProfile;
    
    /**
     * Cached result of getLastKnownChannel; setLastKnownChannel replaces it and persists its view
     * id.
     */
    private UserChannel lastKnownChannel;
    
    private NeighbourhoodUpdater neigbourhoodUpdater;

    private Handler handler;
    
    /**
     * Posted by onApplicationReturnedToForeground and removed by onLoginStatusChanged; it asks for
     * bookmarks only when the user is logged in and no fetch has succeeded yet, and always lets
     * NeighbourhoodUpdater decide whether neighbourhoods need updating.
     */
    private Runnable bookmarksAndNeighbourhoodUpdate = new Runnable() {
        public void run() {
            if (isUserLoggedIn() && !hasUpdatedUserBookmarksFromServer) {
                updateUserBookmarkFeechasAsync();
            }
            neigbourhoodUpdater.updateNeighbourhoodsIsNecessary();
        }
    };

    /**
     * Instance field initializers, including channelServiceHandler and userFeedsManagerCallback
     * declared further down, run before this body, so both handlers are non-null when the service
     * initiators are built here.
     */
    SharedFeechaData(Context context) {
        this.context = context;
        currentUserInfoStore = new CurrentUserInfoPrefStore(context);
        appCommonDataStore = new AppCommonDataPrefStore(context);
        feechaCache = new FeechaCache();
        profileCache = new ProfileCache();
        myProfileListeners = new HashSet<MyProfileListener>();
        loginListeners = new HashSet<LoginListener>();
        feechaSearchServiceHelper = new FeechaSearchServiceHelper(context);
        channelChangeListeners = new HashSet<ChannelChangeListener>();
        loadupChannelsListeners = new HashSet<LoadupChannelsFetchListener>();
        currentColor = context.getResources().getColor(R.color.FeechaTurquoise);
        primaryChannels = initPrimaryChannels();
        tempOtherUserSubscribeChannels = new ArrayList<UserChannel>();
        tempSuggestedChannels = new ArrayList<UserChannel>();
        tempNearbyChannels = new ArrayList<UserChannel>();
        channelService = new ChannelServiceInitiator(context, channelServiceHandler);
        // The profile service shares channelServiceHandler with the channel service, which is why
        // the init response is routed through the same dispatcher by PROFILE_SERVICE_HANDLER_INIT.
        profileService = new ProfileServiceInitiator(context, channelServiceHandler);
        activeNearbyChannelsCall = new HashSet<String>();
        // The dummy feed is what getUserChannelFeeds first splices in, until
        // onGetNearbyChannelSuccess replaces it.
        nearbyChannelFeed = ChannelFeed.getDummyNearbyChannelFeed();
        neigbourhoodUpdater = new NeighbourhoodUpdater(context, getNeighbourHoodPrefStore());
        // Runnables posted to this handler run on the thread that constructed the enum.
        handler = new Handler();
    }

    public static SharedFeechaData getInstance() {
        return SharedFeechaData;
    }

    /**
     * Builds the store on first call; passing null to the setter makes the next call build a fresh
     * one.
     */
    public NeighbourhoodPrefStore getNeighbourHoodPrefStore() {
        if(neighbourHoodPrefStore == null) {
            neighbourHoodPrefStore = new NeighbourhoodPrefStore(context, R.string.neighbourhoodPrefStore);
        }
        return neighbourHoodPrefStore;
    }

    public void setNeighbourHoodPrefStore(NeighbourhoodPrefStore neighbourHoodPrefStore) {
        this.neighbourHoodPrefStore = neighbourHoodPrefStore;
    }

    public AppCommonDataPrefStore getAppCommonDataStore() {
        return appCommonDataStore;
    }

    public void setAppCommonDataStore(AppCommonDataPrefStore appCommonDataStore) {
        this.appCommonDataStore = appCommonDataStore;
    }

    public CurrentUserInfoPrefStore getCurrentUserInfoStore() {
        return currentUserInfoStore;
    }

    public void setCurrentUserInfoStore(CurrentUserInfoPrefStore currentUserInfoStore) {
        this.currentUserInfoStore = currentUserInfoStore;
    }
    
    /**
     * Three channels, all ChannelType.PRIMARY, which getCorrespondingNearbyChannel rejects;
     * getChannel finds them by case-insensitive view id.
     */
    private List<UserChannel> initPrimaryChannels() {
        List<UserChannel> channels = new ArrayList<UserChannel>();
        channels.add(new UserChannel(UserChannel.MY_POSTS, UserChannel.MY_CHATS, ChannelType.PRIMARY, UserChannel.MY_POSTS));
        channels.add(new UserChannel(UserChannel.BOOKMARKS, UserChannel.BOOKMARKS, ChannelType.PRIMARY, UserChannel.BOOKMARKS));
        channels.add(new UserChannel(UserChannel.WHATS_HOT_CHANNEL_ID, UserChannel.WHATS_HOT, ChannelType.PRIMARY, UserChannel.WHATS_HOT_CHANNEL_ID));
        return channels;
    }

    /**
     * The default profile has user id 0, so a fresh install or a reset session counts as logged
     * out; any positive id counts as logged in.
     */
    public boolean isUserLoggedIn() {
        return Long.valueOf(getCurrentProfile().getUserId()) > 0;
    }
    
    /**
     * Nulling currentProfile makes the next read come from the store. On logout it restores
     * notifications, default feeds and default nearby interests before notifying listeners, so
     * they see the defaults; in both cases the pending delayed update is cancelled so it does not
     * run for the previous session.
     */
    public void onLoginStatusChanged(boolean isUserLoggedIn) {
        currentProfile = null;
        if (isUserLoggedIn) {
            notifyListenersUserDidLogin();
        } else { 
            setNotificationsOn(true);
            updateUserChannelFeeds(appCommonDataStore.getDefaultUserChannels());
            updateNearbyInterests(getDefaultNearbyInterests());
            notifyListenersUserDidLogout();
        }
        
        handler.removeCallbacks(bookmarksAndNeighbourhoodUpdate);
        
    }

    /**
     * Reads the push id from the Urban Airship PushManager; any exception is printed and null is
     * returned, and onApplicationReturnedToForeground only registers an anonymous device when this
     * is non-null.
     */
    public String getDeviceToken() {

        String deviceToken = null;

        try {
            
            PushPreferences prefs = PushManager.shared().getPreferences();
            deviceToken = prefs.getPushId();         
        } catch (Exception ex) { 
            
            ex.printStackTrace();
        }
         
        return deviceToken;
    }
    
    public void setDeviceToken(String deviceToken) {
        appCommonDataStore.updateDeviceToken(deviceToken);
    }
    
    public void setInstallTimestamp(long installTimestamp) {
        appCommonDataStore.setInstallTimestamp(installTimestamp);
    }
    
    public long getInstallTimestamp() {
        return appCommonDataStore.getInstallTimestamp();
    }
    
    /**
     * The location is stored even while backgrounded, so onApplicationIsGoingIntoBackground can
     * still send it; nothing else runs in the background.
     */
    public void onLocationUpdate(LatLonPoint location, boolean forceInit) {
        
        setLastKnownLocation(location);
        
        if (FeechaApp.getIsInBackground()) {
            
            return;
        }

        // True only for the first foreground update of the session; setting the static flag here
        // is what lets updateNearbyChannelFeedFromServer and the single-count request proceed.
        boolean sendGetAddressCompleted = !FeechaApp.hasLocationBeenUpdatedForThisSession;
        FeechaApp.hasLocationBeenUpdatedForThisSession = true;
        
        // Refetches when outside the current nearby bounds or when the last fetch started over 15
        // minutes ago; for example, inside the bounds and fetched 10 minutes ago means no request,
        // and on the session's first update the loadup listeners are told the nearby feed is
        // complete.
        if (!isLocationInNearbyChannelBounds(lastKnownLocation) ||
                (DateUtil.getTimestampDiffFromCurrentTimeInMs(lastNearbyUpdateTime) > NEARBY_UPDATE_THRESHOLD)) {

            // Clears the single-tag channels, which were counted at the previous location, before
            // the new nearby feed is requested.
            tempNearbyChannels.clear();
            updateNearbyChannelFeedFromServer(lastKnownLocation);
        } else {

            if (sendGetAddressCompleted) {
                for(LoadupChannelsFetchListener loadupChannelListener : loadupChannelsListeners) {
                    loadupChannelListener.onGetNearbyChannelFeedComplete(true);
                }
            }
        }
    }
    
    /**
     * Builds an InitRequest with no location and the UTC bias; when asked it attaches the user
     * feeds minus the nearby feed, plus the stored unread timestamp map, so one call also returns
     * updated location feeds.
     */
    public void callInitFunction(boolean getUserChannelFeeds)
    {
        InitRequest initRequest = new InitRequest();
        initRequest.setLocation(null);
        
        initRequest.setTimezoneOffset(DateUtil.getUTCBias());
        
        if (getUserChannelFeeds)
        {
            // Works on a copy so filtering out the nearby feed leaves the shared userChannelFeeds
            // list untouched.
            List<ChannelFeed> channelFeeds = new ArrayList<ChannelFeed>(getUserChannelFeeds());
            if (channelFeeds != null && channelFeeds.size() > 0)
            {
                channelFeeds = ChannelFeed.removeNearbyFromChannelFeedList(channelFeeds);
                
                LocationFeedsRequest request = new LocationFeedsRequest();
                request.setLocationFeeds(UserFeedsManager.convert(channelFeeds));
                request.setLastUnreadTimestamps(ChannelPrefStore.instance().getUnreadCountMap());
                
                initRequest.setFeedsRequest(request);
            }
        }
        
        // PROFILE_SERVICE_HANDLER_INIT routes the reply to onInitSuccess; its value is empty
        // because only the key's presence is tested.
        Map<String, String> handlerContext = new HashMap<String, String>();
        handlerContext.put("RESPONSE_CLASS", InitResponse.class.getName());
        handlerContext.put(PROFILE_SERVICE_HANDLER_INIT, "");
        
        profileService.updateClientInfo(getCurrentProfile().getUserId(), initRequest, handlerContext);
    }

    public String getAppVersion() {
        return appCommonDataStore.getAppVersion();
    }
    
    public void setAppVersion(String appVersion) {
        appCommonDataStore.updateAppVersion(appVersion);
    }

    /**
     * Never returns null: the field is filled from the store, or from getDefaultProfile when the
     * store has nothing.
     */
    public Profile getCurrentProfile() {

        if (currentProfile == null) {
            
            Profile profile = currentUserInfoStore.getCurrentUserInfo();
            
            if (profile == null) {
                
                profile = getDefaultProfile();
            }
            
            currentProfile = profile;
        }
        
        return currentProfile;
    }

    /**
     * Writes both the cached field and the store but notifies nobody;
     * setCurrentProfileAndUpdateListeners adds the profile-listener callback.
     */
    public void setCurrentProfile(Profile profile) {
        this.currentProfile = profile;
        currentUserInfoStore.updateCurrentUserInfo(profile);
    }

    public void setCurrentProfileAndUpdateListeners(Profile currentProfile, boolean profilePicChanged) {
        setCurrentProfile(currentProfile);
        currentProfileInfoChanged(profilePicChanged);
    }

    /**
     * User id 0 makes isUserLoggedIn return false for this profile.
     */
    public Profile getDefaultProfile() {

        Profile profile = new Profile();
        profile.setUserId(0L);
        profile.setHasSetProfilePic(false);
        profile.setUsername("unregistered");
        return profile;
    }

    public FeechaCache getFeechaCache() {
        return feechaCache;
    }

    public void setFeechaCache(FeechaCache feechaCache) {
        this.feechaCache = feechaCache;
    }

    public ProfileCache getProfileCache() {
        return profileCache;
    }

    public void setProfileCache(ProfileCache profileCache) {
        this.profileCache = profileCache;
    }
    
    public String getLoginMethod() {
        return appCommonDataStore.getLoggedInMethod();
    }

    /**
     * Stores the username in the KeyChain, then the profile, feeds, interests and account flags
     * from the response, and the login method. When the server's nearby interests differ from the
     * nearby feed's, the feed is reset to the dummy and refetched; updateUserChannelFeeds above
     * already spliced in the old nearby object, and it stays in the list until
     * onGetNearbyChannelSuccess replaces it. Bookmarks are requested last.
     */
    public void updateSharedDataFromLogin(LoginResponse loginResponse, String loginMethod) {
        KeyChain.getInstance().saveUsername(loginResponse.getProfile().getUsername());
        setCurrentProfile(loginResponse.getProfile());
        updateUserChannelFeeds(UserFeedsManager.convertLocationFeedsToChannelFeeds(loginResponse.getUserLocationFeeds()));
        updateNearbyInterests(loginResponse.getNearbyInterests());
        setPasswordTemp(loginResponse.isTempPassword());
        setNotificationsOn(loginResponse.isNotificationsOn());
        setInstagramConnectOn(loginResponse.isInstagramConnectOn());
        appCommonDataStore.updateLoggedInMethod(loginMethod);

        if (loginResponse.getNearbyInterests() != null && 
                !loginResponse.getNearbyInterests().equals(nearbyChannelFeed.getInterests())) {
            
            nearbyChannelFeed = ChannelFeed.getDummyNearbyChannelFeed();
            // Sends nothing when lastKnownLocation is null or no location has arrived this
            // session; the dummy feed then stays until a later location update.
            updateNearbyChannelFeedFromServer(lastKnownLocation);
        }

        updateUserBookmarkFeechasAsync();
    }
    
    public void clearCache() {
        feechaCache.clearCache();
        profileCache.clearCache();
        tempNearbyChannels.clear();
    }

    /**
     * Logout (login false) empties both caches, temp nearby channels and the KeyChain; login keeps
     * only the timeline of the last known channel. Either way the temp subscribe and suggested
     * lists and the user store are cleared, and the profile is reset to the default with listeners
     * told.
     */
    public void clearAllUserSessionData(boolean login) {
        
        if (!login) {

            clearCache();
            KeyChain.getInstance().clearKeyChain();
        } else {
            
        	feechaCache.invalidateTimelinesExceptCurrentOne(getLastKnownUserChannelId());
        }
        
        tempOtherUserSubscribeChannels.clear();
        tempSuggestedChannels.clear();
        currentUserInfoStore.clearPreferences();
        setCurrentProfileAndUpdateListeners(getDefaultProfile(), false);
    }
    
    /**
     * Uses its own ProfileServiceInitiator with a one-off callback rather than
     * channelServiceHandler. Each returned id is added to the stored bookmarks and none are
     * removed; a failure leaves the flag false so the delayed runnable tries again on the next
     * foreground return.
     */
    private void updateUserBookmarkFeechasAsync() {
        
        ProfileServiceInitiator profileService = new ProfileServiceInitiator(context, new HttpSimpleCallbackHandler() {

            @Override
            public void onSuccess(String response, Map<String, String> handlerContext, Envelope responseData) {
                @SuppressWarnings("unchecked")
                Envelope<List<Long>> feechaListResponse = (Envelope<List<Long>>) responseData;
                
                if (feechaListResponse != null && feechaListResponse.getData() != null) {
                    
                    for(Long feechaId : feechaListResponse.getData()) {
                        
                        if (feechaId != null) {
                            
                            addBookmarkedFeecha(feechaId);
                        }
                    }
                }

                // Set even when the response carried no data.
                hasUpdatedUserBookmarksFromServer = true;
            }

            @Override
            public void onFailure(String response, Map<String, String> handlerContext, HttpResponseState state) {
                
            }
        });
        
        profileService.getUserBookmarks(getCurrentProfile().getUserId(), null);
    }
    
    public void addBookmarkedFeecha(long feechaId) {
        currentUserInfoStore.addBookmarkedFeecha(feechaId);
    }
    
    public void removeBookmarkedFeecha(long feechaId) {
        currentUserInfoStore.removeBookmarkedFeecha(feechaId);
    }
    
    public boolean hasBookmarkedFeecha(long feechaId) {
        return currentUserInfoStore.hasBookmarkedFeecha(feechaId);
    }
    
    public boolean hasWhatsHotDesicionBeenMade() {
        return currentUserInfoStore.hasWhatsHotDesicionBeenMade();
    }
    
    public void setHasWhatsHotDesicionBeenMade(boolean clickedOn) {
        currentUserInfoStore.setHasWhatsHotDesicionBeenMade(clickedOn);
    }
    
    public boolean hasWhatsHotBeenAdded() {
        return false;
    }
    
    public void setHasWhatsHotBeenAdded(boolean hasBeenAdded) {
        currentUserInfoStore.setHasWhatsHotBeenAdded(hasBeenAdded);
    }
  
    public boolean shouldShowWhatsHot() {
        return false;
    }

    public void setShouldShowWhatsHot(boolean shouldShow) {
        currentUserInfoStore.setShouldShowWhatsHot(shouldShow);
    }

    /**
     * Each listener sees the upload start; there is no matching completion call in this class.
     */
    public void profilePicStartedUploading() {
        for (MyProfileListener myProfileListener : myProfileListeners) {
            myProfileListener.onUploadProfilePicStarted();
        }
    }

    public void currentProfileInfoChanged(boolean profilePicChanged) {
        for (MyProfileListener myProfileListener : myProfileListeners) {
            myProfileListener.onCurrentUserInfoChanged(profilePicChanged);
        }
    }

    public void addMyProfileListener(MyProfileListener myProfileListener) {
        myProfileListeners.add(myProfileListener);
    }

    public void removeMyProfileListener(MyProfileListener myProfileListener) {
        myProfileListeners.remove(myProfileListener);
    }

    /**
     * Login and logout listeners are iterated directly over a HashSet, so a listener must not add
     * or remove listeners inside its callback or the iterator throws
     * ConcurrentModificationException.
     */
    public void notifyListenersUserDidLogin() {

        for (LoginListener listener : loginListeners) {
            listener.didLogin();
        }

    }

    public void notifyListenersUserDidLogout() {
        
        for (LoginListener listener : loginListeners) {
            listener.didLogout();
        }

    }
    public void addLoginListener(LoginListener loginListener) {
        loginListeners.add(loginListener);
    }

    public void removeLoginListener(LoginListener loginListener) {
        loginListeners.remove(loginListener);
    }

    /**
     * A new push only invalidates the current user's activity log, and only when logged in.
     */
    public void onNewPushNotification() {
        if (isUserLoggedIn()) {
            getProfileCache().invalidateActivityLog(getCurrentProfile().getUserId());
        }
    }
    
    public void setLastKnownLocation(LatLonPoint lastKnownLocation) {
        this.lastKnownLocation = lastKnownLocation;
    }
    
    /**
     * Returns the given fallback while no location has arrived this process; callers here pass
     * null, making null mean unknown.
     */
    public LatLonPoint getLastKnownLocation(LatLonPoint defaultValue) {
        return (lastKnownLocation != null ? lastKnownLocation : defaultValue);
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
    }
    
    //  ChannelFeeds CRUD
    public List<ChannelFeed> getDefaultChannelFeeds() {
        return appCommonDataStore.getDefaultUserChannels();
    }
    
    /**
     * Null becomes an empty list so the store is never handed null.
     */
    public void updateDefaultChannelFeeds(List<ChannelFeed> channelFeeds) {
        channelFeeds = (channelFeeds == null ? new ArrayList<ChannelFeed>() : channelFeeds);
        appCommonDataStore.updateDefaultUserChannels(channelFeeds);
    }
    
    /**
     * Takes a copy so the shared list is not reordered, then passes it to
     * ChannelFeed.removeCityAndNearbyFromChannelFeedList and sorts it by
     * ChannelFeed.UNREAD_COUNT_COMPARATOR before taking up to numOfTop main channels.
     */
    public List<UserChannel> getTopMainChannelsBasedOnUnreadCount(int numOfTop) {
        
        List<ChannelFeed> feeds = new ArrayList<ChannelFeed>(getUserChannelFeeds());

        ChannelFeed.removeCityAndNearbyFromChannelFeedList(feeds); 

        Collections.sort(feeds, ChannelFeed.UNREAD_COUNT_COMPARATOR);
        
        List<UserChannel> mainChannels = new ArrayList<UserChannel>();
        
        for(int i = 0; i < numOfTop && i < feeds.size(); ++i) {
        	mainChannels.add(feeds.get(i).getMainChannel());
        }
        
    	// When a CITY channel exists it is put first, so the result can hold numOfTop + 1 entries;
    	// for example numOfTop 3 with six other feeds gives CITY plus three, and numOfTop 0 gives
    	// CITY alone.
    	UserChannel city = getChannel("CITY");
    	
    	if (city != null) {
    		
    		if (mainChannels.size() == 0) {
    			
    			mainChannels.add(city);
    		} else {
    			
    			mainChannels.add(0, city);
    		}
    	}
    	
    	return mainChannels;
    }

    /**
     * Loads once from the store and inserts nearbyChannelFeed at index 1, or alone when the store
     * is empty; stored [A, B, C] becomes [A, nearby, B, C]. The live list is returned, and
     * editUserChannel and removeUserChannel mutate it before passing it back in.
     */
    public List<ChannelFeed> getUserChannelFeeds() {

        if (userChannelFeeds == null) {
            
            userChannelFeeds = currentUserInfoStore.getUserChannelFeeds();

            if(userChannelFeeds.size() >= 1) {
                userChannelFeeds.add(1, nearbyChannelFeed);
            } else {
                userChannelFeeds.add(nearbyChannelFeed);
            }
        }

        return userChannelFeeds;
    }

    /**
     * Rebuilds the feed list and persists it. The passed list is itself edited by the iterator, so
     * callers should not reuse it afterwards; a list that does not support removal would throw
     * here.
     */
    public void updateUserChannelFeeds(List<ChannelFeed> channelFeeds) {

        if (channelFeeds == null) {
            
            channelFeeds = new ArrayList<ChannelFeed>();
        }
        
        Iterator<ChannelFeed> iterator = channelFeeds.iterator(); 
        
        while(iterator.hasNext()) {
            
            ChannelFeed feed = iterator.next();

            // Feeds with no main channel or channel name are dropped, as is any nearby feed, which
            // is re-added below after saving so the store never holds it.
            if (feed.getMainChannel() == null || feed.getMainChannel().getChannelName() == null || UserChannel.NEARBY.equalsIgnoreCase(feed.getUserChannelFeedId())) {
                
        	        iterator.remove(); 
        	        continue;
        	    }
        			
        	    // Feeds for which UserChannel.isChannelSingapore is true are relabelled CITY in
        	    // both the feed id and the main channel's view id;
        	    // getTopMainChannelsBasedOnUnreadCount looks CITY up by that id.
        	    if (UserChannel.isChannelSingapore(feed.getMainChannel())) {
        			
        	        feed.setUserChannelFeedId("CITY");
        	        feed.getMainChannel().setUserChannelViewId("CITY");
        	    }
        			
        	    if (feed.getSubChannels() != null) {
        			
        	        Collections.sort(feed.getSubChannels());
        	    }
        			
        	    // The main channel's unread count is recomputed from its sub-channels after they
        	    // are sorted.
        	    feed.setMainChannelUnreadFeechaCountBasedOnSubChannels();
        	}
        	
        	channelFeeds = ChannelFeed.removeDuplicatesFromList(channelFeeds);
        	Collections.sort(channelFeeds);
        	// The field gets its own copy so inserting nearby below does not alter the list just
        	// saved; for example, input [nearby, B, Singapore-feed] saves the two non-nearby
        	// feeds, with the second now CITY, in sorted order and keeps [first, nearby, second]
        	// in memory.
        	userChannelFeeds = new ArrayList<ChannelFeed>(channelFeeds);
        	currentUserInfoStore.updateUserChannelFeeds(channelFeeds);

        if(userChannelFeeds.size() >= 1) {
            userChannelFeeds.add(1, nearbyChannelFeed);
        } else {
            userChannelFeeds.add(nearbyChannelFeed);
        }        
    }
    
    /**
     * Every incoming feed with a main channel is appended; the name loop below changes nothing, so
     * duplicates and nearby feeds are only dropped by updateUserChannelFeeds. Listeners receive
     * channelFeedsAdded as built here, before that filtering.
     */
    public void addUserChannelFeeds(List<ChannelFeed> userChannelFeeds) {
        
        if (userChannelFeeds == null || userChannelFeeds.size() == 0) {
            
            return;
        }
        
        List<ChannelFeed> channelFeeds = getUserChannelFeeds();
        List<ChannelFeed> channelFeedsAdded = new ArrayList<ChannelFeed>();

            for (ChannelFeed channelFeed : userChannelFeeds) {

                if (channelFeed.getMainChannel() == null) {
                    
                    continue;
                }
                
                for(ChannelFeed channelDup : channelFeeds) {
                    
                    if (channelDup == null || channelDup.getMainChannel() == null || channelDup.getMainChannel().getChannelName() == null) { 
                        
                        continue;
                    }

                    if (channelDup.getMainChannel().getChannelName().equalsIgnoreCase(channelFeed.getMainChannel().getChannelName())) {
                    }
                }
                
                channelFeedsAdded.add(channelFeed);
            }
            
            channelFeeds.addAll(channelFeedsAdded);
            updateUserChannelFeeds(channelFeeds);
            
            for (ChannelChangeListener channelChangeListener : channelChangeListeners) {
                channelChangeListener.onUserChannelFeedsAdded(channelFeedsAdded);
            }
    }
    
    /**
     * The new feed is appended before removing prevChannelId, so when both share the id the first
     * match, the old feed earlier in the list, is the one removed.
     */
    public void editUserChannel(String prevChannelId, ChannelFeed channelFeed) {
        
        if (channelFeed == null || prevChannelId == null) {
            return;
        }
        
        List<ChannelFeed> channels = getUserChannelFeeds();
        channels.add(channelFeed);
        
        removeChannelFromList(channels, prevChannelId);
        updateUserChannelFeeds(channels); 
        
        for (ChannelChangeListener channelChangeListener : channelChangeListeners) {
        	
            channelChangeListener.onChannelEditted(prevChannelId, channelFeed);
        }
    }
    
    /**
     * A null id removes nothing, but the list is still saved and listeners are still told with
     * that null id.
     */
    public void removeUserChannel(String channelId) {
        
        List<ChannelFeed> channels = getUserChannelFeeds();
        removeChannelFromList(channels, channelId);
        
        updateUserChannelFeeds(channels); 
        
        for (ChannelChangeListener channelChangeListener : channelChangeListeners) {
        	
            channelChangeListener.onChannelDeleted(channelId);
        }
    }
    
    /**
     * Removes only the first feed whose id matches case-insensitively; the removal happens after
     * the loop so the list is not changed while being iterated.
     */
    private static void removeChannelFromList(List<ChannelFeed> channelFeeds, String channelFeedId) {
    
        if (channelFeeds == null || channelFeedId == null) {
        	
            return;
        }
        
        ChannelFeed channelToRemove = null;
        
        for (ChannelFeed channel : channelFeeds) {
        	
            if (channel.getUserChannelFeedId() != null 
                    && channel.getUserChannelFeedId().equalsIgnoreCase(channelFeedId)) {
            	
                channelToRemove = channel;
                
                break;
            }
        }
        
        if (channelToRemove != null) {
            
            channelFeeds.remove(channelToRemove);
        }
    }
    
    /**
     * Walks the feeds until one's id matches exactly, setting that feed's count and stopping; each
     * earlier feed has matching sub-channels updated case-insensitively, and when that feed is the
     * nearby one, nearbyChannelFeed's main count is recomputed from its sub-channels.
     */
    public void setUserChannelUnreadFeechaCount(String userChannelId, int unreadFeechaCount) {
        if (userChannelId == null) {
            return;
        }
        
        List<ChannelFeed> channels = getUserChannelFeeds();
        for (ChannelFeed channel : channels) {
            if (userChannelId.equals(channel.getUserChannelFeedId())) {
                channel.setUnreadFeechaCount(unreadFeechaCount);
                break;
            } else {
                if (channel.getSubChannels() != null) {
                    for (UserChannel subChannel : channel.getSubChannels()) {
                        if (subChannel.getUserChannelViewId().equalsIgnoreCase(userChannelId)) {
                            subChannel.setUnreadFeechaCount(unreadFeechaCount);
                        }
                    }
                }

                if(UserChannel.NEARBY.equalsIgnoreCase(channel.getUserChannelFeedId())){
                    nearbyChannelFeed.setMainChannelUnreadFeechaCountBasedOnSubChannels();
                }
            }
        }

        // Saving re-runs the per-feed sub-channel sort and main-count recomputation on every feed.
        updateUserChannelFeeds(channels);
        
         // The same id is also updated in the temp nearby list, first match only.
         for (UserChannel channel : tempNearbyChannels) {
            if (channel.getUserChannelViewId().equalsIgnoreCase(userChannelId)) {
                channel.setUnreadFeechaCount(unreadFeechaCount);
                break;
            }
        }
    }

    public ChannelFeed getNearbyChannelFeed() {
        return nearbyChannelFeed;        
    }

    public void setNearbyChannelFeed(ChannelFeed nearbyChannelFeed) {
        this.nearbyChannelFeed = nearbyChannelFeed;        
    }

    // Channels CRUD
    public List<UserChannel> getPrimaryChannels() {
        return primaryChannels;
    }


    /**
     * Rebuilt from the persisted id via getChannel; stays null, and is looked up again next call,
     * while no channel matches.
     */
    public UserChannel getLastKnownChannel() {

        if (lastKnownChannel == null) {

            lastKnownChannel = getChannel(getLastKnownUserChannelId());
        }

        return lastKnownChannel;
    }
    
    /**
     * Searches only the user feeds, delegating matching to ChannelFeed.getUserChannel.
     */
    public UserChannel getChannelFromUserFeeds(String userChannelId) {
        
        if (userChannelId == null) {
            return null;
        }
        
        for (ChannelFeed channelFeed : getUserChannelFeeds()) {
            
            UserChannel userChannelcheck = channelFeed.getUserChannel(userChannelId);
            
            if(userChannelcheck !=  null) {
                return userChannelcheck;
            }
        }
    
        return null;
    }

    /**
     * Returns another feed's id that shares the given feed's channelFeedId; with feeds (u1, f9)
     * and (u2, f9), asking for u1 yields u2. Null when the id is unknown, the feed has no
     * channelFeedId, or no other feed shares it.
     */
    public String getUserChannelFeedIdWithSameChannelFeedLocation(String userChannelFeedId) {
        if (userChannelFeedId == null) {
            return null;
        }
        
        ChannelFeed currentChannelFeed = null;
        
        for (ChannelFeed channelFeed : getUserChannelFeeds()) {
            if (userChannelFeedId.equals(channelFeed.getUserChannelFeedId())) {
                currentChannelFeed = channelFeed;
                break;
            }
        }
        
        if (currentChannelFeed == null || currentChannelFeed.getChannelFeedId() == null) {
            return null;
        }
        
        for (ChannelFeed channelFeed : getUserChannelFeeds()) {
            if (userChannelFeedId.equals(channelFeed.getUserChannelFeedId())) {
                continue;
            }
            
            if (currentChannelFeed.getChannelFeedId().equals(channelFeed.getChannelFeedId())) {
                return channelFeed.getUserChannelFeedId();
            }
        }
        
        return null;
    }

    /**
     * First match wins in the order user feeds, primary, other-user subscribes, temp nearby,
     * suggested; an id present both in temp nearby and suggested returns the nearby entry.
     */
    public UserChannel getChannel(String userChannelViewId) {
        if (userChannelViewId == null) {
            return null;
        }
        
        //  search user feed channels first
        for (ChannelFeed channelFeed : getUserChannelFeeds()) {
            UserChannel userChannelcheck = channelFeed.getUserChannel(userChannelViewId); 
            if(userChannelcheck !=  null) {
                return userChannelcheck;
            }
        }

        //  search primary channels
        for (UserChannel primaryChannel : primaryChannels) {
            if (userChannelViewId.equalsIgnoreCase(primaryChannel.getUserChannelViewId())) {
                return primaryChannel;
            }
        }
        
        //  search other user profile subscribes
        for (UserChannel otherUserSubscribe : tempOtherUserSubscribeChannels) {
            if (userChannelViewId.equalsIgnoreCase(otherUserSubscribe.getUserChannelViewId())) {
                return otherUserSubscribe;
            }
        }
        
        //  search nearby channels
        for (UserChannel channel : tempNearbyChannels) {
            if (userChannelViewId.equalsIgnoreCase(channel.getUserChannelViewId())) {
                return channel;
            }
        }
        
        //  search location suggested channels
        for (UserChannel suggestedChannel : tempSuggestedChannels) {
            if (userChannelViewId.equalsIgnoreCase(suggestedChannel.getUserChannelViewId())) {
                return suggestedChannel;
            }
        }

        return null;
    }
    
    /**
     * Returns null for primary channels, before any location this session, or while a nearby fetch
     * is in flight. A COMBINED channel maps to the nearby main channel; any other channel is
     * matched by name against the temp nearby list, then by interest in the nearby feed.
     */
    public UserChannel getCorrespondingNearbyChannel(UserChannel inputChannel) {
        if (inputChannel == null || inputChannel.getChannelType() == ChannelType.PRIMARY) {
            return null;
        }
        
        if (!FeechaApp.hasLocationBeenUpdatedForThisSession || isNearbyCallInProgress || nearbyChannelFeed == null) {
            return null;
        }
        
        if (inputChannel.getChannelType() == ChannelType.COMBINED) {

            return nearbyChannelFeed.getMainChannel();
        }

        String interest = inputChannel.getChannelName();
        String userChannelId = inputChannel.getUserChannelViewId();

        if (interest == null) {
            return null;
        }

        for (UserChannel channel : tempNearbyChannels) {
            if (interest.equalsIgnoreCase(channel.getChannelName())) {
                return channel;
            }
        }
        
        // The view id is only needed for the fallback lookup by interest; a channel without one
        // can still match in the temp nearby list above.
        if (userChannelId == null) {
            return null;
        }
        
        UserChannel userChannel = nearbyChannelFeed.getUserChannelByInterest(interest);
        if (userChannel != null) {
            return userChannel;
        }

        return null;
    }
    
    public void addChannelChangeListener(ChannelChangeListener channelChangeListener) {
        channelChangeListeners.add(channelChangeListener);
    }

    public void removeChannelChangeListener(ChannelChangeListener channelChangeListener) {
        channelChangeListeners.remove(channelChangeListener);
    }

    /**
     * Added only when getChannel finds nothing with the same view id in any list, so suggestions
     * never shadow an existing channel.
     */
    public void addTempSuggestedChannel(UserChannel channel) {
        if (channel == null) {
            return;
        }
        
        if (getChannel(channel.getUserChannelViewId()) == null) {
            tempSuggestedChannels.add(channel);
        }
    }

    public String tempSubscribeUser(Profile profile) {
        if (profile == null) {
            return null;
        } else {
            return tempSubscribeUser(profile.getUserId(), profile.getUsername());
        }
    }
    
    /**
     * The channel id is ChannelType.PEOPLE's string form, an underscore and the profile id; an
     * existing entry with that view id is reused, otherwise a people channel is created and
     * appended.
     */
    public String tempSubscribeUser(long profileId, String username) {
        String channelId = ChannelType.PEOPLE + "_" + profileId; 

        for (UserChannel channel : tempOtherUserSubscribeChannels) {
            if (channel.getUserChannelViewId().equalsIgnoreCase(channelId)) {
                return channelId;
            }
        }
        
        UserChannel channel =  UserChannel.peopleChannel(username, profileId);
        tempOtherUserSubscribeChannels.add(channel);
        return channelId;
    }
    
    /**
     * Skips the add when an existing entry's view id equals the incoming channel's channel id,
     * compared case-insensitively.
     */
    public void tempSubscribeUser(UserChannel channel) {
    	
        for (UserChannel channelDup : tempOtherUserSubscribeChannels) {
            if (channelDup.getUserChannelViewId().equalsIgnoreCase(channel.getChannelId())) {
                return;
            }
        }

        tempOtherUserSubscribeChannels.add(channel);
    }
    
    public boolean isNearbyChannelCallInProgress() {
        return isNearbyCallInProgress;
    }

    public void setNearbyChannelCallInProgress(boolean isLocalAndNearbyCallInProgress) {
        this.isNearbyCallInProgress = isLocalAndNearbyCallInProgress;
    }
    
    public void addLoadupChannelListener(LoadupChannelsFetchListener loadupChannelListener) {
        loadupChannelsListeners.add(loadupChannelListener);
    }
    
    public void removeLoadupChannelListener(LoadupChannelsFetchListener loadupChannelListener) {
        loadupChannelsListeners.remove(loadupChannelListener);
    }

    /**
     * Invalidates the current user's activity log even when logged out, whose id is 0. A
     * logged-out device with a push id registers anonymously and stores the returned what's-hot
     * flag, then feeds are refreshed and the bookmarks-and-neighbourhood runnable is posted 1000 *
     * 60 * 2 = 120000 ms, two minutes, later.
     */
    public void onApplicationReturnedToForeground() {
        getProfileCache().invalidateActivityLog(getCurrentProfile().getUserId());
        
        if (!isUserLoggedIn() && getDeviceToken() != null) {
            
            ProfileServiceInitiator profileService = new ProfileServiceInitiator(context, new HttpSimpleCallbackHandler() {
                @Override
                public void onSuccess(String response, Map<String, String> handlerContext, Envelope responseData) {
                        
                    if (responseData != null && responseData.getData() != null && responseData.getData() instanceof InitResponse) {
                        InitResponse initResponse = (InitResponse) responseData.getData();
                        
                        setShouldShowWhatsHot(initResponse.isShouldShowWhatsHot());
                    }
                }

                @Override
                public void onFailure(String response, Map<String, String> handlerContext, HttpResponseState state) {
                    
                }
            });
            
            profileService.registerAnonDeviceToken(null);
        }
        
        updateUserChannelFeedsFromServer();
        
        handler.postDelayed(bookmarksAndNeighbourhoodUpdate, 1000 * 60 * 2);
    }
    
    /**
     * Sends the last location only when one is known and the user is logged in; passing no handler
     * context means the reply is not routed to any handler method here.
     */
    public void onApplicationIsGoingIntoBackground() {
        
        if (getLastKnownLocation(null) != null && isUserLoggedIn()) {
            profileService.updateLocation(getCurrentProfile().getUserId(), getLastKnownLocation(null), null);
        }
    }
    
    /**
     * Logged-in users refresh through callInitFunction(true), whose reply reaches onInitSuccess;
     * anonymous users send the non-nearby feeds to addUserChannelFeedsAnon, and the user-feeds
     * key, valued with the user id, routes that reply to onGetUserChannelFeedsSuccess.
     */
    public void updateUserChannelFeedsFromServer() {

        Map<String, String> handlerContext = new HashMap<String, String>();
        handlerContext.put(CHANNEL_SERVICE_HANDLER_USER_CHANNEL_FEEDS, "" + getCurrentProfile().getUserId());
        handlerContext.put("RESPONSE_CLASS", UserLocationFeed.class.getName());
        handlerContext.put("RESPONSE_TYPE_LIST", "");
        
        if (isUserLoggedIn()) {
            
            callInitFunction(true);
        } else {

            List<ChannelFeed> channelFeeds = new ArrayList<ChannelFeed>(getUserChannelFeeds());
            if (channelFeeds != null && channelFeeds.size() > 0)
            {
                channelFeeds = ChannelFeed.removeNearbyFromChannelFeedList(channelFeeds);
                
                LocationFeedsRequest request = new LocationFeedsRequest();
                request.setLocationFeeds(UserFeedsManager.convert(channelFeeds));
                request.setLastUnreadTimestamps(ChannelPrefStore.instance().getUnreadCountMap());
                
                channelService.addUserChannelFeedsAnon(request, handlerContext);
            }
        }
    }
    
    /**
     * Only a non-empty list of location feeds is converted; conversion runs through
     * UserFeedsManager.convertAsync and finishes in userFeedsManagerCallback. Any exception, such
     * as a payload of another type, is printed and ignored.
     */
    private void onInitSuccess(String response, Map<String, String> handlerContext, Envelope responseData)
    {
        try {
            
            if (responseData != null && responseData.getData() != null)
            {
                InitResponse initResponse = (InitResponse)responseData.getData();
                
                if (initResponse != null && initResponse.getLocationFeeds() != null && initResponse.getLocationFeeds().size() > 0)
                {
                    UserFeedsManager.convertAsync(initResponse.getLocationFeeds(), userFeedsManagerCallback);
                }
            }
        } catch (Exception ex) {
            
            ex.printStackTrace();
        }
    }
    
    private void onInitFailure(String response, Map<String, String> handlerContext, HttpResponseState state)
    {
        
    }
    
    /**
     * Casts the payload to a list of location feeds and hands it to the same async conversion as
     * the init path; a cast or conversion error is printed.
     */
    private void onGetUserChannelFeedsSuccess(String response, Map<String, String> handlerContext, Envelope resonseData) {
        
        try {
            
            @SuppressWarnings("unchecked")
            List<UserLocationFeed> locationFeeds = (List<UserLocationFeed>) resonseData.getData();
            UserFeedsManager.convertAsync(locationFeeds, userFeedsManagerCallback);
        } catch (Exception e) {
            
            e.printStackTrace();
        }
    }
    
    /**
     * Shared by the init and anonymous-feed paths. The unread flag is taken from the converted
     * main channels before updateUserChannelFeeds drops or recomputes anything; an exception
     * anywhere is swallowed, and then listeners are not told.
     */
    private UserFeedsManager.Callback userFeedsManagerCallback = new UserFeedsManager.Callback() {
        
        @Override
        public void onConversionComplete(List<ChannelFeed> channelFeeds) {
            
            try {
                
                boolean hasUnreadCount = false;
                
                for (ChannelFeed channelFeed : channelFeeds) {
                    
                    if (channelFeed == null) {
                        
                        continue;
                    }
                    
                    if (channelFeed.getMainChannel() != null && channelFeed.getMainChannel().getUnreadFeechaCount() > 0) {
                        
                        hasUnreadCount = true;
                    }
                }
                
                updateUserChannelFeeds(channelFeeds);
                
                for (ChannelChangeListener channelChangeListener : channelChangeListeners) {
                    
                    channelChangeListener.onGetUserChannelsComplete(hasUnreadCount);
                }
                
            } catch (Exception ex) {
                
            }
        }
    };
    
    private void onGetUserChannelFeedsFailure(String response, Map<String, String> handlerContext, HttpResponseState state) {
        
    }
    
    /**
     * Dispatches purely on handler-context keys; a response whose map carries none of the four
     * keys falls through both chains and is ignored.
     */
    private HttpSimpleCallbackHandler channelServiceHandler = new HttpSimpleCallbackHandler() {

        @Override
        public void onSuccess(String response, Map<String, String> handlerContext, Envelope responseData) {
            if (handlerContext.containsKey(CHANNEL_SERVICE_HANDLER_USER_CHANNEL_FEEDS)) {
                
                onGetUserChannelFeedsSuccess(response, handlerContext, responseData);
            } else if (handlerContext.containsKey(CHANNEL_SERVICE_HANDLER_NEARBY_CHANNEL_FEED)) {
                
                onGetNearbyChannelSuccess(response, handlerContext, responseData);
            } else if (handlerContext.containsKey(CHANNEL_SERVICE_HANDLER_SINGLE_UNREAD_NEARBY_CHANNEL_COUNT)) {
                
                onGetSingleNearbyChannelCountSuccess(response, handlerContext, responseData);
            } else if (handlerContext.containsKey(PROFILE_SERVICE_HANDLER_INIT)) {
                
                onInitSuccess(response, handlerContext, responseData);
            }
        }

        @Override
        public void onFailure(String response, Map<String, String> handlerContext, HttpResponseState state) {
            if (handlerContext.containsKey(CHANNEL_SERVICE_HANDLER_USER_CHANNEL_FEEDS)) {
            
                onGetUserChannelFeedsFailure(response, handlerContext, state);
            } else if (handlerContext.containsKey(CHANNEL_SERVICE_HANDLER_NEARBY_CHANNEL_FEED)) {
                
                onGetLNearbyChannelFailure(response, handlerContext, state);
            } else if (handlerContext.containsKey(CHANNEL_SERVICE_HANDLER_SINGLE_UNREAD_NEARBY_CHANNEL_COUNT)) {
                
                onGetSingleNearbyChannelCountFailure(response, handlerContext, state);
            } else if (handlerContext.containsKey(PROFILE_SERVICE_HANDLER_INIT)) {
                
                onInitFailure(response, handlerContext, state);
            }
        }
    };
    
    public String getLastKnownUserChannelId() {
    	
    	return appCommonDataStore.getLastKnownUserChannelId();
    }
    
    /**
     * The channel must be non-null, since its view id is read to persist it; that id lets
     * getLastKnownChannel rebuild the channel in a later process.
     */
    public UserChannel setLastKnownChannel(UserChannel channel) {

        lastKnownChannel = channel;
    	appCommonDataStore.updateLastKnownUserChannelId(lastKnownChannel.getUserChannelViewId());
        return lastKnownChannel;
    }

    public void setHasNewsCardBeenShown(boolean shown) {
        appCommonDataStore.setHasNewsCardBeenShown(shown);
    }

    public boolean getHasNewsCardBeenShown() {
        return appCommonDataStore.getHasNewsCardBeenShown();
    }

    public void setHasSwipeUpCardBeenShown(boolean shown) {
        appCommonDataStore.setHasSwipeUpCardBeenShown(shown);
    }

    public boolean getHasSwipeMenusCardBeenShown() {
        return appCommonDataStore.getHasSwipeLeftCardBeenShown();
    }

    public void setHasSwipeMenusCardBeenShown(boolean shown) {
        appCommonDataStore.setHasSwipeLeftCardBeenShown(shown);
    }

    public boolean getHasSwipeRightCardBeenShown() {
        return appCommonDataStore.getHasSwipeRightCardBeenShown();
    }

    public void setHasSwipeRightCardBeenShown(boolean shown) {
        appCommonDataStore.setHasSwipeRightCardBeenShown(shown);
    }

    public boolean getHasSwipeUpCardBeenShown() {
        return appCommonDataStore.getHasSwipeUpCardBeenShown();
    }
    
    public boolean getHasRate5StarsCardBeenShown() {
        return appCommonDataStore.getHasRate5StarsCardBeenShown();
    }
    
    public void setHasRate5StarsCardBeenShown(boolean shown) {
        appCommonDataStore.setHasRate5StarsCardBeenShown(shown);
    }

    public void setPasswordTemp(boolean temp) {
        currentUserInfoStore.setPasswordTemp(temp);
    }
    
    public boolean isPasswordTemp() {
        return currentUserInfoStore.isPasswordTemp();
    }
    
    public boolean isNotificationsOn() {
        return currentUserInfoStore.isNotificationOn();
    }

    public void setNotificationsOn(boolean notificationsOn) {
        currentUserInfoStore.setNotificationOn(notificationsOn);
    }
    
    public boolean isInstagramConnectOn() {
        return currentUserInfoStore.isInstagramConnectOn();
    }

    public void setInstagramConnectOn(boolean notificationsOn) {
        currentUserInfoStore.setInstagramConnectOn(notificationsOn);
    }
    
    public boolean isShowSplashScreen() {
        return showSplashScreen;
    }

    public void setShowSplashScreen(boolean showSplashScreen) {
        this.showSplashScreen = showSplashScreen;
    }
    
    public boolean getHasBookmarksDialogBeenShown() {
        return appCommonDataStore.getHasBookmarksDialogBeenShown();
    }

    public void setHasBookmarksDialogBeenShown(boolean shown) {
        appCommonDataStore.setHasBookmarksDialogBeenShown(shown);
    }
    
    public boolean getHasMyChatsDialogBeenShown() {
        return appCommonDataStore.getHasMyChatsDialogBeenShown();
    }

    public void setHasMyChatsDialogBeenShown(boolean shown) {
        appCommonDataStore.setHasMyChatsDialogBeenShown(shown);
    }
    
    public boolean getHasMyFeechasDialogBeenShown() {
        return appCommonDataStore.getHasMyFeechasDialogBeenShown();
    }

    public void setHasMyFeechasDialogBeenShown(boolean shown) {
        appCommonDataStore.setHasMyFeechasDialogBeenShown(shown);
    }
    
    public boolean getHasTapFeechaCardBeenShown() {
        return appCommonDataStore.getHasTapFeechaCardBeenShown();
    }
    
    public void setHasTapFeechaCardBeenShown(boolean shown) {
        appCommonDataStore.setHasTapFeechaCardBeenShown(shown);
    }
    
    public void updateChannelVersion(String channelVersion) {
        appCommonDataStore.updateDefaultChannelVersion(channelVersion);
    }

    public String getChannelVersion() {
        return appCommonDataStore.getDefaultChannelVersion();
    }
    
    public long getLastKnownAppOpenNumber() {
        return appCommonDataStore.getLastKnownAppOpenNumber();
    }

    public void setLastKnownAppOpenNumber(long appOpenNumber) {
        appCommonDataStore.setLastKnownAppOpenNumber(appOpenNumber);
    }
    
    /**
     * The first bookmark sets hasBookmarks, saves the profile and tells channel listeners the
     * primary channels changed. A non-GOOD feecha is set to GOOD and reported through
     * feechaPropertyChangeListener, which must already be set.
     */
    public void onUserBookmarkedFeecha(Feecha feecha) {
        
        Profile profile = getCurrentProfile();
        
        if (!profile.hasBookmarks()) {
            
            profile.setHasBookmarks(true);
            setCurrentProfile(profile);
            onPrimaryChannelsChanged();
        }
        
        if (feecha != null) {
            
            if (feecha.getOwnerProfile() != null) {

                getProfileCache().invalidateActivityLog(feecha.getOwnerProfile().getUserId());
            }
            
            if (feecha.getStatus() != FeechaActionStatus.GOOD) {

                feecha.setStatus(FeechaActionStatus.GOOD);
                feechaPropertyChangeListener.onFeechaColorChanged(feecha);
            }
        }
    }
    
    /**
     * Same GOOD-status promotion as bookmarking, without touching the profile or activity logs.
     */
    public void onUserClickedShareFeechaButton(Feecha feecha) {
        
        if (feecha != null && feecha.getStatus() != FeechaActionStatus.GOOD) {
            
            feecha.setStatus(FeechaActionStatus.GOOD);
            feechaPropertyChangeListener.onFeechaColorChanged(feecha);
        }
    }
    
    public void onUserUnbookmarkedFeecha(Feecha feecha) {
        
        if (feecha != null && feecha.getOwnerProfile() != null) {

            getProfileCache().invalidateActivityLog(feecha.getOwnerProfile().getUserId());
        }
    }
    
    /**
     * Unlike the bookmark path, feecha must be non-null here, and the MY_CHATS timeline must
     * already be cached, since both are dereferenced without checks.
     */
    public void onUserMadeAComment(Feecha feecha) {
        
        Profile profile = getCurrentProfile();
        
        if (!profile.hasChats()) {
            
            profile.setHasChats(true);
            setCurrentProfile(profile);
            onPrimaryChannelsChanged();
        }
        
        // Zeroing the update timestamp makes that cached timeline look as old as possible to any
        // age comparison.
        feechaCache.getCachedChannelTimeline(UserChannel.MY_CHATS).setUpdateTimestamp(0L);
        
        if (feecha.getStatus() != FeechaActionStatus.GOOD) {

            feecha.setStatus(FeechaActionStatus.GOOD);
            feechaPropertyChangeListener.onFeechaColorChanged(feecha);
        }
    }
    
    public void onUserCreatedAFeecha() {
        
        Profile profile = getCurrentProfile();
        
        if (!profile.hasFeechas()) {
            
            profile.setHasFeechas(true);
            setCurrentProfile(profile);
            onPrimaryChannelsChanged();
        }
    }
    
    private void onPrimaryChannelsChanged() {
    	
        for (ChannelChangeListener channelChangeListener : channelChangeListeners) {
            
            channelChangeListener.onPrimaryChannelsChanged();
        }
    }
    
    /**
     * Empty or null hints are ignored; lowercasing with Locale.US keeps the result independent of
     * the device locale, and updateInterestHints removes duplicates and re-sorts.
     */
    public void addInterestHint(String hint) {
        if (hint == null || "".equals(hint)) {
            
            return;
        }
        
        List<String> interestHints = getInterestHints();
        interestHints.add(hint.toLowerCase(Locale.US));
        updateInterestHints(interestHints);
    }

    /**
     * An empty stored list is seeded with UserChannel.INTEREST_HINTS and saved, so this never
     * returns an empty list after the first call; addInterestHint appends to the returned list, so
     * it must be mutable.
     */
    public List<String> getInterestHints() {
        
        List<String> interestHints = appCommonDataStore.getInterestHints(); 
        
        if (interestHints.size() == 0) {
            interestHints.addAll(UserChannel.INTEREST_HINTS);
            updateInterestHints(interestHints);
        }
        
        return interestHints;
    }
    
    /**
     * Null or empty input is ignored, so the stored hints cannot be cleared through this method;
     * otherwise duplicates are removed and the list sorted by INTEREST_HINT_COMPARATOR before
     * saving.
     */
    public void updateInterestHints(List<String> interestHints) {
        if (interestHints == null || interestHints.size() == 0) {
            
            return;
        }
        
        interestHints = ListUtil.removeDuplicatesFromList(interestHints);
        Collections.sort(interestHints , UserChannel.INTEREST_HINT_COMPARATOR);
        appCommonDataStore.updateInterestHints(interestHints);
    }
    
    /**
     * Appends without checking for an existing entry, so an id deleted twice is stored twice;
     * removeDeletedFeechasFromList only needs containment.
     */
    public void addFeechaToDeleteList(long feechaId) {
        List<Long> deleteList = appCommonDataStore.getFeechaDeleteList();
        deleteList.add(feechaId);
        appCommonDataStore.updateFeechaDeletedList(deleteList);
    }

    /**
     * Edits and returns the same list: with ids [1, 2, 3] and a delete list [2], it returns [1,
     * 3]. Null, empty input or an empty delete list returns the input unchanged.
     */
    public List<Feecha> removeDeletedFeechasFromList(List<Feecha> feechaList) {
        if  (feechaList == null || feechaList.size() == 0) {
            return feechaList;
        }
        
        List<Feecha> feechasToDelete = new ArrayList<Feecha>();
        List<Long> deleteList = appCommonDataStore.getFeechaDeleteList(); 
        
        if(deleteList == null || deleteList.size() == 0) {
            return feechaList;
        }
        
        for (Feecha feecha : feechaList) {
            if (deleteList.contains(feecha.getFeechaId())) {
                feechasToDelete.add(feecha);
            }
        }
        
        feechaList.removeAll(feechasToDelete);
        return feechaList;
    }
    
    /**
     * Returns false when the feed, its main channel, its bounds or the location are missing, or
     * when the main channel id is still UserChannel.NEARBY, so such a feed always looks out of
     * bounds to onLocationUpdate.
     */
    private boolean isLocationInNearbyChannelBounds(LatLonPoint location) { 
        
        if (nearbyChannelFeed == null || nearbyChannelFeed.getMainChannel() == null
                || nearbyChannelFeed.getMainChannel().getChannelBounds() == null 
                || location == null || UserChannel.NEARBY.equals(nearbyChannelFeed.getMainChannel().getChannelId())) {
            
            return false;
        }

        return nearbyChannelFeed.getMainChannel().getChannelBounds().isPointInBox(location);
    }
    
    /**
     * Needs a location and a location update this session; with no nearby interests, or with a
     * fetch already in flight, nothing is sent.
     */
    public void updateNearbyChannelFeedFromServer(LatLonPoint location) {

        if (location == null || !FeechaApp.hasLocationBeenUpdatedForThisSession) {
            
            return;
        } 

        // If not already in call already and valid nearby interests exist, then refresh nearby channel.
        Set<String> userNearbyInterests = getUserNearbyInterests();
		if (!isNearbyCallInProgress && userNearbyInterests.size() != 0) {

            // The time is recorded at request start, so the 15-minute threshold counts from when
            // the request left, not when it returned.
            lastNearbyUpdateTime = DateUtil.getTimeInMs(); 
			isNearbyCallInProgress = true;
			
			Map<String, String> handlerContext = new HashMap<String, String>();
			// The nearby-feed key routes the reply to onGetNearbyChannelSuccess or its failure
			// method; its value, the location's decimal string, is not read by either.
			handlerContext.put(CHANNEL_SERVICE_HANDLER_NEARBY_CHANNEL_FEED, location.toDecimalString());
			handlerContext.put("RESPONSE_CLASS", UserLocationFeed.class.getName());
            
            LocationFeedsRequest request = new LocationFeedsRequest();
            request.setNearbyInterests(userNearbyInterests);
            request.setLastUnreadTimestamps(ChannelPrefStore.instance().getUnreadCountMap());
			
			channelService.getNearbyChannelFeedAnon(location, request, handlerContext);
		}
    }
    
    /**
     * The in-flight flag is cleared first, so a parse error below cannot leave later fetches
     * blocked. A feed equal to the current one, in channel id, interests and main unread count,
     * only reports completion; any other replaces nearbyChannelFeed.
     */
    public void onGetNearbyChannelSuccess(String response, Map<String, String> handlerContext, Envelope responseData) {
    	
    	isNearbyCallInProgress = false;
    	
    	try {
    		
    		UserLocationFeed userLocationFeed = (UserLocationFeed) responseData.getData();
            ChannelFeed channelFeed = UserFeedsManager.convert(userLocationFeed);
    		
    		if (!isChannelFeedDifferentFromLastKnownNearbyChannel(channelFeed)) {

                for(LoadupChannelsFetchListener listener : loadupChannelsListeners) {

                    listener.onGetNearbyChannelFeedComplete(true);
                }

    			return;
    		}

            // The server feed is relabelled NEARBY in feed id, view id and name so the NEARBY
            // filters in updateUserChannelFeeds and removeNearbyFromChannelFeedList recognise it.
            channelFeed.setUserChannelFeedId(UserChannel.NEARBY);
            if (channelFeed.getMainChannel() != null) {
                channelFeed.getMainChannel().setUserChannelViewId(UserChannel.NEARBY);
            }
            
    		nearbyChannelFeed = channelFeed;

            nearbyChannelFeed.getMainChannel().setChannelName(UserChannel.NEARBY);
    		nearbyChannelFeed.setMainChannelUnreadFeechaCountBasedOnSubChannels();
    		
            if (nearbyChannelFeed.getMainChannel() != null && 
                    nearbyChannelFeed.getMainChannel().getInterests() != null) {
                // Interests returned by the server become the user's nearby interests, used by the
                // next fetch and by the single-count check.
                updateNearbyInterests(new HashSet<String>(nearbyChannelFeed.getMainChannel().getInterests()));
            }

    		// The list is passed to ChannelFeed.removeNearbyFromChannelFeedList, then the new feed
    		// goes just before the last element: [A, B, C] becomes [A, B, nearby, C], a different
    		// position from the index 1 used by getUserChannelFeeds and updateUserChannelFeeds.
    		ChannelFeed.removeNearbyFromChannelFeedList(userChannelFeeds);

            if(userChannelFeeds.size() > 0) {
                userChannelFeeds.add(userChannelFeeds.size() - 1, nearbyChannelFeed);
            } else {
                userChannelFeeds.add(nearbyChannelFeed);
            }
            
    		for(LoadupChannelsFetchListener listener : loadupChannelsListeners) {
    			
    			listener.onNearbyChannelFeedChanged(nearbyChannelFeed);
    		}
		}
    	catch (NullPointerException npe)
    	{
    	    npe.printStackTrace();
    	}
    }
    
    /**
     * Clears the in-flight flag and zeroes the start time so the next onLocationUpdate measures
     * age from zero and refetches; loadup listeners get false.
     */
    private void onGetLNearbyChannelFailure(String response, Map<String, String> handlerContext, HttpResponseState state) {
    	
    	isNearbyCallInProgress = false;
    	
        lastNearbyUpdateTime = 0;
        
		for(LoadupChannelsFetchListener listener : loadupChannelsListeners) {
			
			listener.onGetNearbyChannelFeedComplete(false);
		}
    }
    
    /**
     * Skips empty tags, tags already among the nearby interests, requests with no known location,
     * and tags with a request outstanding; the tag is marked in flight only when a request is
     * actually sent.
     */
    public void updateSingleUnreadNearbyChannelCountAsync(String tag) {
 
        if (tag == null || tag.equals("")) {
        	
            return;
        }

        Set<String> userNearbyInterests = getUserNearbyInterests();
        if (userNearbyInterests.contains(tag)) {
            return;
        }

        if (getLastKnownLocation(null) == null || activeNearbyChannelsCall.contains(tag)) {
        	
            return;
        }

        if (FeechaApp.hasLocationBeenUpdatedForThisSession) {
        
	        Map<String, String> handlerContext = new HashMap<String, String>();
	        handlerContext.put(CHANNEL_SERVICE_HANDLER_SINGLE_UNREAD_NEARBY_CHANNEL_COUNT, tag);
	        handlerContext.put("RESPONSE_TYPE_LIST", "");
	        handlerContext.put("RESPONSE_CLASS", UserChannel.class.getName());
	        channelService.getUnreadChannelCount(getLastKnownLocation(null), tag, handlerContext);
	
	        activeNearbyChannelsCall.add(tag);
        }
    }
    
    /**
     * The tag is removed from the in-flight set before parsing, so even a failed parse allows a
     * retry.
     */
    private void onGetSingleNearbyChannelCountSuccess(String response, Map<String, String> handlerContext, Envelope responseData) {

        try {
            
            activeNearbyChannelsCall.remove(handlerContext.get(CHANNEL_SERVICE_HANDLER_SINGLE_UNREAD_NEARBY_CHANNEL_COUNT));

            @SuppressWarnings("unchecked")
            List<UserChannel> channels = (List<UserChannel>) responseData.getData();
            LogUtil.print("Unread Nearby Channel Success", response, false);
            
            for (UserChannel channel : channels) {
                
                boolean found = false;
                
            	for (UserChannel temp : tempNearbyChannels) {
                    
            	    // An existing entry with the same view id only takes the new count;
            	    // reassigning the loop variable does not change the response list.
            	    if (temp.getUserChannelViewId().equals(channel.getUserChannelViewId())) {
                        
            	        found = true;
            	        temp.setUnreadFeechaCount(channel.getUnreadFeechaCount());
            	        channel = temp;
            	        
            	        break;
            	    }
            	}
            	
                if (!found) {

                    tempNearbyChannels.add(channel);
                }
            }
            
            // Listeners get the first channel of the response as parsed; an empty response throws
            // at get(0), is printed, and no listener is told.
            for(LoadupChannelsFetchListener listener : loadupChannelsListeners) {
                
                listener.onGetSingleNearbyUserChannelCountComplete(channels.get(0));
            }
        } catch (Exception ex) {
            
            ex.printStackTrace();
        }
    }

    /**
     * Clears the tag's in-flight mark so it can be requested again, and tells listeners with null.
     */
    private void onGetSingleNearbyChannelCountFailure(String response, Map<String, String> handlerContext, HttpResponseState state) {

        activeNearbyChannelsCall.remove(handlerContext.get(CHANNEL_SERVICE_HANDLER_SINGLE_UNREAD_NEARBY_CHANNEL_COUNT));
    	
        for(LoadupChannelsFetchListener listener : loadupChannelsListeners) {

    		listener.onGetSingleNearbyUserChannelCountComplete(null);
    	}
    }

    public String getLastKnownNearbyUserChannelId() {
    	
    	return lastKnownNearbyUserChannelId;
    }

    public void setLastKnownNearbyUserChannelId(String lastKnownNearbyUserChannelId) {
    	
    	this.lastKnownNearbyUserChannelId = lastKnownNearbyUserChannelId;
    }

    /**
     * Returns false only when both feeds have channel ids and the incoming feed has interests, the
     * ids and interests are equal, and the main unread counts match after recomputing the incoming
     * one; same id and interests with counts 3 and 5 returns true. The recomputation stays on the
     * incoming feed.
     */
    public boolean isChannelFeedDifferentFromLastKnownNearbyChannel(ChannelFeed channel) {
        
    	boolean different = true;

    	ChannelFeed lastKnownNearbyChannel = nearbyChannelFeed;

    	if (lastKnownNearbyChannel != null && lastKnownNearbyChannel.getMainChannel() != null
    			&& lastKnownNearbyChannel.getMainChannel().getChannelId() != null && channel != null && channel.getMainChannel() != null
    			&& channel.getMainChannel().getChannelId() != null && channel.getMainChannel().getInterests() != null
    			&& channel.getMainChannel().getChannelId().equals(lastKnownNearbyChannel.getMainChannel().getChannelId())
    			&& channel.getMainChannel().getInterests().equals(lastKnownNearbyChannel.getMainChannel().getInterests())) {
            
    		channel.setMainChannelUnreadFeechaCountBasedOnSubChannels();
    		if (channel.getMainChannel().getUnreadFeechaCount() == lastKnownNearbyChannel.getMainChannel().getUnreadFeechaCount()) {
            
    		    different = false;
    		}
    	}

    	return different;
    }
    
    /**
     * Checks main channels of all feeds except nearby, stopping at the first positive count; it
     * relies on every feed having a main channel, which updateUserChannelFeeds enforces when
     * saving.
     */
    public boolean doesUserChannelsHaveUnreadFeechas() {
        List<ChannelFeed> channelFeeds = new ArrayList<ChannelFeed>(getUserChannelFeeds());
        channelFeeds = ChannelFeed.removeNearbyFromChannelFeedList(channelFeeds);

        for (ChannelFeed feed : channelFeeds) {
            
            if (feed.getMainChannel().getUnreadFeechaCount() > 0) {
                
                return true;
            }
        }
        
        return false;
    }

    public String getLastKnownNearbyChannelDisplayName() {
    	
    	return lastKnownNearbyChannelDisplayName;
    }
    
    public void setLastKnownNearbyChannelDisplayName(String lastKnownNearbyChannelDisplayName) {
    	
    	this.lastKnownNearbyChannelDisplayName = lastKnownNearbyChannelDisplayName;
    }
    
	
	public FeechaPropertyChangeListener getFeechaPropertyChangeListener() {
		return feechaPropertyChangeListener;
	}
	
	public void setFeechaPropertyChangeListener(
			FeechaPropertyChangeListener feechaPropertyChangeListener) {
		this.feechaPropertyChangeListener = feechaPropertyChangeListener;
	}
	

    public void setHasNearbyNotificationButtonBlinkBeenShown(boolean shown)
    {
        appCommonDataStore.setHasNearbyNotificationButtonBlinkBeenShown(shown);
    }
    
    public boolean getHasNearbyNotificationButtonBlinkBeenShown()
    {
        return appCommonDataStore.getHasNearbyNotificationButtonBlinkBeenShown();
    }
    
    public int getCurrentChooseImageMode()
    {
    	return appCommonDataStore.getCurrentChooseImageMode();
    }
    
    public void setCurrentChooseImageMode(int imageMode)
    {
    	appCommonDataStore.setCurrentChooseImageMode(imageMode);
    }
    
    public boolean showEnableWifi() {
        return showEnableWifi;
    }
    
    public void setShowEnableWifi(boolean showEnableWifi ) {
        this.showEnableWifi = showEnableWifi;
    }
    
    public void setOnBoardingComplete(boolean complete) {
        appCommonDataStore.setOnBoardingCompleted(complete);
    }
    
    public boolean hasOnBoardingCompleted() {
        return appCommonDataStore.hasOnBoardingCompleted();
    }

    /**
     * Writes both the cached field and the store; a null set makes getUserNearbyInterests reload
     * from the store on its next call.
     */
    public void updateNearbyInterests(Set<String> nearbyInterests) {
        this.userNearbyInterests = nearbyInterests;
        currentUserInfoStore.updateNearbyInterests(nearbyInterests);
    }
    
    public Set<String> getUserNearbyInterests() {
        
        if (userNearbyInterests == null) {
        
            userNearbyInterests = currentUserInfoStore.getNearbyInterests();
    	}
    
        return userNearbyInterests;
    }

    public void updateDefaultNearbyInterests(Set<String> nearbyInterests) {
        appCommonDataStore.updateDefaultNearbyInterests(nearbyInterests);
    }
    
    public Set<String> getDefaultNearbyInterests() {
        return appCommonDataStore.getDefaultNearbyInterests();
    }

    /**
     * An empty or missing stored set is replaced with Interest.getRecommendedInterestStrings() and
     * saved, so later calls return those.
     */
    public Set<String> getLastSelectedInterests() {
        Set<String> interests = appCommonDataStore.getLastSelectedInterests();
        if (interests == null || interests.size() == 0) {
            interests = Interest.getRecommendedInterestStrings();
            setLastSelectedInterests(interests);
        }
        return interests;
    }

    public void setLastSelectedInterests(Set<String> interests) {
        appCommonDataStore.setLastSelectedInterests(interests);
    }

    public FeechaSearchServiceHelper getFeechaSearchServiceHelper() {
        return feechaSearchServiceHelper;
    }

    public boolean getHasSubChannelPromptBeenShown() {
        return appCommonDataStore.getHasSubChannelPromptBeenShown();
    }

    public void setHasSubChannelPromptBeenShown(boolean value) {
        appCommonDataStore.setHasSubChannelPromptBeenShown(true);
    }
    
    public boolean getHasStepThreeOfOnboardingBeenShown() {
        return appCommonDataStore.getHasStepThreeOfOnboardingBeenShown();
    }

    public void setHasStepThreeOfOnBoardingBeenShown(boolean value) {
        appCommonDataStore.setHasStepThreeOfOnBoardingBeenShown(value);
    }

    public int getNumberOfCardFlips() {
        return appCommonDataStore.getNumberOfCardFlips();
    }

    /**
     * Reads then writes through the store without any lock, so two concurrent increments can lose
     * one.
     */
    public void incrementNumberOfCardFlips(int incrementValue) {
        appCommonDataStore.setNumberOfCardFlips(getNumberOfCardFlips() + incrementValue);
    }

    public int getNumberOfCardFlipsOnWhatsHotUpdate() {
        return appCommonDataStore.getNumberOfCardFlipsOnWhatsHotUpdate();
    }

    public void setNumberOfCardFlipsOnWhatsHotUpdate(int value) {
        appCommonDataStore.setNumberOfCardFlipsOnWhatsHotUpdate(value);
    }
    
    public int getNumberOfCardFlipsToShowNeedsFriends() {
        return appCommonDataStore.getNumberOfCardFlipsToShowNeedsFriends();
    }

    public void setNumberOfCardFlipsToShowNeedsFriends(int numberOfFlips) {
        appCommonDataStore.setNumberOfCardFlipsToShowNeedsFriends(numberOfFlips);
    }
    
    public boolean hasNeedFriendsCardBeenTapped() {
        return appCommonDataStore.hasNeedFriendsCardBeenTapped();
    }

    public void setNeedFriendsCardBeenTapped(boolean value) {
        appCommonDataStore.setNeedFriendsCardBeenTapped(value);
    }

    /**
     * Calls DeviceIdentifierUtil.generateUuid on every call; nothing is cached in this class.
     */
    public String getUDID() {
        return DeviceIdentifierUtil.generateUuid(context);
    }
}
