/*
 * Keeps a single enum instance, built with the application context, that gates features behind
 * sign-in. When the user is logged out, isLoggedInElseShowSignUp shows a sign-up/sign-in options
 * dialog and remembers the caller's listener. The chosen option opens the email sign-in or sign-up
 * screen, or starts Facebook login through a LoginManager that reports back to this object. On
 * login failure the listener is notified, and a USER_NOT_FOUND status leads to the new-username
 * screen.
 */
package com.mibedor.feecha.android.account;

import android.content.Context;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.data.clientserver.ChannelFeed;
import com.mibedor.feecha.android.data.clientserver.ChannelListResponse;
import com.mibedor.feecha.android.data.clientserver.LoginResponse;
import com.mibedor.feecha.android.data.clientserver.StatusCode;
import com.mibedor.feecha.android.data.clientserver.StatusResponse;
import com.mibedor.feecha.android.share.facebook.FacebookLoginSimpleHandler;
import com.mibedor.feecha.android.shared.NetworkConnectionResult;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.ui.FloatingOptionsView;
import com.mibedor.feecha.android.ui.screens.FloatingOptionsDialog;
import com.mibedor.feecha.android.ui.screens.LoadingViewDialog;
import com.mibedor.feecha.android.util.JSON;

import java.util.ArrayList;

public enum AccountRegisterManager implements FloatingOptionsView.Listener, LoginDelegate {
	/**
	 * The sole instance. Its context is the application context, so the option labels are resolved
	 * against app resources.
	 */
	Manager(FeechaApp.getAppContext());
	
	private Context context;
	private LoginManager loginManager;
	private LoadingViewDialog loadingView;
	private NetworkConnectionResult listener;
	
	AccountRegisterManager(Context context) {
		this.context = context;
		// The LoginManager is given this enum as its delegate, so onLoginSuccess and onLoginFail
		// below receive its results.
		loginManager = new LoginManager(context, this, true);
	}
	
	public static AccountRegisterManager instance() {
		return Manager;
	}
	
	/**
	 * Returns true with no side effects when logged in. Otherwise it shows the dialog, returns
	 * false and replaces the stored loading view and listener. The login callbacks use that
	 * loading view, so this branch must have run before a login result arrives.
	 */
	public boolean isLoggedInElseShowSignUp(Context context, String message, NetworkConnectionResult listener) {
		boolean loggedIn = false;
		if (SharedFeechaData.getInstance().isUserLoggedIn()) {
			loggedIn = true;
		} else {
			FloatingOptionsView options = FloatingOptionsView.initSignInRequired(context, message);
			FloatingOptionsDialog dialog = new FloatingOptionsDialog(context, options, this);
			dialog.show();
			loadingView = new LoadingViewDialog(context);
			this.listener = listener;
		}
		return loggedIn;
	}
	
	/**
	 * Same as above, using the default "sign in to use this feature" message.
	 */
	public boolean isLoggedInElseShowSignUp(Context context, NetworkConnectionResult listener) {
		String message = context.getResources().getString(R.string.OptionMessage_signInToUseFeature);
		return isLoggedInElseShowSignUp(context, message, listener);
	}
	
	public void onSignInClicked() {
		FlurryAgent.logEvent("V3_ProfileView_SignInWithEmailClicked");
		Intent i = new Intent(FeechaApp.getCurrentActivity(), SignInActivity.class);
		FeechaApp.getCurrentActivity().startActivity(i);
	}
	
	public void onSignUpClicked() {
		Intent i = new Intent(FeechaApp.getCurrentActivity(), SignUpActivity.class);
		FeechaApp.getCurrentActivity().startActivity(i);
	}
	
	private FacebookLoginSimpleHandler signUpWithFbLoginHandler = new FacebookLoginSimpleHandler() {
		
		@Override
		public void onFbLoginSuccess(String fbToken, long expiryDate, String userName) {
			// Only a successful Facebook login starts the spinner. It is stopped later in
			// onLoginSuccess or onLoginFail.
			loadingView.startLoading();
		}
		
		@Override
		public void onFbLoginFailure(String errorMessage) {
			
		}
	};
	
	public void signInWithFacebookClicked() {
		FlurryAgent.logEvent("V3_ProfileView_SignInWithFbClicked");
		// The feeds to join are copied into a new list before nearby feeds are removed, so the
		// stored user feeds are not modified. The result is parked in a static field of
		// NewUsernameActivity for use if a new username is needed.
		ChannelListResponse channelsToJoin = new ChannelListResponse();
		channelsToJoin.setChannelFeeds(new ArrayList<ChannelFeed>(SharedFeechaData.getInstance().getUserChannelFeeds()));
		channelsToJoin.setNearbyInterests(SharedFeechaData.getInstance().getUserNearbyInterests());
		ChannelFeed.removeNearbyFromChannelFeedList(channelsToJoin.getChannelFeeds());
		NewUsernameActivity.USER_CHANNEL_FEEDS = channelsToJoin;
		loginManager.startFbLoginProcess(FeechaApp.getCurrentActivity(), signUpWithFbLoginHandler);
	}
	
	@Override
	public void optionsViewVisible() {
		// Do nothing
	}

	@Override
	public void optionClicked(String option) {
		// Option labels are matched case-insensitively against localized strings. An unrecognized
		// label does nothing.
		if (option.equalsIgnoreCase(context.getString(R.string.Option_signUp))) {
			onSignUpClicked();
		} else if (option.equalsIgnoreCase(context.getString(R.string.Option_signInWithEmail))) {
			onSignInClicked();
		} else if (option.equalsIgnoreCase(context.getString(R.string.Option_signInWithFacebook))) {
			signInWithFacebookClicked();
		}
	}

	@Override
	public void optionToggled(String option, int toggled) {
		// Do nothing
	}

	@Override
	public void onLoginSuccess(LoginResponse response) {
		System.out.println("On External Account Login Success ");
		loadingView.stopLoading();
	}

	@Override
	public void onLoginFail(HttpResponseState responseState, String response) {
		loadingView.stopLoading();
		if (listener != null) {
			listener.onNetworkCallFailure(responseState);
		}
		// A non-null body is parsed as a StatusResponse. Only USER_NOT_FOUND leads to the
		// new-username screen, and parse errors are printed and ignored.
		if (response != null) {
			try {
				StatusResponse res = JSON.DeserializeAsObject(response, StatusResponse.class);
				if (res.getStatus().getStatusCode() == StatusCode.USER_NOT_FOUND) {
					Intent i = new Intent(FeechaApp.getCurrentActivity(), NewUsernameActivity.class);
					FeechaApp.getCurrentActivity().startActivity(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onLogout() {
		// Do nothing
	}
}
