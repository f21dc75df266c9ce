/*
 * Runs the sign-up screen: four fields (email, username, password, confirmation) are checked as
 * the user moves between them, a text watcher enables the done option once every field has content
 * and the email is valid, and onDoneClicked runs a final check before sending the request. The
 * request carries a NewUserSignUp built from the fields and from SharedFeechaData, sent through
 * AccountServiceInitiator with a context map. The result comes back to signUpHandler. On success
 * it finishes the screen, saves the credentials taken from that context map to KeyChain and runs
 * the login success action. On failure it unlocks the form and, for a taken email or username,
 * marks the matching field.
 */
package com.mibedor.feecha.android.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.feecha.android.BaseKeyboardActivity;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.serviceinitiator.AccountServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.ChannelFeed;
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
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.FloatingOptionsView;
import com.mibedor.feecha.android.ui.OptionHeaderView;
import com.mibedor.feecha.android.ui.screens.FullLoadingView;
import com.mibedor.feecha.android.util.JSON;
import com.mibedor.feecha.android.util.Screen;
import com.mibedor.feecha.android.util.TextValidatorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignUpActivity extends BaseKeyboardActivity implements
        FloatingOptionsView.Listener {

    /**
     * Keys in the context map passed with the sign-up call; signUpHandler.onSuccess reads the same
     * keys from the map it receives to save the credentials.
     */
    private static final String HANDLER_KEY_USERNAME = "username";
    private static final String HANDLER_KEY_PASSWORD = "password";

    private FloatingOptionsView options;
    private OptionHeaderView done;

    private FeechaEditText
            email,
            username,
            password,
            confirmPassword;

    private FullLoadingView loadingView;

    private AccountServiceInitiator accountService;

    @Override
    public String getActivityName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public int getRootView() {
        return R.id.signUp_root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_layout);

        // signUpHandler is a field initializer, so it is already assigned when onCreate runs and
        // the service never gets a null handler.
        accountService = new AccountServiceInitiator(this, signUpHandler);

        options = (FloatingOptionsView) findViewById(R.id.signUp_options);
        FloatingOptionsView.initDoneCancel(options);
        options.setListener(this);
        // The done option is found by a tag equal to the Option_done string; optionClicked matches
        // tags against the same string resources, so tags and strings must stay in step.
        done = (OptionHeaderView) options.findViewWithTag(getString(R.string.Option_done));

        RelativeLayout.LayoutParams params;
        int usableWidth = Screen.getInstance().width();
        // Horizontal padding is 2.77% of screen width and is truncated by the int cast, for
        // example 1080 px wide gives 29.916, so 29 px.
        int textHorizontalPadding = (int) (usableWidth * 0.0277f);

        email = (FeechaEditText) findViewById(R.id.signUp_email);
        email.setHint(R.string.SignUp_emailHint);
        email.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.USERNAME_TEXT_SIZE);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Returning true consumes the editor action, so the keyboard action does not move on while
        // the email is invalid or empty; an empty field returns true without showing an error
        // unless the validator rejects it.
        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean error = true;
                if (!TextValidatorUtil.isEmailValid(email.getText().toString())) {
                    email.setError(getString(R.string.SignUp_emailError));
                } else if (email.getText().length() != 0) {
                    error = false;
                }
                return error;
            }
        });

        params = (RelativeLayout.LayoutParams) email.getLayoutParams();
        if (params != null) {
            // Every field is 6.875% of screen height, for example 1920 px tall gives 132 px, with
            // a 2.8125% top margin, which is 54 px.
            params.height = (int) (Screen.getInstance().height() * 0.06875f);
            params.setMargins(textHorizontalPadding, (int) (Screen.getInstance().height() * 0.028125f), textHorizontalPadding, 0);
        }

        username = (FeechaEditText) findViewById(R.id.signUp_username);
        username.setHint(R.string.SignUp_usernameHint);
        username.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.USERNAME_TEXT_SIZE);
        username.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Touching the username field re-checks the email; returning true consumes the touch, so
        // the username field cannot be reached by tapping until the email is valid and non-empty.
        username.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean error = true;
                if (!TextValidatorUtil.isEmailValid(email.getText().toString())) {
                    email.setError(getString(R.string.SignUp_emailError));
                } else if (email.getText().length() != 0) {
                    error = false;
                }
                return error;
            }
        });

        username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean error = true;
                // Rules apply in this order and only the first failure is shown: more than 18
                // characters, then a space, then the validator's character check. A 19-character
                // name with spaces gets the length error; an empty name returns true with no
                // message.
                if (username.getText().toString().length() > 18) {
                    username.setError(getString(R.string.SignUp_usernameErrorLength));
                } else if (username.getText().toString().contains(" ")) {
                    username.setError(getString(R.string.SignUp_usernameErrorSpace));
                } else if (!TextValidatorUtil.isUsernameValid(username.getText().toString())) {
                    username.setError(getString(R.string.SignUp_usernameErrorIllegalChar));
                } else if (username.getText().length() != 0) {
                    error = false;
                }
                return error;
            }
        });

        params = (RelativeLayout.LayoutParams) username.getLayoutParams();
        if (params != null) {
            params.height = (int) (Screen.getInstance().height() * 0.06875f);
            // This top margin is 1.40625% of height, half of the margin used above the other
            // fields, so the username sits closer to the email.
            params.setMargins(textHorizontalPadding, (int) (Screen.getInstance().height() * 0.0140625f), textHorizontalPadding, 0);
        }

        password = (FeechaEditText) findViewById(R.id.signUp_password);
        password.setHint(R.string.SignIn_passwordHint);
        password.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.USERNAME_TEXT_SIZE);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setTypeface(FeechaFonts.getLight(this));
        password.setTransformationMethod(new PasswordTransformationMethod());

        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean error = true;

                // The password field's editor action checks the username, not the password; when
                // the username is empty, error stays true and no message is set.
                if (username.getText().length() != 0) {
                    if (username.getText().toString().length() > 18) {
                        username.setError(getString(R.string.SignUp_usernameErrorLength));
                    } else if (username.getText().toString().contains(" ")) {
                        username.setError(getString(R.string.SignUp_usernameErrorSpace));
                    } else if (!TextValidatorUtil.isUsernameValid(username.getText().toString())) {
                        username.setError(getString(R.string.SignUp_usernameErrorIllegalChar));
                    } else {
                        error = false;
                    }
                }
                return error;
            }
        });

        // Touches on the password field are consumed while the username is empty or breaks a rule,
        // so the password field cannot be tapped into until the username passes.
        password.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean error = true;

                if (username.getText().length() != 0) {
                    if (username.getText().toString().length() > 18) {
                        username.setError(getString(R.string.SignUp_usernameErrorLength));
                    } else if (username.getText().toString().contains(" ")) {
                        username.setError(getString(R.string.SignUp_usernameErrorSpace));
                    } else if (!TextValidatorUtil.isUsernameValid(username.getText().toString())) {
                        username.setError(getString(R.string.SignUp_usernameErrorIllegalChar));
                    } else {
                        error = false;
                    }
                }
                return error;
            }
        });

        params = (RelativeLayout.LayoutParams) password.getLayoutParams();
        if (params != null) {
            params.height = (int) (Screen.getInstance().height() * 0.06875f);
            params.setMargins(textHorizontalPadding, (int) (Screen.getInstance().height() * 0.028125f), textHorizontalPadding, 0);
        }

        confirmPassword = (FeechaEditText) findViewById(R.id.signUp_confirmPassword);
        confirmPassword.setHint(R.string.ChangePassword_confirmPasswordHint);
        confirmPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.USERNAME_TEXT_SIZE);
        confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPassword.setTypeface(FeechaFonts.getLight(this));
        confirmPassword.setTransformationMethod(new PasswordTransformationMethod());

        // Any editor action on the confirmation field submits the form, and returning true
        // consumes the action whatever the outcome of onDoneClicked.
        confirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onDoneClicked();
                return true;
            }
        });

        // Touches on the confirmation field are consumed while the password is empty, which keeps
        // the password filled in first.
        confirmPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (password.getText().length() == 0);
            }
        });

        params = (RelativeLayout.LayoutParams) confirmPassword.getLayoutParams();
        if (params != null) {
            params.height = (int) (Screen.getInstance().height() * 0.06875f);
            params.setMargins(textHorizontalPadding, (int) (Screen.getInstance().height() * 0.028125f), textHorizontalPadding, 0);
        }

        loadingView = (FullLoadingView) findViewById(R.id.signUp_loading);
        params = (RelativeLayout.LayoutParams) loadingView.getLoadingView().getLayoutParams();
        if (params != null) {
            // The loading indicator is a square a quarter of the screen width on each side, for
            // example 270 px on a 1080 px wide screen.
            params.height = Screen.getInstance().width() / 4;
            params.width = params.height;
        }

        // One shared watcher on all four fields, so the done option's state is worked out again
        // after an edit in any of them.
        email.addTextChangedListener(textChangeListener);
        username.addTextChangedListener(textChangeListener);
        password.addTextChangedListener(textChangeListener);
        confirmPassword.addTextChangedListener(textChangeListener);
    }

    @Override
    public void unbindResources() {

    }

    /**
     * Enables done only when both password fields and the username are non-empty and the email
     * passes validation. Username rules and matching passwords are not checked here; onDoneClicked
     * checks them.
     */
    private TextWatcher textChangeListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (password.getText().length() > 0 && confirmPassword.getText().length() > 0 && TextValidatorUtil.isEmailValid(email.getText().toString()) && username.getText().length() > 0) {
                done.setEnabled(true);
            } else {
                done.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void optionsViewVisible() {
        //Do nothing
    }

    @Override
    public void optionClicked(String tag) {
        // The two tag checks are independent ifs, each comparing against a localized string
        // resource rather than a constant.
        if (tag.equals(getString(R.string.Option_done))) {
            onDoneClicked();
        }

        if (tag.equals(getString(R.string.Option_cancel))) {
            onCancelClicked();
        }
    }

    /**
     * Reached from the done option and from the confirmation field's editor action. The first
     * failed check sets an error on its field and stops: email, then the three username rules,
     * then whether the confirmation equals the password. Only when all pass is the request built
     * and sent.
     */
    private void onDoneClicked() {

        if (!TextValidatorUtil.isEmailValid(email.getText().toString())) {
            email.setError(getString(R.string.SignUp_emailError));
        } else if (username.getText().toString().length() > 18) {
            username.setError(getString(R.string.SignUp_usernameErrorLength));
        } else if (username.getText().toString().contains(" ")) {
            username.setError(getString(R.string.SignUp_usernameErrorSpace));
        } else if (!TextValidatorUtil.isUsernameValid(username.getText().toString())) {
            username.setError(getString(R.string.SignUp_usernameErrorIllegalChar));
        } else if (!confirmPassword.getText().toString().equals(password.getText().toString())) {
            confirmPassword.setError(getString(R.string.ChangePassword_confirmPasswordError));
        } else {
            // The form is locked and the loading view shown before the request goes out, so a
            // second tap cannot send it again; onFailure unlocks it with
            // changeClickableState(true).
            changeClickableState(false);
            loadingView.startLoading();

            NewUserSignUp signUp = new NewUserSignUp();
            signUp.setInstallTimestamp(SharedFeechaData.getInstance().getInstallTimestamp());

            Profile profile = new Profile();
            profile.setUsername(username.getText().toString());
            profile.setPassword(password.getText().toString());
            profile.setEmailAddress(email.getText().toString());

            signUp.setProfile(profile);

            // The user's channel feeds are copied into a new list before
            // removeNearbyFromChannelFeedList runs, so the filtering works on a copy and not on
            // the list object held by SharedFeechaData.
            List<ChannelFeed> channelFeeds = new ArrayList<ChannelFeed>(SharedFeechaData.getInstance().getUserChannelFeeds());
            channelFeeds = ChannelFeed.removeNearbyFromChannelFeedList(channelFeeds);

            // A feeds request is attached only when the filter returns a list. It carries unread
            // timestamps, the converted feeds and the nearby interests; when the result is null,
            // the sign-up goes without it.
            if (channelFeeds != null) {
                LocationFeedsRequest feedsRequest = new LocationFeedsRequest();
                feedsRequest.setLastUnreadTimestamps(ChannelPrefStore.instance().getUnreadCountMap());
                feedsRequest.setLocationFeeds(UserFeedsManager.convert(channelFeeds));
                feedsRequest.setNearbyInterests(SharedFeechaData.getInstance().getUserNearbyInterests());
                signUp.setLocationFeedsRequest(feedsRequest);
            }
            signUp.setDeviceToken(SharedFeechaData.getInstance().getDeviceToken());
            signUp.setOs("android");


            // The plain username and password travel in this map to signUpHandler, which saves
            // them on success. The RESPONSE_CLASS entry names LoginResponse.
            Map<String, String> context = new HashMap<>();
            context.put(HANDLER_KEY_USERNAME, profile.getUsername());
            context.put(HANDLER_KEY_PASSWORD, profile.getPassword());
            context.put("RESPONSE_CLASS", LoginResponse.class.getName());

            accountService.signUp(signUp, context);
        }
    }

    /**
     * Cancel uses the same finishActivity call as a successful sign-up.
     */
    private void onCancelClicked() {
        //We can just do the same thing as sign up, since we have not
        //stored anything in KeyChain
        finishActivity(username);
    }

    @Override
    public void optionToggled(String tag, int state) {
        //Do nothing
    }

    /**
     * Shared handler for the sign-up request; its two callbacks reach the views and KeyChain
     * through the activity's fields.
     */
    private HttpSimpleCallbackHandler signUpHandler = new HttpSimpleCallbackHandler() {
        @Override
        public void onSuccess(String url, Map<String, String> cakePHPContext, Envelope envelope) {

            //Updating login status of device
            loadingView.stopLoading();

            // The screen is finished first, then the username and password from the context map
            // are saved to KeyChain before LoginManager runs the login success action. That action
            // uses the value stored under AccountServiceInitiator.CONTEXT_LOGIN_KEY, a key this
            // activity does not put in the map itself.
            finishActivity(username);
            KeyChain.getInstance().saveUsername(cakePHPContext.get(HANDLER_KEY_USERNAME));
            KeyChain.getInstance().savePassword(cakePHPContext.get(HANDLER_KEY_PASSWORD));
            LoginManager.doLoginSuccessAction(url, cakePHPContext.get(AccountServiceInitiator.CONTEXT_LOGIN_KEY),
                    null, true, envelope);
        }

        @Override
        public void onFailure(String response, Map<String, String> context, HttpResponseState responseState) {
            changeClickableState(true);
            loadingView.stopLoading();
            onNetworkCallFailure(responseState);

            if (response != null) {
                try {
                    // A non-null body is read as a StatusResponse. EMAIL_TAKEN puts the server
                    // message on the email field and focuses it; USERNAME_TAKEN does the same for
                    // the username. Other codes change no field. Any exception while parsing or
                    // reading the status is caught and printed, leaving only the general failure
                    // handling.
                    StatusResponse statusResponse = JSON.DeserializeAsObject(response, StatusResponse.class);

                    Status status = statusResponse.getStatus();

                    if (status.getStatusCode() == StatusCode.EMAIL_TAKEN) {
                        email.setError(status.getMessage());//email error
                        email.requestFocus();

                    } else if (status.getStatusCode() == StatusCode.USERNAME_TAKEN) {
                        username.setError(status.getMessage());
                        username.requestFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }
    };
}
