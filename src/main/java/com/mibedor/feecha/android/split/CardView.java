/*
 * A RelativeLayout card that inflates card_layout, sizes and styles its children in proportion to
 * the screen, and slides up or down over a paired card. When AnimationUtil.USE_TRANSLATIONS is on,
 * animateUp or animateDown feeds a Scroller through animateOffsetTo. Each frame,
 * postAnimationInvalidate moves offsetPixels through setOffsetPixels and onOffsetPixelsChanged,
 * which set this card's translationY and scale and fade the paired card in viewToDrawShadowOn.
 * completeAnimation then snaps to the end and tells the listener. Otherwise view Animations run,
 * and onAnimationEnd hides the paired card and reports. copyCard mirrors another card's displayed
 * content into this one.
 */
package com.mibedor.feecha.android.split;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.ui.BaseChangeableColorView;
import com.mibedor.feecha.android.ui.EllipsizingTextView;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.ProfileIconView;
import com.mibedor.feecha.android.ui.UIUtil;
import com.mibedor.feecha.android.ui.UsernameTextView;
import com.mibedor.feecha.android.ui.slidingmenu.ColorDrawable;
import com.mibedor.feecha.android.ui.slidingmenu.Scroller;
import com.mibedor.feecha.android.ui.slidingmenu.SinusoidalInterpolator;
import com.mibedor.feecha.android.util.AnimationUtil;
import com.mibedor.feecha.android.util.ColorUtil;
import com.mibedor.feecha.android.util.DimensionUtil;
import com.mibedor.feecha.android.util.Screen;

