/*
 * Signs a user in with a typed username and password through LoginManager, and implements
 * LoginDelegate, whose onLoginSuccess and onLoginFail handle the result. Two text watchers track
 * whether each field is non-empty, enabling the sign-in option only when both are. Sign-in is
 * reached from the option or from the password field's keyboard action; it blocks input, starts
 * the spinner and calls loginManager.login. onLoginSuccess may open ChangePasswordActivity for a
 * temporary password before finishing. onLoginFail restores input and turns known server status
 * codes into field errors.
 */
package com.mibedor.feecha.android.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.feecha.android.BaseKeyboardActivity;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.data.clientserver.LoginResponse;
import com.mibedor.feecha.android.data.clientserver.Status;
import com.mibedor.feecha.android.data.clientserver.StatusCode;
import com.mibedor.feecha.android.data.clientserver.StatusResponse;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.CardView;
import com.mibedor.feecha.android.ui.FeechaEditText;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.FloatingOptionsView;
import com.mibedor.feecha.android.ui.OptionHeaderView;
import com.mibedor.feecha.android.ui.screens.FullLoadingView;
import com.mibedor.feecha.android.util.JSON;
import com.mibedor.feecha.android.util.Screen;

/**
 * given a username and password, authenticate with the server
 */
public class SignInActivity extends BaseKeyboardActivity implements FloatingOptionsView.Listener, LoginDelegate {

    /**
     * Public layout ratios, also read by NewUsernameActivity. On a 720x1280 screen they give a 19
     * px side margin, a 36 px top margin for the username field and an 18 px gap above the
     * password field.
     */
    public static final float LEFT_RIGHT_EDIT_TEXT_MARGIN_TO_SCREEN_WIDTH_RATIO = 0.0277f;
    public static final float TOP_MARGIN_TO_SCREEN_HEIGHT_RATIO = 0.028125f;
    public static final float IN_BETWEEN_EDIT_TEXTS_SPACE_TO_SCREEN_HEIGHT_RATIO = 0.0140625f;

    private FloatingOptionsView options;
    private OptionHeaderView signIn;

    private FeechaEditText username;
    private FeechaEditText password;

    private FullLoadingView loadingView;

    private LoginManager loginManager;

