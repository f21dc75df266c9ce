/*
 * Subclasses build option views with optionImageAdapterListener and the button helpers. Each tap
 * flows from the listener to onItemSelectStateChanged, which updates the count and the enabled
 * state of nextButton. nextButton must be assigned before the first tap, since it is used without
 * a null check. The mode flags are read from the intent on every call and never cached.
 */
package com.mibedor.feecha.android.onboarding;

import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.feecha.android.BaseActivity;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.onboarding.OptionImageAdapter.OptionImageAdapterData;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.SplitActivity;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.UIUtil;
import com.mibedor.feecha.android.util.ColorUtil;
import com.mibedor.feecha.android.util.Screen;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the screens that pick options (locations, interests). The mode comes from the starting
 * intent: IS_ONBOARDING for the first start, IS_RESET for resetting the interests, and normal mode
 * otherwise. It keeps the selection and enables next once enough options are selected.
 */
public abstract class BaseSelectActivity extends BaseActivity {

	protected TextView nextButton;
	/**
	 * Option strings selected so far. numSelected stays equal to its size as long as changes go
	 * through onItemSelectStateChanged.
	 */
	protected Set<String> selectedItems = new HashSet<String>();
	protected int numSelected = 0;
	/**
	 * Next is enabled from this many selections on, and the last of them can't be deselected.
	 */
	protected int minimumOptionsRequiredToBeSelected = 1;

	/**
	 * Toggles the clicked option, except that a selected one is kept while only the minimum is
	 * selected.
	 */
	protected OptionImageAdapter.Listener optionImageAdapterListener = new OptionImageAdapter.Listener() {
		@Override
		public void onOptionImageClicked(OptionImageAdapterData data, View v, int position) {
			// With the minimum at 1 and one option selected, tapping that option returns here and
			// nothing changes. Unselected options can always be toggled.
			if (data.isSelected && numSelected <= minimumOptionsRequiredToBeSelected) {
				return;
			}
			data.isSelected = !data.isSelected;
			((OptionImageView) v).setSaturated(data.isSelected);
			// View and data are flipped first, so the selection set follows what the user now
			// sees.
			onItemSelectStateChanged(data.isSelected, data.optionImage.getOption());
		}
	};

	protected boolean isOnboardingMode() {
		return getIntent().getBooleanExtra("IS_ONBOARDING", false);
	}

	protected boolean isResetMode() {
		return getIntent().getBooleanExtra("IS_RESET", false);
	}

	protected boolean isNormalMode() {
		return !isOnboardingMode() && !isResetMode();
	}

	/**
	 * The bar holding next and cancel is as high as a channel header, with the given bottom
	 * margin in px.
	 */
	protected void initTextButtonParent(View parent, int bottomMargin) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
		// 0.0703125 is 90/1280, for example 90 px on a 1280 px tall screen, the same height
		// LocationAdapter gives its rows.
		lp.height = (int) (0.07031250f * Screen.getInstance().height());
		lp.bottomMargin = bottomMargin;
	}

	protected void initNextButton(TextView next, int rightPadding) {
		initTextButton(next);
		next.setPadding(next.getPaddingLeft(), 0, rightPadding, 0);
		// Set from the current count, so a button built after a preselection starts enabled.
		next.setEnabled(numSelected >= minimumOptionsRequiredToBeSelected);
	}

	protected void initCancelButton(TextView cancel) {
		initTextButton(cancel);
	}

	private void initTextButton(TextView button) {
		button.setTypeface(FeechaFonts.getBold(this));
		// Text size in px scales with screen height by the same ratio as the channel header.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (SplitActivity.CHANNEL_HEADER_TO_SCREEN_RATIO * Screen.getInstance().height()));
		// A disabled button shows its text faded.
		button.setTextColor(new ColorStateList(new int[][] { new int[] { -android.R.attr.state_enabled }, new int[] {} },
				new int[] { ColorUtil.color(R.color.FeechaAwesomeGrey30percent), ColorUtil.color(R.color.FeechaAwesomeGrey) }));
		UIUtil.setBackground(button, ColorUtil.color(R.color.FeechaPressedGrey),
				SharedFeechaData.getInstance().getCurrentColor());
	}

	/**
	 * Keeps selectedItems and numSelected in step with the options' state.
	 */
	protected void onItemSelectStateChanged(boolean currentlySelected, String item) {
		if (currentlySelected) {
			// Set.add and Set.remove report whether anything changed, so repeated events for one
			// option never count twice.
			if (selectedItems.add(item)) {
				numSelected++;
			}
		} else if (selectedItems.remove(item)) {
			numSelected--;
		}
		nextButton.setEnabled(numSelected >= minimumOptionsRequiredToBeSelected);
	}
}
