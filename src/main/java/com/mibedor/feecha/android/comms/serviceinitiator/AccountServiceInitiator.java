/*
 * Sends account requests (sign-up, password login, external-account login and logout) to fixed
 * REST URLs. The async methods put a loginType entry (login, externalLogin or logout) in the
 * context map that goes to HttpCallbackDefaultHandler, and the login variants also store
 * LoginResponse's class name under RESPONSE_CLASS. Login bodies carry the last known location and
 * the user's feed state from getCurrentUserLocationFeeds. Most methods catch exceptions, print
 * them, and return null instead of throwing; loginSync alone declares IOException.
 */
package com.mibedor.feecha.android.comms.serviceinitiator;

import android.content.Context;
import android.os.Build;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.comms.HttpAsyncConnection;
import com.mibedor.feecha.android.comms.HttpCallbackDefaultHandler;
import com.mibedor.feecha.android.comms.HttpRequestor;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.data.clientserver.ChannelFeed;
import com.mibedor.feecha.android.data.clientserver.ExternalAccountInfo;
import com.mibedor.feecha.android.data.clientserver.LocationFeedsRequest;
import com.mibedor.feecha.android.data.clientserver.LoginRequest;
import com.mibedor.feecha.android.data.clientserver.LoginResponse;
import com.mibedor.feecha.android.data.clientserver.NewUserSignUp;
import com.mibedor.feecha.android.data.clientserver.ShareWebsites;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.shared.UserFeedsManager;
import com.mibedor.feecha.android.stores.ChannelPrefStore;
import com.mibedor.feecha.android.util.JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class AccountServiceInitiator extends BaseServiceInitiator {
	
	/**
	 * The key and values written into the extraContext map, which the callback handler receives
	 * along with the response.
	 */
	public static final String CONTEXT_LOGIN_KEY = "loginType";
	public static final String CONTEXT_LOGIN_TYPE = "login";
	public static final String CONTEXT_EXTERNAL_LOGIN_TYPE = "externalLogin";
	public static final String CONTEXT_LOGOUT_TYPE = "logout";
	
	public AccountServiceInitiator(Context context, HttpSimpleCallbackHandler serviceCallback) {
		super(context, serviceCallback);
		
	}
	
	private static String loginUrl = ServiceUrls.SERVER_REST_URL + "/login/request";
	/**
	 * The {userId} placeholder is filled in by logout through replaceUrlConstant.
	 */
	private static String logoutUrl = ServiceUrls.SERVER_REST_URL  + "/logout/userid/{userId}";
	private static String signUpUrl = ServiceUrls.SERVER_REST_URL  + "/register/user";
	
	/**
	 * Signs up a new user using REST web service
	 * @param newUserDTO - contains all the required fields for the user to sign up an account
	 * @param extraContext - additional arguments that are passed along to the response handler
	 */
	public void signUp(NewUserSignUp newUserDTO, Map<String, String> extraContext) {
		try {
			// This changes the caller's DTO and map. extraContext must be non-null and mutable;
			// otherwise the exception is caught and printed, and nothing is sent.
			newUserDTO.setDeviceInfo(this.getDeviceDetails());
			// Sign-up is tagged with the same loginType value as a password login, and unlike the
			// login methods it sets no RESPONSE_CLASS.
			extraContext.put(CONTEXT_LOGIN_KEY, CONTEXT_LOGIN_TYPE);
			requestor.sendAsyncPostRequest(signUpUrl, null, new HttpCallbackDefaultHandler(context, handler, extraContext), newUserDTO);
		} catch (Exception e) {
			System.out.println("Exception has occured: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Login with REST web service
	 * @param username
	 * @param password
	 * @return the async connection, or null if the request could not be sent
	 */
	public HttpAsyncConnection login(String username, String password)
	{			
		HttpAsyncConnection conn = null;
		try {
			Map<String, String> extraContext = new HashMap<String, String>();
			extraContext.put(CONTEXT_LOGIN_KEY, CONTEXT_LOGIN_TYPE);
			extraContext.put("RESPONSE_CLASS", LoginResponse.class.getName());
			LoginRequest loginRequest =  
						new LoginRequest(username, 
								password, 
								SharedFeechaData.getInstance().getLastKnownLocation(null), 
                                getCurrentUserLocationFeeds());
			
			// If building or sending throws, conn stays null, and that null is returned.
			conn = requestor.sendAsyncPostRequest(loginUrl, null, new HttpCallbackDefaultHandler(context, handler, extraContext), loginRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return conn;
	}

    /*
     * Login Synchronously
     */
    public HttpResponse loginSync(String username, String password) throws IOException {
        // This path uses a new plain HttpRequestor, not the inherited FeechaHttpRequestor, and
        // serialises the request to JSON itself. The call blocks until the reply arrives, and
        // Android rejects network calls on the main thread, so it must run on a background thread.
        HttpRequestor requestor = new HttpRequestor();
        LoginRequest loginRequest =  new LoginRequest(username, password, SharedFeechaData.getInstance().getLastKnownLocation(null), getCurrentUserLocationFeeds());
        return requestor.sendSyncPostResponse(loginUrl, JSON.SerializeAsString(loginRequest));
    }

	/*
	 * External login
	 */
	public HttpAsyncConnection externalAccountLogin(String externalId, String accessToken, String accountUsername, ShareWebsites externalCompany)
	{
		HttpAsyncConnection conn = null;
		
		// Set login info
		try {
			// The DTO takes externalCompany.displayName, while the context below stores
			// externalCompany.toString(). A null externalCompany throws inside the try and leaves
			// conn null.
			ExternalAccountInfo externalAccountInfo = new ExternalAccountInfo(externalId, externalCompany.displayName, accessToken, accountUsername);
				
			LoginRequest loginRequestDTO = new LoginRequest(externalAccountInfo, 
                    SharedFeechaData.getInstance().getLastKnownLocation(null), getCurrentUserLocationFeeds());
			
			Map<String, String> extraContext = new HashMap<String, String>();
			extraContext.put(CONTEXT_LOGIN_KEY, CONTEXT_EXTERNAL_LOGIN_TYPE);
			extraContext.put("RESPONSE_CLASS", LoginResponse.class.getName());
			extraContext.put("website", externalCompany.toString());

			conn = requestor.sendAsyncPostRequest(loginUrl, null, new HttpCallbackDefaultHandler(context, handler, extraContext), loginRequestDTO);
		} catch (Exception e) {
			System.out.println("Exception has occured: " + e.getMessage());
			e.printStackTrace();
		} 
		
		return conn;
	}
	
	public HttpResponse externalAccountLoginSync(String externalId, String accessToken, String accountUsername, ShareWebsites externalCompany)
	{
		HttpResponse response = null;

		// These lines are outside the try, so exceptions raised while building the request reach
		// the caller.
		ExternalAccountInfo externalAccountInfo = new ExternalAccountInfo(externalId, externalCompany.displayName, accessToken, accountUsername);
		LoginRequest loginRequestDTO = new LoginRequest(externalAccountInfo,
                SharedFeechaData.getInstance().getLastKnownLocation(null), getCurrentUserLocationFeeds());
		
		try {
			// Unlike loginSync, this method uses the inherited requestor. On an IOException it
			// prints the error and returns null.
			response = requestor.sendSyncPostResponse(loginUrl, JSON.SerializeAsString(loginRequestDTO));
		} catch (IOException e) {
			System.out.println("Exception has occured: " + e.getMessage());
			e.printStackTrace();
		} 
		
		return response;
	}
	
	
	/**
	 * Reads device details from the build configuration into a map
	 * @return
	 */
	private Map<String, String> getDeviceDetails()
	{
		Map<String, String> deviceDetails = new HashMap<String, String>();
		deviceDetails.put("model", Build.MODEL);
		deviceDetails.put("manufacturer", Build.MANUFACTURER);
		deviceDetails.put("device", Build.DEVICE);
		deviceDetails.put("deviceToken", SharedFeechaData.getInstance().getDeviceToken());
		deviceDetails.put("os", "Android");
		// Concatenating with an empty string turns the integer SDK level into its decimal text.
		deviceDetails.put("osVersion", "" + Build.VERSION.SDK_INT);
		// The app version comes from the versionName string resource, which is why context is
		// needed here.
		deviceDetails.put("feechaVersion", context.getResources().getString(R.string.versionName));
		
		return deviceDetails;
	}
	
	public void logout(long userId) {
		try {
			Map<String, String> extraContext = new HashMap<String, String>();
			extraContext.put(CONTEXT_LOGIN_KEY, CONTEXT_LOGOUT_TYPE);
			StringBuilder url = new StringBuilder(logoutUrl);
			// For userId 42, the URL ends in "/logout/userid/42". The request is sent as a POST
			// with an empty string as its body.
			replaceUrlConstant(url, "{userId}", "" + userId);
			requestor.sendAsyncPostRequest(url.toString(), null, new HttpCallbackDefaultHandler(context, handler, extraContext), "");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static, so it needs no initiator instance; it reads the unread timestamps, nearby interests
	 * and channel feeds from shared singletons.
	 */
	public static LocationFeedsRequest getCurrentUserLocationFeeds() {
		LocationFeedsRequest lfr = new LocationFeedsRequest();
		lfr.setLastUnreadTimestamps(ChannelPrefStore.instance().getUnreadCountMap());
		lfr.setNearbyInterests(SharedFeechaData.getInstance().getUserNearbyInterests());
		// The shared feed list is copied first, so the nearby filter below works on the copy.
		List<ChannelFeed> channelFeeds = new ArrayList<ChannelFeed>(SharedFeechaData.getInstance().getUserChannelFeeds());

        // Remove the nearby channel feed before sending
        channelFeeds = ChannelFeed.removeNearbyFromChannelFeedList(channelFeeds);

        // If the filter returns null, the location feeds are left unset and the request is still
        // returned.
        if (channelFeeds != null) {
			lfr.setLocationFeeds(UserFeedsManager.convert(channelFeeds));
		}
		return lfr;
	}
}
