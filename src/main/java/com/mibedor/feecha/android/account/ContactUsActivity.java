/*
 * Runs a contact form where the user enters an email address and a free-text problem description
 * and sends them as a report. The email field is prefilled from the current profile. One
 * TextWatcher on both fields enables Submit only while the description has text and the email is
 * valid or hidden. Submit fills a ReportProblem with the description, device token, app version,
 * OS, time, email, last known location and user id, sends it through GeneralInitiator and starts
 * the loading view. This activity is also the HTTP callback: success shows an OK dialog whose OK
 * option closes the screen, and failure unlocks the form.
 */
package com.mibedor.feecha.android.account;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.feecha.android.BaseKeyboardActivity;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.serviceinitiator.GeneralInitiator;
import com.mibedor.feecha.android.data.ReportProblem;
import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.CardView;
import com.mibedor.feecha.android.ui.FeechaEditText;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.FloatingOptionsView;
import com.mibedor.feecha.android.ui.OptionHeaderView;
import com.mibedor.feecha.android.ui.screens.FloatingOptionsDialog;
import com.mibedor.feecha.android.ui.screens.FullLoadingView;
import com.mibedor.feecha.android.util.DateUtil;
import com.mibedor.feecha.android.util.Screen;
import com.mibedor.feecha.android.util.TextValidatorUtil;
import com.mibedor.feecha.android.youview.YouView;

import java.util.Map;

