/*
 * Wraps a Facebook SDK session and keeps its access token and expiry in the KeyChain, so a session
 * survives app restarts. The constructor restores both values. login runs the authorization dialog
 * only when the restored session is invalid. loginAndGetRequiredFbDetails chains login with a
 * Graph request for the user's own profile, whose result travels through an
 * HttpCallbackDefaultHandler that stores the email and id. login and logout use the held activity
 * and context, which unbindResources sets to null.
 */
package com.mibedor.feecha.android.share.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.mibedor.feecha.android.comms.HttpCallbackDefaultHandler;
import com.mibedor.feecha.android.comms.HttpCallbackHandler;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.data.FbLoginResponse;
import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.data.clientserver.Response;
import com.mibedor.feecha.android.prefs.KeyChain;
import com.mibedor.feecha.android.share.facebook.lib.AsyncFacebookRunner;
import com.mibedor.feecha.android.share.facebook.lib.DialogError;
import com.mibedor.feecha.android.share.facebook.lib.Facebook;
import com.mibedor.feecha.android.share.facebook.lib.FacebookError;
import com.mibedor.feecha.android.util.JSON;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONObject;

public class FbConnect {
	private Activity activity;
	private Context context;

	private static final String FEECHA_FEED = "official.feecha/feed"; 
	private static final String MY_FEED = "me/feed";
	private static final String MY_FRIENDS = "me/friends";
	private static final String MY_PHOTOS = "me/photos";

	/**
	 * Graph API query parameter that limits which fields a request returns.
	 */
	private static final String REQUEST_FIELD = "fields";
	private static final String REQUEST_NAME = "name";
	private static final String POST = "POST";

	private static final String FACEBOOK_PERMISSION = "publish_stream";
	
	public static final String FACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";
	
	/**
	 * KeyChain keys for the session token, its expiry, and the profile id and email; they share
	 * one store with the username and password.
	 */
	public static final String FB_TOKEN = "fb_access_token";
	public static final String FB_TOKEN_EXPIRES = "fb_expires_in";
	public static final String FB_ID = "fb_id";
	public static final String FB_EMAIL = "fb_email";

	/**
	 * Session shared by every request made here; its token and expiry match the KeyChain values
	 * after construction and after each successful authorization.
	 */
	private Facebook facebook = null;
	private String[] permissions = null;
	
	public FbConnect(Activity activity, Context context) {
		this.facebook = new Facebook(FACEBOOK_APPID);
		
		KeyChain kc = KeyChain.getInstance();
		// With nothing stored, getString gives null and getLong gives 0, so a fresh install starts
		// with no token and expiry 0.
		facebook.setAccessToken(kc.getString(FbConnect.FB_TOKEN));
		facebook.setAccessExpires(kc.getLong(FbConnect.FB_TOKEN_EXPIRES));
		this.context = context;
		permissions = new String[] { "email", FACEBOOK_PERMISSION };
		this.activity = activity;
	}

	/**
	 * Relies only on the SDK's own check of the current token and expiry; nothing is read from the
	 * KeyChain here.
	 */
	public boolean checkLogin() {
		return facebook.isSessionValid();
	}
	
	/**
	 * True only when the session is valid and the id, email and token are all saved. Within this
	 * class, id and email are written only after a successful loginAndGetRequiredFbDetails, so
	 * login alone leaves this false on a first run.
	 */
	public boolean isFbLoginDetailsAvailable() {
        boolean isOk = facebook.isSessionValid() &&
        KeyChain.getInstance().getString(FB_ID) != null &&
        KeyChain.getInstance().getString(FB_EMAIL) != null &&
        KeyChain.getInstance().getString(FB_TOKEN) != null;
        return isOk;
    }
	
