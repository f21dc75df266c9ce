package com.mibedor.feecha.android.account;

import android.app.Activity;
import android.content.Context;

import com.crittercism.app.Crittercism;
import com.mibedor.feecha.android.comms.HttpRequestor;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.serviceinitiator.AccountServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.data.clientserver.LoginResponse;
import com.mibedor.feecha.android.data.clientserver.Profile;
import com.mibedor.feecha.android.data.clientserver.ShareWebsites;
import com.mibedor.feecha.android.prefs.KeyChain;
import com.mibedor.feecha.android.share.facebook.FacebookLoginSimpleHandler;
import com.mibedor.feecha.android.share.facebook.FbConnect;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.DateUtil;
import com.mibedor.feecha.android.util.FeechaUtil;
import com.mibedor.feecha.android.util.JSON;
import com.mibedor.feecha.android.util.LogUtil;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Sends password, Facebook and logout requests and handles their async results itself. Results are
 * routed to the delegate by the "loginType" handler context entry. The Sync variants block and
 * return success, for use off the main thread, e.g. token renewal.
 */
public class LoginManager implements HttpSimpleCallbackHandler {

    private Context context;
    private AccountServiceInitiator requestor;
    private LoginDelegate loginDelegate;

    private boolean userTriggeredLogin = true;

    /**
     * Uses a delegate that does nothing, so results only update the keychain and shared data.
     */
    public LoginManager(Context context, boolean declareLoginInWait) {
        this(context, new LoginDelegate() {
            @Override
            public void onLoginSuccess(LoginResponse res) {
            }

            @Override
            public void onLoginFail(HttpResponseState networkState, String response) {
            }

            @Override
            public void onLogout() {
            }
        }, declareLoginInWait);

    }

    public LoginManager(Context context, LoginDelegate loginDelegate, boolean declareLoginInWait) {
        this.context = context;
        this.loginDelegate = loginDelegate;
        // All the requestor will call this handler where we could point to the delegate
        requestor = new AccountServiceInitiator(context, this);
    }

    /**
     * Async: the result arrives in onSuccess or onFailure. Nothing is sent if username or password
     * is null. When asked, credentials are saved as soon as the request is sent, before its
     * outcome is known.
     */
    public void login(String username, String password, boolean saveInKeyChain) throws IllegalArgumentException {
        if (username != null && password != null) {
            requestor.login(username, password);
            // Depending on the setup we will save the username/password to the keychain for later use
            if (saveInKeyChain) {
                KeyChain.getInstance().saveUsername(username);
                KeyChain.getInstance().savePassword(password);
            }
        }
    }
    
    /*
     *  This should only be run from a separate thread. 
     *  This call may take a couple of seconds if the intenet is slow and should be run in a separate thread.
     */
    private boolean loginSync(String username, String password, boolean saveInKeyChain) throws IOException {
        
        System.out.println("LoginManager > loginSync > START");
        
        boolean isLoginSuccess = false;

        if (username != null && password != null) {
            
            // Blocking call. An IOException goes to the caller, and renewFeechaToken stops
            // retrying on it.
            HttpResponse res = requestor.loginSync(username, password);
            
            int statusCode = res.getStatusLine().getStatusCode();

            System.out.println("LoginManager > loginSync > statusCode = " + statusCode);

            // Only a 2xx status counts as success. With doNormalLoginAction false,
            // doLoginSuccessAction stores just the token and expiry, with no shared-data update or
            // delegate call.
            if (statusCode >= 200 && statusCode < 300) {

                String responseString = HttpRequestor.getResponseAsString(res); 
                
                System.out.println("LoginManager > loginSync > responseString length = "
                        + (responseString != null ? responseString.length() : 0));

                Envelope<LoginResponse> loginRes = JSON.DeserializeObjectResponse(responseString, LoginResponse.class);
                
                doLoginSuccessAction(responseString, LOGIN, null, false, loginRes);
                
                // Depending on the setup we will save the username/password to the keychain for later use
                if (saveInKeyChain) {
                    KeyChain.getInstance().saveUsername(username);
                    KeyChain.getInstance().savePassword(password);
                }

                isLoginSuccess = true;

            } else {
                
                // Any non-2xx status clears the "username" and "password" keychain entries.
                KeyChain.getInstance().saveString("username", null);
                KeyChain.getInstance().saveString("password", null);
                
                isLoginSuccess = false;
            }
        }
        return isLoginSuccess;
    }