public class ContactUsActivity extends BaseKeyboardActivity implements
        FloatingOptionsView.Listener, HttpSimpleCallbackHandler {
    private FloatingOptionsView options;
    private OptionHeaderView submit;
    private GeneralInitiator generalService;
    private EditText problemView;
    private FeechaEditText email;
    private FloatingOptionsDialog dialog;
    private FullLoadingView loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialog = new FloatingOptionsDialog(this, FloatingOptionsView.messageOkView(this,
                getString(R.string.ContactUs_success)), this);
        dialog.setDismissOnOptionClick(false);

        // The activity is passed as both the context and the callback, so the report's result
        // arrives in onSuccess and onFailure below.
        generalService = new GeneralInitiator(this, this);
        setContentView(R.layout.contact_us_activity_layout);
        email = (FeechaEditText) findViewById(R.id.contactUs_email);
        email.setHint(R.string.ContactUs_email);
        email.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.USERNAME_TEXT_SIZE);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        email.setDrawOnlyBottomLine(true);
        RelativeLayout.LayoutParams emailParams = (RelativeLayout.LayoutParams) email
                .getLayoutParams();
        if (emailParams != null) {
            // The field is 6.875% of screen height, e.g. 132 px on a 1920 px tall screen.
            emailParams.height = (int) (Screen.getInstance().height() * 0.06875f);
        }

        problemView = (EditText) findViewById(R.id.contactUs_textBox);
        // The left padding is the ratio times screen width, and the top padding is 0.7 of that.
        // Each is truncated on its own, e.g. a 40 px left padding gives a 28 px top padding.
        problemView.setPadding(
                (int) (YouView.YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance().width()),
                (int) (YouView.YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * 0.7 * Screen.getInstance()
                        .width()), 0, 0);
        problemView.setTypeface(FeechaFonts.getLight(this));
        problemView.setHint(R.string.ContactUs_hint);
        problemView.setGravity(Gravity.TOP);
        problemView.addTextChangedListener(filterTextWatcher);
        // getTextSize returns pixels, so using COMPLEX_UNIT_PX makes the description text exactly
        // the email's size.
        problemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, email.getTextSize());
        problemView.setHintTextColor(getResources().getColor(
                R.color.FeechaAwesomeGrey70percent));
        options = (FloatingOptionsView) this.findViewById(R.id.contactUs_options);
        options.setListener(this);
        FloatingOptionsView.initSubmitCancel(options);

        submit = (OptionHeaderView) options.findViewWithTag(getString(R.string.Option_submit));
        // Submit starts disabled; only filterTextWatcher turns it on.
        submit.setEnabled(false);
        loadingView = (FullLoadingView) findViewById(R.id.contactUs_loading);
        RelativeLayout.LayoutParams loadingParams = (RelativeLayout.LayoutParams) loadingView
                .getLoadingView().getLayoutParams();
        if (loadingParams != null) {
            // The spinner is a square a quarter of the screen width, 270 px on a 1080 px wide
            // screen.
            loadingParams.height = Screen.getInstance().width() / 4;
            loadingParams.width = loadingParams.height;
        }
        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean hasError = false;
                // An invalid address shows an error and returns true, consuming the keyboard
                // action so focus does not move on. A valid one returns false and the default
                // action proceeds.
                if (!TextValidatorUtil.isEmailValid(email.getText().toString())) {
                    email.setError(getString(R.string.SignUp_emailError));
                    hasError = true;
                }
                return hasError;
            }
        });
        // Watching the email too means editing the address re-checks whether Submit may be
        // enabled.
        email.addTextChangedListener(filterTextWatcher);

        String emailAdd = SharedFeechaData.getInstance().getCurrentProfile().getEmailAddress();
        // The prefill runs after the watcher is attached. With an empty description, Submit stays
        // disabled. Focus then moves to the description, since the email is already filled.
        if (emailAdd != null && !emailAdd.equals("")) {
            email.setText(emailAdd);
            problemView.requestFocus();
        }
    }

    @Override
    public String getActivityName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public int getRootView() {
        return R.id.contactUs_root;
    }

    @Override
    public void unbindResources() {
    }

    @Override
    public void optionsViewVisible() {
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window does not outlive the
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismissWithoutFade();
        }
        super.onDestroy();
    }

    @Override
    public void optionClicked(String option) {
        // The labels are matched case-insensitively against the localized option strings. The OK
        // option comes from the success dialog.
        if (option.equalsIgnoreCase(this.getString(R.string.Option_submit))) {
            onSubmitClicked();
        } else if (option.equalsIgnoreCase(this.getString(R.string.Option_cancel))) {
            onCancelClicked();
        } else if (option.equalsIgnoreCase(getString(R.string.Option_ok))) {
            dialog.dismissWithoutFade();
            finishActivity(problemView);
        }
    }

    @Override
    public void optionToggled(String option, int state) {
    }

    private void onSubmitClicked() {
        String desc = problemView.getText().toString();
        ReportProblem report = new ReportProblem();
        report.setDescription(desc);
        report.setDeviceToken(SharedFeechaData.getInstance().getDeviceToken());
        report.setAppVersion(getString(R.string.versionName));
        report.setOsPlatform("Android");
        report.setOsVersion(Build.VERSION.SDK_INT + "");
        report.setReportTime(DateUtil.getTimeInMs());
        // A typed address takes priority; an empty field falls back to the profile's address.
        report.setEmail(email.getText().length() > 0 ? email.getText().toString() :
                SharedFeechaData.getInstance().getCurrentProfile().getEmailAddress());
        report.setLocation(SharedFeechaData.getInstance().getLastKnownLocation(null));
        // The user id is set only when a current profile exists.
        if (SharedFeechaData.getInstance().getCurrentProfile() != null) {
            report.setUserId(SharedFeechaData.getInstance().getCurrentProfile().getUserId());
        }
        // Clicks stay locked from here on. onFailure unlocks them; on success the screen is left
        // through the dialog's OK option instead.
        changeClickableState(false);
        generalService.sendReportToServer(report);
        loadingView.startLoading();
    }

    private void onCancelClicked() {
        finishActivity(problemView);
    }

    private TextWatcher filterTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Submit is enabled only while the description is non-empty and the email field is
            // either not visible or passes TextValidatorUtil.isEmailValid. For example, text with
            // an invalid visible email keeps it disabled.
            if (problemView.getText().length() > 0
                    && (email.getVisibility() != View.VISIBLE || TextValidatorUtil
                    .isEmailValid(email.getText().toString()))) {
                submit.setEnabled(true);
            } else {
                submit.setEnabled(false);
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
    public void onSuccess(String rawResponse, Map<String, String> context, Envelope envelope) {
        // Clicks are not unlocked here; the dialog's OK option finishes the screen.
        loadingView.stopLoading();
        dialog.show();
    }

    @Override
    public void onFailure(String rawResponse, Map<String, String> context,
                          HttpResponseState responseState) {
        loadingView.stopLoading();
        // Unlocking the form before the shared failure handling lets the user retry the same
        // report.
        changeClickableState(true);
        onNetworkCallFailure(responseState);
    }
}
