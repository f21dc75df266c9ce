/*
 * Builds a card view that fills itself with a background image chosen by the card's type and
 * frames it with four corner images joined by four white lines. Text overlays and two transparent
 * tap areas sit on top of the image. They are placed by scaling coordinates from a 720x818
 * reference design to the real flip height and screen width. setupSpecialCard hides every overlay,
 * then runs the one setup method for the card's type, which sizes, positions and fills only the
 * views that type uses. Taps on the card or on the tap areas are passed to the Listener.
 */
package com.mibedor.feecha.android.split;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.util.Screen;

public class SpecialCardView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Reference design size. Setup methods give positions and text sizes in this space and scale
	 * them by SplitActivity.FLIP_HEIGHT / 818 vertically and by screen width / 720 horizontally.
	 * For example, a flip height of 409 gives a ratio of 0.5, so 36 px text becomes 18 px.
	 */
	private static final int DEFAULT_HEIGHT = 818;
	private static final int DEFAULT_WIDTH = 720;
	
	/**
	 * Fixed ids for the four corner images, so the RelativeLayout rules of the connecting lines
	 * can anchor to them. These rules are resolved among the children of this layout.
	 */
	private static final int LEFT_TOP_ID = 23;
	private static final int RIGHT_TOP_ID = 24;
	private static final int RIGHT_BOTTOM_ID = 25;
	private static final int LEFT_BOTTOM_ID = 26;
	
	/**
	 * Universal Image Loader options: cache in memory and on disk, decode to RGB_565 (two bytes
	 * per pixel, no alpha), and downsample by an integer factor.
	 */
	private static final DisplayImageOptions options = 
			new DisplayImageOptions.Builder()
				.displayer(new SimpleBitmapDisplayer())
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build(); 
	
	/**
	 * onSpecialCardClicked reports a tap on the card as a whole. onSpecialCardOptionClicked
	 * reports a tap on the ok area with accepted true, or on the cancel area with accepted false.
	 */
	public static interface Listener {
		public void onSpecialCardClicked(SpecialCardData data);
		public void onSpecialCardOptionClicked(SpecialCardData data, boolean accepted);
	}
	
	/**
	 * The card currently shown, or null before the first setup. setupSpecialCard compares new data
	 * against it to skip rebuilding, and onClick passes it to the listener.
	 */
	private SpecialCardData data;
	/**
	 * Grey paint read by imageView's onDraw. It is assigned later in the constructor than
	 * imageView, but it is only read at draw time.
	 */
	private Paint paint;
	private TextView messageTextView;
	private TextView interestTextView;
	private TextView locationTextView;
	private TextView subtitleTextView;
	private ImageView imageView;
	/**
	 * Transparent views used purely as tap regions over parts of the background image. They start
	 * at 0x0 and are given a size only for WHATS_HOT_UNLOCK.
	 */
	private View okButton;
	private View cancelButton;
	
	private Listener listener;

	public SpecialCardView(Context context) {
		this(context, null);
	}
	
	public SpecialCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SpecialCardView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Registers the card itself, so onClick receives this view. Whether card taps arrive at
		// all depends on setClickable, which setupSpecialCard switches per card type.
		setOnClickListener(this);
		
		// Draws the image first, then a grey strip 5 px tall across its top edge.
		imageView = new ImageView(context) {
			@Override
			public void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				canvas.drawRect(0, 0, getWidth(), 5, paint);
			}
		};
		// CENTER_INSIDE keeps the image's aspect ratio and only scales it down, never up.
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		messageTextView = new TextView(context);
		messageTextView.setTypeface(FeechaFonts.getLight(context));
		messageTextView.setTextColor(context.getResources().getColor(R.color.FeechaWhite));
		addView(messageTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		locationTextView = new TextView(context);
		locationTextView.setTypeface(FeechaFonts.getLight(context));
		locationTextView.setTextColor(context.getResources().getColor(R.color.FeechaWhite));
		addView(locationTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		interestTextView = new TextView(context);
		interestTextView.setTypeface(FeechaFonts.getLight(context));
		interestTextView.setTextColor(context.getResources().getColor(R.color.FeechaWhite));
		addView(interestTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		subtitleTextView = new TextView(context);
		subtitleTextView.setTypeface(FeechaFonts.getLight(context));
		subtitleTextView.setTextColor(context.getResources().getColor(R.color.FeechaWhite));
		addView(subtitleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		((LayoutParams) subtitleTextView.getLayoutParams()).addRule(CENTER_HORIZONTAL);
		// Side padding scales 42 px at 720 px width. On a 1080 px wide screen that is 1080 * 42 /
		// 720 = 63 px; integer division truncates any remainder.
		int subTitlePadding = Screen.getInstance().width() * 42 / DEFAULT_WIDTH; 
		subtitleTextView.setPadding(subTitlePadding, 0, subTitlePadding, 0);
		
		okButton = new View(context);
		okButton.setBackgroundColor(Color.TRANSPARENT);
		okButton.setOnClickListener(this);
		// A 0x0 size keeps the area untappable until setupCardForWhatsHotUnlock resizes it.
		addView(okButton, new LayoutParams(0, 0));

		cancelButton = new View(context);
		cancelButton.setBackgroundColor(Color.TRANSPARENT);
		cancelButton.setOnClickListener(this);
		addView(cancelButton, new LayoutParams(0, 0));
		
		// A ViewGroup skips its own onDraw by default; this turns it back on.
		setWillNotDraw(false);
		paint = new Paint();
		paint.setColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		// Corner size scales 138 px at 1280 px screen height, and width keeps the 127:138 aspect.
		// For a 1920 px height: cornerHeight = 207, cornerWidth = 207*127/138 = 190,
		// cornerLineYMargin = 33, cornerLineXMargin = 190*25/127 = 37, lineHeight = 828/138 + 1 =
		// 7, and lineWidth = 760/127 = 5. The divisions run in int arithmetic before Math.ceil is
		// applied.
		final int cornerHeight = (Screen.getInstance().height() * 138) / 1280; 
		final int cornerWidth = (cornerHeight * 127) / 138;
		final int cornerLineYMargin = (cornerHeight * 22) / 138;
		final int cornerLineXMargin = (cornerWidth * 25) / 127;
		final int lineHeight = (int) Math.ceil((cornerHeight * 4) / 138) + 1;
		final int lineWidth = (int) Math.ceil((cornerWidth * 4) / 127);
		
		// Top Left Corner
		final ImageView topLeftCorner = new ImageView(context);
		// Screens 800 px wide or narrower get the smaller drawable variants.
		topLeftCorner.setImageResource(
				Screen.getInstance().width() <= 800 ? 
						R.drawable.card_top_left_corner_low : R.drawable.card_top_left_corner);
		topLeftCorner.setScaleType(ImageView.ScaleType.FIT_XY);
		topLeftCorner.setId(LEFT_TOP_ID);
		LayoutParams topLeftParams = new LayoutParams(cornerWidth, cornerHeight);
		// Carries no alignment rules, so RelativeLayout places it at the top-left.
		addView(topLeftCorner, topLeftParams);
		
		// Top Right Corner
		final ImageView topRightCorner = new ImageView(context);
		topRightCorner.setImageResource(
				Screen.getInstance().width() <= 800 ? 
						R.drawable.card_top_right_corner_low : R.drawable.card_top_right_corner);
		topRightCorner.setScaleType(ImageView.ScaleType.FIT_XY);
		topRightCorner.setId(RIGHT_TOP_ID);
		LayoutParams topRightParams = new LayoutParams(cornerWidth, cornerHeight);
		topRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(topRightCorner, topRightParams);

		// Bottom Right Corner
		final ImageView bottomRightCorner = new ImageView(context);
		bottomRightCorner.setImageResource(
				Screen.getInstance().width() <= 800 ? 
						R.drawable.card_bottom_right_corner_low : R.drawable.card_bottom_right_corner);
		bottomRightCorner.setScaleType(ImageView.ScaleType.FIT_XY);
		bottomRightCorner.setId(RIGHT_BOTTOM_ID);
		LayoutParams bottomRightParams = new LayoutParams(cornerWidth, cornerHeight);
		bottomRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bottomRightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(bottomRightCorner, bottomRightParams);
		
		// Bottom Left Corner 
		final ImageView bottomLeftCorner = new ImageView(context);
		bottomLeftCorner.setImageResource(
				Screen.getInstance().width() <= 800 ? 
				R.drawable.card_bottom_left_corner_low : R.drawable.card_bottom_left_corner);
		bottomLeftCorner.setScaleType(ImageView.ScaleType.FIT_XY);
		bottomLeftCorner.setId(LEFT_BOTTOM_ID);
		LayoutParams bottomLeftParams = new LayoutParams(cornerWidth, cornerHeight);
		bottomLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bottomLeftParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(bottomLeftCorner, bottomLeftParams);
		
		// Left Line
		final View leftLine = new View(context);
		leftLine.setBackgroundColor(context.getResources().getColor(R.color.FeechaWhite));
		// The ABOVE and BELOW rules stretch this line between the two left corners despite its
		// WRAP_CONTENT height. ALIGN_LEFT plus the left margin shifts it inward by
		// cornerLineXMargin from the corners' left edge.
		LayoutParams leftLineParams = new LayoutParams(lineWidth, LayoutParams.WRAP_CONTENT);
		leftLineParams.addRule(RelativeLayout.ABOVE, LEFT_BOTTOM_ID);
		leftLineParams.addRule(RelativeLayout.BELOW, LEFT_TOP_ID);
		leftLineParams.addRule(RelativeLayout.ALIGN_LEFT, LEFT_TOP_ID);
		leftLineParams.setMargins(cornerLineXMargin, 0, 0, 0);
		addView(leftLine, leftLineParams);
		
		// Right Line
		final View rightLine = new View(context);
		rightLine.setBackgroundColor(context.getResources().getColor(R.color.FeechaWhite));
		LayoutParams rightLineParams = new LayoutParams(lineWidth, LayoutParams.WRAP_CONTENT);
		rightLineParams.addRule(RelativeLayout.ABOVE, RIGHT_BOTTOM_ID);
		rightLineParams.addRule(RelativeLayout.BELOW, RIGHT_TOP_ID);
		rightLineParams.addRule(RelativeLayout.ALIGN_RIGHT, RIGHT_TOP_ID);
		// With ALIGN_RIGHT, the right margin shifts this line inward from the right edge of the
		// right corners.
		rightLineParams.setMargins(0, 0, cornerLineXMargin, 0);
		addView(rightLine, rightLineParams);
		
		// Top Line
		final View topLine = new View(context);
		topLine.setBackgroundColor(context.getResources().getColor(R.color.FeechaWhite));
		// RIGHT_OF and LEFT_OF span this line between the top corners. ALIGN_TOP plus the top
		// margin moves it down by cornerLineYMargin.
		LayoutParams topLineParams = new LayoutParams(LayoutParams.WRAP_CONTENT, lineHeight);
		topLineParams.addRule(RelativeLayout.RIGHT_OF, LEFT_TOP_ID);
		topLineParams.addRule(RelativeLayout.LEFT_OF, RIGHT_TOP_ID);
		topLineParams.addRule(RelativeLayout.ALIGN_TOP, LEFT_TOP_ID);
		topLineParams.setMargins(0, cornerLineYMargin, 0, 0);
		addView(topLine, topLineParams);
		
		// Bottom Line
		final View bottomLine = new View(context);
		bottomLine.setBackgroundColor(context.getResources().getColor(R.color.FeechaWhite));
		LayoutParams bottomLineParams = new LayoutParams(LayoutParams.WRAP_CONTENT, lineHeight);
		bottomLineParams.addRule(RelativeLayout.RIGHT_OF, LEFT_BOTTOM_ID);
		bottomLineParams.addRule(RelativeLayout.LEFT_OF, RIGHT_BOTTOM_ID);
		bottomLineParams.addRule(RelativeLayout.ALIGN_BOTTOM, LEFT_BOTTOM_ID);
		// Mirrors the top line: ALIGN_BOTTOM plus the bottom margin lifts it up by
		// cornerLineYMargin from the bottom corners' bottom edge.
		bottomLineParams.setMargins(0, 0, 0, cornerLineYMargin);
		addView(bottomLine, bottomLineParams);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	private void setupCardForNews() {
		// The text size uses COMPLEX_UNIT_PX, so 36 * heightRatio is a raw pixel size. The top
		// margin places the subtitle at y = 690 in reference space. The news, swipe-up and menus
		// setups differ only in this margin (690, 620, 680) and in the string shown.
		final float heightRatio = SplitActivity.FLIP_HEIGHT / (float) DEFAULT_HEIGHT;
		
		// News
		subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * heightRatio);
		((LayoutParams) subtitleTextView.getLayoutParams()).setMargins(0, (int) (690 * heightRatio), 0, 0);
		subtitleTextView.setGravity(Gravity.CENTER);
		subtitleTextView.setVisibility(View.VISIBLE);
		subtitleTextView.setText(getContext().getString(R.string.SpecialCard_news));
	}
	
	private void setupCardForSwipeUp() {
		final float heightRatio = SplitActivity.FLIP_HEIGHT / (float) DEFAULT_HEIGHT;
		
		// Swipe Up
		subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * heightRatio);
		((LayoutParams) subtitleTextView.getLayoutParams()).setMargins(0, (int) (620 * heightRatio), 0, 0);
		subtitleTextView.setGravity(Gravity.CENTER);
		subtitleTextView.setVisibility(View.VISIBLE);
		subtitleTextView.setText(getContext().getString(R.string.SpecialCard_swipeUp));
	}

	private void setupCardForMenus() {
		final float heightRatio = SplitActivity.FLIP_HEIGHT / (float) DEFAULT_HEIGHT;
		
		// Menus
		subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * heightRatio);
		((LayoutParams) subtitleTextView.getLayoutParams()).setMargins(0, (int) (680 * heightRatio), 0, 0);
		subtitleTextView.setGravity(Gravity.CENTER);
		subtitleTextView.setVisibility(View.VISIBLE);
		subtitleTextView.setText(getContext().getString(R.string.SpecialCard_menus));
	}
	
	private void setupCardForNoFeechas() {
		final float heightRatio = SplitActivity.FLIP_HEIGHT / (float) DEFAULT_HEIGHT;
		
		// Text 1
		messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * heightRatio);
		((LayoutParams) messageTextView.getLayoutParams()).setMargins(0, (int) (160 * heightRatio), 0, 0);
		messageTextView.setGravity(Gravity.CENTER);
		messageTextView.setVisibility(View.VISIBLE);
		// The {interest} placeholder gets the location name when the current channel name equals
		// UserChannel.CLIENT_ALL, otherwise the channel name. A location name longer than 15
		// characters is cut to its first 13 plus "...". For example, a 20-character name becomes
		// 16 characters, while a 15-character name is kept whole. Both current and suggested
		// channels must be present in data.
		messageTextView.setText(getContext().getResources().getString(R.string.SpecialCard_noFeechas).replace("{interest}", 
					data.getCurrentChannel().getChannelName().equals(UserChannel.CLIENT_ALL) ? 
							(data.getCurrentChannel().getLocationName().length() > 15 ? data.getCurrentChannel().getLocationName().substring(0, 13) + "..." : data.getCurrentChannel().getLocationName()) : data.getCurrentChannel().getChannelName()
				));
		
		// Interest
		interestTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 72 * heightRatio);
		((LayoutParams) interestTextView.getLayoutParams()).setMargins(0, (int) (296 * heightRatio), 0, 0);
		((LayoutParams) interestTextView.getLayoutParams()).addRule(CENTER_HORIZONTAL);
		// Adding CENTER_HORIZONTAL again on a later setup just sets the same rule again.
		interestTextView.setVisibility(View.VISIBLE);
		interestTextView.setText(data.getSuggestedChannel().getChannelName());
		
		// Location
		locationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 72 * heightRatio);
		((LayoutParams) locationTextView.getLayoutParams()).setMargins(0, (int) (414 * heightRatio), 0, 0);
		((LayoutParams) locationTextView.getLayoutParams()).addRule(CENTER_HORIZONTAL);
		locationTextView.setVisibility(View.VISIBLE);
		locationTextView.setText(data.getSuggestedChannel().getLocationName());
		
		// Lets taps on the whole card reach onClick, which reports them as onSpecialCardClicked.
		setClickable(true);
	}
	
	private void setupCardForTheEnd() {
		final float heightRatio = SplitActivity.FLIP_HEIGHT / (float) DEFAULT_HEIGHT;
		
		// Text 1
		messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * heightRatio);
		((LayoutParams) messageTextView.getLayoutParams()).setMargins(0, (int) (158 * heightRatio), 0, 0);
		messageTextView.setGravity(Gravity.CENTER);
		messageTextView.setVisibility(View.VISIBLE);
		// Unlike the no-feechas card, the placeholder takes the current channel name directly,
		// with no location fallback and no truncation.
		messageTextView.setText(getContext().getResources().getString(R.string.SpecialCard_theEnd)
				.replace("{interest}", data.getCurrentChannel().getChannelName()));
		
		// Interest
		interestTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 72 * heightRatio);
		((LayoutParams) interestTextView.getLayoutParams()).setMargins(0, (int) (298 * heightRatio), 0, 0);
		((LayoutParams) interestTextView.getLayoutParams()).addRule(CENTER_HORIZONTAL);
		interestTextView.setVisibility(View.VISIBLE);
		interestTextView.setText(data.getSuggestedChannel().getChannelName());
		
		// Location
		locationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 72 * heightRatio);
		((LayoutParams) locationTextView.getLayoutParams()).setMargins(0, (int) (420 * heightRatio), 0, 0);
		((LayoutParams) locationTextView.getLayoutParams()).addRule(CENTER_HORIZONTAL);
		locationTextView.setVisibility(View.VISIBLE);
		locationTextView.setText(data.getSuggestedChannel().getLocationName());
		
		setClickable(true);
	}
	
	private void setupCardForWhatsHotUnlock() {
		final float heightRatio = SplitActivity.FLIP_HEIGHT / (float) DEFAULT_HEIGHT;
		// The tap areas take x, width and height from the width ratio and y from the height ratio,
		// so each area keeps its aspect as screen width changes. On a 1080 px wide screen,
		// widthRatio is 1.5, and the ok area is 633x198 at x = 229.
		final float widthRatio = (Screen.getInstance().width() / (float) DEFAULT_WIDTH);
		
		// Buttons
		int x = (int) (153 * widthRatio);
		int y = (int) (535 * heightRatio);
		int width = (int) (422 * widthRatio);
		int height = (int) (132 * widthRatio);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) okButton.getLayoutParams();
		// Params come from the addView calls in the constructor. Margins count from the parent's
		// top-left because these views carry no alignment rules.
		if (params != null) {
			params.width = width;
			params.height = height;
			params.setMargins(x, y, 0, 0);
		}
		okButton.setVisibility(View.VISIBLE);

		x = (int) (261 * widthRatio);
		y = (int) (692 * heightRatio);
		width = (int) (190 * widthRatio);
		height = (int) (47 * widthRatio);
		params = (RelativeLayout.LayoutParams) cancelButton.getLayoutParams();
		if (params != null) {
			params.width = width;
			params.height = height;
			params.setMargins(x, y, 0, 0);
		}
		cancelButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Null until setupSpecialCard has accepted non-null data.
	 */
	public SpecialCardData getCardData() {
		return data;
	}
	
	public void setupSpecialCard(SpecialCardData cardData) {
		// Null input is ignored. Data equal to the current card skips the rebuild, so setting the
		// same card again leaves the views untouched.
		if (cardData != null && (data == null || !data.equals(cardData))) {
			data = cardData;
			// The background image comes from the drawableId carried by the card type.
			imageView.setImageResource(data.getCardType().drawableId);
			
			// Set visibilities to gone
			interestTextView.setVisibility(View.GONE);
			messageTextView.setVisibility(View.GONE);
			locationTextView.setVisibility(View.GONE);
			subtitleTextView.setVisibility(View.GONE);
			okButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			// Card taps start disabled on each setup. WHATS_HOT_UNLOCK leaves them off, so only
			// its ok and cancel areas respond.
			setClickable(false);
			
			// The four types in the last group show only their background image but accept card
			// taps. Types handled by default show the image and stay untappable.
			switch (data.getCardType()) {
			case SWIPE_UP_TUTORIAL:
				setupCardForSwipeUp();
				break;
			case NEWS_TUTORIAL:
				setupCardForNews();
				break;
			case SWIPE_MENUS_TUTORIAL:
				setupCardForMenus();
				break;
			case THE_END:
				setupCardForTheEnd();
				break;
			case NO_FEECHAS:
				setupCardForNoFeechas();
				break;
			case WHATS_HOT_UNLOCK:
				setupCardForWhatsHotUnlock();
				break;
			case RATE_5_STARS:
			case WHATS_HOT_THANKS:
			case LOCATION_DISABLED:
			case NEEDS_FRIENDS:
				setClickable(true);
				break;
			default:
				break;
			}
			// Redraws with the new image and overlays.
			invalidate();
		}
	}

	@Override
	public void onClick(View view) {
		// Routes by source view: the card itself reports a card click, and the ok and cancel areas
		// report an option click with true and false. With no listener set, taps are dropped.
		if (view instanceof SpecialCardView) {
			final SpecialCardView cardView = (SpecialCardView) view;
			if (listener != null) {
				listener.onSpecialCardClicked(cardView.getCardData());
			}
		} else if (view.equals(okButton)) {
			if (listener != null) {
				listener.onSpecialCardOptionClicked(data, true);
			}
		} else if (view.equals(cancelButton)) {
			if (listener != null) {
				listener.onSpecialCardOptionClicked(data, false);
			}
		}
	}
	
	public Listener getListener() {
		return listener;
	}

	/**
	 * Passing null stops all callbacks, since onClick checks for null before each call.
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}
}