    public void startFbLoginProcess(Activity activity, FacebookLoginSimpleHandler requiredHandler) {
        final FbConnect connect = new FbConnect(activity, context);

        // With stored Facebook details the server login starts at once. Otherwise it follows only
        // a successful Facebook flow, and a failure there is dropped.
        if (connect.isFbLoginDetailsAvailable()) {
            loginWithFbDetails();
        } else {
            connect.loginAndGetRequiredFbDetails(new HttpSimpleCallbackHandler() {

                @Override
                public void onSuccess(String response, Map<String, String> handlerContext, Envelope responseData) {
                    loginWithFbDetails();
                }

                @Override
                public void onFailure(String response, Map<String, String> handlerContext, HttpResponseState state) {
                }

            }, requiredHandler);
        }
    }

    /**
     * Log the user into facebook with the details stored in the keychain
     * TODO: there should be two methods loginWithFbDetails(HttpSimpleCallbackHandler handler) and loginWithFbDetails()
     */
    private void loginWithFbDetails() {
        // These keychain keys must match the ones read in loginWithFbDetailsSync and
        // renewFeechaToken.
        String fbId = KeyChain.getInstance().getString("fb_id");
        String fbEmail = KeyChain.getInstance().getString("fb_email");
        String fbToken = KeyChain.getInstance().getString("fb_access_token");

        requestor.externalAccountLogin(fbId, fbToken, fbEmail, ShareWebsites.FACEBOOK);
    }
    
    /**
     * Get the user's profile data with the details stored in the keychain
     * This will also save the feecha tokens to the keychain.
     * This call may take a couple of seconds if the intenet is slow and should be run in a separate thread.
     * Return boolean to indicate success
     */
    public boolean loginWithFbDetailsSync() {
        
        System.out.println("LoginManager > loginWithFbDetailsSync > START");
        
        boolean isLoginSuccess = false;
        
        String fbId = KeyChain.getInstance().getString("fb_id");
        String fbEmail = KeyChain.getInstance().getString("fb_email");
        String fbToken = KeyChain.getInstance().getString("fb_access_token");
        
        System.out.println("Fb_id:" + fbId);
        System.out.println("fbEmail:" + fbEmail);
        System.out.println("fbToken:" + (fbToken != null ? "<set>" : null));
        
        HttpResponse res = requestor.externalAccountLoginSync(fbId, fbToken, fbEmail, ShareWebsites.FACEBOOK);
        
        int statusCode = res.getStatusLine().getStatusCode();
        
        System.out.println("LoginManager > loginWithFbDetailsSync > statusCode = " + statusCode);
        
        // A parse error here is reported as failure rather than thrown, so the retry loop in
        // renewFeechaToken simply tries again.
        if (statusCode >= 200 && statusCode < 300) {
            try {
                String responseString = HttpRequestor.getResponseAsString(res); 
                
                Envelope<LoginResponse> loginRes = JSON.DeserializeObjectResponse(responseString, LoginResponse.class);
                
                doLoginSuccessAction(responseString, EXTERNAL_LOGIN, null, false, loginRes);
                
                System.out.println("LoginManager > loginWithFbDetailsSync > responseString length = "
                        + (responseString != null ? responseString.length() : 0));
                
                isLoginSuccess = true;
            } catch (IOException e) {
                System.out.println(this.getClass().getSimpleName() + ": loginWithFbDetailsSync() - problems in parsing external fb login success response. " + e.getMessage());
            }
        }
        return isLoginSuccess;
    }
    
    /*
     * Ending the user session
     */
    public void logout() {

        Profile profile = SharedFeechaData.getInstance().getCurrentProfile();
        // The logout request is sent only when a profile is loaded, and a failure to send it is
        // swallowed. Local session data is cleared either way, without waiting for the server
        // reply.
        if (profile != null) {
            try {
                requestor.logout(profile.getUserId());
            } catch(Exception e) {
                e.printStackTrace();
            }
        } 
        
        // First clear all the sharedFeechData
        SharedFeechaData.getInstance().clearAllUserSessionData(false);

        // Remove all the user related data before indicating that the user is logged out (User details now will be null)
        SharedFeechaData.getInstance().onLoginStatusChanged(false);
    }
    
