/*
 * Builds full-screen overlays of stacked option rows for a range of prompts and reports the user's
 * choice to one Listener. Each static init method either creates a new view or clears an existing
 * one. It then adds OptionHeaderView or OptionToggleView children, giving each a small integer id
 * and a BELOW rule on the previous id, with vertical gaps derived from screen height. Every row
 * sends its click to this view's onClick, which forwards a tag or a toggle state to the listener
 * and, when hideViewOnClick is set, hides the overlay. Attach the listener after building, because
 * clicks and visibility changes reach only the listener set at that moment. The two spacing values
 * are static and shared by every instance.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.FeechaUtil;
import com.mibedor.feecha.android.util.MediaUtil;
import com.mibedor.feecha.android.util.Screen;
import com.mibedor.feecha.android.youview.YouView;

import java.util.Locale;

public class FloatingOptionsView extends RelativeLayout
	implements
		View.OnClickListener {
    
    /**
     * Top gap in pixels between consecutive rows, shared by all instances. The constructor
     * computes it only while it is 0, so code outside can overwrite it because it is public.
     */
    public static int inBetweenOptionSpace = 0;
    /**
     * Larger top gap placed between a message text and the first row beneath it. It is computed
     * lazily in the same way as inBetweenOptionSpace.
     */
    private static int inBetweenMessageAndOptionSpace = 0;
    
    /**
     * When true, onClick hides the whole view after notifying the listener. It starts true for any
     * view built by a constructor. Only initChooseImage copies it from a parameter; every other
     * init method sets it false, so those overlays stay up until the caller hides them.
     */
    private boolean hideViewOnClick = true;
    
    /**
     * Single receiver of option events. It may be null, in which case clicks still hide the view
     * when hideViewOnClick is set but notify no one.
     */
    private Listener listener;
    
    /**
     * Set only by the init methods that add a message row. setMessage writes through it and does
     * nothing while it is null.
     */
    private TextView messageTextView;
    
	/**
	 * Starts hidden. The listener field is still null here, so the overridden setVisibility
	 * notifies no one. Both gaps use integer math on screen height: a 1920 px height gives
	 * 1920*4/1280 = 6 and 1920*58/1280 = 87 pixels. A height below 320 leaves the first value at
	 * 0, so the next construction computes it again.
	 */
	public FloatingOptionsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setVisibility(GONE);
        // spacing scaled against a 1280px reference screen height
        if (inBetweenOptionSpace == 0)
            inBetweenOptionSpace = Screen.getInstance().height() * 4 / 1280;
        if (inBetweenMessageAndOptionSpace == 0)
            inBetweenMessageAndOptionSpace = Screen.getInstance().height() * 58 / 1280;
	}
	
	public FloatingOptionsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FloatingOptionsView(Context context) {
		this(context, null);
	}
	
	//a view that has options of type OptionHeaderView
	public static enum Type {
		FEECHA_MORE_BTN,
		PICK_IMAGE
	}
	
	/**
	 * Lowercases with the default locale, matching how getFloatingOptionsMessageTextView sets the
	 * initial text. On views built without a message row nothing happens. When a message row
	 * exists, a null message throws NullPointerException from toLowerCase.
	 */
	public void setMessage(String message){
		if(messageTextView != null){
			messageTextView.setText(message.toLowerCase(Locale.getDefault()));
		}
	}

	/**
	 * Callbacks come from onClick and setVisibility. optionClicked receives the clicked header
	 * row's tag cast to String, so those tags must be Strings or null.
	 */
	public static interface Listener {
		public void optionClicked(String tag);
		/**
		 * 
		 * @param tag option of the toggled view
		 * @param state toggle state of the option
		 */
		public void optionToggled(String tag, int state);
		/**
		 * Fired by setVisibility for every value, GONE and INVISIBLE included. It carries no
		 * argument, so an implementation that cares which state was set must read it from the
		 * view.
		 */
		public void optionsViewVisible();
	}
	
	/**
	 * Dispatches by the clicked view's class. Header rows report their tag; toggle rows report
	 * their option and state fields as they stand when this runs; any other view reports nothing.
	 * The listener is notified before the hide, so it sees the view still visible. The hide then
	 * fires optionsViewVisible through the overridden setVisibility.
	 */
	@Override
	public void onClick(View clicked) {
		if(clicked instanceof OptionHeaderView){
			// The cast throws ClassCastException if a header row carries a tag that is not a
			// String.
			if(listener != null) listener.optionClicked((String) clicked.getTag());
		} else if(clicked instanceof OptionToggleView){
			//toggled
			if(listener != null) listener.optionToggled(((OptionToggleView) clicked).option, ((OptionToggleView) clicked).state);
		}
		// The hide applies whatever was clicked, including a view of neither option class.
		if(hideViewOnClick){
			setVisibility(FloatingOptionsView.GONE);
		}
	}
	
	//---------------------------------------------//
	
	public static FloatingOptionsView initChooseImage(Context context, boolean includeSkip, boolean hideViewOnClick){
		// Builds a new overlay: a full-size NoTouchView added first, so it lies under the picker
		// in drawing order, plus a centered inner layout holding the rows. The rows are Take photo
		// (only when camera hardware is reported), Choose from library, Skip (only with
		// includeSkip) and Cancel. With a camera and Skip, the ids run 1 to 4. Without a camera,
		// the library row is id 1 and carries no BELOW rule.
		FloatingOptionsView v = new FloatingOptionsView(context);
		v.hideViewOnClick = hideViewOnClick;
		v.setVisibility(VISIBLE);
		v.removeAllViews();
		
		// Added before the picker and sized MATCH_PARENT, so it covers the whole overlay beneath
		// the centered rows.
		NoTouchView noTouchOverlay = new NoTouchView(v.getContext());
		LayoutParams rl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		v.addView(noTouchOverlay, rl);
		noTouchOverlay.setDisableTouch(true);
		
		// Rows go into this inner layout, not into v. Their ids and BELOW rules therefore resolve
		// among the picker's children, since RelativeLayout rules refer only to siblings.
		RelativeLayout picker = new RelativeLayout(v.getContext());
		
		// White backdrop only when Skip is offered; otherwise the overlay keeps its default
		// background.
		if(includeSkip){
			v.setBackgroundColor(v.getResources().getColor(R.color.FeechaWhite)); 
		}
		
		// Running id of the last row placed. Each row first reads it for its BELOW rule, then
		// pre-increments it for its own id. The rule must therefore be added before setId, or a
		// row would be anchored to itself.
		int lastLayoutAbove = 0;
		
		// Checked once at build time. On a device without a camera, the counter stays 0 here.
		if(MediaUtil.checkCameraHardware(context)){
			OptionHeaderView button = new OptionHeaderView(v.getContext());
			button.setText(v.getContext().getString(R.string.Option_takePhoto));
			LayoutParams rl1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			button.setId(++lastLayoutAbove);
			rl1.setMargins(0, inBetweenOptionSpace, 0, 0);
			button.setOnClickListener(v);
			picker.addView(button, rl1);
		}
		
		OptionHeaderView chooseLibraryButton = new OptionHeaderView(v.getContext());
		chooseLibraryButton.setText(v.getContext().getString(R.string.Option_chooseFromLibrary));
		LayoutParams rl1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// When there is no camera row, the counter is still 0 and no rule is added, so the library
		// row becomes the top row.
		if(lastLayoutAbove > 0) rl1.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		chooseLibraryButton.setId(++lastLayoutAbove);
		chooseLibraryButton.setOnClickListener(v);
		rl1.setMargins(0, inBetweenOptionSpace, 0, 0);
		picker.addView(chooseLibraryButton, rl1);
		
		// Skip always follows the library row, whose id is the current counter value.
		if(includeSkip){
			OptionHeaderView skipButton = new OptionHeaderView(v.getContext());
			skipButton.setText(v.getContext().getString(R.string.Option_skip));
			LayoutParams rl2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rl2.addRule(RelativeLayout.BELOW, lastLayoutAbove);
			skipButton.setId(++lastLayoutAbove);
			skipButton.setOnClickListener(v);
			rl2.setMargins(0, inBetweenOptionSpace, 0, 0);
			// The current color is read once here as an int, so later changes in SharedFeechaData
			// do not recolor this row.
			skipButton.setBackgroundColor(SharedFeechaData.getInstance().getCurrentColor());
			picker.addView(skipButton, rl2);
		}
		
		// Cancel is always last. Its id is 4 with camera and Skip, and 2 with neither.
		OptionHeaderView button2 = new OptionHeaderView(v.getContext());
		button2.setText(v.getContext().getString(R.string.Option_cancel));
		LayoutParams rl2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rl2.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		button2.setPositive(false);
		button2.setId(++lastLayoutAbove);
		button2.setOnClickListener(v);
		rl2.setMargins(0, inBetweenOptionSpace, 0, 0);
		picker.addView(button2, rl2);
		
		// The wrap-content picker is centered both ways inside the full-size overlay.
		LayoutParams lp5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp5.addRule(CENTER_IN_PARENT);
		v.addView(picker, lp5);
		
		return v;
	}
	
	/**
	 * Rebuilds an existing view in place as Done (id 1) over Cancel (id 2) on white.
	 * setVisibility(VISIBLE) runs first, so an attached listener receives optionsViewVisible
	 * before the old children are removed and the new rows added.
	 */
	public static void initDoneCancel(FloatingOptionsView v){
		v.setVisibility(VISIBLE);
		v.removeAllViews();
		v.hideViewOnClick = false;
		v.setBackgroundColor(v.getResources().getColor(R.color.FeechaWhite));
		
		int lastLayoutAbove = 0;
		
		OptionHeaderView done = new OptionHeaderView(v.getContext());
		done.setText(v.getContext().getString(R.string.Option_done));
		LayoutParams rl1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		done.setId(++lastLayoutAbove);
		done.setOnClickListener(v);
		// Done starts disabled. The container's setEnabled touches children only when the
		// container's own state flips, so enable Done through setOptionEnabled or on the row
		// itself.
		done.setEnabled(false);
		v.addView(done, rl1);
		
		OptionHeaderView cancelButton2 = new OptionHeaderView(v.getContext());
		cancelButton2.setText(v.getContext().getString(R.string.Option_cancel));
		LayoutParams rl2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rl2.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		cancelButton2.setPositive(false);
		cancelButton2.setId(++lastLayoutAbove);
		cancelButton2.setOnClickListener(v);
		rl2.setMargins(0, inBetweenOptionSpace, 0, 0);
		v.addView(cancelButton2, rl2);
	}
	
	/**
	 * Same layout and rules as initDoneCancel, with Submit in place of Done. Submit starts
	 * disabled until the caller enables it.
	 */
	public static void initSubmitCancel(FloatingOptionsView v){
		v.setVisibility(VISIBLE);
		v.removeAllViews();
		v.hideViewOnClick = false;
		v.setBackgroundColor(v.getResources().getColor(R.color.FeechaWhite));
		
		int lastLayoutAbove = 0;
		
		OptionHeaderView button = new OptionHeaderView(v.getContext());
		button.setText(v.getContext().getString(R.string.Option_submit));
		LayoutParams rl1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		button.setId(++lastLayoutAbove);
		button.setOnClickListener(v);
		button.setEnabled(false);
		v.addView(button, rl1);
		
		OptionHeaderView button2 = new OptionHeaderView(v.getContext());
		button2.setText(v.getContext().getString(R.string.Option_cancel));
		LayoutParams rl2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rl2.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		button2.setPositive(false);
		button2.setId(++lastLayoutAbove);
		button2.setOnClickListener(v);
		rl2.setMargins(0, inBetweenOptionSpace, 0, 0);
		v.addView(button2, rl2);
	}
	
	/**
	 * In-place layout of three rows: Choose from library (id 1, enabled), Submit (id 2, starts
	 * disabled) and Cancel (id 3). Each row after the first is spaced by inBetweenOptionSpace.
	 */
	public static void initChooseLibrarySubmitCancel(FloatingOptionsView v){
		v.setVisibility(VISIBLE);
		v.removeAllViews();
		v.hideViewOnClick = false;
		v.setBackgroundColor(v.getResources().getColor(R.color.FeechaWhite));
		
		int lastLayoutAbove = 0;
		
		OptionHeaderView chooseLibraryButton = new OptionHeaderView(v.getContext());
		chooseLibraryButton.setText(v.getContext().getString(R.string.Option_chooseFromLibrary));
		LayoutParams rl1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		chooseLibraryButton.setId(++lastLayoutAbove);
		chooseLibraryButton.setOnClickListener(v);
		v.addView(chooseLibraryButton, rl1);
		
		OptionHeaderView submitButton = new OptionHeaderView(v.getContext());
		submitButton.setText(v.getContext().getString(R.string.Option_submit));
		LayoutParams rl2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rl2.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		submitButton.setId(++lastLayoutAbove);
		submitButton.setOnClickListener(v);
		submitButton.setEnabled(false);
		rl2.setMargins(0, inBetweenOptionSpace, 0, 0);
		v.addView(submitButton, rl2);
		
		OptionHeaderView cancelButton = new OptionHeaderView(v.getContext());
		cancelButton.setText(v.getContext().getString(R.string.Option_cancel));
		LayoutParams rl3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rl3.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		cancelButton.setPositive(false);
		cancelButton.setId(++lastLayoutAbove);
		cancelButton.setOnClickListener(v);
		rl3.setMargins(0, inBetweenOptionSpace, 0, 0);
		v.addView(cancelButton, rl3);
	}
	
	/**
	 * Next over Cancel on white, arranged like initDoneCancel. Next starts disabled.
	 */
	public static void initNextCancel(FloatingOptionsView v){
		v.setVisibility(VISIBLE);
		v.removeAllViews();
		v.hideViewOnClick = false;
		v.setBackgroundColor(v.getResources().getColor(R.color.FeechaWhite));
		
		int lastLayoutAbove = 0;
		
		OptionHeaderView nextButton = new OptionHeaderView(v.getContext());
		nextButton.setText(v.getContext().getString(R.string.Option_next));
		LayoutParams rl1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		nextButton.setId(++lastLayoutAbove);
		nextButton.setOnClickListener(v);
		nextButton.setEnabled(false);
		v.addView(nextButton, rl1);
		
		OptionHeaderView cancelButton = new OptionHeaderView(v.getContext());
		cancelButton.setText(v.getContext().getString(R.string.Option_cancel));
		LayoutParams rl2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rl2.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		cancelButton.setPositive(false);
		cancelButton.setId(++lastLayoutAbove);
		cancelButton.setOnClickListener(v);
		rl2.setMargins(0, inBetweenOptionSpace, 0, 0);
		v.addView(cancelButton, rl2);
	}
	
	/**
	 * Three rows on white: Sign in (id 1, starts disabled), Forgot password (id 2, enabled) and
	 * Cancel (id 3).
	 */
	public static void initSignIn(FloatingOptionsView v){
		v.setVisibility(VISIBLE);
		v.removeAllViews();
		v.hideViewOnClick = false;
		v.setBackgroundColor(v.getResources().getColor(R.color.FeechaWhite));
		
		int lastLayoutAbove = 0;
		
		OptionHeaderView nextButton = new OptionHeaderView(v.getContext());
		nextButton.setText(v.getContext().getString(R.string.Option_signIn));
		LayoutParams rl1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		nextButton.setId(++lastLayoutAbove);
		nextButton.setOnClickListener(v);
		nextButton.setEnabled(false);
		v.addView(nextButton, rl1);
		
		OptionHeaderView forgotPasswordButton = new OptionHeaderView(v.getContext());
		forgotPasswordButton.setText(v.getContext().getString(R.string.Option_forgotPassword));
		LayoutParams rl1_1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rl1_1.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		forgotPasswordButton.setId(++lastLayoutAbove);
		forgotPasswordButton.setOnClickListener(v);
		rl1_1.setMargins(0, inBetweenOptionSpace, 0, 0);
		v.addView(forgotPasswordButton, rl1_1);
		
		OptionHeaderView cancelButton = new OptionHeaderView(v.getContext());
		cancelButton.setText(v.getContext().getString(R.string.Option_cancel));
		LayoutParams rl2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rl2.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		cancelButton.setPositive(false);
		cancelButton.setId(++lastLayoutAbove);
		cancelButton.setOnClickListener(v);
		rl2.setMargins(0, inBetweenOptionSpace, 0, 0);
		v.addView(cancelButton, rl2);
	}
	
	/**
	 * Builds a new centered overlay with Directions, Delete, Remove from channel (employees only),
	 * Flag or Unflag, and Cancel. Ids follow insertion order, so Cancel is id 5 with the employee
	 * row and id 4 without it. Unlike the in-place variants, it sets no background color.
	 */
	public static FloatingOptionsView initFeechaViewMoreButton(Context context, boolean viewerCreatedFeecha, boolean feechaAlreadyFlagged){
		FloatingOptionsView v = new FloatingOptionsView(context);
		v.setVisibility(VISIBLE);
		v.removeAllViews();
		v.hideViewOnClick = false;
		// RelativeLayout gravity positions the stacked rows as one group inside the view.
		v.setGravity(Gravity.CENTER);
		
		int lastLayoutAbove = 0;
		
		OptionHeaderView getDirections = new OptionHeaderView(v.getContext());
		getDirections.setText(v.getContext().getString(R.string.Option_directions));
		LayoutParams rl1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getDirections.setId(++lastLayoutAbove);
		getDirections.setOnClickListener(v);
		v.addView(getDirections, rl1);
		
		// delete button
		OptionHeaderView ownerActions = new OptionHeaderView(v.getContext());
		ownerActions.setText(v.getContext().getString(R.string.Option_deleteFeecha));
		ownerActions.setEnabled(viewerCreatedFeecha); //disabled if feecha is not sent by current user
		LayoutParams rl2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rl2.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		ownerActions.setId(++lastLayoutAbove);
		ownerActions.setOnClickListener(v);
		rl2.setMargins(0, inBetweenOptionSpace, 0, 0);
		v.addView(ownerActions, rl2);
		
		// remove from channels if employee
		if(FeechaUtil.isCurrentUserFeechaEmployee()){
			OptionHeaderView removeFromChannel = new OptionHeaderView(v.getContext());
			removeFromChannel.setText(v.getContext().getString(R.string.Option_removeFromChannel));
			RelativeLayout.LayoutParams rl2_5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rl2_5.addRule(RelativeLayout.BELOW, lastLayoutAbove);
			removeFromChannel.setId(++lastLayoutAbove);
			removeFromChannel.setOnClickListener(v);
			rl2_5.setMargins(0, inBetweenOptionSpace, 0, 0);
			v.addView(removeFromChannel, rl2_5);
		}
		
		// flag as offensive
		OptionHeaderView offensiveActions = new OptionHeaderView(v.getContext());
		// The label alone reflects the flag state. The listener tells the two actions apart by the
		// row's tag.
		if(!feechaAlreadyFlagged){
			offensiveActions.setText(v.getContext().getString(R.string.Option_flagAsOffensive));
		} else {
			offensiveActions.setText(v.getContext().getString(R.string.Option_unflagAsOffensive));
		}
		rl2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rl2.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		offensiveActions.setId(++lastLayoutAbove);
		offensiveActions.setOnClickListener(v);
		rl2.setMargins(0, inBetweenOptionSpace, 0, 0);
		v.addView(offensiveActions, rl2);
		
		offensiveActions = new OptionHeaderView(v.getContext());
		offensiveActions.setText(v.getContext().getString(R.string.Option_cancel));
		rl2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rl2.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		offensiveActions.setPositive(false);
		offensiveActions.setId(++lastLayoutAbove);
		offensiveActions.setOnClickListener(v);
		rl2.setMargins(0, inBetweenOptionSpace, 0, 0);
		rl2.setMargins(0, inBetweenOptionSpace, 0, 0);
		v.addView(offensiveActions, rl2);
		
		return v;
	}
	
	/**
	 * Builds a new centered overlay of Copy link (id 1), Facebook (id 2), Twitter (id 3) and
	 * Cancel (id 4). The social and rl2 locals are reused, with a new view and params object for
	 * each row.
	 */
	public static FloatingOptionsView initShareButton(Context context){
		FloatingOptionsView v = new FloatingOptionsView(context);
		v.setVisibility(VISIBLE);
		v.removeAllViews();
		v.hideViewOnClick = false;
		v.setGravity(Gravity.CENTER);
		
		int lastLayoutAbove = 0;
		
		OptionHeaderView copyLink = new OptionHeaderView(v.getContext());
		copyLink.setText(v.getContext().getString(R.string.Option_copyLink));
		LayoutParams rl1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		copyLink.setId(++lastLayoutAbove);
		copyLink.setOnClickListener(v);
		v.addView(copyLink, rl1);
		
		OptionHeaderView social = new OptionHeaderView(v.getContext());
		social.setText(v.getContext().getString(R.string.Option_shareToFacebook));
		LayoutParams rl2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rl2.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		social.setId(++lastLayoutAbove);
		social.setOnClickListener(v);
		rl2.setMargins(0, inBetweenOptionSpace, 0, 0);
		v.addView(social, rl2);
		social = new OptionHeaderView(v.getContext());
		social.setText(v.getContext().getString(R.string.Option_shareToTwitter));
		rl2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rl2.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		social.setId(++lastLayoutAbove);
		social.setOnClickListener(v);
		rl2.setMargins(0, inBetweenOptionSpace, 0, 0);
		v.addView(social, rl2);
		
		social = new OptionHeaderView(v.getContext());
		social.setText(v.getContext().getString(R.string.Option_cancel));
		rl2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rl2.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		social.setPositive(false);
		social.setId(++lastLayoutAbove);
		social.setOnClickListener(v);
		rl2.setMargins(0, inBetweenOptionSpace, 0, 0);
		rl2.setMargins(0, inBetweenOptionSpace, 0, 0);
		v.addView(social, rl2);
		
		return v;
	}
	
	/**
	 * Builds a new settings overlay. The change email and change password rows exist only when
	 * externalLogin is false. Those two rows and Sign out are disabled while userLoggedIn is
	 * false. Ids run 1 to 8 with the email rows and 1 to 6 without them, and Close sits lower than
	 * the rest by a larger gap.
	 */
	public static FloatingOptionsView initSettings(
		Context context, 
		boolean previousAlerts, 
		boolean externalLogin, 
		boolean userLoggedIn){
        
		FloatingOptionsView v = new FloatingOptionsView(context);
		v.setVisibility(VISIBLE);
		v.removeAllViews();
		v.hideViewOnClick = false;
		v.setGravity(Gravity.CENTER);
		
		int lastLayoutAbove = 0;
		// The toggle's state is 1 when previousAlerts is true and 0 otherwise.
		OptionToggleView notifSettings = new OptionToggleView(v.getContext());
		notifSettings.setupToggleOption(v.getContext().getString(R.string.Option_notifications), 
			previousAlerts ? 1 : 0);
		RelativeLayout.LayoutParams rl2_5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		notifSettings.setId(++lastLayoutAbove);
		// Although it is the first row, the toggle gets the same top gap as the rows below it.
		rl2_5.setMargins(0, inBetweenOptionSpace, 0, 0);
		// Its clicks take the OptionToggleView branch of onClick and report optionToggled rather
		// than optionClicked.
		notifSettings.setOnClickListener(v);
		v.addView(notifSettings, rl2_5);
		
		OptionHeaderView headerView = new OptionHeaderView(v.getContext());
		headerView.setText(v.getContext().getString(R.string.Option_resetInterests));
		RelativeLayout.LayoutParams rl4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl4.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		headerView.setId(++lastLayoutAbove);
		headerView.setOnClickListener(v);
		rl4.setMargins(0, inBetweenOptionSpace, 0, 0);
		v.addView(headerView, rl4);
        
        // With an external login both rows are skipped, and Sign out anchors directly under Reset
        // interests at id 3.
        if(!externalLogin){
            headerView = new OptionHeaderView(v.getContext());
            headerView.setText(v.getContext().getString(R.string.Option_changeEmail));
            headerView.setEnabled(userLoggedIn);
            rl4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl4.addRule(RelativeLayout.BELOW, lastLayoutAbove);
            headerView.setId(++lastLayoutAbove);
            headerView.setOnClickListener(v);
            rl4.setMargins(0, inBetweenOptionSpace, 0, 0);
            v.addView(headerView, rl4);
		
            headerView = new OptionHeaderView(v.getContext());
            headerView.setText(v.getContext().getString(R.string.Option_changePassword));
            headerView.setEnabled(userLoggedIn);
            rl4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl4.addRule(RelativeLayout.BELOW, lastLayoutAbove);
            headerView.setId(++lastLayoutAbove);
            headerView.setOnClickListener(v);
            rl4.setMargins(0, inBetweenOptionSpace, 0, 0);
            v.addView(headerView, rl4);
        }
        
		headerView = new OptionHeaderView(v.getContext());
		headerView.setText(v.getContext().getString(R.string.Option_signOut));
		rl4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl4.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		headerView.setId(++lastLayoutAbove);
		headerView.setOnClickListener(v);
		// Sign out stays visible but disabled when no user is logged in.
		headerView.setEnabled(userLoggedIn);
		rl4.setMargins(0, inBetweenOptionSpace, 0, 0);
		v.addView(headerView, rl4);

		headerView = new OptionHeaderView(v.getContext());
		headerView.setText(v.getContext().getString(R.string.Option_tellAFriend));
		rl4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl4.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		headerView.setId(++lastLayoutAbove);
		headerView.setOnClickListener(v);
		rl4.setMargins(0, inBetweenOptionSpace, 0, 0);
		v.addView(headerView, rl4);

		headerView = new OptionHeaderView(v.getContext());
		headerView.setText(v.getContext().getString(R.string.Option_contactUs));
		rl4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl4.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		headerView.setId(++lastLayoutAbove);
		headerView.setOnClickListener(v);
		rl4.setMargins(0, inBetweenOptionSpace, 0, 0);
		v.addView(headerView, rl4);

		headerView = new OptionHeaderView(v.getContext());
		headerView.setText(v.getContext().getString(R.string.Option_close));
		rl4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl4.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		headerView.setId(++lastLayoutAbove);
		headerView.setPositive(false);
		headerView.setOnClickListener(v);
		// Close uses a gap that scales with screen height: 0.0671875 × 1280 = 86 pixels, and
		// 0.0671875 × 1920 = 129 pixels after truncation to int.
		rl4.setMargins(0, (int)(0.0671875f * Screen.getInstance().height()), 0, 0);
		v.addView(headerView, rl4);
		
		return v;
	}
	
	/**
	 * Builds a new centered overlay with an empty message text (id 1) above Edit (id 2), Delete
	 * (id 3) and Cancel (id 4). The text view is stored on the instance so that setMessage can
	 * fill it later.
	 */
	public static FloatingOptionsView initChannelViewMoreButton(Context context){
		FloatingOptionsView v = new FloatingOptionsView(context);
		v.setVisibility(VISIBLE);
		v.removeAllViews();
		v.setGravity(Gravity.CENTER);
		v.hideViewOnClick = false;
		
		int lastLayoutAbove = 0;
		
		// text message
		v.messageTextView = getFloatingOptionsMessageTextView(context, "");
		v.messageTextView.setId(++lastLayoutAbove);
		RelativeLayout.LayoutParams rl2_1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		v.addView(v.messageTextView, rl2_1);
		
		OptionHeaderView editButton = new OptionHeaderView(context);
		editButton.setText(v.getContext().getString(R.string.Option_editChannel));
		RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl2.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		// The large gap separates the message from the first row; the later rows use the small
		// one.
		rl2.setMargins(0, inBetweenMessageAndOptionSpace, 0, 0);
		editButton.setId(++lastLayoutAbove);
		editButton.setOnClickListener(v);
		v.addView(editButton, rl2);
		
		OptionHeaderView deleteChannel = new OptionHeaderView(v.getContext());
		deleteChannel.setText(v.getContext().getString(R.string.Option_deleteChannel));
		RelativeLayout.LayoutParams rl2_5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl2_5.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		deleteChannel.setId(++lastLayoutAbove);
		deleteChannel.setOnClickListener(v);
		rl2_5.setMargins(0, inBetweenOptionSpace, 0, 0);
		v.addView(deleteChannel, rl2_5);
		
		OptionHeaderView cancelButton2 = new OptionHeaderView(v.getContext());
		cancelButton2.setText(v.getContext().getString(R.string.Option_cancel));
		RelativeLayout.LayoutParams rl4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl4.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		cancelButton2.setPositive(false);
		cancelButton2.setId(++lastLayoutAbove);
		cancelButton2.setOnClickListener(v);
		rl4.setMargins(0, inBetweenOptionSpace, 0, 0);
		v.addView(cancelButton2, rl4);
		
		return v;
	}
	
	/**
	 * Rebuilds an existing view as a Settings row, plus a send log row when the current user is an
	 * employee. It leaves the background color unchanged.
	 */
	public static void initResgiteredUserYouOptions(FloatingOptionsView v){
		v.setVisibility(VISIBLE);
		v.removeAllViews();
		v.setGravity(Gravity.CENTER);
		v.hideViewOnClick = false;
		
		int lastLayoutAbove = 0;
		
		OptionHeaderView settingsButton = new OptionHeaderView(v.getContext());
		settingsButton.setText(v.getContext().getString(R.string.Option_settings));
		RelativeLayout.LayoutParams rl3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		settingsButton.setId(++lastLayoutAbove);
		settingsButton.setOnClickListener(v);
		v.addView(settingsButton, rl3);
		
		if(FeechaUtil.isCurrentUserFeechaEmployee()){
			OptionHeaderView takeLogButton = new OptionHeaderView(v.getContext());
			// The label is a literal rather than a string resource, so it is not localized.
			takeLogButton.setText("send log");
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rl.addRule(RelativeLayout.BELOW, lastLayoutAbove);
			takeLogButton.setId(++lastLayoutAbove);
			takeLogButton.setOnClickListener(v);
			rl.setMargins(0, inBetweenOptionSpace, 0, 0);
			v.addView(takeLogButton, rl);
		}
	}
	
	/**
	 * Two rows in place: sign up or sign in (id 1) and Settings (id 2).
	 */
	public static void initUnresgiteredUserYouOptions(FloatingOptionsView v){
		v.setVisibility(VISIBLE);
		v.removeAllViews();
		v.setGravity(Gravity.CENTER);
		v.hideViewOnClick = false;
		
		int lastLayoutAbove = 0;
		
		OptionHeaderView grantPermissionsButton = new OptionHeaderView(v.getContext());
		grantPermissionsButton.setText(v.getContext().getString(R.string.Option_signupsignin));
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The first row takes the large message gap as its top margin, even though no message is
		// shown above it.
		rl.setMargins(0, inBetweenMessageAndOptionSpace, 0, 0);
		grantPermissionsButton.setId(++lastLayoutAbove);
		grantPermissionsButton.setOnClickListener(v);
		v.addView(grantPermissionsButton, rl);
		
		OptionHeaderView settingsButton = new OptionHeaderView(v.getContext());
		settingsButton.setText(v.getContext().getString(R.string.Option_settings));
		RelativeLayout.LayoutParams rl3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl3.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		settingsButton.setId(++lastLayoutAbove);
		settingsButton.setOnClickListener(v);
		rl3.setMargins(0, inBetweenOptionSpace, 0, 0);
		v.addView(settingsButton, rl3);
	}
	
	/**
	 * Builds a new overlay with an optional location-required message, a Settings row and Cancel.
	 * With the message, the ids are message 1, Settings 2 and Cancel 3. Without it, Settings is id
	 * 1 and carries no BELOW rule.
	 */
	public static FloatingOptionsView initLocationDisabled(Context context, boolean showMessage){
	    FloatingOptionsView v = new FloatingOptionsView(context);
        v.setVisibility(VISIBLE);
        v.removeAllViews();
        v.setGravity(Gravity.CENTER);
        v.hideViewOnClick = false;
        
        int lastLayoutAbove = 0;
        
        if(showMessage){
            v.messageTextView = getFloatingOptionsMessageTextView(context, 
        		context.getResources().getString(R.string.OptionMessage_locationRequired));
            v.messageTextView.setId(++lastLayoutAbove);
            RelativeLayout.LayoutParams rl2_1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            v.addView(v.messageTextView, rl2_1);
        }
        
        // go to settings
        OptionHeaderView grantPermissionsButton = new OptionHeaderView(context);
        grantPermissionsButton.setText(v.getContext().getString(R.string.Option_settings));
        RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchors below the message only when it exists; with showMessage false, the counter is
        // still 0.
        if(showMessage) rl2.addRule(RelativeLayout.BELOW, lastLayoutAbove);
        // The large gap is applied whether or not the message is shown.
        rl2.setMargins(0, inBetweenMessageAndOptionSpace, 0, 0);
        grantPermissionsButton.setId(++lastLayoutAbove);
        grantPermissionsButton.setOnClickListener(v);
        v.addView(grantPermissionsButton, rl2);
        
        // cancel action
        OptionHeaderView cancelButton = new OptionHeaderView(v.getContext());
        cancelButton.setText(v.getContext().getString(R.string.Option_cancel));
        RelativeLayout.LayoutParams rl3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl3.addRule(RelativeLayout.BELOW, lastLayoutAbove);
        cancelButton.setPositive(false);
        cancelButton.setId(++lastLayoutAbove);
        cancelButton.setOnClickListener(v);
        rl3.setMargins(0, inBetweenOptionSpace, 0, 0);
        v.addView(cancelButton, rl3);
        
        return v;
	}
	
	/**
	 * Same structure and id numbering as initLocationDisabled, with the enable-Wi-Fi message in
	 * place of the location one.
	 */
	public static FloatingOptionsView initEnableWifiForBetterLocation(Context context, boolean showMessage){
	    FloatingOptionsView v = new FloatingOptionsView(context);
        v.setVisibility(VISIBLE);
        v.removeAllViews();
        v.setGravity(Gravity.CENTER);
        v.hideViewOnClick = false;
        
        int lastLayoutAbove = 0;
        
        if(showMessage){
            v.messageTextView = getFloatingOptionsMessageTextView(context, context.getResources().getString(R.string.OptionMessage_enableWifi));
            v.messageTextView.setId(++lastLayoutAbove);
            RelativeLayout.LayoutParams rl2_1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            v.addView(v.messageTextView, rl2_1);
        }
        
        // go to settings
        OptionHeaderView grantPermissionsButton = new OptionHeaderView(context);
        grantPermissionsButton.setText(v.getContext().getString(R.string.Option_settings));
        RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if(showMessage) rl2.addRule(RelativeLayout.BELOW, lastLayoutAbove);
        rl2.setMargins(0, inBetweenMessageAndOptionSpace, 0, 0);
        grantPermissionsButton.setId(++lastLayoutAbove);
        grantPermissionsButton.setOnClickListener(v);
        v.addView(grantPermissionsButton, rl2);
        
        // cancel action
        OptionHeaderView cancelButton = new OptionHeaderView(v.getContext());
        cancelButton.setText(v.getContext().getString(R.string.Option_cancel));
        RelativeLayout.LayoutParams rl3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl3.addRule(RelativeLayout.BELOW, lastLayoutAbove);
        cancelButton.setPositive(false);
        cancelButton.setId(++lastLayoutAbove);
        cancelButton.setOnClickListener(v);
        rl3.setMargins(0, inBetweenOptionSpace, 0, 0);
        v.addView(cancelButton, rl3);
        
        return v;
	}
	
	/**
	 * Builds a new overlay offering Sign up, Sign in with Facebook, Sign in with email and Cancel,
	 * optionally under actionMessage. With the message, the ids run 1 to 5; without it, Sign up is
	 * id 1 and Cancel is id 4.
	 */
	public static FloatingOptionsView initSignInRequired(Context context, String actionMessage){
		FloatingOptionsView v = new FloatingOptionsView(context);
		v.setVisibility(VISIBLE);
		v.removeAllViews();
		v.setGravity(Gravity.CENTER);
		v.hideViewOnClick = false;
		
		int lastLayoutAbove = 0;

		// Null and empty strings both omit the message row, so no null ever reaches the
		// lowercasing in getFloatingOptionsMessageTextView.
		boolean showMessage = actionMessage != null && !actionMessage.equals("");
        if(showMessage){
			v.messageTextView = getFloatingOptionsMessageTextView(context, actionMessage);
			v.messageTextView.setId(++lastLayoutAbove);
			RelativeLayout.LayoutParams rl2_1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			v.addView(v.messageTextView, rl2_1);
		}

		// sign up
		OptionHeaderView actionButton = new OptionHeaderView(context);
		actionButton.setText(v.getContext().getString(R.string.Option_signUp));
		RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Without a message, Sign up gets neither a BELOW rule nor a top margin, unlike
		// initLocationDisabled, where the gap stays.
		if(showMessage) {
			rl2.addRule(RelativeLayout.BELOW, lastLayoutAbove);
			rl2.setMargins(0, inBetweenMessageAndOptionSpace, 0, 0);
		}
		actionButton.setId(++lastLayoutAbove);
		actionButton.setOnClickListener(v);
		v.addView(actionButton, rl2);

		// sign in
		OptionHeaderView signInButton = new OptionHeaderView(v.getContext());
		signInButton.setText(v.getContext().getString(R.string.Option_signInWithFacebook));
		RelativeLayout.LayoutParams rl3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl3.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		signInButton.setId(++lastLayoutAbove);
		signInButton.setOnClickListener(v);
		rl3.setMargins(0, inBetweenOptionSpace, 0, 0);
		v.addView(signInButton, rl3);
		
		signInButton = new OptionHeaderView(v.getContext());
		signInButton.setText(v.getContext().getString(R.string.Option_signInWithEmail));
		RelativeLayout.LayoutParams rl3_5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl3_5.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		signInButton.setId(++lastLayoutAbove);
		signInButton.setOnClickListener(v);
		rl3_5.setMargins(0, inBetweenOptionSpace, 0, 0);
		v.addView(signInButton, rl3_5);

		// cancel action
		OptionHeaderView cancelButton = new OptionHeaderView(v.getContext());
		cancelButton.setText(v.getContext().getString(R.string.Option_cancel));
		RelativeLayout.LayoutParams rl4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl4.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		cancelButton.setPositive(false);
		cancelButton.setId(++lastLayoutAbove);
		cancelButton.setOnClickListener(v);
		rl4.setMargins(0, inBetweenOptionSpace, 0, 0);
		v.addView(cancelButton, rl4);

		return v;
	}
	
	/**
	 * Message (id 1) over a single Ok row (id 2) with the large gap between them. The message must
	 * be non-null, because getFloatingOptionsMessageTextView lowercases it.
	 */
	public static FloatingOptionsView messageOkView(Context context, String message){
		FloatingOptionsView v = new FloatingOptionsView(context);
		v.setVisibility(VISIBLE);
		v.removeAllViews();
		v.setGravity(Gravity.CENTER);
		v.hideViewOnClick = false;
		
		int lastLayoutAbove = 0;

		v.messageTextView = getFloatingOptionsMessageTextView(context, message);
		v.messageTextView.setId(++lastLayoutAbove);
		RelativeLayout.LayoutParams rl2_1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		v.addView(v.messageTextView, rl2_1);

		// ok
		OptionHeaderView actionButton = new OptionHeaderView(context);
		actionButton.setText(v.getContext().getString(R.string.Option_ok));
		actionButton.setPositive(false);
		RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl2.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		rl2.setMargins(0, inBetweenMessageAndOptionSpace, 0, 0);
		actionButton.setId(++lastLayoutAbove);
		actionButton.setOnClickListener(v);
		v.addView(actionButton, rl2);

		return v;
	}
	
	/**
	 * Message over Continue and Cancel, with ids 1 to 3. A null message throws in
	 * getFloatingOptionsMessageTextView.
	 */
	public static FloatingOptionsView messageContinueCancelView(Context context, String message){
		FloatingOptionsView v = new FloatingOptionsView(context);
		v.setVisibility(VISIBLE);
		v.removeAllViews();
		v.setGravity(Gravity.CENTER);
		v.hideViewOnClick = false;
		
		int lastLayoutAbove = 0;

		v.messageTextView = getFloatingOptionsMessageTextView(context, message);
		v.messageTextView.setId(++lastLayoutAbove);
		RelativeLayout.LayoutParams rl2_1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		v.addView(v.messageTextView, rl2_1);
		
		// continue
		OptionHeaderView actionButton = new OptionHeaderView(context);
		actionButton.setText(v.getContext().getString(R.string.Option_continue));
		actionButton.setPositive(true);
		RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl2.addRule(RelativeLayout.BELOW, lastLayoutAbove);
		rl2.setMargins(0, inBetweenMessageAndOptionSpace, 0, 0);
		actionButton.setId(++lastLayoutAbove);
		actionButton.setOnClickListener(v);
		v.addView(actionButton, rl2);
		
    	OptionHeaderView cancelButton2 = new OptionHeaderView(v.getContext());
    	cancelButton2.setText(v.getContext().getString(R.string.Option_cancel));
    	RelativeLayout.LayoutParams rl4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	rl4.addRule(RelativeLayout.BELOW, lastLayoutAbove);
    	cancelButton2.setPositive(false);
    	cancelButton2.setId(++lastLayoutAbove);
    	cancelButton2.setOnClickListener(v);
    	rl4.setMargins(0, inBetweenOptionSpace, 0, 0);
    	v.addView(cancelButton2, rl4);

		return v;
	}
	
	/**
	 * Rebuilds an existing view with one View feechas row. The counter starts at 1 here, so that
	 * row gets id 2. With a single row, no BELOW rule refers to it.
	 */
	public static void initOtherProfile(FloatingOptionsView v){
		v.setVisibility(VISIBLE);
		v.removeAllViews();
		v.setGravity(Gravity.CENTER);
		v.hideViewOnClick = false;
		
		int lastLayoutAbove = 1;

		OptionHeaderView showFeechas = new OptionHeaderView(v.getContext());
		showFeechas.setText(v.getContext().getString(R.string.Option_viewFeechas));
		RelativeLayout.LayoutParams rl3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		showFeechas.setId(++lastLayoutAbove);
		showFeechas.setOnClickListener(v);
		v.addView(showFeechas, rl3);

	}
	
	/**
	 * Single Cancel row in place.
	 */
	public static void initCancel(FloatingOptionsView v, int tintColor, boolean btnPrimaryColor){
		v.setVisibility(VISIBLE);
		v.removeAllViews();
		v.setGravity(Gravity.CENTER);
		v.hideViewOnClick = false;
		
		int lastLayoutAbove = 0;

		// cancel
		OptionHeaderView cancelButton2 = new OptionHeaderView(v.getContext());
		cancelButton2.setText(v.getContext().getString(R.string.Option_cancel));
		RelativeLayout.LayoutParams rl4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cancelButton2.setId(++lastLayoutAbove);
		cancelButton2.setPositive(false);
		cancelButton2.setOnClickListener(v);
		// tintColor is used only on this branch, where setChangePrimaryColor(false) is called
		// before the text color is set. With btnPrimaryColor true, tintColor is ignored.
		if(!btnPrimaryColor) {
            cancelButton2.setChangePrimaryColor(false);
            cancelButton2.setTextColor(tintColor);
        }
		v.addView(cancelButton2, rl4);
	}
	
	/**
	 * Creates a message TextView that is not yet attached; callers set its id and params. The text
	 * is lowercased in the default locale and drawn in a light typeface and grey color. Left and
	 * right padding are both YouView's left-margin ratio times screen width.
	 */
	public static TextView getFloatingOptionsMessageTextView(Context c, String textContent){
		TextView messageTextView = new TextView(c);
	    // A null textContent throws NullPointerException here.
	    messageTextView.setText(textContent.toLowerCase(Locale.getDefault()));
	    messageTextView.setTypeface(FeechaFonts.getLight(c));
	    messageTextView.setPadding((int)(YouView.YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance().width()), 0, 
        	(int)(YouView.YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen.getInstance().width()), 0);
	    messageTextView.setTextColor(c.getResources().getColor(R.color.FeechaAwesomeGrey));
	    // Pixel size 0.046875 × screen height, truncated: 60 px on a 1280 px-tall screen and 90 px
	    // on a 1920 px one.
	    messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(0.046875f * Screen.getInstance().height()));
	    return messageTextView;
	}

	/**
	 * findViewWithTag checks this view, then its descendants, and returns the first view whose tag
	 * equals optionTag. A null tag or no match does nothing. This reaches a single row without the
	 * change-only guard in setEnabled.
	 */
	public void setOptionEnabled(String optionTag, boolean enabled) {
		if(optionTag != null){
			View v = findViewWithTag(optionTag);
			if(v != null){
				v.setEnabled(enabled);
			}
		}
	}
	
	/**
	 * The listener is notified after every call, even when the value is unchanged. An in-place
	 * init method on an already visible view therefore still fires optionsViewVisible.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(listener != null) listener.optionsViewVisible();
	}
	
	/**
	 * Propagates to direct children only when the container's own state flips. A row built
	 * disabled inside an enabled container, such as Done or Delete, stays disabled through
	 * setEnabled(true). But setEnabled(false) followed by setEnabled(true) enables every direct
	 * child, those rows included. In initChooseImage the direct children are the overlay and the
	 * picker, not the option rows.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if(isEnabled() != enabled) {
			// apply on child first
	    	for(int i = 0; i < getChildCount(); i++) {
	    		getChildAt(i).setEnabled(enabled);
	    	}
	        super.setEnabled(enabled);
    	}
    }
	
	/**
	 * Uses the same change-only guard and direct-children scope as setEnabled. A new container is
	 * not clickable, so setClickable(false) does nothing until setClickable(true) has been called
	 * once. After that, false turns off clicks on rows that setOnClickListener had made clickable.
	 */
	@Override
	public void setClickable(boolean clickable) {
		if(isClickable() != clickable) {
			// apply on child first
	    	for(int i = 0; i < getChildCount(); i++) {
	    		getChildAt(i).setClickable(clickable);
	    	}
	        super.setClickable(clickable);
    	}
    }

	public Listener getListener() {
		return listener;
	}

	/**
	 * The new listener takes effect from the next click or visibility change; null stops
	 * notifications.
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}
    
}