@SuppressLint("NewApi")
public class CardView extends RelativeLayout
		implements
			Animation.AnimationListener,
			View.OnClickListener,
			BaseChangeableColorView {

	/**
	 * Frame delay used by postOnAnimation below API 16; integer division gives 16 ms, not 16.67.
	 */
	protected static final int ANIMATION_DELAY = 1000 / 60;

	/**
	 * Alpha and scale of the paired card when this card fully covers it (offset 0); both rise
	 * linearly to 1 as the offset reaches cardHeight.
	 */
	private static final float MIN_VIEW_ALPHA = 0.6f;
	private static final float MIN_VIEW_SCALE_RATIO = 0.8f;
	/**
	 * Upper bound, out of 255, for the black overlay alpha in drawCardOverlay.
	 */
	private static final int MAX_MENU_OVERLAY_ALPHA = 185;

	/**
	 * Every Scroller slide lasts this many milliseconds, whatever its distance or velocity.
	 */
	public static final int CARD_SLIDE_DURATION = 480;
	
	public static final int FEECHA_NO_TEXT_HEADER_MAX_LINES = 5;
	/**
	 * These sizes are evaluated once, when the class is initialized, from the screen size at that
	 * moment; e.g. on a 1280 px high screen USERNAME_TEXT_SIZE is (int)35.99 = 35 and
	 * DATE_TEXT_SIZE is (int)30.04 = 30.
	 */
	public static final int FEECHA_IMAGE_HEADER_TEXT_SIZE = DimensionUtil.getScreenProportionalHeight(38);
	public static final int USERNAME_TEXT_SIZE = (int)(0.02812f * Screen.getInstance().height());
	public static final int DATE_TEXT_SIZE = (int)(0.02347f * Screen.getInstance().height());
	public static final int FEECHA_NO_TEXT_HEADER_TOP_MARGIN = DimensionUtil.getScreenProportionalHeight(47);

	public ProfileIconView profilePic;
	public UsernameTextView username;
	public EllipsizingTextView feechaHeader;
	public EllipsizingTextView feechaDescription;
	public ImageView feechaImage;
	public ImageView feechaThumbnailImage;
	public TextView date;
	public RelativeLayout imageLoadingParent;
	public SpecialCardView specialCard;
	public Feecha feecha;
	public String profileImageImageUrl;
	public String feechaImageUrl;
	public String feechaThumbUrl;
	public boolean needsToReloadFeechaImage;
	public boolean needsToReloadProfileImage;
	public int position;
	
	/**
	 * Receives slide-completion callbacks; setListener also hands it to specialCard.
	 */
	private Listener listener;
	/**
	 * The other card in the current slide: the one underneath when sliding up, the one revealed
	 * when sliding down; its scale, alpha and visibility are driven from here.
	 */
	private CardView viewToDrawShadowOn;
	/**
	 * Current vertical offset of this card in pixels: 0 means in place, cardHeight means a full
	 * card height below.
	 */
	private int offsetPixels;

	/**
	 * Per-frame callback that advances the Scroller by one step; postAnimationInvalidate re-posts
	 * it until the slide ends.
	 */
	private final Runnable slideRunnable = new Runnable() {
		public void run() {
			postAnimationInvalidate();
		}
	};

	/**
	 * Extends SpecialCardView.Listener so the same object can be passed on to specialCard;
	 * onAnimtaionComplete gets slideUp, true after animateUp and false after animateDown.
	 */
	public interface Listener extends SpecialCardView.Listener {
		public abstract void onAnimtaionComplete(boolean startMenuList);
	}

	/**
	 * Y goes from 1.0 to 0.0 of this view's own height, so the card starts one height below and
	 * moves into place; slideDownAnimation is the reverse.
	 */
	private Animation slideUpAnimation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
			0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
			0.0f);
	
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	private Animation slideDownAnimation;
	
	private boolean slideUp;
	private Scroller scroller;
	private Drawable cardOverlay;
	/**
	 * Travel distance of a slide, and the divisor for every open ratio.
	 */
	private int cardHeight;

	/**
	 * Target for setClickable and setOnClickListener, which this class redirects to it.
	 */
	private View clickableView;
	
	public CardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		//init
		slideUpAnimation.setDuration(500);
		slideUpAnimation
				.setInterpolator(new SinusoidalInterpolator());
		// Every animation reports to this object, so onAnimationEnd can tell them apart by
		// identity.
		slideUpAnimation.setAnimationListener(this);
		
		fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(500);
		fadeInAnimation
				.setInterpolator(new SinusoidalInterpolator());
		fadeInAnimation.setAnimationListener(this);
		
		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setDuration(500);
		fadeOutAnimation
				.setInterpolator(new SinusoidalInterpolator());
		fadeOutAnimation.setAnimationListener(this);
		
		slideDownAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		slideDownAnimation.setDuration(600);
		slideDownAnimation
				.setInterpolator(new SinusoidalInterpolator());
		slideDownAnimation.setAnimationListener(this);

		cardOverlay = new ColorDrawable(0xff000000);
		cardHeight = SplitActivity.FLIP_HEIGHT;

		scroller = new Scroller(context);
		
		((LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.card_layout, this);

		// These lookups only find children because the inflate call above has already attached
		// card_layout's views to this layout.
		clickableView = (View)findViewById(R.id.card_clickableView);
		imageLoadingParent = (RelativeLayout)findViewById(R.id.card_loadingImageParent);
		TextView loadingText = (TextView)findViewById(R.id.card_loadingPicText);
		loadingText.setTypeface(FeechaFonts.getLight(context));
		loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(0.02347f * Screen.getInstance().height()));
		loadingText.setTextColor(context.getResources().getColor(R.color.FeechaWhite30percent));
		loadingText.setText(R.string.CardView_loading);
		feechaImage = (ImageView)findViewById(R.id.card_pic);
		feechaThumbnailImage = (ImageView)findViewById(R.id.card_thumbnailPic);
		RelativeLayout.LayoutParams topLayoutLayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.card_topLayout).getLayoutParams();
		if(topLayoutLayoutParams != null){
			// The top strip is 5% of screen height, e.g. 64 px on a 1280 px screen.
			topLayoutLayoutParams.height = (int)(Screen.getInstance().height() * 0.05);
		}
		date = (TextView)findViewById(R.id.card_date);
		date.setIncludeFontPadding(false);
		date.setTypeface(FeechaFonts.getLight(context));
		date.setTextColor(SharedFeechaData.getInstance().getCurrentColor());
		// 4% of screen width, e.g. (int)28.8 = 28 on a 720 px wide screen; shared by the profile
		// picture, username and description padding.
		int SIDE_MARGIN = (int)(0.04f * Screen.getInstance().width()); 
		date.setTextSize(TypedValue.COMPLEX_UNIT_PX,  DATE_TEXT_SIZE);
		RelativeLayout.LayoutParams dateLayoutParams = (RelativeLayout.LayoutParams)date.getLayoutParams();
		if(dateLayoutParams != null){
			// A right margin of 20 px at 720 px width, scaled linearly, e.g. 30 px at 1080.
			dateLayoutParams.setMargins(0, 0, (Screen.getInstance().width() * 20) / 720, 0);
		}
		profilePic = (ProfileIconView)findViewById(R.id.card_profilePic);
		profilePic.setBackgroundColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
		RelativeLayout.LayoutParams profileLayoutParams = (RelativeLayout.LayoutParams)profilePic.getLayoutParams();
		// The computed size applies only when the layout left width or height at 0; the picture
		// becomes square at about 17% of screen width, e.g. 184 px at 1080.
		if(profileLayoutParams != null && (profileLayoutParams.width == 0 || profileLayoutParams.height == 0)){
			profileLayoutParams.width = (int)(Screen.getInstance().width() * 0.1708333f);
			profileLayoutParams.height = profileLayoutParams.width;
			profileLayoutParams.setMargins(SIDE_MARGIN, (int)(0.0125f * Screen.getInstance().height()), 0, 0);
			profilePic.setDimensions(profileLayoutParams.width, profileLayoutParams.height);
		}
		username = (UsernameTextView)findViewById(R.id.card_profileUsername);
		username.setIncludeFontPadding(false);
		username.setTypeface(FeechaFonts.getLight(context));
		username.setTextSize(TypedValue.COMPLEX_UNIT_PX,  USERNAME_TEXT_SIZE);
		RelativeLayout.LayoutParams usernameLayoutParams = (RelativeLayout.LayoutParams)username.getLayoutParams();
		if(usernameLayoutParams != null){
			usernameLayoutParams.setMargins(SIDE_MARGIN, 0, 0, 0);
		}
		
		feechaDescription = (EllipsizingTextView)findViewById(R.id.card_description);
		feechaDescription.setGravity(Gravity.BOTTOM);
		feechaDescription.setTypeface(FeechaFonts.getBold(getContext()));
		feechaDescription.setTextColor(context.getResources().getColor(R.color.FeechaWhite));
		feechaDescription.setBackgroundColor(0x00000000);
		feechaDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, FEECHA_IMAGE_HEADER_TEXT_SIZE);
		feechaDescription.setPadding(SIDE_MARGIN, 0, SIDE_MARGIN, SIDE_MARGIN);
		// Puts the grey fade behind the description text so white bold text stays readable over
		// the image.
		setTextGradient(findViewById(R.id.card_gradientBackground));
		
		feechaHeader = (EllipsizingTextView)findViewById(R.id.card_header);
		feechaHeader.setTypeface(FeechaFonts.getBold(context));
		feechaHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX,  (int)(Screen.getInstance().height() * SplitActivity.CHANNEL_HEADER_TO_SCREEN_RATIO));
		feechaHeader.setTextColor(context.getResources().getColor(R.color.FeechaWhite));
		feechaHeader.setMaxLines(FEECHA_NO_TEXT_HEADER_MAX_LINES);
		RelativeLayout.LayoutParams headerLayoutParams = (RelativeLayout.LayoutParams)feechaHeader.getLayoutParams(); 
		// The header's top margin comes from the screen-proportional constant, whatever
		// card_layout set.
		headerLayoutParams.topMargin = FEECHA_NO_TEXT_HEADER_TOP_MARGIN;
		specialCard = (SpecialCardView)findViewById(R.id.card_specialCard);
		// Hidden by default; copyCard copies visibility from the source card.
		specialCard.setVisibility(View.GONE);
	}

	public CardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CardView(Context context) {
		this(context, null);
	}
	
	/**
	 * Makes this card show what another card shows: drawables, texts, typefaces, visibilities,
	 * profile state and special-card data. Username and date colors come from the current app
	 * color, not from the source. A null argument does nothing.
	 */
	public void copyCard(CardView another){
		if(another != null){

			imageLoadingParent.setVisibility(another.imageLoadingParent.getVisibility());

			feecha = another.feecha;
			
			feechaImage.setImageDrawable(another.feechaImage.getDrawable());
			feechaImage.setVisibility(another.feechaImage.getVisibility());
			feechaImage.setScaleType(another.feechaImage.getScaleType());
			
			feechaThumbnailImage.setImageDrawable(another.feechaThumbnailImage.getDrawable());
			feechaThumbnailImage.setVisibility(another.feechaThumbnailImage.getVisibility());
			feechaThumbnailImage.setScaleType(another.feechaThumbnailImage.getScaleType());
			
			profilePic.setImageDrawable(another.profilePic.getDrawable());
			profilePic.setHasSetProfileImage(another.profilePic.hasSetProfileImage());
			profilePic.setUserId(another.profilePic.getUserId());
			// Forces the profile picture to redraw after its drawable and flags changed.
			profilePic.invalidate(0, 0, profilePic.getWidth(), profilePic.getHeight());
			
			feechaDescription.setText(another.feechaDescription.getText());
			feechaDescription.setVisibility(another.feechaDescription.getVisibility());
			feechaDescription.setTypeface(another.feechaDescription.getTypeface());
			
			feechaHeader.setText(another.feechaHeader.getText());
			feechaHeader.setVisibility(another.feechaHeader.getVisibility());
			feechaHeader.setTypeface(another.feechaHeader.getTypeface());
			
			username.setText(another.username.getText());
			username.setVisibility(another.username.getVisibility());
			username.setTextColor(SharedFeechaData.getInstance().getCurrentColor());
			username.setTypeface(another.username.getTypeface());
			
			date.setText(another.date.getText());
			date.setVisibility(another.date.getVisibility());
			date.setTextColor(SharedFeechaData.getInstance().getCurrentColor());
			date.setTypeface(another.date.getTypeface());
			
			specialCard.setVisibility(another.specialCard.getVisibility());
			specialCard.setupSpecialCard(another.specialCard.getCardData());
			
			// Clears any translation left over from an earlier slide so the copy appears in place.
			if(AnimationUtil.USE_TRANSLATIONS){
				setTranslationY(0);
			}
		}
	}
	
	/**
	 * Slides this card from one card height below up to 0, over bottomCard. In the non-translation
	 * branch bottomCard must be non-null. offsetPixels is assigned directly, with translation set
	 * by hand, so the first frame does not fire onOffsetPixelsChanged for the start position.
	 */
	public void animateUp(CardView bottomCard){
		slideUp = true;
		viewToDrawShadowOn = bottomCard;

		if(AnimationUtil.USE_TRANSLATIONS){
			offsetPixels = cardHeight;
			setTranslationY(cardHeight);
			setVisibility(View.VISIBLE);
			animateOffsetTo(0, 0, true);
			// The card underneath starts at full size and shrinks toward 0.8 as this card rises.
			// At offset 0, onOffsetPixelsChanged skips scaling, so it keeps the values from the
			// last nonzero frame.
			if(viewToDrawShadowOn != null){
				viewToDrawShadowOn.setScaleX(1);
				viewToDrawShadowOn.setScaleY(1);
				viewToDrawShadowOn.setAlpha(1);
			}
		}else{
			setVisibility(View.VISIBLE);
			startAnimation(slideUpAnimation);
			viewToDrawShadowOn.startAnimation(fadeOutAnimation);
		}
	}

	/**
	 * Slides this card from 0 down to cardHeight, revealing topCard, which starts at 0.8 scale and
	 * 0.6 alpha and grows back to 1 as the offset grows.
	 */
	public void animateDown(CardView topCard){
		slideUp = false;
		viewToDrawShadowOn = topCard;
		
		if(AnimationUtil.USE_TRANSLATIONS){
			setVisibility(View.VISIBLE);
			setOffsetPixels(0);
			if(viewToDrawShadowOn != null){
				viewToDrawShadowOn.setScaleX(MIN_VIEW_SCALE_RATIO);
				viewToDrawShadowOn.setScaleY(MIN_VIEW_SCALE_RATIO);
				viewToDrawShadowOn.setAlpha(MIN_VIEW_ALPHA);
			}
			animateOffsetTo(cardHeight, 0, true);
		}else{
			setVisibility(View.VISIBLE);
			startAnimation(slideDownAnimation);
			viewToDrawShadowOn.startAnimation(fadeInAnimation);
		}
	}

	/**
	 * Jumps straight to position when there is no distance or animate is false; otherwise starts a
	 * Scroller run and drives it frame by frame through postAnimationInvalidate.
	 */
	protected void animateOffsetTo(int position, int velocity, boolean animate) {
		final int startY = offsetPixels;
		final int dy = position - startY;
		if (dy == 0 || !animate) {
			setOffsetPixels(position);
			stopLayerTranslation();
			return;
		}
		
		int duration;
		velocity = Math.abs(velocity);
		// Example: dy 400 at velocity 2000 gives 4 * round(200) = 800 ms; with velocity 0 a full
		// cardHeight gives 600 ms. Both are replaced below.
		if (velocity > 0) {
			duration = 4 * Math
				.round(1000 * Math.abs((float) dy / velocity));
		} else {
			final float width = cardHeight;
			final float distanceRatio = Math.abs((float) dy / width);
			duration = (int) (distanceRatio * 600);
		}
		// the computed duration is overridden by a fixed slide duration
		duration = CARD_SLIDE_DURATION;
		scroller.startScroll(0, startY, 0, dy, duration);

		// A hardware layer is used while sliding; completeAnimation or the early return removes
		// it.
		startLayerTranslation();
		// Runs the first step at once instead of waiting a frame.
		postAnimationInvalidate();
	}
	
	/**
	 * When a card underneath is present, its offsetPixels field is written here. That write
	 * mirrors the value without moving that card.
	 */
	private void setOffsetPixels(int offsetPixels) {
		// Equal values return early, so repeated frames at the same Y cost nothing.
		if (this.offsetPixels != offsetPixels) {
			onOffsetPixelsChanged(offsetPixels);
			this.offsetPixels = offsetPixels;
			if(viewToDrawShadowOn != null){
				viewToDrawShadowOn.offsetPixels = this.offsetPixels;
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void onOffsetPixelsChanged(int offsetPixels) {
		if(AnimationUtil.USE_TRANSLATIONS){
			setTranslationY(offsetPixels);
			invalidate();
			if(viewToDrawShadowOn != null){
				// Example: cardHeight 800 and offset 400 give ratio 0.5, scale 0.8 + 0.2 * 0.5 =
				// 0.9 and alpha 0.6 + 0.4 * 0.5 = 0.8.
				float openRatio = offsetPixels / (float)cardHeight;
				
				if(openRatio > 0){
					float currentScale = MIN_VIEW_SCALE_RATIO + ((1 - MIN_VIEW_SCALE_RATIO) * openRatio);
					viewToDrawShadowOn.setScaleX(currentScale);
					viewToDrawShadowOn.setScaleY(currentScale);
					viewToDrawShadowOn.setAlpha(MIN_VIEW_ALPHA + (openRatio * (1 - MIN_VIEW_ALPHA)));
					viewToDrawShadowOn.invalidate();
				}
			}
		}else{
			// offsetTopAndBottom shifts top and bottom by the same delta, so the bottom edge lands
			// at y = offsetPixels.
			offsetTopAndBottom(offsetPixels - this.getBottom());
			invalidate();
		}
	}
	
	/**
	 * Steps the Scroller and re-posts itself until the current Y equals the final Y. When the
	 * Scroller reports no further movement or the end is reached, it finishes through
	 * completeAnimation.
	 */
	private void postAnimationInvalidate() {
		if (scroller.computeScrollOffset()) {
			final int oldY = offsetPixels;
			final int y = scroller.getCurrY();
			if (y != oldY) {
				setOffsetPixels(y);
			}
			if (y != scroller.getFinalY()) {
				postOnAnimation(slideRunnable);
				return;
			}
		}
		completeAnimation();
	}

	@Override
	@SuppressLint("NewApi")
	public void postOnAnimation(Runnable action) {
		// Choreographer-based posting exists from API 16; older devices fall back to a fixed
		// delay.
		if (Build.VERSION.SDK_INT >= 16) {
			super.postOnAnimation(action);
		} else {
			postDelayed(action, ANIMATION_DELAY);
		}
	}

	/**
	 * Aborts the Scroller and applies its final Y, so the card ends exactly at the target even if
	 * the last frame stopped short. It then drops the hardware layer and reports the slide
	 * direction.
	 */
	private void completeAnimation() {
		scroller.abortAnimation();

		final int finalY = scroller.getFinalY();
		setOffsetPixels(finalY);

		stopLayerTranslation();
		if(this.listener != null){
			listener.onAnimtaionComplete(slideUp);
		}
	}

	private void offsetBottomCard(int offsetPixels) {
		final float openRatio = ((float) cardHeight - offsetPixels) / cardHeight;

		if(AnimationUtil.USE_TRANSLATIONS){
			int mCardTop = (int) (-openRatio * cardHeight * 0.25f);
			setTranslationY(mCardTop);
		}else{
			final int oldCardTop = viewToDrawShadowOn.getTop();
			final int offset = (int) (-openRatio * cardHeight * 0.25f)
					- oldCardTop;
			offsetLeftAndRight(offset);
		}
	}

	private void startLayerTranslation() {
		if(AnimationUtil.USE_TRANSLATIONS){
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	private void stopLayerTranslation() {
		if(AnimationUtil.USE_TRANSLATIONS){
			setLayerType(View.LAYER_TYPE_NONE, null);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	/**
	 * Draws a black band from the top down to offsetPixels whose alpha fades as the card opens:
	 * offset 0 gives 185, and half of cardHeight gives (int)92.5 = 92.
	 */
	protected void drawCardOverlay(Canvas canvas, int offsetPixels) {
		final int width = getWidth();
		final float openRatio = offsetPixels / (float)cardHeight;
		cardOverlay.setBounds(0, 0, width, 0 + offsetPixels);
		cardOverlay.setAlpha((int)(MAX_MENU_OVERLAY_ALPHA * (1.f - openRatio)));
		cardOverlay.draw(canvas);
	}

	public Listener getListener() {
		return listener;
	}

	/**
	 * specialCard shares the same listener, so its events reach the same handler.
	 */
	public void setListener(Listener listener) {
		if(specialCard != null){
			specialCard.setListener(listener);
		}
		this.listener = listener;
	}

	/**
	 * Only the non-translation branches start these Animation objects, so this runs only when
	 * USE_TRANSLATIONS is off.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		// When this card slides down or the card underneath fades out, the card underneath is
		// hidden. Only the slide's end triggers the callback, not a fade's.
		if (animation.equals(slideDownAnimation) || animation.equals(fadeOutAnimation)) {
			viewToDrawShadowOn.setVisibility(View.INVISIBLE);
			if(animation.equals(slideDownAnimation) && listener != null){
				listener.onAnimtaionComplete(slideUp);
			}
		} else if (animation.equals(slideUpAnimation) || animation.equals(fadeInAnimation)) {
			if(animation.equals(slideUpAnimation) && listener != null){
				listener.onAnimtaionComplete(slideUp);
			}
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Restores full scale and alpha after this card has served as the shrunk, faded card
	 * underneath; only in translation mode.
	 */
	public void reset(){
		if(AnimationUtil.USE_TRANSLATIONS){
			this.setScaleX(1);
			this.setScaleY(1);
			this.setAlpha(1);
		}
	}
	
	@Override
	public void setClickable(boolean click){
		// Clickability and click listeners go to the inner clickable view, not to this layout.
		clickableView.setClickable(click);
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener){
		clickableView.setOnClickListener(listener);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Installs a vertical gradient of one grey on the view: the second argument of ColorUtil.color
	 * rises from 0 to 1 at stops 0, .6, .7, .75 and 1. The shader is built on resize from
	 * view.getHeight(), and REPEAT tiles it past that height.
	 */
	public static void setTextGradient(final View view) {
		ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
			@Override
			public Shader resize(int width, int height) {
				LinearGradient lg = new LinearGradient(0, 0, 0, view.getHeight(),
						new int[]{ ColorUtil.color(R.color.FeechaAwesomeGrey, 0.0f), ColorUtil.color(R.color.FeechaAwesomeGrey, .1f), ColorUtil.color(R.color.FeechaAwesomeGrey, .2f), ColorUtil.color(R.color.FeechaAwesomeGrey, .3f), ColorUtil.color(R.color.FeechaAwesomeGrey, 1.0f)
						},
						new float[]{
							0, .6f, .7f, .75f, 1
						},
							Shader.TileMode.REPEAT);
				return lg;
			}
		};

		PaintDrawable p = new PaintDrawable();
		p.setShape(new RectShape());
		p.setShaderFactory(sf);
		UIUtil.setBackground(view, p);
	}
	
	@Override
	public void onAppColorChanged(int appColor) {
		// Only the date follows app color changes here; the username color is set only in
		// copyCard.
		date.setTextColor(SharedFeechaData.getInstance().getCurrentColor());
	}
}