    /**
     * This will get the feecha tokens by making a http call to sync login.
     * if the username/password is not set then input the fb details required by calling
     * loginWithFbDetailsSync()
     * This call may take a couple of seconds if the internet is slow and should be run in a separate thread.
     * If successfully renew the token it will return true (successfully renewed)
     */
    public boolean renewFeechaToken() {
        
        System.out.println("LoginManager > renewFeechaToken > Start ");

        boolean renewSuccess = false;
        
        String username = KeyChain.getInstance().getUsername();
        
        String password = KeyChain.getInstance().getPassword();
        
        // A non-empty stored password selects the password path; otherwise the Facebook details
        // are used. Each path makes at most 3 attempts.
        final int maxTries = 3;
        
        if (password != null && !password.equals("")) {
            // Use username/pass to get feecha tokens
            System.out.println("LoginManager > renewFeechaToken > using username/pass");
            
            renewSuccess = false;
            
            int numTries = 0;
            
            // Only a non-2xx response leads to another attempt; an IOException ends the loop at
            // once. loginSync clears the stored credentials on failure, but this loop keeps its
            // local copies, so all 3 attempts use the same values.
            while (!renewSuccess && numTries < maxTries) {
                
                try {
                    renewSuccess = loginSync(username, password, true);
                    numTries++;
                } catch (IOException e) {
                    // TODO retry, network error
                    break;
                }
            }
        } else {
            // Assume user register using fb and use fb tokens to get feecha tokens
            System.out.println("LoginManager > renewFeechaToken > using external username/pass");
            
            String fbId = KeyChain.getInstance().getString("fb_id");
            String fbEmail = KeyChain.getInstance().getString("fb_email");
            String fbToken = KeyChain.getInstance().getString("fb_access_token");
            
            // All three Facebook values must be non-null and non-empty; otherwise no request is
            // made and false is returned.
            if (fbId != null &&  fbEmail != null && fbToken != null && !fbId.equals("") && !fbEmail.equals("") && !fbToken.equals("")) {
                
                renewSuccess = false;
                
                int numTries = 0;
                
                while (!renewSuccess && numTries < maxTries) {
                    
                    renewSuccess = loginWithFbDetailsSync();
                    numTries++;
                    
                }
            }
        }
        
        System.out.println("LoginManager > renewFeechaToken > renewSuccess = " + renewSuccess);
        
        return renewSuccess;
    }
    
    /*
     * If the Auth token has expired, check if there are details in the key chain, if there are then autologin
     */
    public void autoLoginIfTokenExpired() {

        System.out.println("LoginManager > autoLoginIfTokenExpired > Start ");

        // The result of renewal is not checked here.
        if (hasFeechaAuthTokenExpired()) {
            renewFeechaToken();
        }
    }
    
    /*
     * Return true if the token in the keychain has expired yet
     */
    public boolean hasFeechaAuthTokenExpired() {
        long expiry = KeyChain.getInstance().getLong("expiryTime");
        long now = DateUtil.getTimeInMs();

        // The values are compared directly, so the stored expiry must use the same clock and unit
        // as DateUtil.getTimeInMs(). Being exactly at expiry still counts as valid.
        if (now > expiry) {
            return true;
        } else {
            return false;
        }
    }

    
    // Implementing Handler //
    
