/*
 * A horizontal row of three OptionImageViews with an onboarding box, inflated from a layout. Most
 * setters apply the same value to all three cells. setOptions binds up to three data entries and
 * hides the cells it has no entry for. setTag and setOnClickListener are overridden to act on the
 * cells instead of the row. Each cell is tagged "tag,index", which the adapter's onClick parses
 * back. setupOnboardingView mirrors the cell's version: it shifts the first cell and returns a
 * height cached in a static field.
 */
package com.mibedor.feecha.android.onboarding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.onboarding.OptionImageAdapter.OptionImageAdapterData;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.ui.OnBoardingTextBox;
import com.mibedor.feecha.android.ui.SaturateRelativeLayout;
import com.mibedor.feecha.android.util.Screen;

import java.util.ArrayList;
import java.util.List;

/*
 * for displaying  rows of 3 OptionImageAdapterDatas stacked vertically 
 */
public class TriOptionImageRowView extends SaturateRelativeLayout {
	private List<OptionImageView> optionImageViews;
	/**
	 * A separate cache from the one in OptionImageView. It is measured once and then shared by
	 * every row.
	 */
	private static int onBoardingHeight;
	private OnBoardingTextBox onBoardingTextBox;
	
	public TriOptionImageRowView(Context context) {
		this(context, null);
	}

	public TriOptionImageRowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TriOptionImageRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		optionImageViews = new ArrayList<OptionImageView>();
		// Each of the three ids must exist in the layout. A missing one adds null to the list, and
		// later loops would throw on it.
		LayoutInflater.from(context).inflate(R.layout.trip_option_image_row, this);
		optionImageViews.add((OptionImageView)findViewById(R.id.triOption_1));
		optionImageViews.add((OptionImageView)findViewById(R.id.triOption_2));
		optionImageViews.add((OptionImageView)findViewById(R.id.triOption_3));
		this.onBoardingTextBox = (OnBoardingTextBox)findViewById(R.id.triOption_onboardingBox);
	}
	
	/**
	 * Entries beyond three are ignored, and cells without an entry are set to GONE. Every other
	 * visible property is set again on each bind, so a reused row keeps nothing from its last
	 * data.
	 */
	public void setOptions(List<OptionImageAdapterData> options){
		for(int i = 0; i < optionImageViews.size(); i++){
			OptionImageView row = optionImageViews.get(i);
			
			if(i < options.size()){
				OptionImageAdapterData data = options.get(i);
				
				row.setVisibility(View.VISIBLE);
				// Only a positive resource id counts as an image. For 0 or below, the drawable is
				// cleared so a reused cell doesn't keep its old picture.
				if(data.optionImage.getResourceId() > 0){
					row.setImageResource(data.optionImage.getResourceId());
				}
				else {
					// no image resource: clear the image
					row.getImageView().setImageDrawable(null);
				}
				row.setText(data.optionImage.getOptionDisplayString());
				// Saturating a cell also shows its tick and "selected" label.
				row.setSaturated(data.isSelected);
				
				// Text-only options get a solid background: the shared current colour when
				// selected, dark grey otherwise. Image options get 0, which is fully transparent.
				if(data.optionImage.isTextOnlyOption()){
					if(data.isSelected){
						row.setBackgroundColor(SharedFeechaData.getInstance().getCurrentColor());
					}
					else {
						row.setBackgroundColor(Color.parseColor("#3c3c3c"));
					}
				}
				else {
					row.setBackgroundColor(0);
				}
			}
			else {
				row.setVisibility(View.GONE);
			}
			
		}
	}
	
	public void setTextSize(int unit, float size){
		for(int i = 0; i < optionImageViews.size(); i++){
			OptionImageView row = optionImageViews.get(i);
			row.setTextSize(unit, size);
		}
	}

	public void setTypeface(Typeface tf){
		for(int i = 0; i < optionImageViews.size(); i++){
			OptionImageView row = optionImageViews.get(i);
			row.setTypeface(tf);
		}
	}
	
	public void setTextColor(int color){
		for(int i = 0; i < optionImageViews.size(); i++){
			OptionImageView row = optionImageViews.get(i);
			row.setTextColor(color);
		}
	}
	
	public void setSaturateTextAlpha(int alpha){
		for(int i = 0; i < optionImageViews.size(); i++){
			OptionImageView row = optionImageViews.get(i);
			row.setSaturateTextAlpha(alpha);
		}
	}
	
	public void setTextLeftMargin(int leftMargin){
		for(int i = 0; i < optionImageViews.size(); i++){
			OptionImageView row = optionImageViews.get(i);
			row.setTextLeftMargin(leftMargin);
		}
	}
	
	public void setTextTopMargin(int topMargin){
		for(int i = 0; i < optionImageViews.size(); i++){
			OptionImageView row = optionImageViews.get(i);
			row.setTextTopMargin(topMargin);			
		}
	}
	
	/**
	 * Every cell gets the same size, and the selected label matches the cell width. Cells after
	 * the first get childHorSpacing as their left margin and keep their top and bottom margins.
	 */
	public void setDimensions(int width, int height, int childHorSpacing){
		for(int i = 0; i < optionImageViews.size(); i++){
			OptionImageView row = optionImageViews.get(i);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)row.getLayoutParams();
			lp.height = height;
			lp.width = width;

			row.setSelectedTextViewWidth(width);
			
			if(i > 0){
				lp.setMargins(childHorSpacing, lp.topMargin, lp.leftMargin, lp.bottomMargin);				
			}

			row.setImageAndTextDimensions(width, height);
		}
	}

	public int setupOnboardingView(String title, String message){
		// Only the first cell's margins change, whether the box is shown or hidden.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)optionImageViews.get(0).getLayoutParams();
		
		// Either argument being null hides the box. The method still returns the cached height,
		// which is 0 if nothing has been measured yet.
		if(title == null | message == null){
			onBoardingTextBox.setVisibility(View.GONE);			
			lp.setMargins(0, 0, 0, 0);
		}
		else{
			// A negative top margin equal to arrow height plus shadow space pulls the first cell
			// up into the box's arrow area. The adapter subtracts the same amount when it sizes
			// the row.
			lp.setMargins(0, -OnBoardingTextBox.DEFAULT_ARROW_HEIGHT_FOR_SCREEN-OnBoardingTextBox.DEFAULT_SHADOW_SPACE_FOR_SCREEN, 0, 0);			
			onBoardingTextBox.setTitle(title);
			onBoardingTextBox.setMessage(message);
			onBoardingTextBox.setVisibility(View.VISIBLE);

			if(onBoardingHeight == 0){
				onBoardingHeight = measureCellHeight(onBoardingTextBox);
			}
		}
		return onBoardingHeight;
	}
	
	@Override
	public void setTag(Object tag){
		for(int i = 0; i < optionImageViews.size(); i++){
			OptionImageView row = optionImageViews.get(i);			
			row.setTag(tag + "," + i);			
		}
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener){
		for(int i = 0; i < optionImageViews.size(); i++){
			OptionImageView row = optionImageViews.get(i);			
			row.setOnClickListener(listener);			
		}
	}

	/**
	 * Passes the screen width and 1000 straight through as measure specs and returns the resulting
	 * measured height.
	 */
	private static int measureCellHeight(View cell) {
		cell.measure(Screen.getInstance().width(), 1000);
		return cell.getMeasuredHeight();
	}
}
