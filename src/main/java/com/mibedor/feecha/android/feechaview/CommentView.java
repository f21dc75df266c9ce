/*
 * Renders one comment by inflating comment_layout into itself and sizing its children as fractions
 * of the screen's pixel width or height. Vote clicks update the Comment's counts and the current
 * user's vote state, adjust the current profile's given-vote tallies, redraw through
 * updateVoteViews, notify the Listener, then hand the profile back to SharedFeechaData. Reply
 * sends "@" plus the owner's username to the Listener. A transient comment gets replacement age
 * text and non-clickable reply and vote views. A turquoise background overlay starts hidden, and
 * alphaAnimation hides it again when that animation ends.
 */
package com.mibedor.feecha.android.feechaview;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.account.AccountRegisterManager;
import com.mibedor.feecha.android.data.clientserver.Comment;
import com.mibedor.feecha.android.data.clientserver.LikeType;
import com.mibedor.feecha.android.data.clientserver.Profile;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.ui.ActionTextView;
import com.mibedor.feecha.android.ui.BaseChangeableColorView;
import com.mibedor.feecha.android.ui.ContextMenuButton;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.ProfileIconView;
import com.mibedor.feecha.android.ui.ProfileUIListener;
import com.mibedor.feecha.android.ui.UsernameTextView;
import com.mibedor.feecha.android.ui.screens.BaseView;
import com.mibedor.feecha.android.util.DateUtil;
import com.mibedor.feecha.android.util.Screen;

public class CommentView extends  RelativeLayout implements View.OnClickListener , ContextMenuButton, BaseView, ActionTextView.Listener, BaseChangeableColorView {

    /**
     * Host callbacks; vote callbacks receive the comment id after the local counts have already
     * been changed.
     */
    public interface Listener extends ProfileUIListener {

        public void replyComment(String usernameToReplyTo);
        public void onCommentUpVoteClicked(long commentId);
        public void onCommentDownVoteClicked(long commentId);
    }

    /**
     * Each ratio multiplies the screen width or height in pixels and is truncated to int; on a
     * 720-pixel-wide screen the username margin is (int)(720*.03888) = 27.
     */
    public static final float USERNAME_LEFT_MARGIN_RATIO = .03888f;
    public static final float COMMENT_OPTIONS_TOP_MARGIN_RATIO = .03125f;
    public static final float DATE_FONT_SIZE_TO_SCREEN_HEIGHT_RATIO = .01875f;
    public static final float COMMENT_OPTIONS_BETWEEN_SPACE_TO_SCREEN_WIDTH_RATIO = .1069444f;
    public static final float PROFILE_WIDTH_TO_SCREEN_RATIO = .106944f;

    private Comment commentItem;

    private ProfileIconView profileIcon;
    private UsernameTextView username;
    private ActionTextView comment;
    private TextView date;
    private TextView reply;

    private ImageView downVoteImage;
    private TextView downVoteCount;
    private ImageView upVoteImage;
    private TextView upVoteCount;

    private Listener listener;

    private View background;
    /**
     * Fades from fully opaque (1) to fully transparent (0) over the 1200 ms set in the
     * constructor.
     */
    private AlphaAnimation alphaAnimation  = new AlphaAnimation(1,0);

