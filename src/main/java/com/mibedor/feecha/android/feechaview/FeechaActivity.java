/*
 * Shows one feecha, looked up in the shared cache by the id in the launching intent, inside a
 * FeechaView, and reacts to that view's callbacks and to the profile dialog's callbacks. Most
 * navigation callbacks start SplitActivity with an extra that names what to show. Comment clicks
 * and deletion instead hand an id back to the caller as the activity result and then finish.
 * Comment text is typed in CommentInputActivity and comes back through onActivityResult into the
 * view. A caller only receives those results if it starts this activity for a result, as
 * startFeechaActivity does.
 */
package com.mibedor.feecha.android.feechaview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.mibedor.feecha.android.ActivityResultCodeConstants;
import com.mibedor.feecha.android.BaseKeyboardActivity;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.chat.ChatActivity;
import com.mibedor.feecha.android.data.clientserver.Comment;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.otherprofile.OtherProfileDialog;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.SplitActivity;
import com.mibedor.feecha.android.util.DateUtil;

import java.util.List;

public class FeechaActivity extends BaseKeyboardActivity implements FeechaView.Listener,  OtherProfileDialog.Listener {

    private FeechaView feechaView;
    public static final String KEY_FEECHA_ID = "KEY_FEECHA_ID";
    public static final String KEY_TARGET_COMMENTS = "KEY_TARGET_COMMENTS";
    public static final String KEY_TARGET_MAKE_COMMENT = "KEY_TARGET_MAKE_COMMENT";
    /**
     * Id given to the FeechaView in onCreate and returned from getRootView, so both refer to the
     * same content view.
     */
    public static final int FEECHA_VIEW_ID = 23;

