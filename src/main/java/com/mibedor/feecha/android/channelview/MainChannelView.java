/*
 * Builds the header row in code and sizes it from the screen: text size and padding scale with
 * screen height and width, and onMeasure forces the row height whatever the parent asks. The count
 * circle and the arrow start hidden. The owner shows them through setDropDownArrowVisibility and
 * changeNumberCircleViewVisibility, and lockChannel hides both again. Fixed view ids let the
 * RelativeLayout rules place the circle after the text.
 */
package com.mibedor.feecha.android.channelview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.data.clientserver.ChannelType;
import com.mibedor.feecha.android.split.SplitActivity;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.FeedbackRelativeLayout;
import com.mibedor.feecha.android.ui.NumberCircleView;
import com.mibedor.feecha.android.ui.VerticalArrowContainer;
import com.mibedor.feecha.android.util.Screen;

/**
 * Top row of a ChannelFeedView: the channel's name, an unread-count circle after it, and at the
 * right end the drop-down arrow that opens and closes the row of sub-channels.
 * <p>
 * The arrow has the id 22356 and gets this view's click listener, so its owner can tell a tap on
 * the arrow from a tap on the row.
 */
public class MainChannelView extends FeedbackRelativeLayout {

	/**
	 * 93 px on a 1280 px tall screen.
	 */
	public static int DEFAULT_HEIGHT_FOR_SCREEN = Screen.getInstance().height() * 93 / 1280;

	/**
	 * Package-private so classes in channelview can compare a clicked view's id against it; it is
	 * kept distinct from TEXT_ID.
	 */
	static final int DROP_DOWN_ARROW_ID = 22356;
	private static final int TEXT_ID = 22355;

	private TextView channelText;
	private NumberCircleView numberCircle;
	private VerticalArrowContainer dropDownArrow;
	private ChannelType channelType;
	private int textLeftPadding;

	public MainChannelView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 4% of the screen width, so 28 px on a 720 px wide screen. The value is also used halved
		// as the circle's left margin.
		textLeftPadding = (int) (Screen.getInstance().width() * 0.04F);
		channelText = new TextView(context);
		// The id lets the circle's RIGHT_OF rule anchor to the text.
		channelText.setId(TEXT_ID);
		channelText.setPadding(textLeftPadding, 0, 0, 0);
		channelText.setGravity(Gravity.CENTER_VERTICAL);
		// Size in pixels: SplitActivity's ratio times the screen height, truncated to int.
		channelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SplitActivity.CHANNEL_HEADER_TO_SCREEN_RATIO * Screen.getInstance().height()));
		channelText.setTextColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
		channelText.setTypeface(FeechaFonts.getLight(context));
		channelText.setSingleLine();
		// Full row height, so CENTER_VERTICAL gravity centres the name within the row.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addView(channelText, lp);

		numberCircle = new NumberCircleView(context);
		// The diameter plus 4 px, which leaves 2 px around the circle on each side.
		int circleSize = numberCircle.getRadius() * 2 + 4;
		lp = new RelativeLayout.LayoutParams(circleSize, circleSize);
		lp.addRule(RelativeLayout.RIGHT_OF, TEXT_ID);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		// Half the text padding, so 14 px when the padding is 28.
		lp.leftMargin = textLeftPadding / 2;
		numberCircle.setVisibility(View.GONE);
		addView(numberCircle, lp);

		dropDownArrow = new VerticalArrowContainer(context);
		dropDownArrow.setId(DROP_DOWN_ARROW_ID);
		// As wide as the row is tall, which gives the arrow a square area at the right edge.
		lp = new RelativeLayout.LayoutParams(DEFAULT_HEIGHT_FOR_SCREEN, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		dropDownArrow.setVisibility(View.GONE);
		addView(dropDownArrow, lp);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height spec is discarded and replaced with exactly
		// DEFAULT_HEIGHT_FOR_SCREEN; the width spec passes through unchanged.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(DEFAULT_HEIGHT_FOR_SCREEN, MeasureSpec.EXACTLY));
	}

	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		super.setOnClickListener(onClickListener);
		// Passing the same listener means a tap on the arrow arrives with the arrow as the view
		// and not this row.
		dropDownArrow.setOnClickListener(onClickListener);
	}

	public int getTextLeftPadding() {
		return textLeftPadding;
	}

	/**
	 * A locked channel shows its name in white, with neither arrow nor count.
	 */
	public void lockChannel() {
		// The grey colour is set only in the constructor, so nothing shown here undoes the white.
		channelText.setTextColor(getResources().getColor(R.color.FeechaWhite));
		dropDownArrow.setVisibility(View.GONE);
		numberCircle.setVisibility(View.GONE);
	}

	public void setText(String text) {
		channelText.setText(text);
	}

	public String getText() {
		return channelText.getText().toString();
	}

	public void setChannelType(ChannelType channelType) {
		this.channelType = channelType;
	}

	public ChannelType getChannelType() {
		return channelType;
	}

	public void setDropDownArrowVisibility(int visibility) {
		dropDownArrow.setVisibility(visibility);
	}

	/**
	 * Inverted, the arrow points up: the sub-channels are open.
	 */
	public void setArrowInverted(boolean inverted) {
		dropDownArrow.setInverted(inverted);
	}

	public void changeNumberCircleViewVisibility(int visibility) {
		numberCircle.changeNumCountVisibility(visibility);
	}
}