    @Override
    public void onSuccess(String login_res, Map<String, String> handlerContext, Envelope responseData) {
        try {
            System.out.println("LoginManager > onSuccess > successfully logged in");
            
            // Results with no or an unknown loginType are ignored. After unbindResources the
            // delegate is null, so results are dropped, including the login state update.
            // Exceptions are swallowed.
            if (loginDelegate != null && handlerContext != null && handlerContext.get("loginType") != null) {
                if (handlerContext.get("loginType").equals(LOGIN)) {
                    System.out.println("LoginManager > onSuccess> updating Login Details");
                    
                    doLoginSuccessAction(login_res, LOGIN, loginDelegate, userTriggeredLogin, responseData);
                } else if (handlerContext.get("loginType").equals(LOGOUT)) {
                    loginDelegate.onLogout();
                } else if (handlerContext.get("loginType").equals(EXTERNAL_LOGIN)) {
                    doLoginSuccessAction(login_res, EXTERNAL_LOGIN, loginDelegate, userTriggeredLogin, responseData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(String response, Map<String, String> handlerContext, HttpResponseState state) {
        if (loginDelegate != null && handlerContext != null && handlerContext.get("loginType") != null) {
            // Both login kinds report onLoginFail. A failed logout still reports onLogout, since
            // local data was already cleared by logout().
            if (handlerContext.get("loginType").equals(LOGIN) || handlerContext.get("loginType").equals(EXTERNAL_LOGIN)) {
                loginDelegate.onLoginFail(state, response);
            } else if (handlerContext.get("loginType").equals(LOGOUT)) {
                loginDelegate.onLogout();
            }
        }
    }

    ////////////////////

    // Values of the "loginType" handler context entry
    private static final String LOGIN = "login";
    private static final String LOGOUT = "logout";
    private static final String EXTERNAL_LOGIN = "externalLogin";

    /**
     * Static so the sync paths can use it without a delegate. The token and expiry are always
     * stored. With doNormalLoginAction true, previous session data is cleared first. Then shared
     * data, crash-report metadata and the delegate are updated, and the login status change comes
     * last so it sees the new profile. Exceptions are swallowed.
     */
    public static void doLoginSuccessAction(String response, String loginType, LoginDelegate loginDelegate,
            boolean doNormalLoginAction, Envelope responseData) {
        try {
            
            if (doNormalLoginAction) {
                SharedFeechaData.getInstance().clearAllUserSessionData(true);
            }
            LogUtil.print("login response", response, false);
            // responseData must carry a LoginResponse. Otherwise the cast throws, is caught, and
            // no token is stored.
            LoginResponse loginRes = (LoginResponse) responseData.getData();
            KeyChain.getInstance().saveString("token", loginRes.getSession().getToken());
            KeyChain.getInstance().saveLong("expiryTime", loginRes.getSession().getExpiryTime());

            SharedFeechaData shared = SharedFeechaData.getInstance();
            
            if (doNormalLoginAction) {
                shared.updateSharedDataFromLogin(loginRes, loginType);
            }
            
            if (doNormalLoginAction) {
                // Sharing Crittercism Data on User //
                JSONObject metaData = new JSONObject();
                // User metadata is only reported in production builds with a loaded profile.
                if (shared.getCurrentProfile() != null && FeechaUtil.PRODUCTION) {
                    // Sharing USER Data on login event on Crittercism
                    Crittercism.setUsername(shared.getCurrentProfile().getUsername());
                    // Sharing UserID
                    metaData.put("user_id", shared.getCurrentProfile().getUserId());
                    Crittercism.setMetadata(metaData);
                }

                if (loginDelegate != null) {
                    loginDelegate.onLoginSuccess(loginRes);
                }

                if (doNormalLoginAction) {
                    shared.onLoginStatusChanged(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDoNormalLoginAction() {
        return userTriggeredLogin;
    }

    /**
     * To set whether to do normal login action, should be called before login to set whether to do
     * the normal things like shared log in/out, etc
     * 
     * @param doNormalLoginAction
     */
    public void setDoNormalLoginAction(boolean doNormalLoginAction) {
        // Affects async results handled after this call. The sync paths always pass false.
        this.userTriggeredLogin = doNormalLoginAction;
    }
    
    /**
     * Only checks for null; empty strings count as present, unlike renewFeechaToken, which needs a
     * non-empty password.
     */
    public static boolean doesKeyChainHaveLoginDetails() {
        KeyChain key = KeyChain.getInstance();
        if (key.getUsername() != null && key.getPassword() != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Afterwards async results are dropped because the delegate is null.
     */
    public void unbindResources() {
        requestor.unbindResources();

        loginDelegate = null;
        context = null;
    }
}
