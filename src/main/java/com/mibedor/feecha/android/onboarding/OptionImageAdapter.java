/*
 * Builds fixed-size image rows for a list of options, scaling reference sizes given for a 720 px
 * wide screen to the device width. Each row shows its option's image and text, saturated when the
 * option is selected. The first row can also carry an onboarding title and message box. A row
 * click is resolved through the position stored in the row's tag and handed to a Listener with
 * that item.
 */
package com.mibedor.feecha.android.onboarding;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.mibedor.feecha.android.ui.OnBoardingTextBox;
import com.mibedor.feecha.android.util.Screen;

import java.util.List;

/**
 * Adapter that specially prepares view for Rows.
 * 
 */
public class OptionImageAdapter extends ArrayAdapter<OptionImageAdapter.OptionImageAdapterData> implements View.OnClickListener {

	/**
	 * The list passed to the constructor. Callers change selection flags through getAdapterData
	 * and then call notifyDataSetChanged.
	 */
	private List<OptionImageAdapterData> adapterData;

	private int imageWidth;
	private int imageHeight;
	private int textSize;

	private int textLeftMargin;
	private int textTopMargin;

	private String onboadingTitle;
	private String onboadingText;

	private int saturateTextAlpha;
	private int selectTextViewWidth;
	private Listener onClickListener;

	public OptionImageAdapter(Context context, int textViewResourceId, List<OptionImageAdapterData> objects,
			   int defaultImageWidth, int defaultImageHeight, int defaultTextSize, int defaultTextLeftMargin, int defaultTextTopMargin, int saturateTextAlpha,
			   Listener onClickListener) {
		super(context, textViewResourceId, objects);

		adapterData = objects;
		// Width scales with the screen and the other sizes keep their ratio to it. With reference
		// 720x244, text 86, margins 25 and a 1080 px screen, the image is 1080x366, the text 129
		// px and both margins 37 px, since integer division truncates. defaultImageWidth and
		// defaultImageHeight must not be zero.
		imageWidth = Screen.getInstance().width() * defaultImageWidth / 720;
		imageHeight = imageWidth * defaultImageHeight / defaultImageWidth;
		textSize = imageHeight * defaultTextSize / defaultImageHeight;

		textLeftMargin = imageWidth * defaultTextLeftMargin / defaultImageWidth;
		textTopMargin = imageHeight * defaultTextTopMargin / defaultImageHeight;

		this.saturateTextAlpha = saturateTextAlpha;
		// The selected-text view takes a quarter of the image width, 270 px for a 1080 px wide
		// image.
		this.selectTextViewWidth = (int)(.25 * imageWidth);

		this.onClickListener = onClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OptionImageView row;
		// New rows are styled once; recycled rows keep that styling and only get their content
		// reset below.
		if (convertView == null) {
			row = new OptionImageView(getContext());
			row.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageHeight));
			row.setOnClickListener(this);
			row.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			row.setTextLeftMargin(textLeftMargin);
			row.setTextTopMargin(textTopMargin);
			row.setSaturateTextAlpha(saturateTextAlpha);
			row.setImageAndTextDimensions(imageWidth, imageHeight);
			row.setSelectedTextViewWidth(selectTextViewWidth);
		} else {
			row = (OptionImageView) convertView;
		}

		OptionImageAdapterData data = getItem(position);

        AbsListView.LayoutParams imageViewLayout = (AbsListView.LayoutParams) row.getLayoutParams();
		// Row 0 grows by the box height returned by setupOnboardingView, less the box's arrow and
		// shadow space. Every other row, including a recycled former row 0, drops the box and
		// returns to the plain size.
		if (position == 0 && onboadingText != null && onboadingTitle != null) {
			imageViewLayout.width = imageWidth;
			imageViewLayout.height = imageHeight + row.setupOnboardingView(onboadingTitle, onboadingText) -
					OnBoardingTextBox.DEFAULT_ARROW_HEIGHT_FOR_SCREEN - OnBoardingTextBox.DEFAULT_SHADOW_SPACE_FOR_SCREEN;
		} else {
			row.setupOnboardingView(null, null); // to remove the view
			imageViewLayout.width = imageWidth;
			imageViewLayout.height = imageHeight;
		}

		// The position tag is how onClick finds the item for this row.
		row.setTag(Integer.valueOf(position));
		// The old bitmap is cleared before the new resource is set on a recycled row.
		row.getImageView().setImageBitmap(null);
		row.setImageResource(data.optionImage.getResourceId());
		row.setText(data.optionImage.getOptionDisplayString());
		row.setSaturated(data.isSelected);

		return row;
	}


	@Override
	public void onClick(View v) {
		// The tag was set in getView; with no listener, clicks are ignored.
		int pos = (Integer) v.getTag();
		if (this.onClickListener != null) {
			Listener listener = this.onClickListener;
			listener.onOptionImageClicked(this.getItem(pos), v, pos);
		}
	}

	public List<OptionImageAdapterData> getAdapterData() {
		return adapterData;
	}

	public void setAdapterData(List<OptionImageAdapterData> adapterData) {
		this.adapterData = adapterData;
	}

	public String getOnboadingTitle() {
		return onboadingTitle;
	}

	public void setOnboadingTitle(String onboadingTitle) {
		this.onboadingTitle = onboadingTitle;
	}

	public String getOnboadingText() {
		return onboadingText;
	}

	public void setOnboadingText(String onboadingText) {
		this.onboadingText = onboadingText;
	}

	public static interface Listener {
		void onOptionImageClicked(OptionImageAdapterData data, View v, int position);
	}

	public static class OptionImageAdapterData {
		public OptionImage optionImage;
		public boolean isSelected;

		@Override
		public String toString() {
			return "OptionImageAdapterData [optionImage=" + optionImage + ", isSelected=" + isSelected + "]";
		}
	}
}
