/*
 * Base screen for map activities that ties each screen's lifecycle to the app-wide state in
 * FeechaApp and launches camera and gallery pickers for results. Each instance gets an id made of
 * its name plus its creation timestamp. onPause stores that id as the last activity, and onResume
 * compares against it to decide whether the whole app, and not just this screen, came back to the
 * foreground. onPause also asks FeechaApp whether another package is now on top and, if so, runs
 * the app-wide background handling. Subclasses supply the name and the root view id, which
 * onDestroy and changeClickableState use to walk the view tree.
 */
package com.mibedor.feecha.android;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.ui.ContextMenuButton;
import com.mibedor.feecha.android.ui.FloatingOptionsView;
import com.mibedor.feecha.android.ui.LoadingView;
import com.mibedor.feecha.android.ui.screens.BaseDialog;
import com.mibedor.feecha.android.ui.screens.BaseView;
import com.mibedor.feecha.android.ui.screens.FloatingOptionsDialog;
import com.mibedor.feecha.android.util.DateUtil;
import com.mibedor.feecha.android.util.FeechaPropertiesReader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class BaseMapActivity extends FragmentActivity implements BaseContextMenuActivity,BaseGetMediaActivity,FeechaActivity{
  protected Uri fileUri;
  /**
   * Set once in onCreate and never changed, so the id built from it stays fixed for the life of
   * the instance; two instances of the same screen differ only by this value.
   */
  private  long createdTimestamp;
  /**
   * When true, the next onResume skips the return-to-foreground handling and then clears the flag,
   * so it suppresses exactly one resume; it is set through setReturningFromNonFeechaActivity.
   */
  protected boolean returningFromNonFeechaActivity = false;
  public static final int MEDIA_TYPE_IMAGE = 1;
  public static final int MEDIA_TYPE_VIDEO = 2;
  /**
   * Created in onCreate and shown by onNetworkCallFailure; onPause dismisses it, so it does not
   * stay up across a pause.
   */
  protected FloatingOptionsDialog poorNetworkDialog;
  
  
  
 /** 
   *Attaches the request code to the intent before starting the activity,
   *so the started activity can read it back.
   */
  @Override
  public void startActivityForResult(Intent intent, int requestCode){
	  // The request code is copied into the extras under "requestCode" so the started screen can
	  // read which request launched it.
	  intent.putExtra("requestCode", requestCode);
	  super.startActivityForResult(intent, requestCode);
  }
  /**
   * {@inheritDoc}
   * Setup dialogs
   */
  @Override
  public void onCreate(Bundle saved_instance_state){
     super.onCreate(saved_instance_state);
     // Must exist before onPause runs, because onPause calls isShowing on it without a null check.
     poorNetworkDialog = new FloatingOptionsDialog(this, FloatingOptionsView.messageOkView(this, this.getString(R.string.OptionMessage_poorNetwork)), null);
     createdTimestamp = DateUtil.getUnixTimeStamp();
     System.out.println("Create:"+getActivityName());
     // Hardware volume keys on this screen adjust the music stream rather than the ringer.
     setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }
  
  @Override
  public void onDestroy(){
     super.onDestroy();
     // getRootView is an id from the subclass; if no view with that id is in the layout, the
     // cleanup walk is skipped.
     View v = findViewById(getRootView());
     if(v!=null){
       carryOutActvitityDestroyViewCleanUp(v);
     } 
     System.out.println("Destory:"+getActivityName());
  }
  
  public abstract String getActivityName();
  
  public abstract int getRootView();

  
  @Override
  public void onPause(){
	super.onPause();
	if(poorNetworkDialog.isShowing()){
		poorNetworkDialog.dismissWithoutFade();
	}
	// Between this pause and the next resume, FeechaApp.getCurrentActivity returns null.
	FeechaApp.setCurrentActivity(null);
	FeechaApp.setIsInBackground(true); //the app is about to go into the background or be terminated
    // Stores this instance's id for the next onResume to compare against. For example, a screen
    // named "Map" created at 42 stores "Map42"; if the app is backgrounded and "Map42" itself
    // resumes, the ids match, while a different screen resuming after navigation from it does not
    // match.
    FeechaApp.setLastActivity(getActivityName() + String.valueOf(createdTimestamp));
    BaseDialog.clearDialogs(this);
    // The app-wide background work runs only when the top running task belongs to another package;
    // moving between screens of this app leaves it alone.
    if(FeechaApp.isApplicationSentToBackground()){
    	FeechaApp.appIsGoingIntoTheBackground();
    }
    System.out.println("Pause:"+getActivityName());
  }
  
  @Override
  public void onResume(){
     super.onResume();
     FeechaApp.setCurrentActivity(this);
     FeechaApp.setIsInBackground(false);
     // Runs the app-wide foreground handling when this same instance was the last one paused, or
     // when nothing has been paused yet (empty id, as on first launch), unless the flag says a
     // non-app activity has just returned.
     if((FeechaApp.getLastActivityId().equals(getActivityName() + String.valueOf(createdTimestamp))
    		 ||FeechaApp.getLastActivityId().equals(""))
    		 &&!returningFromNonFeechaActivity){
    	 applicationReturnedToForeground();
     }
     System.out.println("Resume:"+getActivityName());
     returningFromNonFeechaActivity = false;
  }
   
  
  protected void applicationReturnedToForeground(){
	    FeechaApp.applicationReturnedToForgeound();
	  }
  
  
  /**
   * {@inheritDoc}
   *Start flurry sessions
   */
  @Override
  public void onStart(){
	  super.onStart();
	  // Each start opens an analytics session with the key read from the properties under
	  // "flurryAppKey"; onStop ends it, so sessions stay paired with start and stop.
	  FlurryAgent.onStartSession(this, FeechaPropertiesReader.getProperties().getProperty("flurryAppKey"));
  }
  
  public void onStop(){
	  super.onStop();
	  FlurryAgent.onEndSession(this);
  }
  
  /***
   * Setup whichever view for the context menu
   */
  public void onCreateContextMenu(ContextMenu menu, View v,  ContextMenu.ContextMenuInfo menuInfo) {
	  // A view that is itself a ContextMenuButton builds the menu; otherwise a ContextMenuButton
	  // stored as the view's tag under R.id.context_menu_btn builds it, and any other view adds
	  // nothing.
	  if((v instanceof ContextMenuButton)&&(v!=null)){
          ((ContextMenuButton)v).setupContextMenu(menu, v, menuInfo);
        }else{
          Object o = v.getTag(R.id.context_menu_btn);
          if(o!=null){
        	   if(o instanceof ContextMenuButton){
                 ((ContextMenuButton)o).setupContextMenu(menu, v, menuInfo);
               }
          }
        }
  }
  
  /**
   * Force the context menu to show up for short click only and not long click
   * @param v
   */
  public void showContextMenuForShortClickOnly(View v){
	  	// Registering makes showContextMenu route to this activity's onCreateContextMenu;
	  	// unregistering right after removes the long-press trigger, so the menu opens only from
	  	// this call.
	  	registerForContextMenu(v);
	    v.showContextMenu();
	    unregisterForContextMenu(v);
  }
  
  /**
   * Walks the tree depth first from the given view, calling onViewGone on each BaseView and
   * stopLoading on each LoadingView; a view that is both gets both calls.
   */
  private void carryOutActvitityDestroyViewCleanUp(View view){
	  if(view!=null){
		  if(view instanceof BaseView){
			  ((BaseView)view).onViewGone();
		  }
		  if(view instanceof LoadingView){
			  ((LoadingView)view).stopLoading();
		  }
		  if(view instanceof ViewGroup){
			 ViewGroup parent = (ViewGroup) view;
             for(int i=0; i<parent.getChildCount();i++){
               View child = parent.getChildAt(i);
               carryOutActvitityDestroyViewCleanUp(child);
             }
             
	      }
	  }	  
  }
  
  /**
   * Detaches the background's callback, then removes an ImageView's image or a TextView's
   * background and detaches that drawable's callback too, so the drawables no longer point back at
   * the view; a null view does nothing.
   */
  protected void cleanDrawableFromView(View view) {
      if(view!=null){
        Drawable drawableToClear = view.getBackground();
        if(drawableToClear!=null){
          drawableToClear.setCallback(null);
        }
             if(view instanceof ImageView){
               ImageView imgView = (ImageView) view;
               drawableToClear = imgView.getDrawable();
               ((ImageView) view).setImageDrawable(null);
             }else if(view instanceof TextView){
               TextView tv = (TextView) view;
               drawableToClear = tv.getBackground();
               ((TextView) view).setBackgroundDrawable(null);
             }else if(view instanceof Button){
               Button bt = (Button) view;
               drawableToClear = bt.getBackground();
               ((Button) view).setBackgroundDrawable(null);
            }
             
            if(drawableToClear!=null){
               drawableToClear.setCallback(null);
            }   
          }  
       
  }
  @Override
  public void startActivityToTakePhoto(Bundle metaData) {
        ContentValues values = new ContentValues();
        // Names the new image IMG_ plus the local time in yyyyMMdd_HHmmss form plus .jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        values.put(MediaStore.Images.Media.TITLE, "IMG_"+ timeStamp + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
        // A MediaStore row is inserted before the camera starts and passed as the output location.
        // fileUri keeps that target for handling the TAKE_PHOTO result.
        fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // Goes through the startActivityForResult override above, so the camera intent also
        // carries the requestCode extra.
        startActivityForResult(intent, ActivityResultCodeConstants.TAKE_PHOTO);
  }

  @Override
  public void startActivityToTakeVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(intent, ActivityResultCodeConstants.TAKE_VIDEO);
  }

  @Override
  public void startActivityToChooseExisitingPhoto(Bundle metaData) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Caller extras go on the inner GET_CONTENT intent, not on the chooser that wraps it; a
        // null metaData adds none.
        if(metaData!=null){
          intent.putExtras(metaData);
        }
        // The chooser lists apps that can return any image type, and the pick comes back under
        // CHOOSE_PHOTO.
        startActivityForResult(Intent.createChooser(intent, "Choose an Image"), ActivityResultCodeConstants.CHOOSE_PHOTO);
  }

  @Override
  public void startActivityToChooseExisitingVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Choose a Video"), ActivityResultCodeConstants.CHOOSE_VIDEO);
  }
  @Override
  public void onBackPressed(){
	ActivityManager mngr = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
	List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(10);
	if(taskList.get(0).numActivities == 1 && 
	     taskList.get(0).topActivity.getClassName().equals(this.getClass().getName()) ) {
	}
    super.onBackPressed();
  }
  
  @Override
  public void finish(){
	  super.finish();
  }
  
  /**
   * Applies to the whole tree under the subclass's root view; nothing happens when that view is
   * missing.
   */
  protected void changeClickableState(boolean state){
		View v = findViewById(getRootView());
	  if(v!=null){
		changeClickableState(v,state);
	  }
  }
  /**
   * Change state of all views within hierarchy to disabled or enabled
   * @param view root-most view to traverse from
   * @param state clickable state
   */
  private void changeClickableState(View view, boolean state){
	  // Recurses into every child of every ViewGroup, so nested views take the same state; an
	  // EditText also shows or hides its cursor to match.
	  if(view != null){
		  view.setClickable(state);
		  if(view instanceof EditText){
			((EditText) view).setCursorVisible(state);
		  }
		  if(view instanceof ViewGroup){
			 ViewGroup parent = (ViewGroup) view;
             for(int i=0; i<parent.getChildCount();i++){
               View child = parent.getChildAt(i);
               changeClickableState(child,state);
             }
		  }
	  }
  }
  
  /**
   * Displays a poor network floating option in the event of a network call failure
   */
  public void onNetworkCallFailure(HttpResponseState responseState){
	  // Only a missing connection shows the dialog; any other failure state is ignored here.
	  if(responseState==HttpResponseState.NO_CONNECTION){
		  poorNetworkDialog.show();
	  }
  }
  
  /**
   * Get the activity name and time stamp generated from this activity's creation.<br>
   * This Id should be unique because of the time stamp added to the activity Id.<br>
   * It stays the same from the activity's creation until it is destroyed.
   * @return Activity Id
   */
  @Override
  public String getActivityId(){
	  // Same string that onPause stores with setLastActivity, so it can be compared with
	  // FeechaApp.getLastActivityId.
	  return getActivityName()+String.valueOf(createdTimestamp);
  }
  
  public boolean isReturningFromNonFeechaActivity() {
	return returningFromNonFeechaActivity;
  }
  
  public void setReturningFromNonFeechaActivity(
		boolean returningFromNonFeechaActivity) {
	this.returningFromNonFeechaActivity = returningFromNonFeechaActivity;
  }
}
