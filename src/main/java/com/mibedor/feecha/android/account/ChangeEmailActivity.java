/*
 * Provides a screen for changing the signed-in user's email address. Done stays enabled only while
 * the field holds a valid email, and Done or the keyboard action sends the change through
 * ProfileServiceInitiator. On success the cached profile is updated and a confirmation dialog is
 * shown, and its OK closes the screen. On failure controls are re-enabled, and an email-taken
 * status puts the server's message on the field.
 */
package com.mibedor.feecha.android.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.mibedor.feecha.android.BaseKeyboardActivity;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.serviceinitiator.ProfileServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.data.clientserver.Profile;
import com.mibedor.feecha.android.data.clientserver.Status;
import com.mibedor.feecha.android.data.clientserver.StatusCode;
import com.mibedor.feecha.android.data.clientserver.StatusResponse;
import com.mibedor.feecha.android.shared.SharedFeechaData;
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

public class ChangeEmailActivity extends BaseKeyboardActivity implements
		FloatingOptionsView.Listener {

	private OptionHeaderView done;
	private FeechaEditText email;
	private FloatingOptionsView options;
	private FullLoadingView loadingView;

	private ProfileServiceInitiator profileService;
	private FloatingOptionsDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_email_layout);

		// The success dialog is built up front. It doesn't dismiss itself on a click, so
		// optionClicked's OK branch handles both dismissing it and closing the screen.
		dialog = new FloatingOptionsDialog(this,
				FloatingOptionsView.messageOkView(this,
						getString(R.string.ChangeEmail_success)), this);
		dialog.setDismissOnOptionClick(false);

		profileService = new ProfileServiceInitiator(this,
				changeEmailHandler);

		options = (FloatingOptionsView) findViewById(R.id.changeEmail_options);
		FloatingOptionsView.initDoneCancel(options);
		options.setListener(this);
		// The Done button is found by tag, which is its localized label, so the text watcher can
		// toggle it.
		done = (OptionHeaderView) options.findViewWithTag(getString(R.string.Option_done));

		// Sizes are fractions of the screen. On a 1080x1920 screen: padding is (int)(0.0277*1080)
		// = 29, field height 0.06875*1920 = 132, top margin 0.028125*1920 = 54, and the spinner is
		// 1080/4 = 270 square.
		final int padding = (int) (0.0277f * Screen.getInstance().width());

		email = (FeechaEditText) findViewById(R.id.changeEmail_newEmail);
		email.setHint(R.string.ChangeEmail_hint);
		email.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				CardView.USERNAME_TEXT_SIZE);
		email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		LayoutParams lp = (LayoutParams) email.getLayoutParams();
		if (lp != null) {
			lp.height = (int) (0.06875f * Screen.getInstance().height());
			lp.setMargins(padding,
					(int) (0.028125f * Screen.getInstance().height()), padding,
					0);
		}
		email.addTextChangedListener(textChangeListener);

		loadingView = (FullLoadingView) findViewById(R.id.changeEmail_loading);
		lp = (LayoutParams) loadingView.getLoadingView().getLayoutParams();
		if (lp != null) {
			lp.height = Screen.getInstance().width() / 4;
			lp.width = lp.height;
		}
		
		// Every editor action is consumed by returning true. An invalid address shows an error
		// instead of submitting.
		email.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (TextValidatorUtil.isEmailValid(email.getText().toString())) {
					onDoneClicked();
				} else {
					email.setError(getString(R.string.SignUp_emailError));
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
		return R.id.changeEmail_root;
	}

	@Override
	public void unbindResources() {
		// Do nothing
	}

	@Override
	public void onDestroy() {
		// A dialog still showing is dismissed without animation, so it is not left attached to the
		// activity being destroyed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismissWithoutFade();
		}
		super.onDestroy();
	}

	@Override
	public void optionsViewVisible() {
		// Do nothing
	}

	@Override
	public void optionClicked(String option) {
		if (option.equalsIgnoreCase(getString(R.string.Option_cancel))) {
			onCancelClicked();
		} else if (option.equalsIgnoreCase(getString(R.string.Option_done))) {
			onDoneClicked();
		} else if (option.equalsIgnoreCase(getString(R.string.Option_ok))) {
			dialog.dismissWithoutFade();
			finishActivity(email);
		}
	}

	@Override
	public void optionToggled(String option, int toggleState) {
		// Do nothing
	}

	// Functions ------------------------------
	private TextWatcher textChangeListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Re-validated on every keystroke, so Done reflects the current text.
			if (TextValidatorUtil.isEmailValid(s.toString())) {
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

	private HttpSimpleCallbackHandler changeEmailHandler = new HttpSimpleCallbackHandler() {
		@Override
		public void onSuccess(String response,
				Map<String, String> handlerContext, Envelope responseData) {
			// The new address is read back from the field, not from the response, and stored in
			// the shared profile.
			Profile profile = SharedFeechaData.getInstance().getCurrentProfile();
			profile.setEmailAddress(email.getText().toString());
			SharedFeechaData.getInstance().setCurrentProfile(profile);
			loadingView.stopLoading();
			dialog.show();
		}

		@Override
		public void onFailure(String response,
				Map<String, String> handlerContext,
				HttpResponseState responseState) {
			// Loading stops and controls are re-enabled first, then the generic network-failure
			// handling runs. An EMAIL_TAKEN status then puts the server's message on the field and
			// focuses it.
			loadingView.stopLoading();
			changeClickableState(true);
			onNetworkCallFailure(responseState);
			if (response != null) {
				try {
					StatusResponse res = JSON.DeserializeAsObject(response, StatusResponse.class);
					Status status = res.getStatus();
					if (status.getStatusCode() == StatusCode.EMAIL_TAKEN) {
						email.setError(status.getMessage());
						email.requestFocus();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Controls are disabled and the spinner starts before the request, and they stay that way
	 * until a callback runs. The third argument is passed as null.
	 */
	private void onDoneClicked() {
		changeClickableState(false);
		loadingView.startLoading();
		profileService.changeEmailAddress(SharedFeechaData.getInstance()
				.getCurrentProfile().getUserId(), email.getText().toString(),
				null);
	}

	private void onCancelClicked() {
		finishActivity(email);
	}
}
