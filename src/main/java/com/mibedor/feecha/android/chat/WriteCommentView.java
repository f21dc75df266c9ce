/*
 * Compound view showing a bordered "write a comment" text box centred horizontally with a chat
 * icon to its right. Sizes come from DimensionUtil screen-proportional helpers and
 * setHighlightColor recolours both children together.
 */
package com.mibedor.feecha.android.chat;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.ui.BorderedTextView;
import com.mibedor.feecha.android.ui.ChatIcon;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.UIUtil;
import com.mibedor.feecha.android.util.ColorUtil;
import com.mibedor.feecha.android.util.DimensionUtil;

public class WriteCommentView extends RelativeLayout {
	
	private BorderedTextView textView;
	private ChatIcon chatIcon;
	
	//text box
	private static final int TEXT_BOX_WIDTH = DimensionUtil.getScreenProportionalWidth(644);
	private static final int TEXT_BOX_BORDER_WIDTH = DimensionUtil.getScreenProportionalWidth(2, 720);
	private static final int TEXT_BOX_PADDING = DimensionUtil.getScreenProportionalHeight(11, 1180);
	private static final int CHAT_ICON_LEFT_MARGIN = DimensionUtil.getScreenProportionalWidth(9);
	
	private static final int TEXT_BOX_TEXT_SIZE = DimensionUtil.getScreenProportionalHeight(30);

	public WriteCommentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		
		
		textView = new BorderedTextView(context);
		textView.setText("write a comment");
		textView.setPadding(
				TEXT_BOX_PADDING,
				TEXT_BOX_PADDING,
				TEXT_BOX_PADDING,
				TEXT_BOX_PADDING);
		// The id lets the icon's RIGHT_OF rule refer to the text box; it must stay unique among
		// this layout's children.
		textView.setId(1);
		textView.setTypeface(FeechaFonts.getRegular(getContext()));
		textView.setBackgroundColor(ColorUtil.color(R.color.FeechaWhite));
		// Pixel units, because the size is already in pixels.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_BOX_TEXT_SIZE);
		textView.setBorderProps(Color.rgb(205,205,205), TEXT_BOX_BORDER_WIDTH);
		textView.setShouldDrawBorder(true);
		LayoutParams lp = new LayoutParams(TEXT_BOX_WIDTH, LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(lp);
		// This call runs after setBackgroundColor, so it decides the final background.
		UIUtil.setBackground(textView,ColorUtil.color(R.color.FeechaWhite, 0.5f), ColorUtil.color(R.color.FeechaWhite));
		setGravity(Gravity.CENTER_HORIZONTAL);
		this.addView(textView);
		
		
		chatIcon = new ChatIcon(context);
		chatIcon.setIconProps(
				DimensionUtil.getScreenProportionalHeight(17, 1180),
				104,
				28,
				ChatIcon.Type.EMPTY,
				0.8f);
		chatIcon.setPadding(0,0,0,0);
		// Dimensions are read only after setIconProps, and the icon's layout params are sized from
		// them, so this order must be kept.
		float[] dim = chatIcon.getDimensions();
		LayoutParams lp1 = new LayoutParams((int)dim[0], (int)dim[1]);
		lp1.addRule(RelativeLayout.RIGHT_OF, textView.getId());
		lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		lp1.leftMargin = CHAT_ICON_LEFT_MARGIN;
		chatIcon.setLayoutParams(lp1);
		this.addView(chatIcon);
	}

	public WriteCommentView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WriteCommentView(Context context) {
		this(context, null);
	}
	
	/**
	 * Text colour and icon colour always change together.
	 */
	public void setHighlightColor(int color) {
		textView.setTextColor(color);
		chatIcon.setChatIconColor(color);
	}
}
