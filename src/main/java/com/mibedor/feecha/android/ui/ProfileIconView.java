/*
 * Shows a profile picture over a drawn placeholder and keeps it in step with the signed-in user's
 * profile. onDraw paints grey, then a placeholder, then a dashed inset rectangle, then the image,
 * then an optional border. The placeholder is two text lines for the current user, or two filled
 * circles above a half-oval arc for anyone else. The constructor registers with SharedFeechaData
 * and onViewGone unregisters. When the current user's picture changes, matching icons reload it
 * and join a static set, and the shared transient drawable is recycled once that set empties. Call
 * setDimensions before drawing, since placeholder geometry starts at zero.
 */
package com.mibedor.feecha.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.shared.MyProfileListener;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.ui.screens.BaseView;
import com.mibedor.feecha.android.ui.screens.FloatingOptionsDialog;
import com.mibedor.feecha.android.util.DrawUtil;
import com.mibedor.feecha.android.util.ImageUtil;
import com.mibedor.feecha.android.util.Screen;

import java.util.HashSet;
import java.util.Set;

public class ProfileIconView extends ImageView implements View.OnClickListener,
		BaseView, MyProfileListener, ImageLoadingListener, BaseChangeableColorView {
    /**
     * Shared by every instance: onUploadProfilePicStarted shows it on current-user icons, and
     * onLoadingComplete recycles it once no icon is still reloading.
     */
    public static Drawable transientProfilePic = null;
	public static DisplayImageOptions options;
	
	private boolean changePrimaryColor = true;
	
	static {
		// Used for every reload in onCurrentUserInfoChanged: cached in memory and on disc, decoded
		// as RGB_565 (2 bytes per pixel) and downsampled by whole-number factors.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory()
	    .cacheOnDisc()
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	    .displayer(new SimpleBitmapDisplayer())
	    .build();
	}
    /**
     * Icons whose reload of the current user's picture is pending; static so all instances share
     * it. Entries leave only through onLoadingComplete or onViewGone.
     */
    private static Set<ProfileIconView> profileIconsWithTransientImage = new HashSet<ProfileIconView>();

	private Paint paint, circlePaint, smilePaint, dashedLinePaint, textPaint;
	private Path dashPath;
	private boolean frameEnabled = true;
	private String thumbnailUrl = "", fullImageUrl = "";
	private View.OnClickListener onClickListener;
	private long userId;
	private boolean currentUser = false;
	private ProfileUIListener listener;
	private FloatingOptionsDialog dialog;
	/**
	 * Picks the thumbnail URL over the full picture URL when onCurrentUserInfoChanged reloads.
	 */
	private boolean useThumbnail = false;
	/**
	 * Set only by setDimensions; while both are 0 the placeholder circles have radius 0 at the
	 * top-left corner.
	 */
	private int width, height;
	
	private RectF smile = new RectF();
	
    @SuppressLint("NewApi")
	public ProfileIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        SharedFeechaData.getInstance().addMyProfileListener(this);
        // Goes to super because the override below only stores the listener. Clicks therefore
        // always reach onClick, which forwards them to that listener and the ProfileUIListener.
        super.setOnClickListener(this);
        this.setBackgroundColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
        
        paint = new Paint();
    	paint.setColor(SharedFeechaData.getInstance().getCurrentColor());
        paint.setStrokeWidth(4);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        circlePaint = new Paint();
        circlePaint.setColor(SharedFeechaData.getInstance().getCurrentColor());
        circlePaint.setStrokeWidth(1);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        smilePaint = new Paint();
        smilePaint.setColor(SharedFeechaData.getInstance().getCurrentColor());
        smilePaint.setStrokeWidth(3);
        smilePaint.setStyle(Paint.Style.STROKE);
        smilePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	
        dashedLinePaint = new Paint();
        dashedLinePaint.setColor(SharedFeechaData.getInstance().getCurrentColor());
        dashedLinePaint.setStrokeWidth(3);
        dashedLinePaint.setStyle(Paint.Style.STROKE);
        
        textPaint = new Paint();
        textPaint.setColor(SharedFeechaData.getInstance().getCurrentColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(FeechaFonts.getLight(context));
        textPaint.setTextSize((int)(0.02347f * Screen.getInstance().height())); // 30 px for height of 1280 
    	// The setScaleType override forces CENTER_CROP whatever is passed, so the picture fills
    	// the square and is cropped.
    	this.setScaleType(ScaleType.CENTER_CROP);
        dashPath = new Path();
    }
    
    public ProfileIconView(Context context, AttributeSet attrs) {
        this(context,attrs, 0);
    }

    public ProfileIconView(Context context) {
        this(context, null);
    }
    
    public void enableFrame(boolean enableFrame){
    	if (!enableFrame) frameEnabled = false;
    	else {
    		frameEnabled = true;
    	}
    }

    /**
     * Dashes are 6 on and 3 off on a 123-unit grid with integer division: width 123 gives 6 and 3,
     * width 100 gives 4 and 2. Text size only shrinks, scaled by height/123 from its current
     * value, so calls compound: size 30 with height 82 becomes 20, and a second identical call
     * gives about 13.3.
     */
    public void setDimensions(int width, int height){
    	this.width = width;
    	this.height = height;
        dashedLinePaint.setPathEffect(new DashPathEffect(new float[] { width*6/123, width*3/123 }, 0));
        textPaint.setTextSize(Math.min(((textPaint.getTextSize()*height)/123f), textPaint.getTextSize()));
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        // Placeholder and dashes come first so super.onDraw paints the image over them; the border
        // goes last, on top.
        canvas.drawColor(getContext().getResources().getColor(R.color.FeechaAwesomeGrey));
        if (currentUser){
            // descent()+ascent() is negative, so yPos lands below centre by its magnitude: with
            // height 123 and a sum of -20, yPos is 81, and the second line, moved up by 1.2 times
            // the sum, is at 57, so the add string sits above the photo string.
            int xPos = (canvas.getWidth() / 2);
            int yPos = (int) ((canvas.getHeight() -
               ((textPaint.descent() + textPaint.ascent()) * 2f)) / 2f) ;
            canvas.drawText(getContext().getResources().getString(R.string.ProfileIcon_photo), xPos, yPos , textPaint);
            canvas.drawText(getContext().getResources().getString(R.string.ProfileIcon_add), xPos, yPos + (textPaint.descent() + textPaint.ascent())+((textPaint.descent() + textPaint.ascent())*0.2f), textPaint);
        } else if (!currentUser) {
            // Integer division on a 123-unit grid: at 123x123 the circles sit at x 40 and 84, y
            // 44, radius 8, and the arc is the lower half of an oval from y 44 to about 83.6,
            // stroked as thick as the radius.
            float firstCirleX = width*40/123;
            float firstCirleY = height*44/123;
            float circleRadius =  width*8/123;
            float secondCirleX = firstCirleX + width*44/123;
            canvas.drawCircle(firstCirleX, firstCirleY, circleRadius, circlePaint);
            canvas.drawCircle(secondCirleX, firstCirleY, circleRadius, circlePaint);
            smilePaint.setStrokeWidth(circleRadius);
            smile.set(firstCirleX,firstCirleY,secondCirleX,((secondCirleX-firstCirleX)*0.9f)+ firstCirleY);
            canvas.drawArc(smile, 0f, 180f, false, smilePaint);
        }
        dashPath.rewind();
        // Uses the view's real size, not the setDimensions values, plus the stroke width to keep
        // dashes inside: a 123x123 view with stroke 3 gets 10 px top and bottom, 13 px left and
        // right.
        float topBottomPadding = this.getHeight()*7/123+ dashedLinePaint.getStrokeWidth();
        float leftRightPadding = this.getWidth()*10/123+ dashedLinePaint.getStrokeWidth();
        dashPath.moveTo(leftRightPadding, topBottomPadding);
        dashPath.lineTo(this.getWidth()-leftRightPadding, topBottomPadding);
        dashPath.lineTo(this.getWidth()-leftRightPadding, this.getHeight()-topBottomPadding);
        dashPath.lineTo(leftRightPadding, this.getHeight()-topBottomPadding);
        dashPath.lineTo(leftRightPadding, topBottomPadding);
		canvas.drawPath(dashPath, dashedLinePaint);
    	super.onDraw(canvas);
    	if (frameEnabled)
			DrawUtil.drawBorders(this, canvas, this.paint);
    }
    
    /**
     * Implemented to allow us to change the frame size of our custom square
     * profile icons.
     * 
     * @param frameWidth Width in pixels of the frame around the ProfileIconView
     */
    public void setFrameWidth(float frameWidth) {
    	// The dashed outline stays one pixel thinner than the frame but never below 1: frame 4
    	// gives 3, frame 0.5 gives 1.
    	paint.setStrokeWidth(frameWidth);
    	dashedLinePaint.setStrokeWidth(frameWidth > 1 ? frameWidth -1 : 1);
    }

	@Override
	public void onClick(View v) {
		// The plain listener runs first; the ProfileUIListener then gets the stored userId, which
		// is 0 if setUserId was never called.
		if (onClickListener != null) onClickListener.onClick(v);
		if (listener != null) listener.profileClicked(userId);
	}
	
	/**
	 * Sets the stroke color.
	 * @param strokeColor Color int, such as the return value from 
	 * {@link android.graphics.Color}
	 */
	public void setStrokeColor(int strokeColor) {
		this.paint.setColor(strokeColor);
	}

	@Override
    public void setScaleType(ScaleType type) {
        super.setScaleType(ScaleType.CENTER_CROP);
    }

	public long getUserId() {
		return userId;
	}
	
	/**
	 * currentUser picks the placeholder and gates onUploadProfilePicStarted; getCurrentProfile()
	 * is dereferenced directly, so a current profile must exist.
	 */
	public void setUserId(long userId) {
		this.userId = userId;
		if (userId == SharedFeechaData.getInstance().getCurrentProfile().getUserId())
			currentUser  = true;
		else {
			currentUser = false;
		}
	}

	public void setPicUrls(String fullImageUrl, String thumbUrl)  {
		this.fullImageUrl = fullImageUrl;
		this.thumbnailUrl = thumbUrl;
	}
	
	public void useThumbnail() {
		useThumbnail = true;
	}
	
	public void useFullImage() {
		useThumbnail = false;
	}
	
	public void setHasSetProfileImage(boolean setSetImage) {

	}

    /**
     * Passing null only stops this forwarding; onClick still reaches any ProfileUIListener.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
    	this.onClickListener = onClickListener;
    }

	@Override
	public void onViewWillAppear() {
	}

	@Override
	public void onViewWillHide() {
	}

	@Override
	public void onViewGone() {
        // Cancels any pending load into this view and drops it from the shared set; the transient
        // drawable is not recycled here even if the set becomes empty.
        SharedFeechaData.getInstance().removeMyProfileListener(this);
        FeechaApp.getImageLoader().cancelDisplayTask(this);
        setImageDrawable(null);
        profileIconsWithTransientImage.remove(this);
	}

	public boolean hasSetProfileImage() {
		return true;
	}

	@Override
	public void onCurrentUserInfoChanged(boolean profilePicChanged) {
		// Load current user's new profile pic in other places
		if (profilePicChanged && userId != 0
				&& SharedFeechaData.getInstance().getCurrentProfile().getUserId() == userId) {
			// Added before displayImage so the entry is present when onLoadingComplete removes it.
			profileIconsWithTransientImage.add(this);
			// Uses the current profile's URLs, not those from setPicUrls, and passes this as the
			// listener so completion lands in onLoadingComplete.
			FeechaApp.getImageLoader().displayImage(
						useThumbnail ? SharedFeechaData.getInstance().getCurrentProfile().getPictureThumbUrl() :
								SharedFeechaData.getInstance().getCurrentProfile().getPictureUrl(), this, options, this);
		}
		
	}

	@Override
	public void unRegisterSharedFeechaDataListeners() {
		
	}

    @Override
    public void onUploadProfilePicStarted() {
        // Non-current icons and a null drawable leave the view unchanged.
        if (currentUser && transientProfilePic != null) {
            setImageDrawable(transientProfilePic);
            invalidate();
        }
    }

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// The drawable is shared, so it goes to ImageUtil.recycleDrawable only after the last
		// pending icon completes; failed or cancelled loads leave their icon in the set.
		profileIconsWithTransientImage.remove(this);
        if (profileIconsWithTransientImage.size() == 0){
            ImageUtil.recycleDrawable(transientProfilePic);
        }
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}
    public ProfileUIListener getListener() {
        return listener;
    }

    public void setListener(ProfileUIListener listener) {
        this.listener = listener;
    }

	@Override
	public void onAppColorChanged(int color) {
		// Reads the colour from SharedFeechaData rather than the argument, overwriting any
		// setStrokeColor colour; with changePrimaryColor false all five paints keep theirs.
		if (changePrimaryColor){
	    	paint.setColor(SharedFeechaData.getInstance().getCurrentColor());
	        circlePaint.setColor(SharedFeechaData.getInstance().getCurrentColor());
	        textPaint.setColor(SharedFeechaData.getInstance().getCurrentColor());
	        dashedLinePaint.setColor(SharedFeechaData.getInstance().getCurrentColor());
	        smilePaint.setColor(SharedFeechaData.getInstance().getCurrentColor());
		}
	}

	public boolean isChangePrimaryColor() {
		return changePrimaryColor;
	}

	public void setChangePrimaryColor(boolean changePrimaryColor) {
		this.changePrimaryColor = changePrimaryColor;
	}
}
