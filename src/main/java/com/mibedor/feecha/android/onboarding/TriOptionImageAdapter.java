/*
 * A list adapter in which each item is a list of option data, drawn as one TriOptionImageRowView.
 * The constructor scales reference pixel sizes to the device: the image width is scaled against a
 * 720-pixel reference screen, and every other size is scaled in proportion to that image width or
 * height. getView creates or reuses a row, applies the sizes, and makes row 0 taller when an
 * onboarding title and text are both set. Each row tags its cells "row,col". onClick parses that
 * tag back to the row and column and reports the data and its flat index to the listener. The
 * child spacing must be set before rows are first built, because it is applied only when a row is
 * created.
 */
package com.mibedor.feecha.android.onboarding;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.mibedor.feecha.android.onboarding.OptionImageAdapter.OptionImageAdapterData;
import com.mibedor.feecha.android.ui.OnBoardingTextBox;
import com.mibedor.feecha.android.util.Screen;

import java.util.List;

/*
 * for making rows of 3 OptionImageAdapterDatas stacked vertically 
 */
public class TriOptionImageAdapter extends ArrayAdapter<List<OptionImageAdapterData>> implements OnClickListener 
{
	/**
	 * childHorSpacing stays 0 unless setChildHorSpacing is called.
	 */
	private int childHorSpacing, imageWidth, imageHeight, textSize, textLeftMargin;
	private int textTopMargin, saturateTextAlpha, recommendedLabelRow;
	private int recommendedLabelLeftMargin, recommendedLabelTopMargin, recommendedLabelBottomMargin, recommendedLabelTextSize;
	private List<List<OptionImageAdapterData>> adapterData;
	private OptionImageAdapter.Listener onClickListener;
	private String onboadingTitle, onboadingText;
	

	public TriOptionImageAdapter(Context context, int textViewResourceId, List<List<OptionImageAdapterData>> objects, 
			int defaultImageWidth, int defaultImageHeight,
			int defaultTextSize, int defaultTextLeftMargin, int defaultTextTopMargin, int saturateTextAlpha, int recommendedLabelRow,
			int defaultRecommendedLabelLeftMargin, int defaultRecommendedLabelTopMargin, int defaultRecommendedLabelBottomMargin, int defaultRecommendedLabelTextSize,
			OptionImageAdapter.Listener onClickListener) {
		super(context, textViewResourceId, objects);
		this.setAdapterData(objects);
		// Integer math truncates the results. For example, a 1080-pixel screen with a reference
		// width of 240 gives 1080*240/720 = 360. A reference height of 200 then gives 360*200/240
		// = 300. A reference width or height of 0 throws ArithmeticException.
		this.imageWidth = (Screen.getInstance().width()*defaultImageWidth)/720; // TODO - hardcoded reference screen width
		this.imageHeight	= (imageWidth*defaultImageHeight)/defaultImageWidth;

		// Scales with the image width. A reference size of 30 gives 360*30/240 = 45 in the example
		// above.
		this.textSize = (imageWidth*defaultTextSize)/defaultImageWidth;
		this.textLeftMargin = (imageWidth*defaultTextLeftMargin)/defaultImageWidth;
		this.textTopMargin = (imageHeight*defaultTextTopMargin)/defaultImageHeight;
		
		this.saturateTextAlpha = saturateTextAlpha;
		this.recommendedLabelRow = recommendedLabelRow;

		this.recommendedLabelLeftMargin = (imageWidth*defaultRecommendedLabelLeftMargin)/defaultImageWidth;
		this.recommendedLabelTopMargin = (imageHeight*defaultRecommendedLabelTopMargin)/defaultImageHeight;
		this.recommendedLabelBottomMargin = (imageHeight*defaultRecommendedLabelBottomMargin)/defaultImageHeight;
		// Unlike the caption size, this label size scales with the image height.
		this.recommendedLabelTextSize = (imageHeight*defaultRecommendedLabelTextSize)/defaultImageHeight;

		this.onClickListener = onClickListener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TriOptionImageRowView resultView;
		
		if (convertView == null) {
			
			resultView = new TriOptionImageRowView(getContext());
			// These params are created once per row. The height and width are reset on every bind
			// below.
			resultView.setLayoutParams(new AbsListView.LayoutParams(Screen.getInstance().width(), imageHeight)); // TODO - put this in a param somewhere
			resultView.setOnClickListener(this);

			resultView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			resultView.setTextLeftMargin(textLeftMargin);
			resultView.setTextTopMargin(textTopMargin);
			resultView.setSaturateTextAlpha(saturateTextAlpha);

			// Spacing is applied only here, so a recycled row keeps the spacing from when it was
			// created.
			resultView.setDimensions(imageWidth, imageHeight, this.childHorSpacing);
		}
		else {
			resultView = (TriOptionImageRowView) convertView;
		}	
		
		List<OptionImageAdapterData> data = getItem(position);
		
		// adding an onboarding view if necessary (only on the first row)
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) resultView.getLayoutParams();
		// Only position 0 gets the onboarding box, and only when both the title and the text are
		// non-null. Both are read on every bind, so changing them affects later bindings.
		if(position == 0 && this.onboadingText != null && this.onboadingTitle != null){
			// The first cell is pulled up by arrow plus shadow, so that amount is subtracted from
			// the added box height. For example, 300 + 180 - 25 = 455.
			lp.height = imageHeight + resultView.setupOnboardingView(onboadingTitle, onboadingText)
					- OnBoardingTextBox.DEFAULT_ARROW_HEIGHT_FOR_SCREEN - OnBoardingTextBox.DEFAULT_SHADOW_SPACE_FOR_SCREEN;
		}
		else {
			// Resets a recycled row that was row 0. Without this it would keep the box and the
			// taller height.
			resultView.setupOnboardingView(null, null);
			lp.height = imageHeight;
		}

		lp.width = Screen.getInstance().width();
				
		// The row overrides setTag to tag its three cells "position,index".
		resultView.setTag(position);
		resultView.setOptions(data);

		return resultView;
	}

	@Override
	public void onClick(View v) {
		// The tag comes from the row's setTag. A tag of "2,1" gives row 2, column 1. A tag that is
		// missing or not numeric throws here.
		String[] gridPos = ((String)v.getTag()).split(",");
		int row = Integer.valueOf(gridPos[0]);
		int col = Integer.valueOf(gridPos[1]);
		if(this.onClickListener != null){
			OptionImageAdapterData data = getItem(row).get(col);
			this.onClickListener.onOptionImageClicked(data, v, this.getSequentialPositionOfItem(row, col));
		}
	}


	
	public List<List<OptionImageAdapterData>> getAdapterData() {
		return adapterData;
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

	public int getChildHorSpacing() {
		return childHorSpacing;
	}

	public void setChildHorSpacing(int childHorSpacing) {
		this.childHorSpacing = childHorSpacing;
	}

	public void setAdapterData(List<List<OptionImageAdapterData>> adapterData) {
		this.adapterData = adapterData;
	}
	
	/**
	 * Turns a grid position into a flat index by adding up the sizes of the earlier rows. For
	 * example, with rows of sizes 3, 3 and 2, row 2 column 1 gives 3+3+1 = 7.
	 */
	private int getSequentialPositionOfItem(int row, int col){
		int pos = 0;
		for(int i = 0; i < row; i++){
			pos += adapterData.get(i).size();
		}
		pos += col; 
		return pos;
	}
}
