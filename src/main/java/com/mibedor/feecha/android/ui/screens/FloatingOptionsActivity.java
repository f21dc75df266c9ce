/*
 * Activity that shows the image-picking options view full screen and returns the clicked option's
 * tag to its caller. The launching intent names the view type in FLOATING_OPTIONS_TYPE and may ask
 * for a skip option. Only PICK_IMAGE builds a view; any other type leaves the activity with no
 * content.
 */
package com.mibedor.feecha.android.ui.screens;

import android.os.Bundle;
import android.view.ViewGroup;

import com.mibedor.feecha.android.BaseActivity;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.ui.FloatingOptionsView;

public class FloatingOptionsActivity extends BaseActivity implements
		FloatingOptionsView.Listener {
	public static final String FLOATING_OPTIONS_TYPE = "floatingType";
	public static final String FLOATING_OPTIONS_CHOOSE_IMAGE_SHOW_SKIP = "showSkip";
	public static final String FLOATING_OPTION_CLICKED = "optionClicked";
	/**
	 * Id given to the options view and reported by getRootView.
	 */
	private static final int ROOT_ID = 219;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle data = getIntent().getExtras();
		if (data != null) {
			// A type string that matches no Type constant makes valueOf throw.
			FloatingOptionsView.Type type = FloatingOptionsView.Type.valueOf(data.getString(FLOATING_OPTIONS_TYPE));
		    if (type == FloatingOptionsView.Type.PICK_IMAGE) {
		    	FloatingOptionsView optionsView = FloatingOptionsView.initChooseImage(this, data.getBoolean(FLOATING_OPTIONS_CHOOSE_IMAGE_SHOW_SKIP, false), false);
		    	optionsView.setListener(this);
		    	optionsView.setBackgroundColor(optionsView.getResources().getColor(R.color.FeechaWhite));
		    	optionsView.setId(ROOT_ID);
		    	setContentView(optionsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		    }
		}		
	}

	@Override
	public String getActivityName() {
		return getClass().getSimpleName();
	}

	@Override
	public void unbindResources() {

	}

	@Override
	public void optionsViewVisible() {
		
	}

	@Override
	public void optionClicked(String tag) {
		System.out.println("option:" + tag);
		// The tag is added to the launching intent, which is sent back as the result with
		// RESULT_OK before the activity finishes.
		getIntent().putExtra(FLOATING_OPTION_CLICKED, tag);
		setResult(RESULT_OK, getIntent());
		finish();
	}

	@Override
	public void optionToggled(String tag, int newValue) {

	}

	@Override
	public int getRootView() {
		return ROOT_ID;
	}

}
