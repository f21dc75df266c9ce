/*
 * Runs the change-password screen: three masked fields for the current, new and confirmed
 * password, plus a Done/Cancel options bar. A shared TextWatcher enables Done only while all three
 * fields hold text. Done, or the keyboard action on the confirm field, checks that new and confirm
 * match before starting the loading view, locking clicks and calling ProfileServiceInitiator with
 * the new password stored in a context map. changePasswordHandler receives the reply. On success
 * it saves that password to the KeyChain, clears the temporary-password flag and shows an OK
 * dialog whose OK option closes the screen; on failure it unlocks the screen and may flag the
 * current-password field.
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
import com.mibedor.feecha.android.comms.serviceinitiator.ProfileServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.data.clientserver.Status;
import com.mibedor.feecha.android.data.clientserver.StatusCode;
import com.mibedor.feecha.android.data.clientserver.StatusResponse;
import com.mibedor.feecha.android.prefs.KeyChain;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.CardView;
import com.mibedor.feecha.android.ui.FeechaEditText;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.FloatingOptionsView;
import com.mibedor.feecha.android.ui.OptionHeaderView;
import com.mibedor.feecha.android.ui.screens.FloatingOptionsDialog;
import com.mibedor.feecha.android.ui.screens.FullLoadingView;
import com.mibedor.feecha.android.util.JSON;
import com.mibedor.feecha.android.util.Screen;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends BaseKeyboardActivity implements FloatingOptionsView.Listener {

    private FullLoadingView loadingView;
    private FeechaEditText oldPassword;
    private FeechaEditText password;
    private FeechaEditText confirmPassword;
    private OptionHeaderView done;
    /**
     * Bound to changePasswordHandler in onCreate, so every changePassword call reports back to
     * that handler.
     */
    private ProfileServiceInitiator profileService;
    private FloatingOptionsView options;
    /**
     * Built once in onCreate and reused for the success message; its OK option is handled in
     * optionClicked.
     */
    private FloatingOptionsDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_layout);

        // With dismiss-on-click turned off, the dialog stays up until optionClicked dismisses it
        // for the OK option.
        dialog = new FloatingOptionsDialog(this, FloatingOptionsView.messageOkView(this, getString(R.string.ChangePassword_success)), this);
        dialog.setDismissOnOptionClick(false);

        // changePasswordHandler is a field initializer, so it is already set when onCreate runs
        // and is not null here.
        profileService = new ProfileServiceInitiator(this, changePasswordHandler);

        options = (FloatingOptionsView) this.findViewById(R.id.changePassword_options);
        FloatingOptionsView.initDoneCancel(options);
        options.setListener(this);
        // This lookup relies on initDoneCancel having added a header tagged with the Option_done
        // string.
        done = (OptionHeaderView) options.findViewWithTag(getString(R.string.Option_done));

        // The int cast truncates: on a 1080 px wide screen, 1080 * 0.0277 = 29.9 gives a 29 px
        // side margin.
        int margin = (int) (Screen.getInstance().width() * 0.0277f);
        oldPassword = (FeechaEditText) findViewById(R.id.changePassword_oldPassword);
        oldPassword.setHint(R.string.ChangePassword_currentPasswordHint);
        oldPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.USERNAME_TEXT_SIZE);
        oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        oldPassword.setTypeface(FeechaFonts.getLight(this));
        oldPassword.setTransformationMethod(new PasswordTransformationMethod());
        oldPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //disable enter to move on when user has not completed oldpassword.
                return v.getText().length() > 0 ? false : true;
            }
        });
        RelativeLayout.LayoutParams oldPasswordParam = (RelativeLayout.LayoutParams) oldPassword.getLayoutParams();
        if (oldPasswordParam != null) {
            // On a 1920 px tall screen the field is 132 px high with a 54 px top margin (1920 *
            // 0.028125).
            oldPasswordParam.height = (int) (Screen.getInstance().height() * 0.06875f);
            oldPasswordParam.setMargins(margin, (int) (Screen.getInstance().height() * 0.028125f), margin, 0);
        }
        // A temporary password is filled in from the KeyChain and the field hidden. The hidden
        // field still counts as non-empty for the Done check and for the touch gate on the
        // new-password field.
        if (SharedFeechaData.getInstance().isPasswordTemp()) {
            oldPassword.setText(KeyChain.getInstance().getPassword());
            oldPassword.setVisibility(View.GONE);
        }

        password = (FeechaEditText) findViewById(R.id.changePassword_newPassword);
        password.setHint(R.string.ChangePassword_newPasswordHint);
        password.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.USERNAME_TEXT_SIZE);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setTypeface(FeechaFonts.getLight(this));
        password.setTransformationMethod(new PasswordTransformationMethod());
        password.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //disable focus if oldpassword field is still empty.
                return oldPassword.getText().length() > 0 ? false : true;
            }
        });
        RelativeLayout.LayoutParams passwordParam = (RelativeLayout.LayoutParams) password.getLayoutParams();
        if (passwordParam != null) {
            passwordParam.height = (int) (Screen.getInstance().height() * 0.06875f);
            // The top margin is half the first field's: 27 px on a 1920 px tall screen.
            passwordParam.setMargins(margin, (int) (Screen.getInstance().height() * 0.0140625f), margin, 0);
        }

        confirmPassword = (FeechaEditText) findViewById(R.id.changePassword_confirmPassword);
        confirmPassword.setHint(R.string.ChangePassword_confirmPasswordHint);
        confirmPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.USERNAME_TEXT_SIZE);
        confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPassword.setTypeface(FeechaFonts.getLight(this));
        confirmPassword.setTransformationMethod(new PasswordTransformationMethod());
        confirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The match check runs on the keyboard action. A mismatch only sets an error; a
                // match goes through onDoneClicked, which compares again. The action is always
                // consumed.
                if (!confirmPassword.getText().toString()
                        .equals(password.getText().toString())) {
                    confirmPassword.setError(getString(R.string.ChangePassword_confirmPasswordError));
                } else {
                    onDoneClicked();
                }
                return true;
            }
        });
        confirmPassword.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //disable focus if password field is still empty.
                return (password.getText().length() == 0);
            }
        });
        RelativeLayout.LayoutParams confirmPasswordParam = (RelativeLayout.LayoutParams) confirmPassword.getLayoutParams();
        if (confirmPasswordParam != null) {
            confirmPasswordParam.height = (int) (Screen.getInstance().height() * 0.06875f);
            confirmPasswordParam.setMargins(margin, (int) (Screen.getInstance().height() * 0.0140625f), margin, 0);
        }

        // The watchers are attached after the temporary-password prefill, so that setText does not
        // run the watcher.
        oldPassword.addTextChangedListener(textChangeListener);
        password.addTextChangedListener(textChangeListener);
        confirmPassword.addTextChangedListener(textChangeListener);

        loadingView = (FullLoadingView) findViewById(R.id.changePassword_loading);
        RelativeLayout.LayoutParams loadingParam = (RelativeLayout.LayoutParams) loadingView.getLoadingView().getLayoutParams();
        if (loadingParam != null) {
            // The spinner is a square a quarter of the screen width, 270 px on a 1080 px wide
            // screen.
            loadingParam.height = Screen.getInstance().width() / 4;
            loadingParam.width = loadingParam.height;
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before super.onDestroy so a visible dialog window is not left
        // attached to the destroyed activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismissWithoutFade();
        }
        super.onDestroy();
    }

    /**
     * Returns true when the KeyChain holds no password; otherwise compares the stored value with
     * the field text exactly.
     */
    private boolean doesOldPasswordMatchPasswordInStore() {
        boolean matches = true;
        String passwordInStore = KeyChain.getInstance().getPassword();
        if (passwordInStore != null) {
            matches = passwordInStore.equals(oldPassword.getText().toString());
        }
        return matches;
    }

    private TextWatcher textChangeListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Done is enabled only while all three fields are non-empty. Any edit to any field
            // clears the errors on the current and confirm fields, so a stale mismatch or server
            // error goes away as soon as the user types.
            if (password.getText().length() > 0 && oldPassword.getText().length() > 0
                    && confirmPassword.getText().length() > 0) {
                done.setEnabled(true);
            } else {
                done.setEnabled(false);
            }
            oldPassword.setError(null);
            confirmPassword.setError(null);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private HttpSimpleCallbackHandler changePasswordHandler = new HttpSimpleCallbackHandler() {

        @Override
        public void onSuccess(String rawResponse, Map<String, String> context, Envelope envelope) {
            // The new password comes from the "password" entry that onDoneClicked put into the
            // context map passed to changePassword.
            KeyChain.getInstance().savePassword(context.get("password"));
            // Clearing the flag means the current-password field is shown and must be typed the
            // next time this screen opens.
            SharedFeechaData.getInstance().setPasswordTemp(false);
            loadingView.stopLoading();
            dialog.show();
        }

        @Override
        public void onFailure(String rawResponse, Map<String, String> context, HttpResponseState responseState) {
            // Clicks are unlocked and the spinner stopped before the body is parsed, so the screen
            // becomes usable again even if parsing throws.
            changeClickableState(true);
            loadingView.stopLoading();
            onNetworkCallFailure(responseState);
            if (rawResponse != null) {
                try {
                    // Only an INCORRECT_PASSWORD status is shown, as the server's message on the
                    // current-password field. Other statuses, or a body that cannot be parsed,
                    // leave only the generic failure handling above.
                    Status status = JSON.DeserializeAsObject(rawResponse, StatusResponse.class)
                            .getStatus();
                    if (status.getStatusCode() == StatusCode.INCORRECT_PASSWORD) {
                        oldPassword.setError(status.getMessage());
                        oldPassword.requestFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public String getActivityName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public int getRootView() {
        return R.id.changePassword_root;
    }

    @Override
    public void unbindResources() {
    }

    @Override
    public void optionsViewVisible() {
    }

    @Override
    public void optionClicked(String option) {
        // The option labels are matched case-insensitively against the localized strings. The OK
        // option comes from the success dialog.
        if (option.equalsIgnoreCase(this.getString(R.string.Option_cancel))) {
            onCancelClicked();
        } else if (option.equalsIgnoreCase(this.getString(R.string.Option_done))) {
            onDoneClicked();
        } else if (option.equalsIgnoreCase(getString(R.string.Option_ok))) {
            dialog.dismissWithoutFade();
            finishActivity(password);
        }
    }

    @Override
    public void optionToggled(String option, int state) {
    }

    private void onDoneClicked() {
        // This is the same check as the confirm field's editor action, repeated so the Done button
        // cannot skip it.
        if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
            confirmPassword.setError(getString(R.string.ChangePassword_confirmPasswordError));
            confirmPassword.requestFocus();
        } else {
            loadingView.startLoading();
            changeClickableState(false);
            // The "password" key must match the lookup in changePasswordHandler.onSuccess.
            Map<String, String> context = new HashMap<String, String>();
            context.put("password", password.getText().toString());
            profileService.changePassword(SharedFeechaData.getInstance().getCurrentProfile().getUserId(),
                    oldPassword.getText().toString(), password.getText().toString(), context);
        }
    }

    private void onCancelClicked() {
        finishActivity(password);
    }

}