	/**
	 * loginHandler is called without a null check on both the success and failure paths, so it
	 * must be supplied. fbLoginHandler may be null and hears only the login step. A login failure
	 * reaches loginHandler as CLIENT_ERROR with a null context map.
	 */
	public void loginAndGetRequiredFbDetails(final HttpSimpleCallbackHandler loginHandler, final FacebookLoginSimpleHandler fbLoginHandler)
	{

		final Bundle bundle = new Bundle();
		bundle.putString(REQUEST_FIELD, "id");
		bundle.putString(REQUEST_FIELD, "email");

		// Turns the SDK results, which arrive as Handler messages, into calls on loginHandler; on
		// success it first saves the email and id.
		final HttpCallbackDefaultHandler handler = new HttpCallbackDefaultHandler(this.context, new HttpSimpleCallbackHandler(){
			public void onSuccess(String response, Map<String,String> responseContext, Envelope data) {
				try {
					// A response that fails to parse is only logged: loginHandler still gets
					// onSuccess with the raw text, and any email and id saved earlier stay as they
					// were.
					FbLoginResponse fbDetails = JSON.DeserializeAsObject(response, FbLoginResponse.class);
					KeyChain.getInstance().saveString(FbConnect.FB_EMAIL, fbDetails.getEmail());
					KeyChain.getInstance().saveString(FB_ID, fbDetails.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The Envelope argument is passed as null on this path.
				loginHandler.onSuccess(response, responseContext, null);
			}

			public void onFailure(String message, Map<String,String> responseContext, HttpResponseState state) {
				loginHandler.onFailure(message, responseContext, state);
			}

		});

		login(new FacebookLoginSimpleHandler() {
			@Override
			public void onFbLoginSuccess(String access_token, long accessTokenExpiry, String fbLoginResponseData) {
				System.out.println("fb login success");
				
				if(fbLoginHandler != null)
					fbLoginHandler.onFbLoginSuccess(access_token, accessTokenExpiry, fbLoginResponseData);

				// Each request gets a new runner over the shared session.
				AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
				// results are forwarded to the handler as message codes it understands
				asyncRunner.request("me", bundle, new AsyncFacebookRunner.RequestListener() {
					@Override
					public void onComplete(String response, Object state) {				

						// Wrapped in a Response so the handler receives the raw JSON under
						// SUCCESS.
						Response obj = new Response();
						obj.setResponse(response);
						// Posting a Message hands the result to the handler's thread through its
						// queue, instead of calling loginHandler on the thread the listener runs
						// on.
						handler.sendMessage(Message.obtain(handler, HttpCallbackHandler.SUCCESS, obj));
					}

					@Override
					public void onIOException(IOException e, Object state) {
						// Network failure maps to NO_CONNECTION, a bad URL or missing resource to
						// CLIENT_ERROR, and Graph errors to SERVER_ERROR; each message carries the
						// exception text.
						handler.sendMessage(Message.obtain(handler, HttpCallbackHandler.NO_CONNECTION, e.getMessage()));
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException e, Object state) {
						handler.sendMessage(Message.obtain(handler, HttpCallbackHandler.CLIENT_ERROR, e.getMessage()));
					}

					@Override
					public void onMalformedURLException(MalformedURLException e, Object state) {
						handler.sendMessage(Message.obtain(handler, HttpCallbackHandler.CLIENT_ERROR, e.getMessage()));
					}

					@Override
					public void onFacebookError(FacebookError e, Object state) {
						handler.sendMessage(Message.obtain(handler, HttpCallbackHandler.SERVER_ERROR, e.getMessage()));
					}
				});
			}

			@Override
			public void onFbLoginFailure(String fbLoginErrorResponse) {
				System.out.println("fb login failure ");
				
				if(fbLoginHandler != null)
					fbLoginHandler.onFbLoginFailure(fbLoginErrorResponse);
				
				loginHandler.onFailure(fbLoginErrorResponse, null, HttpResponseState.CLIENT_ERROR);
			}
		});
	}

	/**
	 * With a valid restored session, no dialog appears and the handler is called at once with
	 * empty response data. Otherwise the SDK authorize flow runs against the held activity, and
	 * the handler is called from its listener with null response data on success.
	 */
	public void login(final FacebookLoginSimpleHandler loginHandler) {
		if (!facebook.isSessionValid()) {
			facebook.authorize(activity, permissions,
					new Facebook.DialogListener() {
				public void onComplete(Bundle values) {

					// STORE FB DETAILS
					KeyChain.getInstance().saveString(FB_TOKEN, facebook.getAccessToken());
					KeyChain.getInstance().saveLong(FB_TOKEN_EXPIRES, facebook.getAccessExpires());
					
					if(loginHandler != null)
						loginHandler.onFbLoginSuccess(facebook.getAccessToken(), facebook.getAccessExpires(), null);
				}

				// SDK errors and dialog errors both reach the handler only as message text.
				public void onFacebookError(FacebookError error) {
					if(loginHandler != null)
						loginHandler.onFbLoginFailure(error.getMessage());
				}

				public void onError(DialogError e) {
					if(loginHandler != null)
						loginHandler.onFbLoginFailure(e.getMessage());
				}

				public void onCancel() {
				}
			});
		}
		else{			
			loginHandler.onFbLoginSuccess(facebook.getAccessToken(), facebook.getAccessExpires(), "");
		}
	}

	/**
	 * Removes only the token and expiry; the saved id and email remain. Because the token is gone,
	 * isFbLoginDetailsAvailable stays false until the next full login.
	 */
	public void logout(AsyncFacebookRunner.RequestListener logoutHandler) {
		// clear saved facebook details
		KeyChain.getInstance().removeValue(FB_TOKEN);
		KeyChain.getInstance().removeValue(FB_TOKEN_EXPIRES);

		AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(
				facebook);
		asyncRunner.logout(context, logoutHandler);
	}

	/**
	 * Requests only the name field of each friend. When the session is invalid, nothing is sent
	 * and the listener is never called.
	 */
	public void getFriendsList(AsyncFacebookRunner.RequestListener fbObtainFriendsListHandler) {
		if (facebook.isSessionValid()) {

			Bundle parameters = new Bundle();
			parameters.putString(REQUEST_FIELD, REQUEST_NAME);

			AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
			asyncRunner.request(MY_FRIENDS, parameters, fbObtainFriendsListHandler);
		}
	}

	/**
	 * Gives callers the same session object, so anything they do acts on the shared token.
	 */
	public Facebook getFacebook() {
		return facebook;
	}
	
	/**
	 * Builds parameters for a feed post: the app id, a properties JSON object with two labelled
	 * store links (each with text and href), and an actions string made by serializing the name
	 * and link map. Any exception is logged and null is returned.
	 */
	private Bundle getAttachmentBundle()
	{
		Bundle attachment = new Bundle();
        attachment.putString("app_id", FACEBOOK_APPID);
        Map<String,String> actionLinks = new HashMap<String,String>();
        actionLinks.put("name", "app.example");
        actionLinks.put("link", "http://www.app.example");
        
        Map<String,String> androidPropertyLinks = new HashMap<String,String>();
        androidPropertyLinks.put("text", "Google Play");
        androidPropertyLinks.put("href", "http://play.google.com/store/apps/details?id=com.mibedor.feecha.android");
        
        Map<String,String> iphonePropertyLinks = new HashMap<String,String>();
        iphonePropertyLinks.put("text", "iTunes Store");
        iphonePropertyLinks.put("href", "http://itunes.apple.com/sg/app/feecha/id467022174?mt=8");
        
        Map<String,Map<String, String>> finalPropertyLink = new HashMap<String,Map<String, String>>();
        finalPropertyLink.put("", iphonePropertyLinks);
        finalPropertyLink.put("", androidPropertyLinks);
        
        try {
        	JSONObject properties = new JSONObject();
        	JSONObject prop1 = new JSONObject();
        	prop1.put("text", "iTunes Store");
        	prop1.put("href", "http://itunes.apple.com/sg/app/feecha/id467022174?mt=8");
			properties.put("Get the iPhone App", prop1);
        	
        	JSONObject prop2 = new JSONObject();
        	prop2.put("text", "Google Play");
        	prop2.put("href", "http://play.google.com/store/apps/details?id=com.mibedor.feecha.android");
			properties.put("Get the Android App", prop2);
			
			// properties is serialized with org.json, while actions goes through the app's JSON
			// helper; that helper's Jackson exceptions are the ones caught below.
			attachment.putString("properties", properties.toString());
			attachment.putString("actions", JSON.SerializeAsString(actionLinks));
			return attachment;
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * After this, login and logout receive null in place of the activity and context.
	 */
	public void unbindResources() {
		this.activity  = null;
		this.context = null;
	}
}