    private OtherProfileDialog otherProfile;
    public static final String KEY_VIEW_USERS_FEECHAS = "KEY_VIEW_USERS_FEECHAS";

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Created before the view is built, because profileClicked and onDestroy both use this
        // dialog.
        otherProfile = new OtherProfileDialog(this, this);
        feechaView = new FeechaView(this);
        feechaView.setId(FEECHA_VIEW_ID);
        feechaView.setListener(this);
        setContentView(feechaView);
        // Without extras nothing is loaded and the view stays empty. With extras, a missing id
        // reads as 0 and is looked up like any other id.
        if(getIntent().getExtras()!=null){
            long feechaId = getIntent().getLongExtra(KEY_FEECHA_ID, 0);
            boolean targetComments = getIntent().getBooleanExtra(KEY_TARGET_COMMENTS, false);
            boolean makeComment = getIntent().getBooleanExtra(KEY_TARGET_MAKE_COMMENT, false);
            // The feecha is read only from the shared cache, so whoever starts this activity must
            // cache it first. Otherwise the activity finishes at once.
            Feecha feecha = SharedFeechaData.getInstance().getFeechaCache().getCachedFeecha(feechaId);

            if(feecha !=null) {
                feechaView.setupFeechaView(feecha, null, 0, null, DateUtil.getEntityAge(feecha.getCreationTime()), ImageView.ScaleType.CENTER_CROP, false, 18);
                // Scrolling and opening comment input need a set-up view, so they run only after
                // setupFeechaView.
                if(targetComments) feechaView.scrollToCommentPanel(false);
                if(makeComment) feechaView.makeCommentClicked();
            }
            else finish(); //the feecha is not in the cache
        }

    }

    @Override
    public void unbindResources() {

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The dialog is told the view is gone and, if still open, is dismissed without its fade
        // because the activity is going away.
        otherProfile.onViewGone();
        if(otherProfile.isShowing()) otherProfile.dismissWithoutFade();
    }

    @Override
    public String getActivityName() {
        return getClass().getSimpleName();
    }

    @Override
    public int getRootView() {
        return FEECHA_VIEW_ID;
    }


    @Override
    public void viewFeechasClicked(long profileId) {
        Intent intent = SplitActivity.getSplitActivityIntent(this);
        // The profile id travels as a long extra, and SplitActivity decides from it what to show.
        intent.putExtra("KEY_VIEW_USER_FEECHAS", profileId);
        startActivity(intent);
    }

    @Override
    public void subscribeClicked(long profileId) {
    }

    @Override
    public void otherUserFeechaClicked(long profileId, long feechaId) {
        Intent intent = SplitActivity.getSplitActivityIntent(this);
        intent.putExtra("KEY_VIEW_USER_FEECHA_PROFILE_ID", profileId);
        intent.putExtra("KEY_VIEW_USER_FEECHA_FEECHA_ID", feechaId);
        startActivity(intent);
    }

    @Override
    public void otherUserCommentClicked(long profileId, long feechaId, long commentId) {
        // Its own launching intent is reused as the result data, so the caller gets the original
        // extras plus the feecha id under ChatActivity.KEY_FEECHA_ID_PREPEND. profileId and
        // commentId are not passed on.
        getIntent().putExtra(ChatActivity.KEY_FEECHA_ID_PREPEND, feechaId);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // CREATE_COMMENT_INPUT is the request code createCommentClicked hands to
        // CommentInputActivity.
        if(data!=null && requestCode==ActivityResultCodeConstants.CREATE_COMMENT_INPUT && resultCode==RESULT_OK){
            Bundle extras = data.getExtras();
            if(extras!=null && extras.containsKey("comment")){
                // Only the string under "comment" is forwarded; the view does the posting.
                feechaView.makeAComment(extras.getString("comment"));
            }
        }
    }

    @Override
    public void profileClicked(long profileId) {
        // The dialog reports its own clicks back to this activity through
        // OtherProfileDialog.Listener.
        otherProfile.show(profileId);
    }

    @Override
    public void webLinkActionClicked(String actionWebLink) {
    }

    @Override
    public void playStoreActionClicked() {
    }

    @Override
    public void feechaActionClicked(long actionFeechaId, boolean makeComment, UserChannel channelToShowItemIn) {
    }

    @Override
    public void commentActionClicked(long actionCommentId, long actionFeechaId, long userProfileId, UserChannel channelToShowItemIn) {
    }

    @Override
    public void feechaLinkActionClicked(String actionFeechaUri) {
    }


    @Override
    public void feechaViewBackButtonClicked() {
        finish();
    }

    @Override
    public void createCommentClicked(String stringPrepend, Feecha feechaToComment, List<Comment> commentList) {
        // The request code passed here must match the one checked in onActivityResult, or the
        // typed comment is never delivered.
        CommentInputActivity.startCommentActivity(this, stringPrepend, ActivityResultCodeConstants.CREATE_COMMENT_INPUT, feechaToComment, commentList);
    }

    @Override
    public void viewElementsChanged() {
    }

    @Override
    public void onDeleteFeecha(Feecha feecha) {
        // With a null feecha the activity finishes without setting a result, so the caller sees
        // the default RESULT_CANCELED.
        if(feecha!=null) {
            getIntent().putExtra(ChatActivity.KEY_FEECHA_ID_DELETE, feecha.getFeechaId());
            setResult(RESULT_OK, getIntent());
        }
        finish();
        // Called after finish: there is no enter animation (0), and shrink is the exit animation.
        overridePendingTransition(0, R.anim.shrink);
    }

    @Override
    public void onUnbookmarkFeecha(Feecha feecha) {

    }

    @Override
    public void onAdjustLocationClicked(Feecha feecha) {
        if(feecha!=null) {
            Intent splitActivityIntent = SplitActivity.getSplitActivityIntent(this);
            splitActivityIntent.putExtra("KEY_ADJUST_LOCATION_FEECHA_ID", feecha.getFeechaId());
            startActivity(splitActivityIntent);
        }
    }

    /**
     * Builds the intent that onCreate reads back: targetComments scrolls to the comment panel and
     * makeComment opens comment input. A null activity throws here with a message instead of
     * failing later.
     */
    public static Intent getFeechaActivityIntent(Activity context, long feechaId, boolean targetComments, boolean makeComment) throws NullPointerException{
        if(context==null) throw new NullPointerException("acitivity cannot be null");
        Intent intent = new Intent(context, FeechaActivity.class);
        intent.putExtra(KEY_FEECHA_ID, feechaId);
        intent.putExtra(KEY_TARGET_COMMENTS, targetComments);
        intent.putExtra(KEY_TARGET_MAKE_COMMENT, makeComment);
        return intent;
    }

    public static void startFeechaActivity(Activity context, long feechaId, boolean targetComments, boolean makeComment, int requestCode) throws NullPointerException{
        if(context==null) throw new NullPointerException("acitivity cannot be null");
        // Started for a result so the caller can receive the ids set by onDeleteFeecha and
        // otherUserCommentClicked.
        context.startActivityForResult(getFeechaActivityIntent(context, feechaId, targetComments, makeComment), requestCode);
    }
}
