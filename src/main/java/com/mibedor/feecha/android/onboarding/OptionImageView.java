/*
 * A selectable option cell that shows an image, a caption, an onboarding text box, a tick button
 * and a "selected" label. The constructor inflates the layout and styles each child. Most setters
 * forward to the caption or rewrite the layout params of the image and caption in place.
 * setSaturated shows or hides the tick and label before deferring to the parent class.
 * setupOnboardingView shows or hides the onboarding box and returns a height measured once and
 * kept in a static field that every instance shares.
 */
package com.mibedor.feecha.android.onboarding;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.split.CardView;
import com.mibedor.feecha.android.split.MapButton;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.OnBoardingTextBox;
import com.mibedor.feecha.android.ui.SaturateImageView;
import com.mibedor.feecha.android.ui.SaturateRelativeLayout;
import com.mibedor.feecha.android.ui.SaturateTextView;
import com.mibedor.feecha.android.util.Screen;

public class OptionImageView extends SaturateRelativeLayout {
	private SaturateImageView imageView;
	private SaturateTextView textView;
	private OnBoardingTextBox onBoarding;
	/**
	 * Static, so one measured value serves every instance. It stays 0 until the first
	 * setupOnboardingView call with a title and a message, and is never measured again after that,
	 * even for text that would lay out taller.
	 */
	private static int onBoardingHeight;
	private MapButton selectedTick;
	private TextView selectedTextView;
	
	public OptionImageView(Context context) {
		this(context, null);
	}

	public OptionImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OptionImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The inflate must come before the findViewById lookups. If an id is missing from the
		// layout, the lookup returns null and the next call on it throws.
		LayoutInflater.from(context).inflate(R.layout.option_image_row_layout, this);
		imageView = (SaturateImageView)findViewById(R.id.optionImageRow_imageView);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		textView = (SaturateTextView)findViewById(R.id.optionImageRow_textView);
		textView.setTextColor(context.getResources().getColor(R.color.FeechaWhite));
		textView.setIncludeFontPadding(false);
		// No extra spacing and a 0.7 multiplier pack the caption lines tighter than the font's
		// default.
		textView.setLineSpacing(0, 0.7f);

		// Only the caption gets the bold typeface. The selected label is given the light one just
		// below.
		this.setTypeface(FeechaFonts.getBold(context));
		
		onBoarding = (OnBoardingTextBox) findViewById(R.id.optionImageRow_onboardingBox);
		
		this.selectedTick = (MapButton) findViewById(R.id.optionImageRow_selectedTick);
		selectedTick.setDimensions(48); // HARDCODED!!
		selectedTick.setType(MapButton.Type.TICK);
		selectedTick.setChangeBackgroundOnTouch(false);
		selectedTick.setTag("IGNORE_BITMAP_RECYLE");
		this.selectedTextView = (TextView) findViewById(R.id.optionImageRow_selectedTextView);
		selectedTextView.setTypeface(FeechaFonts.getLight(getContext()));
		selectedTextView.setTextColor(getContext().getResources().getColor(R.color.FeechaWhite));
		selectedTextView.setBackgroundColor(getContext().getResources().getColor(R.color.FeechaAwesomeGreyTranslucent));
		selectedTextView.setText("selected");
		selectedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.USERNAME_TEXT_SIZE);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)selectedTextView.getLayoutParams();
		// The label is inset from the left and bottom by the image's frame width, truncated to
		// whole pixels.
		lp.setMargins((int)imageView.getFrameWidth(), 0, 0, (int)imageView.getFrameWidth());
	}
	
	/**
	 * Edits the existing params object in place. The new width is used on the next layout pass.
	 */
	public void setSelectedTextViewWidth(int width){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)selectedTextView.getLayoutParams();
		lp.width = width;
	}
	
	public void setImageResource(int resourceId){
		imageView.setImageResource(resourceId);
	}

	public ImageView getImageView(){
		return this.imageView;
	}
	
	/**
	 * Only swaps the field. The view passed in is not added to this layout, but later image calls
	 * go to it.
	 */
	public void setImageView(SaturateImageView imageView){
		this.imageView = imageView;
	}
	
	public void setText(String text){
		textView.setText(text);
	}
	
	public void setTextSize(int unit, float size){
		textView.setTextSize(unit, size);
	}

	public void setTypeface(Typeface tf){
		textView.setTypeface(tf);
	}
	
	public void setTextColor(int color){
		textView.setTextColor(color);
	}
	
	public void setSaturateTextAlpha(int alpha){
		textView.setSaturateAlpha(alpha);
	}
	
	/**
	 * Replaces only the left margin and keeps the other three.
	 */
	public void setTextLeftMargin(int leftMargin){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)textView.getLayoutParams();
		lp.setMargins(leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
	}
	
	public void setTextTopMargin(int topMargin){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)textView.getLayoutParams();
		lp.setMargins(lp.leftMargin, topMargin, lp.rightMargin, lp.bottomMargin);
	}
	
	public void setImageAndTextDimensions(int width, int height){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)textView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		lp = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
		lp.width = width;
		lp.height = height;
	}
	
	/**
	 * Either argument being null hides the box and clears the image's margins. The method still
	 * returns the cached height, which is 0 if no box has been measured yet. When both are given,
	 * the image gets a negative top margin of arrow height plus shadow space so it overlaps the
	 * box's arrow. For example, an arrow of 20 and a shadow of 5 give a top margin of -25.
	 */
	public int setupOnboardingView(String title, String message){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
		
		if(title == null | message == null){
			onBoarding.setVisibility(View.GONE);
			lp.setMargins(0, 0, 0, 0);
		}
		else{
			lp.setMargins(0, -OnBoardingTextBox.DEFAULT_ARROW_HEIGHT_FOR_SCREEN-OnBoardingTextBox.DEFAULT_SHADOW_SPACE_FOR_SCREEN, 0, 0);
			onBoarding.setTitle(title);
			onBoarding.setMessage(message);
			onBoarding.setVisibility(View.VISIBLE);

			// Measured only on the first visible setup, then reused by every instance.
			if(onBoardingHeight == 0){ // TODO might be better to put this logic into SaturateRelativeLayout
				onBoardingHeight = measureCellHeight(onBoarding);
			}
		}
		return onBoardingHeight;
	}

	@Override
	public void setSaturated(boolean isSaturated){
		// The null guards let this run even if the tick or label field is unassigned.
		if(selectedTick != null){
			selectedTick.setVisibility(isSaturated ? View.VISIBLE : View.INVISIBLE);
		}
		if(selectedTextView != null){
			selectedTextView.setVisibility(isSaturated ? View.VISIBLE : View.INVISIBLE);
		}
		super.setSaturated(isSaturated);
	}
	
	public SaturateTextView getTextView(){
		return textView;
	}
	
	/**
	 * Passes the screen width and 1000 straight through as the width and height measure specs,
	 * then reads back the measured height.
	 */
	private static int measureCellHeight(View cell) {
		cell.measure(Screen.getInstance().width(), 1000);
		return cell.getMeasuredHeight();
	}
}
