/*
 * Drives one on-screen card (actualView) and two copy views (dummyBottomView, dummyTopView) that
 * animate the change from one list item to the next, instead of inflating a row per item.
 * slideAnimate, alphaAnimate and noAnimate each set the animation mode and call the private
 * getView(position). getView copies the current card into both dummies, sets their visibility by
 * the move's direction against prevPosition, and binds the new item into actualView. It then
 * preloads the next item's images and starts the slide or cross-fade. Image loads report back here
 * to pick a scale type, and profile, special-card and click events are forwarded to the Listener.
 */
package com.mibedor.feecha.android.split;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.comms.serviceinitiator.FeechaServiceInitiator;
import com.mibedor.feecha.android.data.FeechaMediaType;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.shared.NetworkConnectionResult;
import com.mibedor.feecha.android.ui.EllipsizingTextView;
import com.mibedor.feecha.android.ui.ProfileIconView;
import com.mibedor.feecha.android.ui.ProfileUIListener;
import com.mibedor.feecha.android.ui.slidingmenu.SinusoidalInterpolator;
import com.mibedor.feecha.android.util.AnimationUtil;
import com.mibedor.feecha.android.util.DateUtil;
import com.mibedor.feecha.android.util.FeechaBuild;
import com.mibedor.feecha.android.util.Screen;
import com.mibedor.feecha.android.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardAdapter extends ArrayAdapter<CardViewData> implements ImageLoadingListener, ProfileUIListener,
        Animation.AnimationListener, CardView.Listener, View.OnClickListener {
    /**
     * Caches in memory and on disc, decodes as RGB_565 (2 bytes per pixel), and subsamples by an
     * integer factor; used when an image is already cached or no transition is running.
     */
    private static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .displayer(new SimpleBitmapDisplayer()).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

    /**
     * Used for uncached images while a slide or alpha transition runs: loading waits 500 ms, the
     * same length as the slide-up, fade-in and fade-out animations, and the bitmap then fades in
     * over 420 ms.
     */
    private static DisplayImageOptions optionsWithDelay = new DisplayImageOptions.Builder()
            .displayer(new SimpleBitmapDisplayer()).cacheInMemory().delayBeforeLoading(500).cacheOnDisc().displayer(new FadeInBitmapDisplayer(420))
            .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    /**
     * Same 500 ms delay for the owner's profile picture during a transition, but shown without a
     * fade.
     */
    private static DisplayImageOptions profileOptionsWithDelay = new DisplayImageOptions.Builder().displayer(new SimpleBitmapDisplayer()).cacheInMemory()
            .delayBeforeLoading(500).cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

    public static final float PROFILE_PIC_WIDTH_RATIO = 0.1708333F;
    
    /**
     * The f suffix forces float division: 1 / 40f is 0.025, while 1 / 40 in int arithmetic would
     * be 0; likewise 1 / 80f is 0.0125 and 1 / 25f is 0.04 below.
     */
    public static final float HEADER_VIEW_TOP_MARGIN_TO_SCREEN_RATIO = 1 / 40f;

    public static final float PROFILE_PIC_TOP_MARGIN_RATIO = 1 / 80f;
    public static final float SIDE_MARGIN_RATIO = 1 / 25f;
    public static final float HEADER_VIEW_RIGHT_MARGIN_TO_SCREEN_RATIO = 0.233F;

    public static final float THUMB_VOTE_VIEW_HEIGHT_TO_SCREEN_RATIO = 0.07734F;
    public static final float NUM_COMMENTS_HEIGHT_TO_SCREEN_RATIO = 0.05937F;
    public static final float DATE_DESC_NUMCOMMENT_COMMENT_FONT_RATIO = 0.02347F;
    /**
     * 45 / 2400f evaluates to 0.01875.
     */
    public static final float READ_MORE_FONT_RATIO = 45 / 2400f;

    /**
     * Built once when the class loads, so FeechaApp.getAppContext() must already return a context
     * by then; the result has the form " (text)".
     */
    private static final String READ_MORE = " (" + FeechaApp.getAppContext().getString(R.string.CardView_readMore) + ")";
    private FeechaServiceInitiator feechaService;
    /**
     * -1 means no card has been shown since construction or resetViews; getView compares it with
     * the new position to choose the slide direction and then stores the new position.
     */
    private int prevPosition = -1;
    private Listener listener;
    private Context context;
    /**
     * Together with alphaAnimate this selects the transition: slideAnimate and alphaAnimate set
     * one flag and clear the other, noAnimate clears both for one call, and setAnimate changes
     * only this one.
     */
    private boolean slideAnimate = true;
    private boolean alphaAnimate = false;

    /**
     * actualView always receives the new item; the two dummies hold a copy of the previous card so
     * it stays visible while it animates away.
     */
    private CardView dummyBottomView, dummyTopView, actualView;

    /**
     * Receives everything this adapter does not handle itself: profile clicks, special-card
     * events, the end of a card transition, and the "more" tap with the current card's state.
     */
    public interface Listener extends ProfileUIListener, SpecialCardView.Listener, NetworkConnectionResult {
        public void onUnbookmarkFeecha(Feecha feecha);

        public void onCardSlideTransitionEnded();

        public void showSystemMessage(String message);

        public void moreClicked(int position, Drawable feechaImage, int topMargin, Drawable profilePic,
                CharSequence date, ScaleType imageScale, Feecha feecha);
    }

    /**
     * Keyed by feecha id; holds drawables for items that have no loaded image yet, and
     * updateLayout shows them in place of a downloaded image.
     */
    private Map<Long, Drawable> transientFeechaImages;

    /**
     * Moves the view from one full height of itself below its place (Y from 1 to 0, relative to
     * self) up into position over 500 ms.
     */
    private Animation slideUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
    {
        slideUpAnimation.setDuration(500);
        slideUpAnimation.setInterpolator(new SinusoidalInterpolator());
        slideUpAnimation.setAnimationListener(this);
    }
    private Animation fadeInAnimation = new AlphaAnimation(0, 1);
    {
        fadeInAnimation.setDuration(500);
        // Outside the main build the fade keeps the platform's default interpolator.
        if (FeechaBuild.getInstance().isMainBuild()) {
            fadeInAnimation.setInterpolator(new SinusoidalInterpolator());
        }

        fadeInAnimation.setAnimationListener(this);
    }
    /**
     * Shorter 200 ms fade, configured with this adapter as its listener like the other animations.
     */
    private Animation fadeInImageAnimation = new AlphaAnimation(0, 1);
    {
        fadeInImageAnimation.setDuration(200);
        fadeInImageAnimation.setInterpolator(new SinusoidalInterpolator());
        fadeInImageAnimation.setAnimationListener(this);
    }
    private Animation fadeOutAnimation = new AlphaAnimation(1, 0);
    {
        fadeOutAnimation.setDuration(500);
        if (FeechaBuild.getInstance().isMainBuild()) {
            fadeOutAnimation.setInterpolator(new SinusoidalInterpolator());
        }
        fadeOutAnimation.setAnimationListener(this);
    }
    /**
     * The reverse of slideUpAnimation: moves from its place down by one full height of itself,
     * over 600 ms.
     */
    private Animation slideDownAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
    {
        slideDownAnimation.setDuration(600);
        slideDownAnimation.setInterpolator(new SinusoidalInterpolator());
        slideDownAnimation.setAnimationListener(this);
    }

    /**
     * textViewResourceId only goes to ArrayAdapter; the adapter registers itself as listener on
     * all three card views, so their animation ends and special-card events arrive here.
     */
    public CardAdapter(Context context, int textViewResourceId, List<CardViewData> objects, Listener listener,
            CardView dummyBottomView, CardView dummyTopView, CardView actualView) {
        super(context, textViewResourceId, objects);

        this.dummyBottomView = dummyBottomView;
        this.dummyTopView = dummyTopView;
        this.actualView = actualView;
        this.dummyBottomView.setListener(this);
        this.dummyTopView.setListener(this);
        this.actualView.setListener(this);
        transientFeechaImages = new HashMap<Long, Drawable>();

        this.context = context;
        this.listener = listener;
    }

    /**
     * Requests a slide transition to the item at position; the direction follows from prevPosition
     * inside getView.
     */
    public void slideAnimate(int position) {
        slideAnimate = true;
        alphaAnimate = false;
        getView(position);
    }

    /**
     * Requests a cross-fade to the item at position, with the old card's copy fading out on top.
     */
    public void alphaAnimate(int position) {
        alphaAnimate = true;
        slideAnimate = false;
        getView(position);
    }

    /**
     * The flags are saved and restored around the call, so the mode chosen before stays in effect
     * for later calls and for isAnimate.
     */
    public void noAnimate(int position) {
        boolean currentSlideAnimate = slideAnimate;
        boolean currentAlphaAnimate = alphaAnimate;
        alphaAnimate = false;
        slideAnimate = false;
        getView(position);

        alphaAnimate = currentAlphaAnimate;
        slideAnimate = currentSlideAnimate;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void getView(int position) {
        // Copying the old content into both dummies before actualView is rebound is what keeps the
        // outgoing card on screen during the transition.
        if (actualView != null) {
            dummyBottomView.copyCard(actualView);
            dummyTopView.copyCard(actualView);
        } else {
            dummyTopView.setVisibility(View.INVISIBLE);
        }
        // The first card after construction or resetViews has nothing behind it, so the top copy
        // stays hidden.
        if (position == 0 && prevPosition == -1) {
            dummyTopView.setVisibility(View.INVISIBLE);
        }
        if (slideAnimate == false && alphaAnimate == false) {
            dummyBottomView.setVisibility(View.INVISIBLE);
            dummyTopView.setVisibility(View.INVISIBLE);
        } else if (slideAnimate) {
            // A forward or same-position move slides the new card up over dummyBottomView; a
            // backward move slides dummyTopView (the old card) down to uncover actualView.
            // Example: prevPosition 3 and position 4 take the first branch, while 4 then 3 take
            // the second.
            if (prevPosition <= position) {
                actualView.setVisibility(View.INVISIBLE);
                dummyBottomView.setVisibility(View.VISIBLE);
                dummyTopView.setVisibility(View.INVISIBLE);
            } else {
                dummyTopView.setVisibility(View.VISIBLE);
                dummyBottomView.setVisibility(View.INVISIBLE);
            }
        } else if (alphaAnimate) {
            dummyTopView.setVisibility(View.VISIBLE);
            dummyBottomView.setVisibility(View.INVISIBLE);
        }

        final CardViewData cardData = getItem(position);

        // Cleared first so a special card never keeps the previous item's feecha for onClick.
        actualView.feecha = null;
        if (cardData instanceof FeechaCardData) {
            final Feecha feecha = ((FeechaCardData) cardData).getFeecha();
            actualView.feecha = feecha;
            // Transient items are still uploading, so they get no click handler and cannot open
            // the "more" view.
            if (feecha.isTransient() == false) {
                actualView.setClickable(true);
                actualView.setOnClickListener(this);
            } else {
                actualView.setClickable(false);
            }
            updateLayout(feecha,position);
            actualView.specialCard.setVisibility(View.GONE);
        } else if (cardData instanceof SpecialCardData) {
            actualView.setClickable(false);
            actualView.specialCard.setVisibility(View.VISIBLE);
            actualView.specialCard.setupSpecialCard((SpecialCardData) cardData);
        }

        // preload the images of the next card
        if(position + 1< getCount()){
            // loadImage with a null listener only fills the caches, so when the next card is shown
            // updateLayout can find its small image in memory and skip the delayed, uncached
            // branch; special cards are not preloaded.
            CardViewData nextCardData = getItem(position + 1);
            if (nextCardData instanceof FeechaCardData) {
                Feecha feechaNext = ((FeechaCardData) nextCardData).getFeecha();
                FeechaMediaType mediaTypeNext = feechaNext.getMediaType();
                if (mediaTypeNext == FeechaMediaType.image) {
                    FeechaApp.getImageLoader().loadImage(feechaNext.getMedia().getSmallMedia(), options, null);
                }
                FeechaApp.getImageLoader().loadImage(feechaNext.getOwnerProfile().getPictureThumbUrl(), options, null);
            }
        }

        if (slideAnimate) {
            if (prevPosition <= position) {
                actualView.setVisibility(View.INVISIBLE);
                actualView.animateUp(dummyBottomView);
                // On the first card the bottom copy has no earlier content, so its animation is
                // cleared and it is hidden.
                if (prevPosition == -1) {
                    dummyBottomView.clearAnimation();
                    dummyBottomView.setVisibility(View.INVISIBLE);
                }
            } else {
                dummyTopView.setVisibility(View.VISIBLE);
                dummyTopView.animateDown(actualView);
            }
        } else if (alphaAnimate) {
            actualView.setVisibility(View.VISIBLE);
            dummyTopView.setVisibility(View.VISIBLE);
            dummyTopView.clearAnimation();
            // Cross-fade: the old card's copy fades out on top while the new card fades in beneath
            // it, both over 500 ms.
            dummyTopView.startAnimation(fadeOutAnimation);
            actualView.startAnimation(fadeInAnimation);
        } else {
            dummyBottomView.setVisibility(View.INVISIBLE);
            dummyTopView.setVisibility(View.INVISIBLE);
        }
        // Stored last so the next call compares against the card that is now shown.
        prevPosition = position;
    }

    /**
     * Rebinds actualView to one feecha: cancels and clears the previous card's images, picks an
     * image-loading strategy from what is in the memory cache, then fills text, date and the
     * profile picture.
     */
    private void updateLayout(Feecha feecha,int position){

        // Without cancelling, a slow load started for the previous card could finish later and
        // draw its image onto this card.
        FeechaApp.getImageLoader().cancelDisplayTask(actualView.feechaImage);
        FeechaApp.getImageLoader().cancelDisplayTask(actualView.feechaThumbnailImage);

        // cancel profile image loading
        FeechaApp.getImageLoader().cancelDisplayTask(actualView.profilePic);

        actualView.feechaImage.setImageDrawable(null);
        actualView.feechaThumbnailImage.setImageDrawable(null);

        // make sure image has centercrop scaleType
        actualView.feechaImage.setScaleType(ScaleType.CENTER_CROP);
        actualView.feechaThumbnailImage.setScaleType(ScaleType.CENTER_CROP);

        actualView.profilePic.setImageDrawable(null);

        actualView.needsToReloadFeechaImage = false;
        actualView.position = position;

        FeechaMediaType mediaType = feecha.getMediaType();
        if (mediaType == FeechaMediaType.image) {
            // -237 marks the tap feecha card, which shows a bundled drawable
            if (feecha.getFeechaId() != -237L) {
                try {
                    // Three cases: the large image is in memory, so it alone is shown with no
                    // delay; only the small image is in memory, so it shows at once as the
                    // thumbnail while the large one loads; neither is cached, so both load,
                    // delayed when a transition runs. Any exception from the cache lookup falls
                    // back to the third case.
                    if (MemoryCacheUtil.findCachedBitmapsForImageUri(feecha.getMedia().getLargeMedia(),
                            FeechaApp.getImageLoader().getMemoryCache()).size() > 0) {
                        // is cached
                        FeechaApp.getImageLoader().displayImage(feecha.getMedia().getLargeMedia(),
                                actualView.feechaImage, options, this);
                    } else if (MemoryCacheUtil.findCachedBitmapsForImageUri(feecha.getMedia().getSmallMedia(),
                            FeechaApp.getImageLoader().getMemoryCache()).size() > 0) {
                        FeechaApp.getImageLoader().displayImage(feecha.getMedia().getSmallMedia(),
                                actualView.feechaThumbnailImage, options, this);
                        FeechaApp.getImageLoader().displayImage(feecha.getMedia().getLargeMedia(),
                                actualView.feechaImage, (alphaAnimate|| slideAnimate) ? optionsWithDelay : options,
                                this);
                    } else {
                        FeechaApp.getImageLoader().displayImage(feecha.getMedia().getSmallMedia(),
                                actualView.feechaThumbnailImage, (alphaAnimate|| slideAnimate) ? optionsWithDelay : options,
                                this);
                        FeechaApp.getImageLoader().displayImage(feecha.getMedia().getLargeMedia(),
                                actualView.feechaImage, (alphaAnimate|| slideAnimate) ? optionsWithDelay : options,
                                this);
                    }
                } catch (Exception ex) {
                    FeechaApp.getImageLoader().displayImage(feecha.getMedia().getSmallMedia(),
                            actualView.feechaThumbnailImage, (alphaAnimate|| slideAnimate) ? optionsWithDelay : options,
                            this);
                    FeechaApp.getImageLoader().displayImage(feecha.getMedia().getLargeMedia(),
                            actualView.feechaImage, (alphaAnimate|| slideAnimate) ? optionsWithDelay : options,
                            this);
                }
            } else {
                // Width above 800 uses card_tap_feecha, 501 to 800 uses card_tap_feecha_low, and
                // 500 or less uses card_tap_feecha_low_500; for example a 720-pixel-wide screen
                // gets card_tap_feecha_low.
                int screenWidth = Screen.getInstance().width();
                int drawableResId = screenWidth > 800 ? R.drawable.card_tap_feecha
                        : screenWidth > 500 ? R.drawable.card_tap_feecha_low : R.drawable.card_tap_feecha_low_500;
                actualView.feechaImage.setImageResource(drawableResId);
            }
            actualView.feechaThumbUrl = feecha.getMedia().getSmallMedia();
            actualView.feechaImageUrl = feecha.getMedia().getLargeMedia();

            actualView.imageLoadingParent.setVisibility(View.VISIBLE);
        } else {// no image to show
            actualView.imageLoadingParent.setVisibility(View.GONE);

            actualView.needsToReloadFeechaImage = false;

            actualView.feechaThumbUrl = null;
            actualView.feechaImageUrl = null;
        }

        // The position tag lets code holding only the image view tell which card it belongs to.
        actualView.feechaImage.setTag(position);

        if (mediaType == FeechaMediaType.image) {
            // A stored transient drawable is set directly on the image view; once the item is no
            // longer transient its entry is removed here, so the drawable is shown from the map
            // one last time.
            if (transientFeechaImages.containsKey(feecha.getFeechaId())) {
                actualView.feechaImage.setImageDrawable(transientFeechaImages.get(feecha.getFeechaId()));
                actualView.needsToReloadFeechaImage = false;
                if (feecha.isTransient() == false) {
                    removeTransientFeechaImage(feecha.getFeechaId());
                }
            }
        } else {
            actualView.feechaImage.setImageDrawable(null);
        }

        actualView.feechaImageUrl = feecha.getMedia().getLargeMedia();

        setupHeaderAndDescription(actualView.feechaHeader, actualView.feechaDescription, feecha);

        String username = feecha.getOwnerProfile().getUsername();

        actualView.username.setUsername(username);
        actualView.username.setListener(this);
        actualView.username.setUserId(feecha.getOwnerProfile().getUserId());

        // Transient items show "uploading..." instead of an age, since their creation time comes
        // from the upload.
        if (feecha.isTransient() == false) {
            actualView.date.setText(DateUtil.getEntityAge(feecha.getCreationTime()));
        } else {
            actualView.date.setText("uploading...");
        }

        setupProfileIcon(feecha.getOwnerProfile().getUserId(), feecha.getOwnerProfile().getUsername(), feecha
                .getOwnerProfile().getPictureThumbUrl(), actualView.profilePic,
                feecha.getOwnerProfile().hasSetProfilePic());
    }

    /**
     * Binds the owner's picture to profilePic, passing the one URL as both picture URLs, and loads
     * it with no delay when it is already in the memory cache.
     */
    private void setupProfileIcon(long userId, String username, String largePicture, ProfileIconView profilePic,
            boolean hasProfileImage) {
        profilePic.setImageDrawable(null);
        profilePic.setUserId(userId);
        profilePic.setPicUrls(largePicture, largePicture);
        profilePic.setListener(this);
        profilePic.setHasSetProfileImage(hasProfileImage);
        profilePic.invalidate();

        actualView.profileImageImageUrl = largePicture;
        // onAnimtaionComplete reloads the picture only while this flag is true, so it starts false
        // for each newly bound card.
        actualView.needsToReloadProfileImage = false;
        try {
            if (MemoryCacheUtil.findCachedBitmapsForImageUri(largePicture,
                    FeechaApp.getImageLoader().getMemoryCache()).size() > 0) {
                // is cached
                FeechaApp.getImageLoader().displayImage(largePicture, actualView.profilePic, options);
            } else {
                FeechaApp.getImageLoader().displayImage(largePicture, actualView.profilePic,
                        (alphaAnimate|| slideAnimate) ? profileOptionsWithDelay : options);
            }
        } catch (Exception ex) {
            FeechaApp.getImageLoader().displayImage(largePicture, actualView.profilePic,
                    (alphaAnimate|| slideAnimate) ? profileOptionsWithDelay : options);
        }
    }

    /**
     * Cancelled, failed and started loads need no action here; only a completed load changes the
     * view.
     */
    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The ratio is height over width: a 800 x 1200 (width x height) bitmap gives 1.5 and is
        // fitted, while 800 x 600 gives 0.75 and stays cropped. This applies to both the thumbnail
        // and the full image, since both loads pass this listener.
        if (view instanceof ImageView) {
            if (loadedImage != null) {
                final float imageAspectRatio = loadedImage.getHeight() / (float) loadedImage.getWidth();
                if (imageAspectRatio > 1.3f) {// tall images are fitted instead of cropped
                    ((ImageView) view).setScaleType(ScaleType.FIT_CENTER);
                } else {
                    ((ImageView) view).setScaleType(ScaleType.CENTER_CROP);
                }
            }
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    /**
     * The drawable stays in the map until removeTransientFeechaImage is called, which updateLayout
     * does once the item is bound while no longer transient.
     */
    public void addTransientFeechaImage(long feechaId, Drawable drawable) {
        transientFeechaImages.put(Long.valueOf(feechaId), drawable);
    }

    public Drawable getTransientFeechaImage(long feechaId) {
        return transientFeechaImages.get(feechaId);
    }

    public void removeTransientFeechaImage(long feechaId) {
        transientFeechaImages.remove(Long.valueOf(feechaId));
    }
    
    /**
     * Static so other card views can reuse it. Both text views are first reset (ellipsis state,
     * listeners, text), so an item without a description leaves them empty. The header is the
     * trimmed description up to the title end index, and the index is stored on the feecha so
     * later calls reuse it.
     */
    public static void setupHeaderAndDescription(EllipsizingTextView feechaViewHeader,
            EllipsizingTextView feechaViewDescription, final Feecha feecha) {
        // setup/update description text
        final String description = feecha.getDescription();
        final FeechaMediaType mediaType = feecha.getMediaType();

        final EllipsizingTextView ellipsizingHeader = feechaViewHeader;
        final EllipsizingTextView ellipsizingDescr = feechaViewDescription;

        ellipsizingHeader.setIsEllipsized(false);
        ellipsizingDescr.setIsEllipsized(false);
        ellipsizingHeader.clearEllipsizeListeners();
        ellipsizingDescr.clearEllipsizeListeners();
        ellipsizingHeader.setText("");
        ellipsizingDescr.setText("");

        if(description == null || description == ""){return;}
        final String trimmedDescription = description.trim();
        if(trimmedDescription == ""){return;}
        //if there is a description
        try {
            int endIndex = -1;
            // A stored index of 0 or less, or one past the trimmed length, is recomputed from the
            // first sentence; a valid index is kept as it is.
            if (feecha.getTitleEndIndex() <= 0 || feecha.getTitleEndIndex() > trimmedDescription.length()) {
                // generate the end index if necessary
                feecha.setTitleEndIndex(StringUtil.getFirstSentenceEndIndex(trimmedDescription));
            }

            endIndex = feecha.getTitleEndIndex();

            final String header = trimmedDescription.substring(0, endIndex);

            feecha.setHeader(header);

            ellipsizingDescr.setTag(mediaType);

            // With an image or video only the header appears, in the description view, and the
            // header view is hidden; text-only items show the full trimmed description in the
            // header view.
            boolean hasImage = mediaType == FeechaMediaType.image || mediaType == FeechaMediaType.video;
            if (hasImage) {
                ellipsizingDescr.setText(header);
                feechaViewHeader.setVisibility(View.INVISIBLE);
            } else {
                ellipsizingHeader.setVisibility(View.VISIBLE);

                ellipsizingHeader.setText(trimmedDescription);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Username and profile-picture taps both arrive here and are forwarded only when a listener is
     * set.
     */
    @Override
    public void profileClicked(long userId) {
        if(listener!=null){
            listener.profileClicked(userId);
        }
    }

    /**
     * Reports only the slide flag; a cross-fade mode is not reflected here.
     */
    public boolean isAnimate() {
        return slideAnimate;
    }

    /**
     * Changes only the slide flag and leaves alphaAnimate as it is.
     */
    public void setAnimate(boolean animate) {
        slideAnimate = animate;
    }

    /**
     * Resetting prevPosition to -1 makes the next getView treat its card as the first one, hiding
     * the top copy and the bottom copy.
     */
    public void resetViews() {
        prevPosition = -1;
        actualView.reset();

        dummyBottomView.setVisibility(View.INVISIBLE);
        dummyTopView.setVisibility(View.INVISIBLE);
    }

    // animation listener
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onAnimationEnd(Animation animation) {
        // Ending the slide-down or fade-out hides the top copy that carried the old card. The
        // listener hears of a slide's end here only when AnimationUtil.USE_TRANSLATIONS is false.
        if (animation.equals(slideDownAnimation) || animation.equals(fadeOutAnimation)) {
            dummyTopView.setVisibility(View.INVISIBLE);
            if (animation.equals(slideDownAnimation)&&listener!=null) {
                if(!AnimationUtil.USE_TRANSLATIONS){
                    listener.onCardSlideTransitionEnded();
                }
            }
        }
        if (animation.equals(slideUpAnimation) || animation.equals(fadeInAnimation)) {
            if (animation.equals(slideUpAnimation)) {
                if (listener != null) {
                    if(!AnimationUtil.USE_TRANSLATIONS){
                        listener.onCardSlideTransitionEnded();
                    }
                }
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Called by the card views when their own transition finishes; it always notifies the
     * listener, then reloads the profile picture with ProfileIconView.options if the card has
     * marked it for reload.
     */
    @Override
    public void onAnimtaionComplete(boolean slideupAnimation) {
        if(listener!=null){
            listener.onCardSlideTransitionEnded();
        }

        if(actualView!=null&&actualView.profileImageImageUrl!=null&&actualView.needsToReloadProfileImage){
            FeechaApp.getImageLoader().displayImage(actualView.profileImageImageUrl, actualView.profilePic, ProfileIconView.options);
        }
    }

    /**
     * Special-card taps come from the card views and go straight to the listener.
     */
    @Override
    public void onSpecialCardClicked(SpecialCardData data) {
        if (listener != null) {
            listener.onSpecialCardClicked(data);
        }
    }

    @Override
    public void onSpecialCardOptionClicked(SpecialCardData data, boolean ok) {
        if (listener != null) {
            listener.onSpecialCardOptionClicked(data, ok);
        }
    }

    /**
     * Sends the full image's drawable, or the thumbnail's when the full image has not loaded yet,
     * along with the card's position, description offset, profile drawable, date text, scale type
     * and feecha.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view) {
        if(listener!=null){
            listener.moreClicked(actualView.position, actualView.feechaImage.getDrawable()==null?actualView.feechaThumbnailImage.getDrawable():actualView.feechaImage.getDrawable(), getDescTopMargin(), actualView.profilePic.getDrawable(), actualView.date.getText(), actualView.feechaImage.getScaleType(), actualView.feecha);
        }
    }

    /**
     * Vertical pixel offset of the description's top from the image's top; getTop is relative to
     * each view's parent and reads 0 before layout, so it is meaningful only once the card has
     * been laid out.
     */
    public int getDescTopMargin(){
        return actualView.feechaDescription.getTop()-actualView.feechaImage.getTop();
    }
}