    public CommentView(Context context, Comment commentItem, Listener listener) {
        super(context);

        alphaAnimation.setDuration(1200);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without this, the overlay would return at full opacity when the animation ends,
                // because no fill-after is set.
                background.setVisibility(View.GONE);
            }
        });

        this.listener = listener;
        this.commentItem = commentItem;

        this.setTag(commentItem.getCommentId());

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the layout's children directly to this view; every
        // findViewById below depends on it.
        inflater.inflate(R.layout.comment_layout,this);

        background = this.findViewById(R.id.commentView_background);
        background.setBackgroundColor(context.getResources().getColor(R.color.FeechaTurquoiseForWhite));
        background.setVisibility(View.GONE);

        profileIcon = (ProfileIconView)this.findViewById(R.id.commentView_profileIcon);
        profileIcon.setBackgroundColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));

        username = (UsernameTextView)this.findViewById(R.id.commentView_username);
        username.setIncludeFontPadding(false);
        comment = (ActionTextView)this.findViewById(R.id.commentView_comment);
        date = (TextView)this.findViewById(R.id.commentView_date);
        reply = (TextView)this.findViewById(R.id.commentView_reply);

        upVoteImage = (ImageView)this.findViewById(R.id.commentView_upVoteImage);
        upVoteCount = (TextView)this.findViewById(R.id.commentView_upVoteCount);
        downVoteImage = (ImageView)this.findViewById(R.id.commentView_downVoteImage);
        downVoteCount = (TextView)this.findViewById(R.id.commentView_downVoteCount);

        // The setup calls need every child found above. updateVoteViews runs after setupUpVote and
        // setupDownVote so its vote-dependent count colours replace the turquoise set there.
        setupProfileIcon();
        setupUsername();
        setupComment();
        setupDate();
        setupReply();

        setupUpVote();
        setupDownVote();

        updateVoteViews();

        // These setClickable(false) calls must follow the setup calls, because setOnClickListener
        // makes a view clickable again. The age text from setupDate is overwritten here.
        if(commentItem.isTransient()){
            date.setText(R.string.FeechaView_commenting);
            reply.setClickable(false);
            upVoteCount.setClickable(false);
            upVoteImage.setClickable(false);
            downVoteCount.setClickable(false);
            downVoteImage.setClickable(false);
        }
    }

    private void setupProfileIcon(){
        RelativeLayout.LayoutParams lp
                = (LayoutParams) profileIcon.getLayoutParams();
        // The icon is square and follows the screen width: 720 pixels gives (int)(720*.106944) =
        // 76 for both sides.
        lp.width = (int)(Screen.getInstance().width()*PROFILE_WIDTH_TO_SCREEN_RATIO);
        lp.height = lp.width;

        profileIcon.setDimensions(lp.width, lp.height);
        profileIcon.setFrameWidth(2.5f);
        profileIcon.setUserId(commentItem.getOwnerProfile().getUserId());
        profileIcon.setPicUrls(commentItem.getOwnerProfile().getPictureUrl(), commentItem.getOwnerProfile().getPictureThumbUrl());
        profileIcon.setHasSetProfileImage(commentItem.getOwnerProfile().hasSetProfilePic());
        profileIcon.setListener(this);
        profileIcon.useThumbnail();

        profileIcon.setChangePrimaryColor(false);
        profileIcon.setStrokeColor(getContext().getResources().getColor(R.color.FeechaTurquoiseForWhite));

        FeechaApp.getImageLoader().displayImage(commentItem.getOwnerProfile().getPictureThumbUrl(), profileIcon, ProfileIconView.options);
    }

    private void setupComment(){
        // The same 0.02347 of screen height is used for the username, reply and vote counts: a
        // 1280-pixel-tall screen gives 30 px.
        comment.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (Screen.getInstance().height()*0.02347f));
        comment.setTypeface(FeechaFonts.getRegular(getContext()));
        comment.setTextColor(getContext().getResources().getColor(R.color.FeechaAwesomeGrey));
        // Passing this makes text-entity taps arrive at the ActionTextView.Listener methods below,
        // which ignore them.
        comment.setupActionTextView(commentItem.getComment(), commentItem.getTextEntityReferences(), this);
    }

    private void setupUsername(){
        username.setUsername(commentItem.getOwnerProfile().getUsername());
        username.setUserId(commentItem.getOwnerProfile().getUserId());

        username.setChangePrimaryColor(false);
        username.setListener(this);
        // The current user's own name is made non-clickable; any other owner's name stays
        // clickable.
        if(commentItem.getOwnerProfile().getUserId() == SharedFeechaData.getInstance().getCurrentProfile().getUserId()){
            username.setClickable(false);
        } else {
            username.setClickable(true);
        }


        username.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(Screen.getInstance().height()* 0.02347f));
        username.setTypeface(FeechaFonts.getRegular(getContext()));
        username.setTextColor(getContext().getResources().getColor(R.color.FeechaTurquoiseForWhite));

        RelativeLayout.LayoutParams lp = (LayoutParams) username.getLayoutParams();
        // Only the left margin is replaced; the other margins keep their layout values.
        lp.setMargins((int) (Screen.getInstance().width() * USERNAME_LEFT_MARGIN_RATIO), lp.topMargin, lp.rightMargin, lp.bottomMargin);
    }

    private void setupDate(){
        date.setText(DateUtil.getEntityAge(commentItem.getCreationTime()));
        date.setTypeface(FeechaFonts.getRegular(getContext()));
        date.setTextColor(getContext().getResources().getColor(R.color.FeechaAwesomeGrey));
        date.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (DATE_FONT_SIZE_TO_SCREEN_HEIGHT_RATIO * Screen.getInstance().height()));
    }

    private void setupReply(){
        reply.setText(R.string.FeechaView_replyComment);
        reply.setIncludeFontPadding(false);
        reply.setTypeface(FeechaFonts.getRegular(getContext()));
        reply.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (Screen.getInstance().height() * 0.02347f));
        reply.setTextColor(getContext().getResources().getColor(R.color.FeechaTurquoiseForWhite));

        RelativeLayout.LayoutParams lp = (LayoutParams) reply.getLayoutParams();
        // The top margin follows the screen height: 1280 pixels gives 40.
        lp.setMargins(0, (int) (Screen.getInstance().height() * COMMENT_OPTIONS_TOP_MARGIN_RATIO), lp.rightMargin, lp.bottomMargin);
        reply.setOnClickListener(this);
    }

    private void setupUpVote(){
        upVoteImage.setOnClickListener(this);
        upVoteCount.setOnClickListener(this);

        upVoteImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Multiplying before dividing keeps integer precision. A height of 1280 gives 41 by 43. A
        // height of 1920 gives 78720/1280 = 61, then 61*43/41 = 63.
        int imageHeight = (Screen.getInstance().height()*41/1280);
        int imageWidth = imageHeight * 43/41;

        RelativeLayout.LayoutParams lp
                = (LayoutParams) upVoteImage.getLayoutParams();
        lp.height = imageHeight;
        lp.width = imageWidth;
        lp.setMargins((int)(Screen.getInstance().width()*COMMENT_OPTIONS_BETWEEN_SPACE_TO_SCREEN_WIDTH_RATIO),0,0,0);
        upVoteCount.setTypeface(FeechaFonts.getRegular(getContext()));
        upVoteCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(Screen.getInstance().height()* 0.02347f));
        upVoteCount.setTextColor(getContext().getResources().getColor(R.color.FeechaTurquoiseForWhite));

        // The padding scales with width: 7 pixels on a 720-wide screen.
        upVoteCount.setPadding(Screen.getInstance().width()*7/720, 0, 0, 0);
    }

    private void setupDownVote(){
        downVoteImage.setOnClickListener(this);
        downVoteCount.setOnClickListener(this);

        downVoteImage.setScaleType(ImageView.ScaleType.FIT_XY);
        int imageHeight = (Screen.getInstance().height()*41/1280);
        int imageWidth = imageHeight * 43/41;

        RelativeLayout.LayoutParams lp
                = (LayoutParams) downVoteImage.getLayoutParams();
        lp.height = imageHeight;
        lp.width = imageWidth;
        // The bottom margin is negative and truncates toward zero: -7 for a 41-pixel image, and
        // -427/41 = -10 for a 61-pixel one.
        lp.setMargins((int)(Screen.getInstance().width()*COMMENT_OPTIONS_BETWEEN_SPACE_TO_SCREEN_WIDTH_RATIO),0,0,-imageHeight*7/41);
        downVoteCount.setTypeface(FeechaFonts.getRegular(getContext()));
        downVoteCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(Screen.getInstance().height()* 0.02347f));
        downVoteCount.setTextColor(getContext().getResources().getColor(R.color.FeechaTurquoiseForWhite));

        downVoteCount.setPadding(Screen.getInstance().width()*7/720, 0, 0, 0);
    }

    /**
     * Rebuilds the vote views from the Comment alone, so it can be called after any change to the
     * counts or vote state. Counts are shown as plain decimal strings.
     */
    private void updateVoteViews(){
        downVoteCount.setText(commentItem.getNumDislikes() + "");
        upVoteCount.setText(commentItem.getNumLikes() + "");

        // The side already voted is disabled, so a repeat click on it never reaches onClick.
        // Otherwise upVoteClicked would leave the counts alone but still notify the listener
        // again.
        if(commentItem.getUserInfoView().getLikeActionType() == LikeType.LIKE) {
            upVoteImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.comment_upvoted));
            downVoteImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.comment_downvote));

            upVoteCount.setTextColor(getContext().getResources().getColor(R.color.FeechaPressedGrey));
            downVoteCount.setTextColor(getContext().getResources().getColor(R.color.FeechaTurquoiseForWhite));

            upVoteCount.setEnabled(false);
            upVoteImage.setEnabled(false);

            downVoteImage.setEnabled(true);
            downVoteCount.setEnabled(true);
        } else if(commentItem.getUserInfoView().getLikeActionType() == LikeType.DISLIKE) {
            upVoteImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.comment_upvote));
            downVoteImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.comment_downvoted));

            upVoteCount.setTextColor(getContext().getResources().getColor(R.color.FeechaTurquoiseForWhite));
            downVoteCount.setTextColor(getContext().getResources().getColor(R.color.FeechaPressedGrey));

            downVoteCount.setEnabled(false);
            downVoteImage.setEnabled(false);

            upVoteCount.setEnabled(true);
            upVoteImage.setEnabled(true);
        } else{
            upVoteImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.comment_upvote));
            downVoteImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.comment_downvote));

            downVoteCount.setEnabled(true);
            upVoteCount.setEnabled(true);

            downVoteImage.setEnabled(true);
            upVoteCount.setEnabled(true);

            downVoteCount.setTextColor(getContext().getResources().getColor(R.color.FeechaTurquoiseForWhite));
            upVoteCount.setTextColor(getContext().getResources().getColor(R.color.FeechaTurquoiseForWhite));
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false reports the item as not handled; setupContextMenu adds no items.
        return false;
    }

    @Override
    public void setupContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    }

    @Override
    public void onClick(View view) {

        // The image and the count of each vote route to the same handler; clicks from any other id
        // are ignored.
        switch(view.getId()){
            case R.id.commentView_upVoteImage:
            case R.id.commentView_upVoteCount:
                upVoteClicked();
                break;

            case R.id.commentView_downVoteImage:
            case R.id.commentView_downVoteCount:
                downVoteClicked();
                break;

            case R.id.commentView_reply:
                replyClicked();
                break;
        }

    }

    /**
     * Starting from DISLIKE, the vote moves across: 3 likes and 2 dislikes become 4 and 1, and the
     * profile's given tallies shift the same way. Starting from no vote, only the likes and the
     * liked tally rise by one. Starting from LIKE, no count changes, but the state is rewritten
     * and the listener is still called.
     */
    private void upVoteClicked(){
        Profile profile = SharedFeechaData.getInstance().getCurrentProfile();

        if(commentItem.getUserInfoView().getLikeActionType() == LikeType.DISLIKE){
            // Only changing an existing vote needs the login check. If it fails, the method
            // returns before touching any count, state or listener; a first vote from no state
            // skips this check.
            if(!AccountRegisterManager.instance().isLoggedInElseShowSignUp(getContext(),getContext().getString(R.string.OptionMessage_signInToChangeVote),null)){
                return;
            }

            commentItem.setNumDislikes(commentItem.getNumDislikes()-1);
            commentItem.setNumLikes(commentItem.getNumLikes()+1);

            profile.setNumCommentDislikesGiven(profile.getNumCommentDislikesGiven() - 1);
            profile.setNumCommentLikesGiven(profile.getNumCommentLikesGiven() + 1);

        } else if(commentItem.getUserInfoView().getLikeActionType() == null){
            commentItem.setNumLikes(commentItem.getNumLikes()+1);

            profile.setNumCommentLikesGiven(profile.getNumCommentLikesGiven() + 1);
        }

        // The new state must be set before updateVoteViews, which reads it to pick drawables and
        // enabled sides.
        commentItem.getUserInfoView().setLikeActionType(LikeType.LIKE);
        updateVoteViews();

        if(listener != null){
            listener.onCommentUpVoteClicked(commentItem.getCommentId());
        }

        // The same profile instance adjusted above is passed back, after the listener has been
        // called.
        SharedFeechaData.getInstance().setCurrentProfileAndUpdateListeners(profile, false);
    }

    /**
     * Mirrors upVoteClicked: from LIKE, 3 likes and 2 dislikes become 2 and 3, behind the same
     * login check. From no vote, only the dislikes rise; from DISLIKE, only the state, redraw and
     * callbacks repeat.
     */
    private void downVoteClicked(){
        Profile profile = SharedFeechaData.getInstance().getCurrentProfile();

        if(commentItem.getUserInfoView().getLikeActionType() == LikeType.LIKE){
            if(!AccountRegisterManager.instance().isLoggedInElseShowSignUp(getContext(),getContext().getString(R.string.OptionMessage_signInToChangeVote),null)){
                return;
            }

            commentItem.setNumLikes(commentItem.getNumLikes()-1);
            commentItem.setNumDislikes(commentItem.getNumDislikes() + 1);

            profile.setNumCommentDislikesGiven(profile.getNumCommentDislikesGiven() + 1);
            profile.setNumCommentLikesGiven(profile.getNumCommentLikesGiven() - 1);

        } else if(commentItem.getUserInfoView().getLikeActionType() == null){
            commentItem.setNumDislikes(commentItem.getNumDislikes()+1);

            profile.setNumCommentDislikesGiven(profile.getNumCommentDislikesGiven() + 1);
        }

        commentItem.getUserInfoView().setLikeActionType(LikeType.DISLIKE);
        updateVoteViews();

        if(listener != null){
            listener.onCommentDownVoteClicked(commentItem.getCommentId());
        }

        SharedFeechaData.getInstance().setCurrentProfileAndUpdateListeners(profile, false);
    }

    private void replyClicked(){
        if(listener != null){
            // For an owner named "anna" the listener receives "@anna"; with no listener set, the
            // click does nothing.
            listener.replyComment("@"+commentItem.getOwnerProfile().getUsername());
        }
    }

    /**
     * Replaces the constructor's listener; every callback checks for null, so passing null
     * silences them.
     */
    public void setListener(Listener listener){
        this.listener = listener;
    }

    @Override
    public void onViewWillAppear() {

    }

    @Override
    public void onViewWillHide() {

    }

    @Override
    public void onViewGone() {

    }

    @Override
    public void profileClicked(long userId) {
        if(listener != null){
            listener.profileClicked(userId);
        }
    }

    @Override
    public void onAppColorChanged(int newColor) {

    }

    /**
     * Taps on entities in the comment text reach these methods and are ignored here.
     */
    @Override
    public void feechaActionClicked(long feechaId, boolean isChatAction, UserChannel channelToShowItemIn) {

    }

    @Override
    public void commentActionClicked(long commentId, long feechaIdContainingComment, long ownerProfileId, UserChannel channelToShowItemIn) {

    }

    @Override
    public void feechaLinkActionClicked(String url) {

    }

    public View getCommentBackground() {
        // Returns the overlay found in the constructor, which starts hidden.
        return background;
    }

    /**
     * Hides the overlay at once; alphaAnimation is not run here.
     */
    public void fadeOutBackground(){
        background.setVisibility(View.GONE);
    }
}
