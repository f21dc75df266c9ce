/*
 * Full-screen text entry that returns what the user typed to the caller. The caller may pass
 * starting text under TEXT and a hint under HINT, and a text watcher keeps the Done option enabled
 * only while the box is non-empty. Done returns the trimmed text under TEXT with RESULT_OK. Any
 * other option returns RESULT_CANCELED. In both cases the result comes after a 200 ms delay, while
 * the keyboard is hidden.
 */
package com.mibedor.feecha.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.FloatingOptionsView;
import com.mibedor.feecha.android.ui.OptionHeaderView;
import com.mibedor.feecha.android.util.KeyboardUtil;
import com.mibedor.feecha.android.util.Screen;
import com.mibedor.feecha.android.youview.YouView;

/**
 * General purpose keyboard input screen. Takes input from keyboard, and sends it back to the caller as the raw text.
 *
 */
public class GeneralKeyboardInputActivity extends BaseActivity implements FloatingOptionsView.Listener {
    public static final String TEXT = "TEXT";
    public static final String HINT = "HINT";
    private EditText inputView;
    private OptionHeaderView done;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.comment_input_layout);
        inputView = (EditText) findViewById(R.id.commentInput_textBox);
        // Left and top padding are both the same fraction of the screen width; right and bottom
        // padding are zero.
        inputView.setPadding((int) (YouView.YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance().width()), (int) (YouView.YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance().width()), 0, 0);
        inputView.setTypeface(FeechaFonts.getLight(this));
        inputView.setGravity(Gravity.TOP);
        inputView.addTextChangedListener(filterTextWatcher);
        inputView.setHintTextColor(getResources().getColor(R.color.FeechaAwesomeGrey70percent));

        FloatingOptionsView options = (FloatingOptionsView) findViewById(R.id.commentInput_options);
        options.setListener(this);
        FloatingOptionsView.initDoneCancel(options);
        done = (OptionHeaderView) options.findViewWithTag(getString(R.string.Option_done));
        // Starts disabled; the watcher enables it once text appears, including text set from the
        // TEXT extra below.
        done.setEnabled(false);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            if(extras.containsKey(TEXT) && extras.getString(TEXT).length() > 0) {
                // A trailing space is added and the cursor is moved to the end, so typing
                // continues after the passed text; an empty TEXT leaves the box empty.
                inputView.setText(extras.getString(TEXT) + " ");
                inputView.setSelection(inputView.getText().length());
            }
            if(extras.containsKey(HINT) && extras.getString(HINT) != null) {
                inputView.setHint(extras.getString(HINT));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getActivityName() {
        return this.getClass().getSimpleName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unbindResources() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void optionsViewVisible() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void optionClicked(final String option) {
        // The option label is compared with the Done string, ignoring case; any other option
        // counts as cancel.
        if(option.equalsIgnoreCase(getString(R.string.Option_done))) {
            inputView.clearFocus();

            InputMethodManager input_manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            input_manager.hideSoftInputFromWindow(inputView.getApplicationWindowToken(), 0);

            // The result intent is the one that started this activity, so any other extras the
            // caller passed come back with it.
            getIntent().putExtra(TEXT, inputView.getText().toString().trim());
            // Setting the result and finishing run 200 ms later on the view's handler, after the
            // keyboard hide requests have been issued.
            inputView.postDelayed(new Runnable() {
                public void run() {
                    getIntent().getExtras().putString(TEXT, inputView.getText().toString());
                    setResult(Activity.RESULT_OK, getIntent());

                    finish();
                }
            }, 200);

            KeyboardUtil.hideKeyboard(inputView);
        } else {
            inputView.postDelayed(new Runnable() {
                public void run() {
                    // A cancel still returns the starting intent with the caller's original
                    // extras.
                    setResult(Activity.RESULT_CANCELED, getIntent());

                    finish();
                }
            }, 200);

            KeyboardUtil.hideKeyboard(inputView);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void optionToggled(final String option, final int currentState) {
    }

    private TextWatcher filterTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any character, even whitespace, enables Done, although the returned text is trimmed.
            if (s.length()>0) {
                done.setEnabled(true);
            } else {
                done.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    @Override
    public int getRootView() {
        return R.id.commentInput_root;
    }
}
