/*
 * Asks a user who signed up through an external account for a new username, then sends the sign-up
 * request. onCreate sizes the field and the loading view from the screen dimensions. It wires
 * three input paths: a text watcher that enables submit while the text passes TextValidatorUtil,
 * the keyboard action, and the submit and cancel options. onSubmitClicked validates the name,
 * builds a NewUserSignUp from the typed name, KeyChain values and shared install data, and hands
 * it to AccountServiceInitiator with a context map. signUpHandler stores the username and runs the
 * login-success path on success; on failure it re-enables input and shows a taken-username error.
 */
package com.mibedor.feecha.android.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.feecha.android.BaseKeyboardActivity;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.serviceinitiator.AccountServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.ChannelListResponse;
import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.data.clientserver.LocationFeedsRequest;
import com.mibedor.feecha.android.data.clientserver.LoginResponse;
import com.mibedor.feecha.android.data.clientserver.NewUserSignUp;
import com.mibedor.feecha.android.data.clientserver.Profile;
import com.mibedor.feecha.android.data.clientserver.Status;
import com.mibedor.feecha.android.data.clientserver.StatusCode;
import com.mibedor.feecha.android.data.clientserver.StatusResponse;
import com.mibedor.feecha.android.prefs.KeyChain;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.shared.UserFeedsManager;
import com.mibedor.feecha.android.split.CardView;
import com.mibedor.feecha.android.stores.ChannelPrefStore;
import com.mibedor.feecha.android.ui.FeechaEditText;
import com.mibedor.feecha.android.ui.FloatingOptionsView;
import com.mibedor.feecha.android.ui.OptionHeaderView;
import com.mibedor.feecha.android.ui.screens.FullLoadingView;
import com.mibedor.feecha.android.util.JSON;
import com.mibedor.feecha.android.util.LogUtil;
import com.mibedor.feecha.android.util.Screen;
import com.mibedor.feecha.android.util.TextValidatorUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * User is prompted to input a username which is not registered in the database
 */
public class NewUsernameActivity extends BaseKeyboardActivity implements FloatingOptionsView.Listener {

    /**
     * Public mutable static that onSubmitClicked reads at send time, so whatever was last assigned
     * here is what gets attached. It starts as an empty response, but if it has been set to null
     * the request goes out without a LocationFeedsRequest.
     */
    public static ChannelListResponse USER_CHANNEL_FEEDS = new ChannelListResponse();

    /**
     * Keys for the context map built in onSubmitClicked; onSuccess reads the username back through
     * the same key, so both sides must use this constant.
     */
    private static final String HANDLER_KEY_USERNAME = "username";
    private static final String HANDLER_KEY_PASSWORD = "password";

    private FloatingOptionsView options;
    private OptionHeaderView submit;

    private FeechaEditText username;

    private FullLoadingView loadingView;