    /**
     * Non-empty flags kept by the two text watchers; enableSignInIfBothFieldsAreFilled reads both,
     * so each watcher must update its flag before calling it.
     */
    private boolean usernameFilled;
    private boolean passwordFilled;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_layout);

        // The activity is passed for both of the first two arguments.
        loginManager = new LoginManager(this, this, true);

        options = (FloatingOptionsView)findViewById(R.id.signIn_options);
        FloatingOptionsView.initSignIn(options);
        options.setListener(this);

        // Found by tag; enableSignInIfBothFieldsAreFilled is the only place in this class that
        // changes its enabled state.
        signIn = (OptionHeaderView)options.findViewWithTag(getString(R.string.Option_signIn));


        int leftRightMargin = (int) (Screen.getInstance().width() * LEFT_RIGHT_EDIT_TEXT_MARGIN_TO_SCREEN_WIDTH_RATIO);

        username = (FeechaEditText)findViewById(R.id.signIn_username);
        username.setHint(R.string.SignIn_usernameHint);
        username.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.USERNAME_TEXT_SIZE);
        username.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    usernameFilled = true;
                }
                else {
                    usernameFilled = false;
                }
                enableSignInIfBothFieldsAreFilled();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) username.getLayoutParams();
        if (lp != null) {
            lp.height = (int) (Screen.getInstance().height() * 0.06875f);
            lp.setMargins(leftRightMargin,
                    (int) (Screen.getInstance().height() * TOP_MARGIN_TO_SCREEN_HEIGHT_RATIO),
                    leftRightMargin,
                    0);
        }


        password = (FeechaEditText)findViewById(R.id.signIn_password);
        password.setHint(R.string.SignIn_passwordHint);
        password.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.USERNAME_TEXT_SIZE);
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    passwordFilled = true;
                }
                else {
                    passwordFilled = false;
                }
                enableSignInIfBothFieldsAreFilled();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Setting a password input type makes TextView switch to a monospace typeface, so
        // setTypeface must come after it to keep the app font. The transformation method then
        // masks the characters.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setTypeface(FeechaFonts.getLight(this));
        password.setTransformationMethod(new PasswordTransformationMethod());
        // Signs in only when both fields have text, matching the flags, and always returns true to
        // consume the action.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (username.getText().toString().length() > 0 && password.getText().toString().length() > 0) {
                    onSignInClicked();
                }

                return true;
            }
        });

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) password.getLayoutParams();
        if (lp2 != null) {
            lp2.height = (int) (Screen.getInstance().height() * 0.06875f);
            lp2.setMargins(leftRightMargin,
                    (int) (Screen.getInstance().height() * IN_BETWEEN_EDIT_TEXTS_SPACE_TO_SCREEN_HEIGHT_RATIO),
                    leftRightMargin,
                    0);
        }

        loadingView = (FullLoadingView)findViewById(R.id.signIn_loading);
        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) loadingView.getLoadingView().getLayoutParams();
        if (lp3 != null) {
            lp3.height = Screen.getInstance().width() / 4;
            lp3.width = lp3.height;
        }
    }

    @Override
    public String getActivityName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public int getRootView() {
        return R.id.signIn_root;
    }

    @Override
    public void unbindResources() {

    }

    @Override
    public void optionsViewVisible() {

    }

    @Override
    public void optionToggled(String tag, int to) {

    }

    @Override
    public void optionClicked(String tag) {
        // Tags are compared case-insensitively with the localized option strings; unknown tags are
        // ignored.
        if (tag.equalsIgnoreCase(getString(R.string.Option_signIn))) {
            onSignInClicked();
        }
        else if (tag.equalsIgnoreCase(getString(R.string.Option_forgotPassword))) {
            onForgotPasswordClicked();
        }
        else if (tag.equalsIgnoreCase(getString(R.string.Option_cancel))) {
            onCancelClicked();
        }
    }

    @Override
    public void onLoginSuccess(LoginResponse loginResponse) {
        loadingView.stopLoading();
        if (SharedFeechaData.getInstance().isPasswordTemp()){
            Intent i = new Intent(this, ChangePasswordActivity.class);
            startActivity(i);
        }
        finishActivity(username);
    }

    @Override
    public void onLoginFail(HttpResponseState errorType, String params) {
        loadingView.stopLoading();
        changeClickableState(true);
        // Base-class failure handling runs first; a null body stops there.
        super.onNetworkCallFailure(errorType);
        if (params != null) {
            try {
                StatusResponse statusResponse = JSON.DeserializeAsObject(params, StatusResponse.class);
                Status status = statusResponse.getStatus();

                // INCORRECT_PASSWORD marks the password field. USER_NOT_FOUND marks the username
                // field, replacing the literal <username> in the server message with the typed
                // name, so a message '<username> not found' with input bob becomes 'bob not
                // found'. Other codes add no field error, and parse failures are caught and
                // printed.
                if (status.getStatusCode() == StatusCode.INCORRECT_PASSWORD) {
                    password.setError(status.getMessage());
                    password.requestFocus();
                }
                else if (status.getStatusCode() == StatusCode.USER_NOT_FOUND) {
                    username.setError(status.getMessage().replace("<username>", username.getText().toString()));
                    username.requestFocus();
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLogout() {

    }

    private void onSignInClicked() {
        // Input is blocked before the request and onLoginFail turns it back on; the spinner is
        // started after login is called.
        changeClickableState(false);
        loginManager.login(username.getText().toString(), password.getText().toString(), true);
        loadingView.startLoading();
    }

    private void onForgotPasswordClicked() {
        Intent forgotPasswordActivity = new Intent(this, ForgotPasswordActivity.class);
        startActivity(forgotPasswordActivity);

        // The forgot-password screen is started before finishActivity, the same call cancel makes.
        finishActivity(username);
    }

    private void onCancelClicked() {
        finishActivity(username);
    }

    /**
     * Enabled only when both flags are true: typing a username with an empty password keeps
     * sign-in disabled, and clearing either field disables it again.
     */
    private void enableSignInIfBothFieldsAreFilled() {
        if (usernameFilled && passwordFilled) {
            signIn.setEnabled(true);
        }
        else {
            signIn.setEnabled(false);
        }
    }
}
