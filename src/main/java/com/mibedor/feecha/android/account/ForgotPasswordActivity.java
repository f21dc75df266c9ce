/*
 * Screen where a user asks for a password reset by entering an email address, laid out on the
 * change-email layout and sized from the screen dimensions. A text watcher enables Submit only
 * while the field holds a valid email, and the keyboard action checks the same rule before
 * submitting. Submitting disables clicks, starts the loading view and sends the address through
 * the profile service. The result comes back in forgotPasswordHandler: success shows a message
 * dialog whose OK option closes the screen, and failure re-enables input and may flag the field.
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
import com.mibedor.feecha.android.comms.serviceinitiator.ProfileServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.data.clientserver.Status;
import com.mibedor.feecha.android.data.clientserver.StatusCode;
import com.mibedor.feecha.android.data.clientserver.StatusResponse;
import com.mibedor.feecha.android.split.CardView;
import com.mibedor.feecha.android.ui.FeechaEditText;
import com.mibedor.feecha.android.ui.FloatingOptionsView;
import com.mibedor.feecha.android.ui.OptionHeaderView;
import com.mibedor.feecha.android.ui.screens.FloatingOptionsDialog;
import com.mibedor.feecha.android.ui.screens.FullLoadingView;
import com.mibedor.feecha.android.util.JSON;
import com.mibedor.feecha.android.util.Screen;
import com.mibedor.feecha.android.util.TextValidatorUtil;

import java.util.Map;

public class ForgotPasswordActivity extends BaseKeyboardActivity implements FloatingOptionsView.Listener {

    /**
     * Created in onCreate with forgotPasswordHandler, so every forgotPassword call reports back to
     * that handler.
     */
    private ProfileServiceInitiator profileService;

    private FloatingOptionsView options;
    private OptionHeaderView submit;
    private FeechaEditText email;

    private FullLoadingView loadingView;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.change_email_layout);

        // forgotPasswordHandler is a field initializer, so it has already been assigned by the
        // time onCreate runs.
        profileService = new ProfileServiceInitiator(this, forgotPasswordHandler);

        options = (FloatingOptionsView) findViewById(R.id.changeEmail_options);
        FloatingOptionsView.initSubmitCancel(options);
        options.setListener(this);

        // Submit is looked up by its Option_submit tag after initSubmitCancel has run on the
        // options view.
        submit = (OptionHeaderView) options.findViewWithTag(getString(R.string.Option_submit));
        email = (FeechaEditText) findViewById(R.id.changeEmail_newEmail);
        // Side margin is 2.77% of screen width, cast down to whole pixels: a width of 720 gives
        // 19.944, which becomes 19 px.
        int margin = (int) (Screen.getInstance().width() * 0.0277F);
        email.setHint(R.string.ForgotPassword_hint);
        email.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.USERNAME_TEXT_SIZE);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        RelativeLayout.LayoutParams emailParams = (RelativeLayout.LayoutParams) email.getLayoutParams();
        if (emailParams != null) {
            // Height and top margin scale against a 640-unit screen height: at 1280 px the height
            // is 88 px and the top margin is 36 px.
            emailParams.height = (int) (Screen.getInstance().height() * (44f / 640f));
            emailParams.setMargins(margin, (int) (Screen.getInstance().height() * (18f / 640f)), margin, 0);
        }
        // Added after submit is assigned, because the watcher dereferences submit on every change.
        email.addTextChangedListener(textChangeListener);
        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, final int actionId, KeyEvent event) {

                // The keyboard action does not depend on Submit being enabled, so the address is
                // validated again here; returning true consumes the action whether or not it is
                // valid.
                if (TextValidatorUtil.isEmailValid(email.getText().toString())) {
                    onSubmitClicked();
                } else {
                    // Show the email as red error
                    email.setError(getString(R.string.SignUp_emailError));
                }
                return true;
            }
        });

        loadingView = (FullLoadingView) findViewById(R.id.changeEmail_loading);
        RelativeLayout.LayoutParams functionParams = (RelativeLayout.LayoutParams) loadingView.getLoadingView()
                .getLayoutParams();

        if (functionParams != null) {
            // Makes the loading indicator square with a side of a quarter of the screen width, for
            // example 180 px on a 720 px wide screen.
            functionParams.height = Screen.getInstance().width() / 4;
            functionParams.width = functionParams.height;
        }
    }

    @Override
    public String getActivityName() {
        return getClass().getSimpleName();
    }

    @Override
    public int getRootView() {
        return R.id.changeEmail_root;
    }

    @Override
    public void unbindResources() {
    }

    private TextWatcher textChangeListener = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Checks the whole current text on every change, so Submit follows validity as the
            // user types or deletes.
            if (TextValidatorUtil.isEmailValid(s.toString())) {
                submit.setEnabled(true);
            } else {
                submit.setEnabled(false);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private HttpSimpleCallbackHandler forgotPasswordHandler = new HttpSimpleCallbackHandler() {

        @Override
        public void onSuccess(String response, Map<String, String> handlerContext, Envelope responseData) {
            // Loading is stopped first, so the spinner ends even if parsing fails.
            loadingView.stopLoading();
            try {
                // Any exception here, such as unparseable JSON or a missing status, closes the
                // screen instead of showing the dialog.
                StatusResponse stausRes = JSON.DeserializeAsObject(response, StatusResponse.class);
                dialog = new FloatingOptionsDialog(ForgotPasswordActivity.this,
                        FloatingOptionsView.messageOkView(ForgotPasswordActivity.this, stausRes.getStatus()
                                .getMessage()), ForgotPasswordActivity.this);
                // The dialog stays open after an option click; OK is handled in optionClicked,
                // which dismisses it and closes the screen.
                dialog.setDismissOnOptionClick(false);
                dialog.show();
            } catch (Exception e) {
                finishActivity(email);
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String response, Map<String, String> handlerContext, HttpResponseState state) {
            loadingView.stopLoading();
            // Undoes the changeClickableState(false) from onSubmitClicked so the user can try
            // again.
            changeClickableState(true);
            onNetworkCallFailure(state);

            // A null body gets only the generic network failure handling.
            if (response != null) {
                try {
                    StatusResponse res = JSON.DeserializeAsObject(response, StatusResponse.class);
                    Status status = res.getStatus();
                    // TODO only show for 400 errors
                    if (status.getStatusCode() == StatusCode.USER_NOT_FOUND) {
                        email.setError(status.getMessage());
                    }// TODO else show something else
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Assigned only in onSuccess and null before that.
     */
    private FloatingOptionsDialog dialog;

    @Override
    public void onDestroy() {
        // Dismisses a visible dialog before the activity is torn down, so its window does not
        // outlive the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismissWithoutFade();
        }
        super.onDestroy();
    }

    @Override
    public void optionsViewVisible() {
    }

    @Override
    public void optionClicked(String tag) {
        // Tags are matched case-insensitively against the localized option strings.
        if (tag.equalsIgnoreCase(getString(R.string.Option_cancel))) {
            onCancelClicked();
        } else if (tag.equalsIgnoreCase(getString(R.string.Option_submit))) {
            onSubmitClicked();
        } else if (tag.equalsIgnoreCase(getString(R.string.Option_ok))) {
            // dialog is used without a null check, so this branch relies on onSuccess having
            // assigned it.
            dialog.dismissWithoutFade();
            finishActivity(email);
        }
    }

    @Override
    public void optionToggled(String tag, int state) {
    }

    /*
     * Process the submit option clicked
     */
    private void onSubmitClicked() {
        // Clicks stay disabled during the request; only onFailure enables them again, while
        // success ends by closing the screen.
        changeClickableState(false);
        loadingView.startLoading();
        profileService.forgotPassword(this.email.getText().toString(), null);
    }

    /*
     * Process the Cancel option
     */
    private void onCancelClicked() {
        finishActivity(email);
    }
}