    private AccountServiceInitiator accountService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_username_layout);

        // signUpHandler is an instance field initializer, so it is already assigned when onCreate
        // runs even though it is declared further down.
        accountService = new AccountServiceInitiator(this, signUpHandler);

        options = (FloatingOptionsView)findViewById(R.id.newUsername_options);
        FloatingOptionsView.initSubmitCancel(options);
        options.setListener(this);

        // The submit option is found by the tag string the options view was initialised with;
        // textChangeListener toggles its enabled state.
        submit = (OptionHeaderView)options.findViewWithTag(getString(R.string.Option_submit));

        // Margins and height are fractions of the screen: on a 720x1280 screen the side margin is
        // (int)(720*0.0277)=19 px, the field height (int)(1280*0.06875)=88 px and the top margin
        // (int)(1280*0.028125)=36 px.
        int leftRightMargin = (int) (Screen.getInstance().width() * SignInActivity.LEFT_RIGHT_EDIT_TEXT_MARGIN_TO_SCREEN_WIDTH_RATIO);
        username = (FeechaEditText)findViewById(R.id.newUsername_username);
        username.setHint(R.string.SignUp_usernameHint);
        username.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.USERNAME_TEXT_SIZE);
        username.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) username.getLayoutParams();
        if (lp != null) {
            lp.height = (int) (Screen.getInstance().height() * 0.06875f);
            lp.setMargins(leftRightMargin,
                    (int) (Screen.getInstance().height() * SignInActivity.TOP_MARGIN_TO_SCREEN_HEIGHT_RATIO), leftRightMargin,
                    0);
        }
        // This listener only drives the submit option's enabled state; the error messages come
        // from the submit and keyboard paths.
        username.addTextChangedListener(textChangeListener);

        loadingView = (FullLoadingView)findViewById(R.id.newUsername_loading);
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) loadingView.getLoadingView().getLayoutParams();
        if (lp2 != null) {
            // The spinner is square, with a side of a quarter of the screen width, e.g. 180 px on
            // a 720 px wide screen.
            lp2.height = Screen.getInstance().width() / 4;
            lp2.width = lp2.height;
        }

        // The keyboard action runs the same three checks as onSubmitClicked in the same order and
        // shows the first that fails. It also does nothing on empty text, and it always returns
        // true, consuming the action.
        username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (username.getText().toString().length() > 18) {
                    username.setError(getString(R.string.SignUp_usernameErrorLength));
                }
                else if (username.getText().toString().contains(" ")) {
                    username.setError(getString(R.string.SignUp_usernameErrorSpace));
                }
                else if (!TextValidatorUtil.isUsernameValid(username.getText().toString())) {
                    username.setError(getString(R.string.SignUp_usernameErrorIllegalChar));
                }
                else if (username.getText().length() > 0) {
                    onSubmitClicked();
                }
                return true;
            }
        });
    }

    @Override
    public String getActivityName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public int getRootView() {
        return R.id.newUsername_root;
    }

    @Override
    public void unbindResources() {

    }

    @Override
    public void optionsViewVisible() {

    }

    @Override
    public void optionClicked(String tag) {
        // Tags are compared case-insensitively against the localized option strings; any other tag
        // is ignored.
        if (tag.equalsIgnoreCase(getString(R.string.Option_cancel))) {
            onCancelClicked();
        }
        else if (tag.equalsIgnoreCase(getString(R.string.Option_submit))) {
            onSubmitClicked();
        }
    }

    @Override
    public void optionToggled(String tag, int to) {

    }

    /**
     * The checks run in order: length over 18, a space, then TextValidatorUtil. Only the first
     * failure is shown on the field and nothing is sent in those cases. Unlike the keyboard path,
     * there is no separate empty-text check here.
     */
    private void onSubmitClicked() {
        if (username.getText().toString().length() > 18) {
            username.setError(getString(R.string.SignUp_usernameErrorLength));
        }
        else if (username.getText().toString().contains(" ")) {
            username.setError(getString(R.string.SignUp_usernameErrorSpace));
        }
        else if (!TextValidatorUtil.isUsernameValid(username.getText().toString())) {
            username.setError(getString(R.string.SignUp_usernameErrorIllegalChar));
        }
        else {
            // Input is blocked and the spinner started before sending; onFailure reverses both.
            changeClickableState(false);
            loadingView.startLoading();
            Profile profile = new Profile();
            profile.setUsername(username.getText().toString());
            // The profile password is the value stored in KeyChain under fb_access_token, and the
            // email comes from fb_email, not from user input.
            profile.setPassword(KeyChain.getInstance().getString("fb_access_token"));
            profile.setEmailAddress(KeyChain.getInstance().getString("fb_email"));

            NewUserSignUp newUserSignUp = new NewUserSignUp();
            newUserSignUp.setInstallTimestamp(SharedFeechaData.getInstance().getInstallTimestamp());
            newUserSignUp.setProfile(profile);
            if(USER_CHANNEL_FEEDS != null){
                LocationFeedsRequest locationFeedsRequest = new LocationFeedsRequest();
                // Unread counts come from ChannelPrefStore, and the channel feeds of the static
                // response are converted by UserFeedsManager.
                locationFeedsRequest.setLastUnreadTimestamps(ChannelPrefStore.instance().getUnreadCountMap());
                locationFeedsRequest.setLocationFeeds(UserFeedsManager.convert(USER_CHANNEL_FEEDS.getChannelFeeds()));
                locationFeedsRequest.setNearbyInterests(USER_CHANNEL_FEEDS.getNearbyInterests());
                newUserSignUp.setLocationFeedsRequest(locationFeedsRequest);
            }
            newUserSignUp.setDeviceToken(SharedFeechaData.getInstance().getDeviceToken());
            newUserSignUp.setOs("android");
            // The external id is read from KeyChain under fb_id and sent along with the fixed
            // website string.
            newUserSignUp.setExternalId(KeyChain.getInstance().getString("fb_id"));
            newUserSignUp.setWebsiteStr("facebook");

            // The context map is passed to signUp with the request, and onSuccess reads the
            // username and login entries from the map it receives. The login value externalLogin
            // is what onSuccess hands to LoginManager.doLoginSuccessAction, and RESPONSE_CLASS
            // names LoginResponse.
            Map<String, String> handlerContext = new HashMap<>();
            handlerContext.put(HANDLER_KEY_USERNAME, profile.getUsername());
            handlerContext.put(HANDLER_KEY_PASSWORD, profile.getPassword());
            handlerContext.put("login", "externalLogin");
            handlerContext.put("RESPONSE_CLASS", LoginResponse.class.getName());

            accountService.signUp(newUserSignUp, handlerContext);
        }

    }

    private void onCancelClicked() {
        finishActivity(username);
    }

    /**
     * Runs on every edit, so the submit option is enabled exactly while the whole current text
     * passes TextValidatorUtil. The length and space rules are checked separately at submit time.
     */
    private TextWatcher textChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (TextValidatorUtil.isUsernameValid(charSequence.toString())) {
                submit.setEnabled(true);
            }
            else {
                submit.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private HttpSimpleCallbackHandler signUpHandler = new HttpSimpleCallbackHandler() {

        @Override
        public void onSuccess(String params, Map<String, String> handlerContext, Envelope envelope) {
            // On success the spinner stops, the username that was sent is saved, and the shared
            // login-success handling runs with the externalLogin marker and the response envelope
            // before finishActivity.
            LogUtil.print("sign up success", params, false);
            loadingView.stopLoading();
            KeyChain.getInstance().saveUsername(handlerContext.get(HANDLER_KEY_USERNAME));
            LoginManager.doLoginSuccessAction(params, handlerContext.get("login"), null, true, envelope);
            finishActivity(username);

        }

        @Override
        public void onFailure(String params, Map<String, String> handlerContext, HttpResponseState errorState) {
            loadingView.stopLoading();
            changeClickableState(true);
            LogUtil.print("sign up failure", params, false);
            // Base-class failure handling runs first; the body is then parsed as a StatusResponse
            // to look for a specific server status.
            onNetworkCallFailure(errorState);

            try {
                StatusResponse statusResponse = JSON.DeserializeAsObject(params, StatusResponse.class);
                Status status = statusResponse.getStatus();

                // Only USERNAME_TAKEN gets a field error, using the server's message, and other
                // codes get only the base-class handling. A body that does not parse, or has no
                // status, throws and is caught below, leaving the field unchanged.
                if (status.getStatusCode() == StatusCode.USERNAME_TAKEN) {
                    username.setError(status.getMessage());
                    username.requestFocus();
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
