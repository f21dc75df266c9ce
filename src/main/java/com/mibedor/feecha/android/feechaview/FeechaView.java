/*
 * Renders one feecha in full, with its owner's profile, header, body or summary, tags, location
 * and comment thread, and turns taps on those parts into bookmark, share, comment, vote, delete,
 * flag and directions actions. The constructor inflates and sizes the layout once, and
 * setupFeechaView then binds a feecha into it. Comments load straight away or, in slide mode, only
 * after the host calls onExpandAnimationComplete. Every server request carries a map with one
 * HANDLER_KEY_* entry, and onSuccess and onFailure route each response by that key. Shared state
 * such as comment threads, bookmarks and profiles lives in the SharedFeechaData singleton, which
 * is updated optimistically before the server answers; the optional Listener receives
 * navigation-level events.
 */
package com.mibedor.feecha.android.feechaview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.mibedor.feecha.android.BaseMapActivity;
import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.account.AccountRegisterManager;
import com.mibedor.feecha.android.analytics.FeechaAnalytics;
import com.mibedor.feecha.android.analytics.UIEvent;
import com.mibedor.feecha.android.analytics.UIEventType;
import com.mibedor.feecha.android.chat.ChatView;
import com.mibedor.feecha.android.chat.WriteCommentView;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.serviceinitiator.AdminServiceInitiator;
import com.mibedor.feecha.android.comms.serviceinitiator.CommentServiceInitiator;
import com.mibedor.feecha.android.comms.serviceinitiator.FeechaServiceInitiator;
import com.mibedor.feecha.android.data.FeechaMediaType;
import com.mibedor.feecha.android.data.clientserver.ChannelType;
import com.mibedor.feecha.android.data.clientserver.Comment;
import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.data.clientserver.Profile;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.shared.CachedChannelTimeline;
import com.mibedor.feecha.android.shared.CachedThread;
import com.mibedor.feecha.android.shared.NetworkConnectionResult;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.CardView;
import com.mibedor.feecha.android.split.SplitActivity;
import com.mibedor.feecha.android.ui.ActionTextView;
import com.mibedor.feecha.android.ui.BaseChangeableColorView;
import com.mibedor.feecha.android.ui.BaseClickableSpan;
import com.mibedor.feecha.android.ui.BaseTouchableSpan;
import com.mibedor.feecha.android.ui.ChatTextBox;
import com.mibedor.feecha.android.ui.CustomTypefaceSpan;
import com.mibedor.feecha.android.ui.EllipsizingTextView;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.FeedbackLetterTextView;
import com.mibedor.feecha.android.ui.FloatingOptionsView;
import com.mibedor.feecha.android.ui.LoadingView;
import com.mibedor.feecha.android.ui.MoreButton;
import com.mibedor.feecha.android.ui.MoreLessTriangle;
import com.mibedor.feecha.android.ui.ObservableScrollView;
import com.mibedor.feecha.android.ui.ProfileIconView;
import com.mibedor.feecha.android.ui.ProfileUIListener;
import com.mibedor.feecha.android.ui.ScrollViewListener;
import com.mibedor.feecha.android.ui.UIUtil;
import com.mibedor.feecha.android.ui.UsernameTextView;
import com.mibedor.feecha.android.ui.screens.BaseView;
import com.mibedor.feecha.android.ui.screens.FloatingOptionsDialog;
import com.mibedor.feecha.android.ui.screens.InternalWebView;
import com.mibedor.feecha.android.ui.screens.ViewRemoteImageDialog;
import com.mibedor.feecha.android.util.ColorUtil;
import com.mibedor.feecha.android.util.DateUtil;
import com.mibedor.feecha.android.util.DimensionUtil;
import com.mibedor.feecha.android.util.FeechaUtil;
import com.mibedor.feecha.android.util.JSON;
import com.mibedor.feecha.android.util.LogUtil;
import com.mibedor.feecha.android.util.Screen;
import com.mibedor.feecha.android.util.StringUtil;
import com.mibedor.feecha.android.util.TextParseUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Consists of a view of a feecha and its comments. Also shows the feecha's profile and options such as to make a comment, bookmark the feecha and etc.
 *
 */
public class FeechaView extends RelativeLayout 
    implements HttpSimpleCallbackHandler, BaseView, ScrollViewListener, FloatingOptionsView.Listener, CommentView.Listener, ProfileUIListener, 
        BaseChangeableColorView, OnClickListener, ActionTextView.Listener, ImageLoadingListener, ObservableScrollView.Listener{
	/**
	 * Keys placed in the request map of each server call; onSuccess and onFailure test for them
	 * with containsKey, so each request must carry exactly one of them for its response to reach
	 * the right handler.
	 */
	private static final String HANDLER_KEY_MAKE_COMMENT = "makeComment";
    private static final String HANDLER_KEY_GET_COMMENTS = "getComments";
    private static final String HANDLER_KEY_BOOKMARK = "bookmark";
    private static final String HANDLER_KEY_UNBOOKMARK = "unbookmark";
    private static final String HANDLER_KEY_UP_VOTE_COMMENT = "upVoteComment";
    private static final String HANDLER_KEY_DOWN_VOTE_COMMENT = "downVoteComment";
    private static final String HANDLER_KEY_DELETE_FEECHA = "deleteFeecha";
    /**
     * The map value stored under the bookmark and unbookmark keys is the feecha id as a string;
     * onBookmarkFailure parses it back to find the cached feecha to roll back.
     */
    private static final String HANDLER_KEY_FLAG_AS_OFFENSIVE = "flagAsOff";
    private static final String HANDLER_KEY_UNFLAG_AS_OFFENSIVE = "unFlagAsOff";
    private static final String HANDLER_KEY_DELETE_FEECHA_FROM_CHANNEL = "deleteChannelFromChannel";
    
    /**
     * Label prefixes for the location and tag lines; their lengths mark where the bold or
     * clickable span begins, so the label itself keeps the plain typeface.
     */
    private static final String LOCATION = "location:";
    private static final String CATEGORY = "category:";
    
    /**
     * Public and not final, so other code can change it; it sets the comment header's text size as
     * a fraction of screen height, e.g. 1280 px tall gives 46 px.
     */
    public static float HEADER_TO_SCREEN_HEIGHT_RATIO = 46f/1280f;//0.0359375f
    
    /**
     * These sizes are computed once, when the class is first loaded, from DimensionUtil's
     * proportional height; being static final, they keep those values even if screen metrics
     * change later.
     */
    public final static int FEECHA_BODY_TEXT_SIZE = DimensionUtil.getScreenProportionalHeight(36);
    public final static int VIEW_ARTICLE_HEIGHT = DimensionUtil.getScreenProportionalHeight(58);
    public final static int CATEGORY_TEXT_SIZE = DimensionUtil.getScreenProportionalHeight(34);
    /**
     * The button width keeps a 66:58 ratio to VIEW_ARTICLE_HEIGHT, and the multiplication happens
     * before the integer division to limit rounding loss; e.g. a height of 116 px gives 116 * 66 /
     * 58 = 132 px.
     */
    public final static int FEECHA_VIEW_BOOKMARK_BUTTON_WIDTH = VIEW_ARTICLE_HEIGHT * 66 / 58;
    public final static int FEECHA_VIEW_BOOKMARK_STAR_DIMENSION = DimensionUtil.getScreenProportionalHeight(34);
    public final static int FEECHA_VIEW_SHARE_IMAGE_DIMENSION = DimensionUtil.getScreenProportionalHeight(33);
    private static final int FEECHA_BOOKMARK_TOP_MARGIN = DimensionUtil.getScreenProportionalHeight(6);

    public static final float HEADER_BAR_HEIGHT_T0_SCREEN_HEIGHT_RATIO = 80f/1280f;//0.0625f
    public static final float MORE_BUTTON_WIDTH_TO_SCREEN_WIDTH_RATIO = 0.0944f;
    private static final float MORE_BUTTON_TOP_MARGIN_TO_SCREEN_HEIGHT_RATIO = 63f/1280f;//0.04921875f;
    /**
     * The fallback top margin for the image header, used by setupDescription whenever the caller
     * passes a descTopMargin of zero or less.
     */
    public static final int FEECHA_IMAGE_HEADER_DEFAULT_TOP_MARGIN = DimensionUtil.getScreenProportionalHeight(645);
    
    /**
     * Created afresh on each more-button tap, so this holds only the most recent options dialog;
     * onViewGone dismisses it when it is still showing.
     */
    private FloatingOptionsDialog floatingOptions;
    
    private ProfileIconView profilePic;
    private UsernameTextView username;
    private TextView date;
    
	private TextView locationTextView;

    private ImageView pic;

    private TextView tagLayout;
    
    private TextView feechaImageHeader;
    private FeechaViewButton topBookmark;
    private FeechaViewButton topShare;
    private TextView feechaBody;
    private SummaryView summary;
    
    private MoreButton moreButton;
    private ObservableScrollView parentScroll;
    private View strokeBar;

    private FeechaViewButton bottomShare;
    private FeechaViewButton bottomBookmark;
    private TextView viewOriginal;
    
    /**
     * The feecha that is bound now; null before the first setupFeechaView and after clearView, and
     * most handlers check it before use.
     */
    private Feecha currentFeecha;
    
    private CommentServiceInitiator commentService;
    /**
     * Id of a comment to scroll to once the thread is shown; -1 means none. Hiding the view,
     * contracting it or calling clearView resets it to -1.
     */
    private long commentToFocusOn = -1;
    /**
     * A single message dialog reused for every one-off notice; callers change its message text
     * just before calling show.
     */
    private FloatingOptionsDialog tutorialDialog;
    /**
     * Feecha ids with a comments request in flight; getCommentsAsync skips an id in this set, and
     * both comment response handlers remove the id.
     */
    private Set<Long> getCommentsCallInProgress;

    private RelativeLayout commentsParent;
    private View descTaglayout;
    private RelativeLayout commentPanel;
    private WriteCommentView writeComment;
    private LoadingView commentsLoading;
    private TextView loadPreviousComments;
    
    private FeechaServiceInitiator feechaService;
    private EllipsizingTextView feechaTextOnlyHeader;

    private FeedbackLetterTextView numComments;
    /**
     * The optimistic comment shown while a post is pending. Only one is tracked at a time, so a
     * second post sent before the first response replaces it here.
     */
    private Comment transientCommentItem;
    /**
     * How many comments the first page requests when no paging cursor exists yet; setupFeechaView
     * overwrites it on every bind.
     */
    private int numCommentsToLoadForFirstLoad = 5;
    private boolean heightsInitialised = false;
    /**
     * When true, only a one-comment preview appears until onExpandAnimationComplete; when false,
     * comments load at once. contractFeechaView also uses it to decide whether to scroll back to
     * the top.
     */
    private boolean slideEnabledMode = true;
    private Listener listener;
    private AdminServiceInitiator adminService;
    
    /**
     * Reads commentToFocusOn when it runs rather than when it is posted, so a delayed run sees
     * whatever target is current at that moment.
     */
    private Runnable focusOnACommentRunnable = new Runnable() {
    	
		@Override
		public void run() {
			focusOnAComment(commentToFocusOn);
		}
	};
    private ProfileUIListener commentProfileUIListener = new ProfileUIListener() {
		
		@Override
		public void profileClicked(long userId) {
			if(listener != null){
				Profile p = SharedFeechaData.getInstance().getProfileCache().getCachedProfile(userId);
				if(p != null && p.getUsername() != null){
					notifyMakeCommentClicked("@"+p.getUsername());
				}
			}
			
		}
	};
    
	
    /**
     * Builds the whole view tree once: it inflates the layout, creates the service initiators with
     * this view as their callback, and sizes most children as fractions of the screen.
     */
    @SuppressLint("NewApi")
	public FeechaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setBackgroundColor(ColorUtil.color(R.color.FeechaAwesomeGrey));
        
        // The tutorial dialog is created with the bookmarks-channel message; every later use
        // replaces that message before showing it.
        tutorialDialog = new FloatingOptionsDialog(context, FloatingOptionsView.messageOkView(getContext(), getContext().getString(R.string.OptionMessage_bookmarksChannel)), null);
        
        // All three initiators report back to this view's onSuccess and onFailure, which is why
        // request maps carry a handler key.
        feechaService = new FeechaServiceInitiator(context, this);
        commentService = new CommentServiceInitiator(context, this);
        adminService = new AdminServiceInitiator(context, this);
         
        getCommentsCallInProgress = new HashSet<Long>();
        // Inflating with this view as the root attaches the layout's children directly, so the
        // findViewById calls that follow can find them.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.feecha_view_layout, this);
        

        descTaglayout = findViewById(R.id.feechaView_descTagLayout);
        parentScroll = (ObservableScrollView)findViewById(R.id.feechaView_scroll);
        parentScroll.setScrollViewListener(this);
        
        parentScroll.setOverScrollMode(OVER_SCROLL_ALWAYS);
        parentScroll.setBackgroundColor(ColorUtil.color(R.color.FeechaAwesomeGrey));

        // Side padding is 4% of screen width and right padding is 20/720 of it; on a 720 px wide
        // screen that gives 28 px and 20 px.
        int sidePadding = (int)(.04f * Screen.getInstance().width());
        int rightPadding = (Screen.getInstance().width() * 20 ) / 720;
        
        strokeBar = (View)findViewById(R.id.feechaView_strokeBar);
        strokeBar.setBackgroundColor(SharedFeechaData.getInstance().getCurrentColor());
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) strokeBar.getLayoutParams();
        if(rlp != null){
            rlp.height = (int)(.0046875f * Screen.getInstance().height());
        }
        
        // The top layout gets 5% of screen height, and its height must be set here because the
        // picture height that follows is computed from it.
        rlp = (RelativeLayout.LayoutParams) findViewById(R.id.feechaView_topLayout).getLayoutParams();
        if(rlp != null){
            rlp.height = (int)(Screen.getInstance().height() * 0.05);
        }
        
        pic = (ImageView)findViewById(R.id.feechaView_pic);
        rlp = (RelativeLayout.LayoutParams) pic.getLayoutParams();
        // The picture fills the flip height minus the top bar; the gradient overlay just below is
        // given the same height so it covers the whole image.
        rlp.height = SplitActivity.FLIP_HEIGHT - ((RelativeLayout.LayoutParams) findViewById(R.id.feechaView_topLayout).getLayoutParams()).height;
        
        
        View gradientBackground = (View)findViewById(R.id.feechaView_gradientBackground);
        CardView.setTextGradient(gradientBackground);
        gradientBackground.getLayoutParams().height = rlp.height;
        
        profilePic = (ProfileIconView)findViewById(R.id.feechaView_profilePic);
        rlp = (RelativeLayout.LayoutParams) profilePic.getLayoutParams();
        if(rlp != null){
            // The profile icon is a square about 17% of screen width, e.g. 720 * 0.1708333 =
            // 122.99, which the int cast truncates to 122 px.
            rlp.width = (int)(Screen.getInstance().width() * 0.1708333f);
            rlp.height = rlp.width;
            rlp.setMargins(sidePadding, (int)((float)Screen.getInstance().height() * .0125f), 0, 0);
            profilePic.setDimensions(rlp.width, rlp.height);
        }
        descTaglayout.setPadding(sidePadding, 0, rightPadding, sidePadding);
        descTaglayout.setBackgroundColor(ColorUtil.color(R.color.FeechaWhite));    
        
        // The more button sits 63/1280 of screen height below its anchor (63 px on a 1280 px tall
        // screen); setupLocation later decides which view that anchor is.
        moreButton = (MoreButton)findViewById(R.id.feechaView_moreButton);
        rlp = (RelativeLayout.LayoutParams) moreButton.getLayoutParams();
        if(rlp != null){
            rlp.width = FEECHA_VIEW_BOOKMARK_BUTTON_WIDTH;
            rlp.height = FeechaView.VIEW_ARTICLE_HEIGHT;
            rlp.setMargins(rlp.leftMargin, (int)(MORE_BUTTON_TOP_MARGIN_TO_SCREEN_HEIGHT_RATIO * Screen.getInstance().height()), 0, rlp.bottomMargin);
        }
        moreButton.setBackgroundColor(SharedFeechaData.getInstance().getCurrentColor());
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	FlurryAgent.logEvent("V3_FeechaView_MoreButtonClicked");
                // -237 is the tutorial feecha
                if(currentFeecha != null && currentFeecha.getFeechaId() == -237L){
                    tutorialDialog.getView().setMessage(getContext().getString(R.string.OptionMessage_moreDisabled));
                    tutorialDialog.show();
                    return;
                }
                
                // The options depend on whether the current user owns the feecha and whether they
                // have already flagged it; the feecha id goes into the dialog's metadata, and the
                // chosen option comes back through optionClicked.
                floatingOptions = new FloatingOptionsDialog(getContext(),FloatingOptionsView.initFeechaViewMoreButton(getContext(), SharedFeechaData.getInstance().getCurrentProfile().getUserId() == currentFeecha.getOwnerProfile().getUserId(), currentFeecha.getUserFeechaInfo().isHasMarkedOffensive()), FeechaView.this);
                floatingOptions.setMetaData(currentFeecha.getFeechaId()+"");
                floatingOptions.show();
            }
        });
        
        // The top and bottom share and bookmark buttons are pairs; both members of a pair route to
        // onClick, which treats them the same.
        bottomShare = (FeechaViewButton)findViewById(R.id.feechaView_bottomShare);
        bottomShare.setupThumbView(FEECHA_VIEW_SHARE_IMAGE_DIMENSION, FEECHA_VIEW_SHARE_IMAGE_DIMENSION, FeechaViewButton.Type.SHARE, false);
        rlp = (RelativeLayout.LayoutParams) bottomShare.getLayoutParams();
        rlp.width = FEECHA_VIEW_BOOKMARK_BUTTON_WIDTH;
        rlp.height = FeechaView.VIEW_ARTICLE_HEIGHT;
        // Half the side padding is used as the gap between the bottom buttons, e.g. 28 / 2 = 14 px
        // on a 720 px wide screen.
        rlp.rightMargin = sidePadding/2;
        
        bottomShare.setOnClickListener(this);
        
        bottomBookmark = (FeechaViewButton)findViewById(R.id.feechaView_bottomBookmark);
        bottomBookmark.setupThumbView(FEECHA_VIEW_BOOKMARK_STAR_DIMENSION, FEECHA_VIEW_BOOKMARK_STAR_DIMENSION, FeechaViewButton.Type.BOOKMARK, false);
        rlp = (RelativeLayout.LayoutParams) bottomBookmark.getLayoutParams();
        rlp.width = FEECHA_VIEW_BOOKMARK_BUTTON_WIDTH;
        rlp.height = FeechaView.VIEW_ARTICLE_HEIGHT;
        rlp.rightMargin = sidePadding/2;
        
        bottomBookmark.setOnClickListener(this);
        
        viewOriginal = (TextView)findViewById(R.id.feechaView_viewOriginal);
        rlp = (RelativeLayout.LayoutParams) viewOriginal.getLayoutParams();
        rlp.height = VIEW_ARTICLE_HEIGHT;
        
        // Horizontal padding is 18/720 of the screen width, 18 px on a 720 px wide screen; the top
        // and bottom padding from the layout are kept.
        int viewOriginalPadding = (Screen.getInstance().width() * 18) / 720;
        viewOriginal.setPadding(viewOriginalPadding, viewOriginal.getPaddingTop(), viewOriginalPadding, viewOriginal.getPaddingBottom());
        
        viewOriginal.setTextSize(TypedValue.COMPLEX_UNIT_PX, FEECHA_BODY_TEXT_SIZE);
        viewOriginal.setTextColor(getContext().getResources().getColor(R.color.FeechaAwesomeGrey));
        viewOriginal.setTypeface(FeechaFonts.getLight(getContext()));
       	viewOriginal.setBackgroundColor(SharedFeechaData.getInstance().getCurrentColor());
        viewOriginal.setGravity(Gravity.CENTER);
        viewOriginal.setOnClickListener(this);
        viewOriginal.setText("view article");
        
        username = (UsernameTextView)findViewById(R.id.feechaView_profileUsername);
        username.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.USERNAME_TEXT_SIZE);
        username.setTextColor(context.getResources().getColor(R.color.FeechaTurquoise));
        username.setTypeface(FeechaFonts.getLight(getContext()));
        username.setListener(this);
        rlp = (RelativeLayout.LayoutParams)username.getLayoutParams();
        if(rlp != null){
            rlp.setMargins(sidePadding, rlp.topMargin, rlp.rightMargin, rlp.bottomMargin);
        }
        
        date = (TextView)findViewById(R.id.feechaView_date);
        date.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.DATE_TEXT_SIZE);
        date.setTextColor(SharedFeechaData.getInstance().getCurrentColor());
        date.setTypeface(FeechaFonts.getLight(getContext()));
        rlp = (RelativeLayout.LayoutParams)date.getLayoutParams();
        if(rlp != null){
            rlp.setMargins(rlp.leftMargin, rlp.topMargin, rightPadding, rlp.bottomMargin);
        }

        tagLayout = (TextView)findViewById(R.id.feechaView_tagView);
        tagLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, CATEGORY_TEXT_SIZE);
        tagLayout.setTypeface(FeechaFonts.getLight(getContext()));
        tagLayout.setTextColor(ColorUtil.color(R.color.FeechaAwesomeGrey));       
        rlp = (RelativeLayout.LayoutParams)tagLayout.getLayoutParams();
        if(rlp != null){
            rlp.setMargins(0, sidePadding, sidePadding, 0);
        }
        locationTextView = (TextView)findViewById(R.id.feechaView_location);
        locationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CATEGORY_TEXT_SIZE);
        locationTextView.setTypeface(FeechaFonts.getLight(getContext()));
        locationTextView.setTextColor(ColorUtil.color(R.color.FeechaAwesomeGrey));       
        rlp = (RelativeLayout.LayoutParams)locationTextView.getLayoutParams();
        if(rlp != null){
            rlp.setMargins(0, DimensionUtil.getScreenProportionalHeight(4), 0, 0);
        }
        
        // The comments header text size follows HEADER_TO_SCREEN_HEIGHT_RATIO, so it scales with
        // screen height.
        TextView commentHeader = (TextView)findViewById(R.id.feechaView_commentBar);
        commentHeader.setTypeface(FeechaFonts.getLight(getContext()));
        commentHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(Screen.getInstance().height() * HEADER_TO_SCREEN_HEIGHT_RATIO));
        commentHeader.setPadding(sidePadding, sidePadding/2, 0, 0);
        commentHeader.setText(R.string.FeechaView_commentsHeader);
        
        MoreLessTriangle less = (MoreLessTriangle)findViewById(R.id.feechaView_less);
       	less.setText(R.string.FeechaView_backText);
       	// The back control only logs an event and contracts the view; any navigation away is left
       	// to the listener.
       	less.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("V3_FeechaView_BackButtonClicked");
				contractFeechaView();
			}
		});
       	
        // The back control is sized from screen width with a fixed aspect ratio: 720 px gives 124
        // px wide and 124 * 0.87097 = 108 px tall.
        rlp = (RelativeLayout.LayoutParams)less.getLayoutParams();
        if(rlp != null){
            rlp.width = (int)((float)Screen.getInstance().width() * 0.172222f);
            rlp.height = (int)(rlp.width * .87097f);
        }

        feechaImageHeader = (TextView)findViewById(R.id.feechaView_imageHeader);
        feechaImageHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX,  CardView.FEECHA_IMAGE_HEADER_TEXT_SIZE);
        feechaImageHeader.setTextColor(context.getResources().getColor(R.color.FeechaWhite));
        feechaImageHeader.setTypeface(FeechaFonts.getBold(getContext()));
        feechaImageHeader.setPadding(0, 0, sidePadding, 0);
        
        // The summary and the body both get a 1.3 line spacing and the same 30/1280-of-height top
        // margin; setupDescriptionAndHeaderAndSummary shows one of them at a time.
        summary = (SummaryView) findViewById(R.id.feechaView_summary);
        summary.setLineSpacing(0, 1.3f);
        rlp = (RelativeLayout.LayoutParams)summary.getLayoutParams();
        if(rlp != null){
            rlp.setMargins(rlp.leftMargin, (int)(((float)Screen.getInstance().height() * 30f)/1280f), (int)(((float)Screen.getInstance().width() * 20f)/720f), rlp.bottomMargin);
        }

        feechaBody = (TextView)findViewById(R.id.feechaView_body);
        feechaBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, FEECHA_BODY_TEXT_SIZE);
        feechaBody.setTextColor(ColorUtil.color(R.color.FeechaAwesomeGrey));
        feechaBody.setTypeface(FeechaFonts.getLight(getContext()));
        feechaBody.setPadding(0, 0,0, 0);
        feechaBody.setLineSpacing(0, 1.3f);
        rlp = (RelativeLayout.LayoutParams)feechaBody.getLayoutParams();
        if(rlp != null){
            rlp.setMargins(rlp.leftMargin, (int)(((float)Screen.getInstance().height() * 30f)/1280f), 0, rlp.bottomMargin);
        }

        
        commentsParent = (RelativeLayout)findViewById(R.id.feechaView_commentsParent);
        commentsParent.setPadding(0, 0, 0, ChatView.FEECHA_PARENT_PADDING);
        commentsParent.setBackgroundColor(ColorUtil.color(R.color.FeechaSickGray));
        
        // write comment layout
        commentPanel = (RelativeLayout)findViewById(R.id.feechaView_commentsPanel);
        // The left padding is reduced by the chat bubble triangle size, presumably so bubbles
        // drawn with their triangle line up with the other padded content.
        commentPanel.setPadding(ChatView.FEECHA_PARENT_PADDING - ChatTextBox.TRINAGLE_DIMENSION, ChatView.FEECHA_PARENT_PADDING, ChatView.FEECHA_PARENT_PADDING, ChatView.FEECHA_PARENT_PADDING);
        
        writeComment = (WriteCommentView)findViewById(R.id.feechaView_writeCommentLayout);
        writeComment.setOnClickListener(this);
        writeComment.setHighlightColor(ColorUtil.color(R.color.FeechaTurquoiseForWhite));
        
        // The loading spinner is a square of about 12.8% of screen width (0.106944 * 1.2), e.g. 92
        // px on a 720 px wide screen.
        commentsLoading = (LoadingView)findViewById(R.id.feechaView_commentsLoading);
        rlp = (RelativeLayout.LayoutParams)commentsLoading.getLayoutParams();
        if(rlp != null){
            rlp.height = (int)((float)Screen.getInstance().width() * .106944f * 1.2);
            rlp.width = rlp.height;
            rlp.setMargins(0, sidePadding, 0, 0);
        }
        
        
        // The "view previous comments" link starts out as the layout defines it;
        // showViewPreviousComments replaces its text with a count when it becomes visible.
        loadPreviousComments = (TextView) findViewById(R.id.feechaView_loadPreviousComments);
        loadPreviousComments.setText(R.string.FeechaView_viewPreviousComments);
        loadPreviousComments.setTextColor(context.getResources().getColor(R.color.FeechaTurquoiseForWhite));
        loadPreviousComments.setOnClickListener(this);
        loadPreviousComments.setTypeface(FeechaFonts.getLight(getContext()));
        rlp = (RelativeLayout.LayoutParams) loadPreviousComments.getLayoutParams();
        if(rlp != null){
            rlp.setMargins(0, 0, 0, 0);
        }         
        
        // The text-only header is used for feechas without image or video media; it allows up to
        // five lines and is centred vertically.
        feechaTextOnlyHeader = (EllipsizingTextView) findViewById(R.id.feechaView_textOnlyHeader);
        feechaTextOnlyHeader.setTypeface(FeechaFonts.getBold(getContext()));
        feechaTextOnlyHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(Screen.getInstance().height() * SplitActivity.CHANNEL_HEADER_TO_SCREEN_RATIO));
        feechaTextOnlyHeader.setTextColor(context.getResources().getColor(R.color.FeechaWhite));
        feechaTextOnlyHeader.setMaxLines(5);
        feechaTextOnlyHeader.setGravity(Gravity.CENTER_VERTICAL);
        
        RelativeLayout.LayoutParams rl = (LayoutParams) feechaTextOnlyHeader.getLayoutParams();
        rl.topMargin = CardView.FEECHA_NO_TEXT_HEADER_TOP_MARGIN; 
          
        // The comment count text is about 2.3% of screen height, e.g. 1280 * 0.02347 = 30 px;
        // tapping it scrolls down to the comments.
        numComments = (FeedbackLetterTextView) findViewById(R.id.feechaView_numComments);
        numComments.setTextColor(SharedFeechaData.getInstance().getCurrentColor());
        numComments.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(.02347f * Screen.getInstance().height()));
        numComments.setTypeface(FeechaFonts.getLight(getContext()));
        rlp = (RelativeLayout.LayoutParams)numComments.getLayoutParams();
        rlp.height = VIEW_ARTICLE_HEIGHT;
    	numComments.setGravity(Gravity.CENTER_HORIZONTAL);
    	numComments.setOnClickListener(this);
        numComments.setPadding(0, 0, rightPadding, 0);

        topBookmark = (FeechaViewButton)findViewById(R.id.feechaView_topBookmark);
        topBookmark.setupThumbView(FEECHA_VIEW_BOOKMARK_STAR_DIMENSION,FEECHA_VIEW_BOOKMARK_STAR_DIMENSION, FeechaViewButton.Type.BOOKMARK, true);
        topBookmark.setOnClickListener(this);
        rlp = (RelativeLayout.LayoutParams)topBookmark.getLayoutParams();
        rlp.width = FEECHA_VIEW_BOOKMARK_BUTTON_WIDTH;
        rlp.height = FeechaView.VIEW_ARTICLE_HEIGHT;
        rlp.topMargin = FEECHA_BOOKMARK_TOP_MARGIN;
        // A negative left margin moves the button left by half of the gap between its width and
        // the star size, e.g. (132 - 68) / 2 = 32 px.
        rlp.leftMargin = -(FEECHA_VIEW_BOOKMARK_BUTTON_WIDTH - FEECHA_VIEW_BOOKMARK_STAR_DIMENSION)/2;
        
        topShare = (FeechaViewButton)findViewById(R.id.feechaView_topShare);
        topShare.setupThumbView(FEECHA_VIEW_SHARE_IMAGE_DIMENSION, FEECHA_VIEW_SHARE_IMAGE_DIMENSION, FeechaViewButton.Type.SHARE, true);
        topShare.setOnClickListener(this);
        rlp = (RelativeLayout.LayoutParams)topShare.getLayoutParams();
        rlp.width = FEECHA_VIEW_BOOKMARK_BUTTON_WIDTH;
        rlp.height = FeechaView.VIEW_ARTICLE_HEIGHT;
        rlp.setMargins(sidePadding/2, 0, 0, 0);
    }
	
	/**
	 * Convenience constructors pass defStyle 0 and null attributes down to the full constructor.
	 */
	public FeechaView(Context context, AttributeSet attrs) {
	    this(context, attrs,  0);
	}
	
	public FeechaView(Context context) {
	    this(context, null);
	}

    /**
     * Binds a feecha to the view. Parts tied to the feecha's identity are rebuilt only when the id
     * differs from the one shown, while date, icons, picture and bookmark state are refreshed on
     * every call; a null feecha leaves the view unchanged.
     */
    @TargetApi(11)
    public void setupFeechaView(Feecha feecha,Drawable previousDrawable, int descTopMargin,Drawable profileImage, CharSequence date, ScaleType imageScaleType, boolean slideEnabledMode, int numCommentsToLoadForFirstLoad){
        if(feecha == null){
            return;
        }

        this.numCommentsToLoadForFirstLoad = numCommentsToLoadForFirstLoad;
        // True when the same feecha is bound again, e.g. after returning to it, so the
        // description, tags and comment panel are not rebuilt.
        boolean skipUsernameDescreplacement = false; //first load of this feecha content, or not the same feecha.
        if (currentFeecha != null && currentFeecha.getFeechaId() == feecha.getFeechaId()) {
            //same feecha
            skipUsernameDescreplacement = true;
        }
        this.slideEnabledMode = slideEnabledMode;        
        currentFeecha = feecha;
        
        if (currentFeecha != null) { 
            // setupDescription has to run before setupTags, because setupTags anchors the tag line
            // below whichever of summary or body setupDescription made visible.
            if(!skipUsernameDescreplacement){
                setupUsername();
                setupDescription(descTopMargin);
                this.setupViewOrignalLink();
                setupTags();
                setupLocation();
                setupMoreButton();
                setupNumComments();
                commentPanel.removeAllViews();
            }
            // These run on every bind because the caller may pass a newer date, profile drawable
            // or picture drawable for the same feecha, and bookmark state may have changed
            // elsewhere.
            setupDate(date);
            setupProfileIcon(profileImage);
            setupPic(previousDrawable, imageScaleType);
            setupShareAndBookmark();
            
            // In slide mode a one-comment preview is drawn for the animation and the full load
            // waits for the host; otherwise loading starts immediately.
            if(this.slideEnabledMode){
                setupCommentsPanelForAnimation();
            }
            else{
                onExpandAnimationComplete();
            }
            // The scroll listener is detached before the posted scroll to the top, because
            // onScrollChanged contracts the view whenever y reaches 0; it is reattached only after
            // that scroll has run.
            parentScroll.setScrollViewListener(null);
            parentScroll.post(new Runnable() {				
				@Override
				public void run() {
					parentScroll.scrollTo(0,0);	
					parentScroll.setScrollViewListener(FeechaView.this);
				}
			});
            
            // Takes focus after binding.
            requestFocus();
        }
    }
    /**
     * The short overload uses slide mode and a five-comment first page.
     */
    @SuppressLint("NewApi")
    public void setupFeechaView(Feecha feecha,Drawable previousDrawable, int descTopMargin,Drawable profileImage, CharSequence date, ScaleType imageScaleType){
        setupFeechaView(feecha, previousDrawable, descTopMargin, profileImage, date, imageScaleType, true, 5);
    }
	
	

	/**
	 * Posted so the scroll happens after layout, when commentsParent has a measured bottom; the
	 * scroll view limits the target to its maximum scroll.
	 */
	public void scrollToCommentPanel(final boolean smoothScroll){
        parentScroll.post(new Runnable() {				
			@Override
			public void run() {
		        if(smoothScroll){
		            parentScroll.smoothScrollTo(0, commentsParent.getBottom());
		        }
		        else{
		            parentScroll.scrollTo(0, commentsParent.getBottom());
		        }	
			}
		});
	}

    /**
     * Routes a successful response by the first matching key in the fixed order below. A response
     * whose map is null or has no known key is ignored, which includes share requests sent with a
     * null map.
     */
    @Override
    public void onSuccess(String responseBody,
            Map<String, String> handlerContext, Envelope responseData) {
        if(handlerContext != null){
            if(handlerContext.containsKey(HANDLER_KEY_GET_COMMENTS)){
                onGetCommentsSuccess(responseBody, handlerContext, responseData);
            }
            else if(handlerContext.containsKey(HANDLER_KEY_MAKE_COMMENT)){
                onPostCommentSuccess(responseBody, handlerContext);
            }
            else if(handlerContext.containsKey(HANDLER_KEY_BOOKMARK)){
                onBookmarkSuccess(responseBody, handlerContext);
            }
            else if(handlerContext.containsKey(HANDLER_KEY_UNBOOKMARK)){
                onUnbookmarkSuccess(responseBody, handlerContext);
            }
           
            else if(handlerContext.containsKey(HANDLER_KEY_UP_VOTE_COMMENT)){
            	onLikeCommentSuccess(responseBody, handlerContext);
            }
            else if(handlerContext.containsKey(HANDLER_KEY_DOWN_VOTE_COMMENT)){
            	onDislikeCommentSuccess(responseBody, handlerContext);
            }
            else if(handlerContext.containsKey(HANDLER_KEY_DELETE_FEECHA)){
            	onDeleteFeechaSuccess(responseBody, handlerContext);            	
            }
            else if(handlerContext.containsKey(HANDLER_KEY_FLAG_AS_OFFENSIVE)){
            	onFlagAsOffensiveSuccess(responseBody, handlerContext);
            }
            else if(handlerContext.containsKey(HANDLER_KEY_UNFLAG_AS_OFFENSIVE)){
            	onUnflagAsOffensiveSuccess(responseBody, handlerContext);
            }
            else if(handlerContext.containsKey(HANDLER_KEY_DELETE_FEECHA_FROM_CHANNEL)){
            	onDeleteFromChannelSuccess(responseBody, handlerContext);
            }
        }
    }



    /**
     * Same routing as onSuccess, for failures; the vote, delete, flag and unflag handlers only
     * log.
     */
    @Override
    public void onFailure(String responseBody, 
            Map<String, String> handlerContext, HttpResponseState state) {
        if(handlerContext != null){
            if(handlerContext.containsKey(HANDLER_KEY_GET_COMMENTS)){
                onGetCommentsFailure(responseBody, handlerContext, state);
            }
            else if(handlerContext.containsKey(HANDLER_KEY_MAKE_COMMENT)){
                onPostCommentFailure(responseBody, handlerContext, state);
            }
            else if(handlerContext.containsKey(HANDLER_KEY_BOOKMARK)){
                onBookmarkFailure(responseBody, handlerContext, state);
            }
            else if(handlerContext.containsKey(HANDLER_KEY_UNBOOKMARK)){
                onUnbookmarkFailure(responseBody, handlerContext, state);
            }
            
            else if(handlerContext.containsKey(HANDLER_KEY_UP_VOTE_COMMENT)){
            	onLikeCommentFailure(responseBody, handlerContext);
            }
            else if(handlerContext.containsKey(HANDLER_KEY_DOWN_VOTE_COMMENT)){
            	onDislikeCommentFailure(responseBody, handlerContext);
            }
            else if(handlerContext.containsKey(HANDLER_KEY_DELETE_FEECHA)){
            	onDeleteFeechaFailure(responseBody, handlerContext, state);
            }
            else if(handlerContext.containsKey(HANDLER_KEY_FLAG_AS_OFFENSIVE)){
            	onFlagAsOffensiveFailure(responseBody, handlerContext, state);
            }
            else if(handlerContext.containsKey(HANDLER_KEY_UNFLAG_AS_OFFENSIVE)){
            	onUnflagAsOffensiveFailure(responseBody, handlerContext, state);            
            }
            else if(handlerContext.containsKey(HANDLER_KEY_DELETE_FEECHA_FROM_CHANNEL)){
            	onDeleteFromChannelFailure(responseBody, handlerContext);
            }
        }
    }



    /**
     * Requests a page of comments unless a request for this feecha is already running or the
     * cached thread reports no more items. numToLoad below 0 means the default size:
     * numCommentsToLoadForFirstLoad when there is no cursor yet, and 18 when paging further.
     */
    public void getCommentsAsync(long feechaId, int numToLoad){
        if (!getCommentsCallInProgress.contains(feechaId)) {

            CachedThread<Comment> commentThread = SharedFeechaData.getInstance().getFeechaCache().getCachedCommentThread(feechaId);
            // A missing cached thread counts as "more to load", so a first visit always fetches.
            if (commentThread == null || commentThread.hasMoreItems()) {
                Map<String, String> bundle = new HashMap<String,String>();
                // The id is marked busy before the request is sent, so a second tap while waiting
                // makes no duplicate call.
                getCommentsCallInProgress.add(feechaId);
                bundle.put("feechaid", Long.toString(feechaId));
                bundle.put(FeechaView.HANDLER_KEY_GET_COMMENTS, "comments");
                bundle.put("RESPONSE_TYPE_LIST", "");
                bundle.put("RESPONSE_CLASS", Comment.class.getName());

                // An empty cursor asks for the first page; a cached thread supplies the cursor for
                // the next one.
                String cursor = "";
                if(commentThread != null)
                cursor = commentThread.getCursor();
                
                // The comment panel is moved below the spinner while it loads; the success path
                // later redraws the panel, and the failure path moves it back under the
                // previous-comments link.
                commentsLoading.startLoading();
                loadPreviousComments.setVisibility(GONE);
                LayoutParams rlp = (RelativeLayout.LayoutParams) commentPanel.getLayoutParams();
                rlp.addRule(RelativeLayout.BELOW, R.id.feechaView_commentsLoading);
                
                // Example: with numToLoad -1 and no cursor, a bind that passed 5 requests 5; with
                // a cursor, 18; commentActionClicked passes 1000 to load enough to reach a target
                // comment.
                numToLoad = numToLoad < 0 ? (cursor == null || "".equals(cursor) ? numCommentsToLoadForFirstLoad:18):numToLoad;
                commentService.getComments(feechaId, numToLoad, cursor, bundle);
            }
        }
    }
    
    /**
     * Swaps the optimistic comment for the one the server returned, redraws if this feecha is
     * still shown, and adds one to the user's created-comments count. Exceptions such as a bad
     * response are printed and swallowed.
     */
    private void onPostCommentSuccess(String resultJSON, Map<String, String> handlerContext) {
        try{
            // The key is "feechaId" with a capital I, as makeAComment writes it; the comments
            // handlers use the lowercase "feechaid".
            long feechaId = Long.valueOf(handlerContext.get("feechaId"));
            if(SharedFeechaData.getInstance().getFeechaCache().getCachedFeecha(feechaId) != null){
            	SharedFeechaData.getInstance().getProfileCache().invalidateActivityLog(
            			SharedFeechaData.getInstance().getFeechaCache().getCachedFeecha(
            					feechaId).getOwnerProfile().getUserId());
            }
            // The thread normally exists already because makeAComment cached the transient item;
            // when it is gone, a new thread holding just the server's comment is cached.
            CachedThread<Comment> commentThread = SharedFeechaData.getInstance().getFeechaCache().getCachedCommentThread(feechaId);
            LogUtil.print("post comment success", resultJSON, false);
            Comment comment = (Comment) JSON.DeserializeObjectResponse(resultJSON, Comment.class).getData();
            if (commentThread != null) {
                if(transientCommentItem != null)
                    commentThread.removeItem(transientCommentItem);
                commentThread.appendItem(comment);
            }
            else{
                commentThread = new CachedThread<Comment>(false, comment);
                SharedFeechaData.getInstance().getFeechaCache().cacheCommentThread(commentThread, feechaId);
            }

            // The cache is updated even if the user has moved to another feecha, but only the
            // feecha on screen is redrawn.
            if(currentFeecha != null && feechaId == currentFeecha.getFeechaId()){
                redrawCommentPanel();
            }
            transientCommentItem = null;
            Profile p = SharedFeechaData.getInstance().getCurrentProfile();
            p.setNumCommentsCreated(p.getNumCommentsCreated()+1);
            SharedFeechaData.getInstance().setCurrentProfileAndUpdateListeners(p,false);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Undoes the optimistic parts of makeAComment: the comment count goes down by one and the
     * transient item is removed from the cached thread. transientCommentItem is cleared after the
     * try block so it resets even when rollback throws.
     */
    private void onPostCommentFailure(String responseBody, Map<String, String> handlerContext, HttpResponseState state) {
        try{
            long feechaId = Long.valueOf(handlerContext.get("feechaId"));
            CachedThread<Comment> commentThread = SharedFeechaData.getInstance().getFeechaCache().getCachedCommentThread(feechaId);
            Feecha f = SharedFeechaData.getInstance().getFeechaCache().getCachedFeecha(feechaId);
            // Reverses the +1 that makeAComment applied to the same cached feecha object.
            f.setNumComments(f.getNumComments()-1);
            // The notice, redraw and count refresh happen only when the cached thread still
            // exists, and the notice and redraw only when this feecha is still on screen.
            if (commentThread != null) {
                if(transientCommentItem != null)
                    commentThread.removeItem(transientCommentItem);
                if(currentFeecha != null && feechaId == currentFeecha.getFeechaId()){
                    Toast.makeText(getContext(), "Comment failed to post", Toast.LENGTH_SHORT).show();
                    redrawCommentPanel();
                }
                setupNumComments();
    
                if (listener != null) {
                    listener.viewElementsChanged();
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        transientCommentItem = null;
    }



    /**
     * Merges a page of comments into the cached thread, stores the next cursor, and redraws if the
     * feecha is still shown; when a focus target is set, the scroll to it is posted 200 ms later
     * so the new views are laid out first.
     */
    @SuppressWarnings("unchecked")
    private void onGetCommentsSuccess(String strResponse, Map<String, String> handlerContext, Envelope resonseData) {
        try{
            LogUtil.print("get comment success", strResponse, false);
            long feechaId = Long.valueOf(handlerContext.get("feechaid"));
            // The busy flag is cleared first, so a later exception in this method cannot leave the
            // id blocked.
            getCommentsCallInProgress.remove(feechaId);
            @SuppressWarnings("rawtypes")
            Envelope<List<Comment>> envelope = (Envelope<List<Comment>>)resonseData;
            CachedThread<Comment> commentThread = SharedFeechaData.getInstance().getFeechaCache().getCachedCommentThread(feechaId);
        
            // A missing thread means the cache was cleared before the request, as setupComments
            // and commentActionClicked do, so the page starts a new thread.
            if (commentThread == null) {
                commentThread = new CachedThread<Comment>(false, envelope.getData());
                SharedFeechaData.getInstance().getFeechaCache().cacheCommentThread(commentThread, feechaId);
            }
            else{
                commentThread.appendItems(envelope.getData());
            }
            commentThread.setCursor(envelope.getPaging().getCursor());
            if(currentFeecha != null && feechaId == currentFeecha.getFeechaId()){
                
                // The count is only raised, never lowered: e.g. a feecha that says 4 comments
                // while 6 come back shows 6.
                if(currentFeecha.getNumComments() < commentThread.getItems().size()){
                    currentFeecha.setNumComments(commentThread.getItems().size()); //due to latency for new items, the comments returned could be different to from the one in the feecha. 
                }
                commentsLoading.stopLoading();
                setupCommentPanel(commentThread, -1);
                if(commentToFocusOn > 0){
                    parentScroll.postDelayed(focusOnACommentRunnable, 200);//now, focus on comment after we are done
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Reports the failure to the listener, stops the spinner and brings back the previous-comments
     * link so the user can retry; the id is then unblocked for the next request.
     */
    private void onGetCommentsFailure(String resonseBody,
            Map<String, String> handlerContext, HttpResponseState state) {
        try{
            if (listener != null) {
                listener.onNetworkCallFailure(state);
            }
            long feechaId = Long.valueOf(handlerContext.get("feechaid"));
            if(currentFeecha != null && feechaId == currentFeecha.getFeechaId()){
                commentsLoading.stopLoading();
                showViewPreviousComments();
                LayoutParams rlp = (RelativeLayout.LayoutParams) commentPanel.getLayoutParams();
                rlp.addRule(RelativeLayout.BELOW, R.id.feechaView_loadPreviousComments);
            }
            getCommentsCallInProgress.remove(feechaId);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Vote, remove-from-channel, delete and flag responses are only logged; the UI changed when
	 * the action was tapped and is not rolled back.
	 */
	private void onLikeCommentSuccess(String responseBody, Map<String, String> handlerContext) {
		LogUtil.print("like comment success", responseBody, false);
		
	}
	private void onLikeCommentFailure(String responseBody, Map<String, String> handlerContext) {
		LogUtil.print("like comment failure", responseBody, false);
		
	}
	private void onDislikeCommentSuccess(String responseBody, Map<String, String> handlerContext) {
		LogUtil.print("dislike comment success", responseBody, false);
		
	}

	private void onDislikeCommentFailure(String responseBody, Map<String, String> handlerContext) {
		LogUtil.print("dislike comment failure", responseBody, false);
	}
	
	/**
	 * The remove-from-channel result is logged only; onRemoveFromChannelClicked already deleted
	 * the feecha from the cache.
	 */
	private void onDeleteFromChannelSuccess(String responseBody, Map<String, String> handlerContext) {
		LogUtil.print("delete from channel success", responseBody, false);
		
	}

    private void onDeleteFromChannelFailure(String responseBody, Map<String, String> handlerContext) {
		LogUtil.print("delete from channel failure", responseBody, false);

    }


    
    
	/**
	 * Shows the given drawable right away, and when none is given starts a thumbnail load whose
	 * completion also goes through onLoadingComplete.
	 */
	private void setupProfileIcon(Drawable profileImage){
        profilePic.setImageDrawable(profileImage);
        profilePic.setUserId(currentFeecha.getOwnerProfile().getUserId());
        
        profilePic.setPicUrls(currentFeecha.getOwnerProfile().getPictureUrl(), currentFeecha.getOwnerProfile().getPictureThumbUrl());
        profilePic.setHasSetProfileImage(currentFeecha.getOwnerProfile().hasSetProfilePic());
        profilePic.setListener(this);
        profilePic.invalidate();

        // That shared listener also applies the aspect-ratio scale type rule to the profile icon.
        if(profileImage == null){
        	FeechaApp.getImageLoader().displayImage(currentFeecha.getOwnerProfile().getPictureThumbUrl(), profilePic, ProfileIconView.options, this);
        }
	}
	
	/**
	 * Sets the name and user id on the username view, which reports taps through profileClicked
	 * because the constructor made this view its listener.
	 */
	private void setupUsername(){
	    String usernameText = currentFeecha.getOwnerProfile().getUsername();
	    username.setUsername(usernameText);
	    username.setUserId(currentFeecha.getOwnerProfile().getUserId());
	}
	
	private void setupDate(CharSequence d){
	    date.setText(d);
	}
	
	/**
	 * Loads the feecha's large image, showing the caller's drawable as a placeholder. The picture
	 * stays unclickable until onLoadingComplete sees the current feecha's URL, so an unfinished
	 * image cannot open the viewer.
	 */
	private void setupPic(Drawable pictureDrawable, ScaleType imageScaleType) {
	    // Cancelling first keeps a slow load started for an earlier feecha from finishing into
	    // this ImageView.
	    FeechaApp.getImageLoader().cancelDisplayTask(pic);
	    
	    // Feechas without image media get an empty picture.
	    if(currentFeecha.getMediaType() != FeechaMediaType.image){
	        pic.setImageDrawable(null);
	        pic.setClickable(false);
	    }
	    else{
	        pic.setClickable(false);
	        
	        pic.setImageDrawable(pictureDrawable);
	        
	        pic.setScaleType(imageScaleType);
	        // The -237L feecha uses a bundled drawable instead of a network load.
	        if(currentFeecha.getFeechaId() != -237L){
	        	FeechaApp.getImageLoader().displayImage(currentFeecha.getMedia().getLargeMedia(), pic,  ProfileIconView.options, (ImageLoadingListener) this);
	        }
	        else{
		        FeechaApp.getImageLoader().cancelDisplayTask(pic);
	            pic.setImageResource(R.drawable.card_tap_feecha);
	        }
	        
	        // A tap opens the full-screen viewer with the current drawable as its placeholder;
	        // taps with no drawable or no bound feecha are ignored.
	        pic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if((v instanceof ImageView) && (((ImageView)v).getDrawable() == null || currentFeecha == null)) {
                        return;
                    }
                    ViewRemoteImageDialog dlg = new ViewRemoteImageDialog(v.getContext(), FeechaApp.getImageLoader(), currentFeecha.getMedia().getLargeMedia(), 0, ((ImageView)v).getDrawable());
                    dlg.show();
                }
            });
	    }
	}
	
	/**
	 * In developer mode the feecha id and the location, if any, are added to the description; the
	 * image header's top margin falls back to the default when descTopMargin is 0 or less.
	 */
	private void setupDescription(int descTopMargin){	    
        String descriptionText = currentFeecha.getDescription() + ((FeechaUtil.isDeveloper()) ? ("\n\nFeechaId: " + currentFeecha.getFeechaId() + ((currentFeecha.getLocation() != null) ? ("\nLocation: " + currentFeecha.getLocation().toDecimalString()) : "")) : "");
        this.setupDescriptionAndHeaderAndSummary(descriptionText);
        
        RelativeLayout.LayoutParams rl = (LayoutParams) feechaImageHeader.getLayoutParams();
        
        rl.setMargins(rl.leftMargin, descTopMargin <= 0 ? FeechaView.FEECHA_IMAGE_HEADER_DEFAULT_TOP_MARGIN :descTopMargin , 0, rl.bottomMargin);
	}
	
	/**
	 * The "view article" button is shown only for external content with a non-empty link.
	 * INVISIBLE rather than GONE keeps its space, so nearby views do not shift.
	 */
	private void setupViewOrignalLink(){
        if(currentFeecha == null || (!currentFeecha.isExternalContent() || (currentFeecha.isExternalContent() && (currentFeecha.getExternalLink() == null || "".equals(currentFeecha.getExternalLink()))))){
            viewOriginal.setVisibility(View.INVISIBLE);
        }
        else{
            viewOriginal.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Builds the "category:" line from the tags, joined with commas. Non-external feechas get a
	 * "chats" tag added to the feecha's own tag list, so the model itself is changed and the tag
	 * is added only once.
	 */
	private void setupTags(){
        StringBuilder tags = new StringBuilder("");
        if(currentFeecha.getTags() != null){
            int count = 0;
            // localurl and imageurl links won't have tags, so tag them manually.
            if(!currentFeecha.isExternalContent()){
                if(!currentFeecha.getTags().contains("chats")){
                    currentFeecha.getTags().add("chats");
                }
            }
            
            // Null and empty tags are skipped; the comma test compares the running count with the
            // full list size.
            for(String tag: currentFeecha.getTags()){
                if(tag != null && tag.length() != 0){
                    tags.append(tag);
                    if(count < currentFeecha.getTags().size()-1){
                        tags.append(", ");
                    }
                    count++;
                }
            }
        }
       	Spannable tagStr = new SpannableStringBuilder(CATEGORY + " " + tags.toString());
       	// The span starts at the end of the label and runs to the end, so e.g. "category: news,
       	// chats" keeps "category:" plain and puts " news, chats" in bold.
       	tagStr.setSpan(new CustomTypefaceSpan("bold", FeechaFonts.getBold(getContext())), CATEGORY.length(), tagStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
       	tagLayout.setText(tagStr);		
		tagLayout.setIncludeFontPadding(false);
       	
		// The tag line is anchored below whichever of summary or body is visible at this moment.
		RelativeLayout.LayoutParams tagParams = (LayoutParams)tagLayout.getLayoutParams();
		if(summary.getVisibility() == View.VISIBLE){
		    tagParams.addRule(RelativeLayout.BELOW, R.id.feechaView_summary);
		}
		else{
		    tagParams.addRule(RelativeLayout.BELOW, R.id.feechaView_body);
		}	        
	}
    
	
	/**
	 * Shows the place name, or the neighbourhood when there is no place name, in lowercase. The
	 * more button is then anchored below the location line, or below the tags when the location is
	 * hidden.
	 */
	private void setupLocation(){
        int moreButtonBelowId = -1;
    	if(currentFeecha != null && 
    			(currentFeecha.getAddress() != null && StringUtil.notNullorEmpty(currentFeecha.getAddress().getPlaceDisplayName()) 
    					|| StringUtil.notNullorEmpty(currentFeecha.getNeighbourhoodDisplayName()))){
    		
    		
    		locationTextView.setVisibility(View.VISIBLE);
    	    moreButtonBelowId = locationTextView.getId();
    	    // Lowercasing with Locale.US keeps the result the same whatever the device's language
    	    // is.
    	    String locationText = ((currentFeecha.getAddress() != null && StringUtil.notNullorEmpty(currentFeecha.getAddress().getPlaceDisplayName())) ? currentFeecha.getAddress().getPlaceDisplayName() : currentFeecha.getNeighbourhoodDisplayName()).toLowerCase(Locale.US);
        	   	
            Spannable locationStr= new SpannableStringBuilder(LOCATION + " " + locationText);
            // Feechas that isSingaporeFeecha rejects get a clickable span that opens directions;
            // the others get a bold span only.
            locationStr.setSpan((!Feecha.isSingaporeFeecha(currentFeecha.getAddress()) ? new BaseTouchableSpan(locationTextView, 
                    FeechaFonts.getBold(getContext()), 
                    ColorUtil.color(R.color.FeechaTurquoiseForWhite), 
                    ColorUtil.color(R.color.FeechaTurquoiseForWhite), 
                    Color.TRANSPARENT, 
                    ColorUtil.color(R.color.FeechaAwesomeGrey)){
                @Override
                public void onClick(View view) {
                    onDirectionsClicked();
                }} : new CustomTypefaceSpan("bold", FeechaFonts.getBold(getContext()))), LOCATION.length(), locationStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            
        	locationTextView.setText(locationStr);
    	}
    	else{
    		locationTextView.setVisibility(View.GONE);
            moreButtonBelowId = tagLayout.getId();
    	}
        RelativeLayout.LayoutParams rl = ((RelativeLayout.LayoutParams) moreButton.getLayoutParams());
        rl.addRule(RelativeLayout.BELOW, moreButtonBelowId);
	}
	private void setupMoreButton() {
    }

	/**
	 * Three cases: 0 shows a single space, 1 uses the singular string, and any other value, e.g.
	 * 12, gives "12" plus the plural string.
	 */
	private void setupNumComments(){
        if (currentFeecha.getNumComments() == 0) {
            numComments.setText(" ");
        } else if (currentFeecha.getNumComments() != 1) {
            numComments.setText(currentFeecha.getNumComments() + " " + getContext().getString(R.string.CardView_comments));
        } else if (currentFeecha.getNumComments() == 1) {
            numComments.setText(currentFeecha.getNumComments() + " " + getContext().getString(R.string.CardView_comment));
        }

	}	

	/**
	 * Both bookmark buttons follow SharedFeechaData's bookmark set, not the feecha's own flag. The
	 * top bookmark is anchored below the image header for image media and below the text-only
	 * header for the rest.
	 */
	private void setupShareAndBookmark(){
	    boolean bookmarked = SharedFeechaData.getInstance().hasBookmarkedFeecha(currentFeecha.getFeechaId());
	    topBookmark.setVoteState(bookmarked);
	    bottomBookmark.setVoteState(bookmarked);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)topBookmark.getLayoutParams();
        if(currentFeecha.getMediaType() == FeechaMediaType.image){
            params.addRule(RelativeLayout.BELOW, R.id.feechaView_imageHeader);
        }
        else{
            params.addRule(RelativeLayout.BELOW, R.id.feechaView_textOnlyHeader);
        }
	}
	/**
	 * Called by the host when the expand animation ends, or directly by setupFeechaView outside
	 * slide mode; it loads the full comment thread and focuses any target comment, and exceptions
	 * are printed and swallowed.
	 */
	public void onExpandAnimationComplete() {
		try{
    		setupComments();
            focusOnAComment(commentToFocusOn);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
    
    /**
     * Does nothing for feechas with no comments. When the cache says the thread needs updating it
     * is dropped and fetched again; otherwise the cached thread is drawn as it is.
     */
    private void setupComments() {
        if(currentFeecha != null && currentFeecha.getNumComments() > 0){
            if(SharedFeechaData.getInstance().getFeechaCache().shouldUpdateCommentThread(currentFeecha.getFeechaId())){
                
                if(currentFeecha.getNumComments() > 0)
                {
                    SharedFeechaData.getInstance().getFeechaCache().removeCachedCommentThread(currentFeecha.getFeechaId());
                    // With a focus target, up to 1000 comments are requested so the target is
                    // probably in the first page; otherwise the default page size is used.
                    getCommentsAsync(currentFeecha.getFeechaId(), commentToFocusOn > 0 ? 1000:-1);
                }
            }
            else{
                setupCommentPanel(SharedFeechaData.getInstance().getFeechaCache().getCachedCommentThread(currentFeecha.getFeechaId()),-1);
            }
        }
    }
	
    /**
     * Looks up the comment view by its Long tag. After 50 ms it scrolls so the comment sits 40 px
     * below the top of the scroll view and fades out its highlight; when the comment is not drawn,
     * nothing happens.
     */
    private void focusOnAComment(long commentId){
        final CommentView commentView = (CommentView)commentPanel.findViewWithTag(Long.valueOf(commentId));
        if(commentView != null){
            this.parentScroll.postDelayed(new Runnable() {
				@Override
				public void run() {
		            // commentPanel.getTop() plus the comment's own top converts the comment's
		            // position into the scroll content's coordinates.
		            parentScroll.smoothScrollTo(0, commentPanel.getTop() + commentView.getTop() - 40);
		            commentView.fadeOutBackground();

				}
			}, 50);
        }
    }
	
	/**
	 * Rebuilds the panel from the cached thread. A numCommentsToShow below 0 or larger than the
	 * thread shows every comment; e.g. 1 out of 3 shows only the first.
	 */
	public void setupCommentPanel(CachedThread<Comment> commentThread, int numCommentsToShow) {
	    commentPanel.removeAllViews();
        if(commentThread != null){
            
            List<Comment> comments = commentThread.getItems();
    
            if (numCommentsToShow < 0 || numCommentsToShow > comments.size() ) { 
                numCommentsToShow = comments.size();
            }
            int counter = 0;
            // Comments are added in list order, so the first item is at the top.
            for (int i = 0; i < numCommentsToShow; i++) {// we intentionally place the older comment first
                View commentView = ChatView.getCommentView(comments.get(i), getContext(), commentProfileUIListener);
                ++counter;
                // Views get ids 1, 2, 3 and so on, so each one after the first can be placed with
                // a BELOW rule on the previous id.
                commentView.setId(counter);
                if (counter == 1) {
                    commentPanel.addView(commentView);
                } else {
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rlp.addRule(RelativeLayout.BELOW, counter-1);
                    rlp.setMargins(0, ChatView.COMMENT_SPACING, 0, 0);
                    commentPanel.addView(commentView, rlp);
                }
                
                comments.get(i).getCommentId();
            }
            // The previous-comments link is shown when the server has more items or when this view
            // shows fewer comments than are cached.
            if (commentThread.hasMoreItems() || commentPanel.getChildCount() < commentThread.getItems().size() ) {
                LayoutParams rlp = (RelativeLayout.LayoutParams) commentPanel.getLayoutParams();
                rlp.addRule(RelativeLayout.BELOW, R.id.feechaView_loadPreviousComments);
                showViewPreviousComments();
            }
            else{
                loadPreviousComments.setVisibility(GONE);
            }
        }

        // A panel with no children is hidden so that it takes no space.
        if(commentPanel.getChildCount() == 0){
            commentPanel.setVisibility(View.GONE);
        }
        else{
            commentPanel.setVisibility(View.VISIBLE);
        }
	}
	/**
	 * Shows the link only when the feecha's count exceeds what is drawn, e.g. 12 comments with 5
	 * drawn gives "view 7 previous comments".
	 */
	private void showViewPreviousComments() {
        if(currentFeecha != null && currentFeecha.getNumComments() > commentPanel.getChildCount()){
            loadPreviousComments.setVisibility(View.VISIBLE);
            loadPreviousComments.setText("view " + (currentFeecha.getNumComments() - commentPanel.getChildCount()) + " previous comments");
        }
    }
	
    /**
     * Goes on only when AccountRegisterManager reports a login, and the -237L feecha gets a notice
     * instead of the composer.
     */
    public void makeCommentClicked() {
        if(AccountRegisterManager.instance().isLoggedInElseShowSignUp(getContext(), listener)){
            if (currentFeecha != null && currentFeecha.getFeechaId() == -237L) {
                tutorialDialog.getView().setMessage(getContext().getString(R.string.OptionMessage_commentsDisabled));
                tutorialDialog.show();
            }
            else{
                notifyMakeCommentClicked("");
            }
        }
    }

    /**
     * Reply from a comment view: the given username becomes the composer's prefilled text.
     */
    @Override
    public void replyComment(String username) {
        notifyMakeCommentClicked(username);
        
    }
	
    /**
     * Passes the cached comments along with the feecha so the composer can show them; comments is
     * null when no thread is cached.
     */
    private void notifyMakeCommentClicked(String prependText){
        if(AccountRegisterManager.instance().isLoggedInElseShowSignUp(getContext(), listener)){
            List<Comment> comments = null;
            if (currentFeecha != null) {
                CachedThread<Comment> thread = SharedFeechaData.getInstance().getFeechaCache().getCachedCommentThread(currentFeecha.getFeechaId());
                if (thread != null) {
                    comments = thread.getItems();
                }
                if(listener != null){
                    listener.createCommentClicked(prependText, currentFeecha, comments);
                }
            }
        }
    }


	/**
	 * Logged-in users and anonymous users vote through separate service calls; the comment id is
	 * kept under the vote key in the request map.
	 */
	@Override
	public void onCommentDownVoteClicked(long commentId) {
        Map<String, String> bundle = new HashMap<String,String>();
        bundle.put(HANDLER_KEY_DOWN_VOTE_COMMENT, commentId+"");
        if(SharedFeechaData.getInstance().isUserLoggedIn()){
        	commentService.dislikeComment(commentId, bundle);
        }
        else{
        	commentService.dislikeCommentAnon(commentId, bundle);
        }
		
	}

	@Override
	public void onCommentUpVoteClicked(long commentId) {
		 Map<String, String> bundle = new HashMap<String,String>();
        bundle.put(HANDLER_KEY_UP_VOTE_COMMENT, commentId+"");
        if(SharedFeechaData.getInstance().isUserLoggedIn()){
        	commentService.likeComment(commentId, bundle);       
        }
        else{
        	commentService.likeCommentAnon(commentId, bundle);       
        }
	}

	

	/**
	 * Posts a comment optimistically: a transient Comment is built, the count goes up, the request
	 * is sent, and the item is added to the cached thread and drawn before any reply. The response
	 * handlers later remove this transient item.
	 */
	public void makeAComment(String text){
		if (currentFeecha != null) {
        	Map<String, String>bundle = new HashMap<String,String>();
                        
            transientCommentItem = new Comment(text+"", SharedFeechaData.getInstance().getCurrentProfile(), currentFeecha.getFeechaId(), DateUtil.getTimeInMs());
            transientCommentItem.setTransient(true);

            // onPostCommentFailure takes this increment back if the server rejects the comment.
            currentFeecha.setNumComments(currentFeecha.getNumComments()+1);
            
            long feechaId = currentFeecha.getFeechaId();
            
            bundle.clear();
            bundle.put("feechaId", currentFeecha.getFeechaId()+"");
            bundle.put(FeechaView.HANDLER_KEY_MAKE_COMMENT,text);
            // The request map holds the feecha id under "feechaId" and the text under the
            // make-comment key, which is what routes the reply to onPostCommentSuccess or
            // onPostCommentFailure.
            commentService.createComment(transientCommentItem, SharedFeechaData.getInstance().getLastKnownUserChannelId(), bundle);

            
            // With no cached thread, a new one holding only the transient item is cached so it can
            // be drawn right away.
            CachedThread<Comment> commentThread = SharedFeechaData.getInstance().getFeechaCache().getCachedCommentThread(feechaId);
            if(commentThread == null){
                commentThread = new CachedThread<Comment>(false, transientCommentItem);
                SharedFeechaData.getInstance().getFeechaCache().cacheCommentThread(commentThread, feechaId);
            }
            else{
                commentThread.appendItem(transientCommentItem);
            }

            redrawCommentPanel();

            setupNumComments();
            
            if (listener != null) {
                listener.viewElementsChanged();
            }

            SharedFeechaData.getInstance().onUserMadeAComment(currentFeecha);
        }
	}

    /**
     * Clears the panel and redraws it from the cached thread for the current feecha, which must
     * not be null here; when there is no thread the panel just stays empty.
     */
    private void redrawCommentPanel() {
        commentPanel.removeAllViews();
        
        CachedThread<Comment> commentThread = SharedFeechaData.getInstance().getFeechaCache().getCachedCommentThread(currentFeecha.getFeechaId());
        if(commentThread != null){
            setupCommentPanel(commentThread, -1);
        }
    }

	@Override
	public void onViewWillAppear() {}

	@Override
	public void onViewWillHide() {
        
	}

	/**
	 * Closes any open dialog without its fade animation once the view is gone.
	 */
	@Override
	public void onViewGone() {
	    if(floatingOptions != null && floatingOptions.isShowing()){
	        floatingOptions.dismissWithoutFade();
	    }
        if(tutorialDialog.isShowing()){
            tutorialDialog.dismissWithoutFade();
        }
	}

    /**
     * Reaching y <= 0 while scrolling contracts the view, but only on API 16 and above;
     * setupFeechaView detaches this listener around its own scroll to the top for this reason.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if( y <= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
        	FlurryAgent.logEvent("V3_FeechaView_OnPullDownFeechaView");
            contractFeechaView();
        }
    }

    
    /**
     * Same rule for over-scroll at the top, so pulling down past the start also contracts the view
     * on API 16 and above.
     */
    @Override
	public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		 if(scrollY <= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
		    	FlurryAgent.logEvent("V3_FeechaView_OnPullDownFeechaView");
	            contractFeechaView();
	        }
	}
    public boolean isHeightsInitialised() {
        return heightsInitialised;
    }

    @Override
    public void optionsViewVisible() {}
    
    /**
     * Matches the chosen label against localized option strings, ignoring case, so the labels that
     * FloatingOptionsView builds must come from the same string resources.
     */
    @Override
    public void optionClicked(String optionName) {
        if(optionName.equalsIgnoreCase(getContext().getString(R.string.Option_bookmark))){
            bookmarkClicked();
        } 
        else if(optionName.equalsIgnoreCase(getContext().getString(R.string.Option_unbookmark))){
            unbookmarkClicked();
        } 
        else if(optionName.equalsIgnoreCase(getContext().getString(R.string.Option_deleteFeecha))){
            onDeleteFeechaClicked();
        } 
        else if(optionName.equalsIgnoreCase(getContext().getString(R.string.Option_flagAsOffensive))){
            onFlagAsOffensiveClicked();
        } 
        else if(optionName.equalsIgnoreCase(getContext().getString(R.string.Option_unflagAsOffensive))){
            onUnflagAsOffensiveClicked();
        }
        else if(optionName.equalsIgnoreCase(getContext().getString(R.string.Option_adjustLocation))){
            onAdjustLocationClicked();
        }
        else if (optionName.equalsIgnoreCase(getContext().getString(R.string.Option_directions))){
            onDirectionsClicked();
        }
        else if (optionName.equalsIgnoreCase(getContext().getString(R.string.Option_removeFromChannel))){
            onRemoveFromChannelClicked();
        }
    }

	@Override
    public void optionToggled(String optionName, int optionState) {

    }
	
	/**
	 * Removes the feecha from the local cache and tells the listener right away; the server is
	 * asked to remove it only when the last known channel is an INTEREST channel.
	 */
	private void onRemoveFromChannelClicked(){
		if(currentFeecha != null){
			parentScroll.scrollTo(0, 0);
			SharedFeechaData.getInstance().getFeechaCache().deleteFeecha(currentFeecha.getFeechaId());
			if(listener!=null){
				listener.onDeleteFeecha(currentFeecha);
			}
			if(SharedFeechaData.getInstance().getLastKnownUserChannelId() != null){
				UserChannel channel = SharedFeechaData.getInstance().getChannel(SharedFeechaData.getInstance().getLastKnownUserChannelId());
				if(channel.getChannelType() == ChannelType.INTEREST){
					Map<String, String> bundle = new HashMap<String,String>();
					bundle.put(HANDLER_KEY_DELETE_FEECHA_FROM_CHANNEL, ""+currentFeecha.getFeechaId());
					adminService.deleteFeechaFromChannel(currentFeecha.getFeechaId(), channel.getChannelName(), bundle);	
				}
			}
		}
	}
	
	/**
	 * Bookmarks optimistically: buttons, the feecha's flag, the shared bookmark set and a loaded
	 * bookmarks timeline all change before the server replies. The -237L feecha gets a notice
	 * instead.
	 */
	private void bookmarkClicked(){
		FlurryAgent.logEvent("V3_FeechaView_MenuBookmarkClicked");
        if (currentFeecha.getFeechaId() == -237L) {
            tutorialDialog.getView().setMessage(getContext().getString(R.string.OptionMessage_bookmarksDisabled));
            tutorialDialog.show();
        }
        else{
            FeechaAnalytics.logEvent(UIEvent.builder(UIEventType.BOOKMARK_TAP).addFeechaAndChannelParams(currentFeecha, SharedFeechaData.getInstance().getLastKnownChannel()).build());

	        
	        // Analytics are logged before the login check, so the tap is counted even when the
	        // sign-up prompt appears instead.
	        if(AccountRegisterManager.instance().isLoggedInElseShowSignUp(getContext(), listener)){
	            try{
	                topBookmark.setVoteState(true);
	                bottomBookmark.setVoteState(true);
	                
	                Map<String, String> bundle = new HashMap<String,String>();
	                bundle.put(HANDLER_KEY_BOOKMARK, currentFeecha.getFeechaId()+"");
	                feechaService.bookmarkFeecha(currentFeecha.getFeechaId(), SharedFeechaData.getInstance().getLastKnownUserChannelId(),bundle );
	                
	                currentFeecha.getUserFeechaInfo().setHasBookmarked(true);
	                
	                SharedFeechaData.getInstance().addBookmarkedFeecha(currentFeecha.getFeechaId());	       
	                
	                // The feecha is put at the front of the bookmarks timeline only when that
	                // timeline already has items; an empty one is left alone.
	                CachedChannelTimeline bookmarkTimeline = SharedFeechaData.getInstance().getFeechaCache().getCachedChannelTimeline(UserChannel.BOOKMARKS);
	                if(bookmarkTimeline.getFeechas().size() > 0){
	                    bookmarkTimeline.insertFeechaWithNoSortNoCheck(currentFeecha, 0);
	                    bookmarkTimeline.setUpdateTimestamp(DateUtil.getTimeInMs());
	                }
	                
	                // The bookmarks notice is shown once; the flag is saved before the dialog
	                // opens.
	                if(!SharedFeechaData.getInstance().getHasBookmarksDialogBeenShown()){
	                    SharedFeechaData.getInstance().setHasBookmarksDialogBeenShown(true);
	                    tutorialDialog.getView().setMessage(getContext().getString(R.string.OptionMessage_bookmarksChannel));
	                    tutorialDialog.show();
	                }
	                
	                SharedFeechaData.getInstance().onUserBookmarkedFeecha(currentFeecha);
	                if(listener != null){
	                	listener.viewElementsChanged();
	                }
	                
	                
	            }
	            catch(Exception e){
	                e.printStackTrace();
	            }
	        }
		}
	}
	
	/**
	 * Bookmark and unbookmark successes only show a short confirmation toast.
	 */
	private void onBookmarkSuccess(String resultJSON, Map<String, String> handlerContext) {
		Toast.makeText(getContext(), getContext().getString(R.string.Option_bookmarked) + "!", Toast.LENGTH_SHORT).show();

	}
	
    /**
     * Rolls back the optimistic bookmark on the cached feecha found from the id in the request
     * map; when that feecha is still shown, the top button is reset too.
     */
    private void onBookmarkFailure(String responseBody, Map<String, String> handlerContext,HttpResponseState state) {
    	Toast.makeText(getContext(), "bookmark failed", Toast.LENGTH_SHORT).show();
    	try{
    	    Feecha f = SharedFeechaData.getInstance().getFeechaCache().getCachedFeecha(Long.valueOf( handlerContext.get(HANDLER_KEY_BOOKMARK)));
    	    f.getUserFeechaInfo().setHasBookmarked(false);
            SharedFeechaData.getInstance().removeBookmarkedFeecha(f.getFeechaId());
           

            if(f.getFeechaId() == currentFeecha.getFeechaId()){
                topBookmark.setVoteState(false);
            }
        	
    	}
    	catch(Exception e){
    	    e.printStackTrace();
    	}
	}
    
	/**
	 * The optimistic reverse of bookmarkClicked: state is cleared locally, the feecha is removed
	 * from a loaded bookmarks timeline, and the listener is told before the server replies.
	 */
	private void unbookmarkClicked(){
		FlurryAgent.logEvent("V3_FeechaView_MenuUnbookmarkClicked");
		if(AccountRegisterManager.instance().isLoggedInElseShowSignUp(getContext(), listener)){
		    try{
		        topBookmark.setVoteState(false);
	            bottomBookmark.setVoteState(false);
		        
		        Map<String, String> bundle = new HashMap<String,String>();
	            bundle.put(HANDLER_KEY_UNBOOKMARK, currentFeecha.getFeechaId()+"");
	            feechaService.unbookmarkFeecha(currentFeecha.getFeechaId(), bundle);
	            	           
	            currentFeecha.getUserFeechaInfo().setHasBookmarked(false);
	            SharedFeechaData.getInstance().removeBookmarkedFeecha(currentFeecha.getFeechaId());
	            
	            CachedChannelTimeline bookmarkTimeline = SharedFeechaData.getInstance().getFeechaCache().getCachedChannelTimeline(UserChannel.BOOKMARKS +"");
	            if(bookmarkTimeline.getFeechas().size() > 0){
	                bookmarkTimeline.removeFeecha(currentFeecha.getFeechaId());
	            }
	              	                
	            if(listener != null){
	                listener.onUnbookmarkFeecha(currentFeecha);
	                listener.viewElementsChanged();
	            }
	             
	            SharedFeechaData.getInstance().onUserUnbookmarkedFeecha(currentFeecha);
		    }
		    catch(Exception e){
		        e.printStackTrace();
		    }
		}
	}

	private void onUnbookmarkSuccess(String responseBody,  Map<String, String> handlerContext) {
		Toast.makeText(getContext(), getContext().getString(R.string.Option_unbookmarked) + "!", Toast.LENGTH_SHORT).show();
		
	}
	
	/**
	 * An unbookmark failure only shows a toast; nothing local is restored.
	 */
	private void onUnbookmarkFailure(String responseBody,  Map<String, String> handlerContext, HttpResponseState state) {
    	Toast.makeText(getContext(), "unbookmark failed", Toast.LENGTH_SHORT).show();
    }
    
	
	/**
	 * Deletes optimistically: the feecha leaves the cache, joins SharedFeechaData's delete list
	 * and is passed to the listener before the request is sent.
	 */
	private void onDeleteFeechaClicked() {
		if(currentFeecha != null){
			SharedFeechaData.getInstance().getFeechaCache().deleteFeecha(currentFeecha.getFeechaId());
	        SharedFeechaData.getInstance().addFeechaToDeleteList(currentFeecha.getFeechaId());
	        if(listener!=null){
	            listener.onDeleteFeecha(currentFeecha);
	        }
	
	        parentScroll.scrollTo(0, 0);
	        
	        Map<String, String> bundle = new HashMap<String,String>();
	        bundle.put(HANDLER_KEY_DELETE_FEECHA, currentFeecha.getFeechaId()+"");
	        
	        feechaService.deleteFeecha(currentFeecha.getFeechaId(), bundle);
		}
	}
	
	private void onDeleteFeechaSuccess(String responseBody, Map<String, String> handlerContext) {
		LogUtil.print("delete feecha success", responseBody, false);
	}
	private void onDeleteFeechaFailure(String responseBody, Map<String, String> handlerContext, HttpResponseState state) {
		LogUtil.print("delete feecha failure", responseBody, false);
	}
	
	
	/**
	 * Flagging needs a login; unflagging below has no login check. Both set the local flag before
	 * the request.
	 */
	private void onFlagAsOffensiveClicked() {
		FlurryAgent.logEvent("V3_FeechaView_FlagAsOffensiveClicked");
		if(AccountRegisterManager.instance().isLoggedInElseShowSignUp(getContext(), listener)){
		    
		    currentFeecha.getUserFeechaInfo().setHasMarkedOffensive(true);
            Map<String, String> bundle = new HashMap<String,String>();
            bundle.put(HANDLER_KEY_FLAG_AS_OFFENSIVE, currentFeecha.getFeechaId()+"");
            
            feechaService.flagFeecha(currentFeecha.getFeechaId(), bundle);
		}
	}
	private void onFlagAsOffensiveSuccess(String responseBody, Map<String, String> handlerContext) {
		LogUtil.print("flag offensive success", responseBody, false);
	}
	private void onFlagAsOffensiveFailure(String responseBody, Map<String, String> handlerContext, HttpResponseState state) {
		LogUtil.print("flag offensive failure", responseBody, false);
	}
    
	
	private void onUnflagAsOffensiveClicked() {
      
        currentFeecha.getUserFeechaInfo().setHasMarkedOffensive(false);
        Map<String, String> bundle = new HashMap<String,String>();
        bundle.put(HANDLER_KEY_UNFLAG_AS_OFFENSIVE, currentFeecha.getFeechaId()+"");
        
        feechaService.unflagFeecha(currentFeecha.getFeechaId(), bundle);
		
	}
	private  void onUnflagAsOffensiveSuccess(String responseBody, Map<String, String> handlerContext) {
		LogUtil.print("unflag feecha success", responseBody, false);
	}
	private void onUnflagAsOffensiveFailure(String responseBody, Map<String, String> handlerContext, HttpResponseState state) {
		LogUtil.print("unflag feecha failure", responseBody, false);
	}
	
	/**
	 * The view contracts before the listener is told, so location adjusting starts from the
	 * collapsed state.
	 */
	private void onAdjustLocationClicked(){
        this.contractFeechaView();
	    if(this.listener != null){
	        listener.onAdjustLocationClicked(currentFeecha);
	    }
	}
	/**
	 * Opens directions to the feecha's location in the maps app named by the explicit class name.
	 * Any exception is printed and swallowed, e.g. when that app is missing.
	 */
	private void onDirectionsClicked() {
		FlurryAgent.logEvent("V3_FeechaView_DirectionsClicked");
		try{
	        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + currentFeecha.getLocation().toDecimalString()));
	        intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity" );
	        getContext().startActivity(intent);
	        // This runs only after startActivity succeeds, so the map activity is told it is
	        // returning from an outside activity only when one actually opened.
	        if(FeechaApp.getCurrentActivity() instanceof BaseMapActivity){
	            ((BaseMapActivity) FeechaApp.getCurrentActivity()).setReturningFromNonFeechaActivity(true);
	        }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Splits the text at the feecha's title end index. For image and video media the part before
	 * the index goes to the image header, and for other media the whole text goes to the text-only
	 * header. Any text past the index goes to the summary or the body.
	 */
	public void setupDescriptionAndHeaderAndSummary(String text){
	    summary.summaryBody.setText("");
	    feechaBody.setText("");

	    StringBuilder bodyText =new StringBuilder(text == null ? "":text);
	    
	    // Example: for an image feecha with text "Sunset here. Lovely view" and index 12, the
	    // header is "Sunset here." and the body gets " Lovely view", which is trimmed before
	    // display.
	    int headerIndex = currentFeecha.getTitleEndIndex(); 
	    
       if(currentFeecha.getMediaType() == FeechaMediaType.image || currentFeecha.getMediaType() == FeechaMediaType.video){
	        feechaTextOnlyHeader.setVisibility(View.GONE);
            feechaImageHeader.setVisibility(View.VISIBLE);
            feechaImageHeader.setText(bodyText.subSequence(0, headerIndex));
        }
        else{
            feechaImageHeader.setVisibility(View.GONE);
            feechaTextOnlyHeader.setVisibility(View.VISIBLE);
            feechaTextOnlyHeader.setText(bodyText);
        }
	    
	    // Only image media strips the header off the body; video and text-only feechas repeat the
	    // full text in the body or summary.
	    if(headerIndex < text.length()){
	        if(currentFeecha.isDescriptionSummarised()){
	            summary.setVisibility(View.VISIBLE);
	            feechaBody.setVisibility(View.GONE);
	            
	            setTextViewTextWithUrlSpans(null, summary.summaryBody, (currentFeecha.getMediaType() == FeechaMediaType.image ? bodyText.substring(headerIndex) : text));
	        }
	        else{
	            feechaBody.setVisibility(View.VISIBLE);
	            
	            summary.setVisibility(View.GONE);
	            setTextViewTextWithUrlSpans(null, feechaBody, (currentFeecha.getMediaType() == FeechaMediaType.image ? bodyText.substring(headerIndex) : text));
	        }
	    }
	    else{
	        // When the text ends at the header, no remainder is set, so the body stays visible
	        // with the empty text set at the start.
	        summary.setVisibility(View.GONE);
	        feechaBody.setVisibility(View.VISIBLE);
	    }
	    
	}
	
	/**
	 * Sets the text with one clickable span per URL that TextParseUtil finds; a tap opens the URL
	 * in the in-app web view. A null spannable means the trimmed plain text is used.
	 */
	private void setTextViewTextWithUrlSpans(Spannable descriptionStr, TextView descriptionTextView, String descriptionText){
	    if(descriptionStr == null){
            descriptionText = descriptionText.trim();
            descriptionStr = new SpannableStringBuilder(descriptionText);
        }
	    
        List<String> urls = TextParseUtil.extractUrls(descriptionText);
        for(String url: urls){
            final String urlClickable = url;
            // indexOf finds the first occurrence, so a URL that appears twice only gets its span
            // on the first copy.
            int i = descriptionText.indexOf(urlClickable);
            descriptionStr.setSpan(new BaseClickableSpan(descriptionTextView, descriptionTextView.getContext().getResources().getColor(R.color.FeechaTurquoiseForWhite)) {
                @Override
                public void onClick(View widget) {
                    Intent i = new Intent(widget.getContext(), InternalWebView.class);
                    i.putExtra("url", urlClickable);
                    widget.getContext().startActivity(i);
                }
            }, i, i+urlClickable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // The target view is made visible here no matter what visibility the caller set before.
        descriptionTextView.setVisibility(View.VISIBLE);
        descriptionTextView.setText(descriptionStr);
    }
	
	
    /**
     * The listener may be null; every call on it is guarded, and the login prompts receive it as
     * it is.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
	
	
	
	/**
	 * Callbacks the host supplies for actions this view cannot finish alone, such as leaving the
	 * view, opening the comment composer, removing a deleted or unbookmarked feecha, and adjusting
	 * location; it also receives profile taps and network failures.
	 */
	public static interface Listener extends ProfileUIListener, NetworkConnectionResult{
		public void feechaViewBackButtonClicked();
		public void createCommentClicked(String commentHint, Feecha feecha, List<Comment> comments);
		public void onDeleteFeecha(Feecha feecha);
		/**
		 * Called when some UI element has changed.
		 */
		public void viewElementsChanged();
	    /**
	     * Called after the view has contracted, with the feecha whose location is to be adjusted.
	     */
	    public void onAdjustLocationClicked(Feecha feecha);
	    public void onUnbookmarkFeecha(Feecha feecha);
		
	}


	/**
	 * Taps on the owner's picture or name are passed to the listener, while comment authors go
	 * through commentProfileUIListener.
	 */
	@Override
	public void profileClicked(long profileId) {
		if(listener != null){
			listener.profileClicked(profileId);
		}
	}


    /**
     * The color argument is not used; every themed part reads the current color from
     * SharedFeechaData again.
     */
    @Override
    public void onAppColorChanged(int color) {
        numComments.setTextColor(UIUtil.getFeedbackStateColorList(ColorUtil.color(R.color.FeechaWhite), SharedFeechaData.getInstance().getCurrentColor()));
        date.setTextColor(SharedFeechaData.getInstance().getCurrentColor());
        strokeBar.setBackgroundColor(SharedFeechaData.getInstance().getCurrentColor());
        viewOriginal.setBackgroundColor(SharedFeechaData.getInstance().getCurrentColor());
    }
    
    /**
     * Logs analytics and opens the feecha's external link in the in-app web view, only when the
     * link is non-empty.
     */
    private void onViewOrignalClicked(){
        if(currentFeecha != null && currentFeecha.getExternalLink()!= null && !"".equals(currentFeecha.getExternalLink())){
            FeechaAnalytics.logEvent(UIEvent.builder(UIEventType.EXTERNAL_SOURCE_LINK_TAP)
                    .addFeechaAndChannelParams(currentFeecha, SharedFeechaData.getInstance().getLastKnownChannel()).build());
            
            Intent i = new Intent(this.getContext(), InternalWebView.class);
            i.putExtra("url", currentFeecha.getExternalLink());
            getContext().startActivity(i);
        }
    }
    /**
     * Both bookmark buttons toggle against SharedFeechaData's bookmark set, so a bookmarked feecha
     * is unbookmarked and the other way round.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.feechaView_topBookmark:
            case R.id.feechaView_bottomBookmark:{
                if(currentFeecha != null){
                    if(SharedFeechaData.getInstance().hasBookmarkedFeecha(currentFeecha.getFeechaId())){
                        unbookmarkClicked();
                    }
                    else{
                        bookmarkClicked();
                    }
                }
                break;
            }
            case R.id.feechaView_topShare:
            case R.id.feechaView_bottomShare:{
                onShareClicked();
                break;
            }
            case R.id.feechaView_numComments:{
                scrollToCommentPanel(true);
                break;
            }
            
            case R.id.feechaView_viewOriginal:{
                onViewOrignalClicked();
                break;
            }
            
            // Passing -1 lets getCommentsAsync choose the page size; once a cursor exists that is
            // 18.
            case R.id.feechaView_loadPreviousComments:{
                getCommentsAsync(currentFeecha.getFeechaId(), -1);
                break;
            }
            case R.id.feechaView_writeCommentLayout:{
                makeCommentClicked();
                break;
            }
            default:{
                break;
            }
        }
    }
	
    /**
     * The share text joins a fixed prefix, the feecha header and its web URL; the share targets
     * are collected in the background by ShareTask.
     */
    private void onShareClicked(){
    	if(currentFeecha != null && currentFeecha.getFeechaId() == -237L){
    		tutorialDialog.getView().setMessage(getContext().getString(R.string.OptionMessage_sharingDisabled));
    		tutorialDialog.show();
    	}
    	else{
	        FeechaAnalytics.logEvent(UIEvent.builder(UIEventType.SHARE_TAP)
	                .addFeechaAndChannelParams(currentFeecha, SharedFeechaData.getInstance().getLastKnownChannel())
	                .build());
	        
	    	FlurryAgent.logEvent("V3_feechaView_shareButtonClicked");
			String feechaUrl = Feecha.getWebUrlForFeecha(currentFeecha.getFeechaId());
			final String fullMessage = "Shared from feecha: "+ currentFeecha.getHeader() + " \n\n" + feechaUrl;
	
			new ShareTask(FeechaApp.getCurrentActivity(), fullMessage, currentFeecha).execute();
    	}
	}
    
    /**
     * Lists the ACTION_SEND text targets off the main thread, then shows them sorted in a picker;
     * picking one sends the message to that app directly.
     */
    private class ShareTask extends AsyncTask<Void, Void, Void>{

    	Activity activity;
    	String fullMessage;
    	/**
    	 * A copy of the reference taken at construction, so binding another feecha while the task
    	 * runs does not change what is reported as shared.
    	 */
    	Feecha currentFeecha;
    	List<ResolveInfo> activityList;
    	Intent sharingIntent;
    	
		public ShareTask(Activity activity, String fullMessage, Feecha currentFeecha) {
			super();
			this.activity = activity;
			this.fullMessage = fullMessage;
			this.currentFeecha = currentFeecha;
		}
    	
		/**
		 * Sorts the targets by visible label, ignoring case, e.g. "mail" before "Messages".
		 */
		@Override
		protected Void doInBackground(Void... params) {
			
			sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	    	sharingIntent.setType("text/plain");
	        PackageManager pm = activity.getPackageManager();
	        activityList = pm.queryIntentActivities(sharingIntent, 0);
	        // sort the share targets by their label
	        Collections.sort(activityList, new Comparator<ResolveInfo>(){
				@Override
				public int compare(ResolveInfo lhs, ResolveInfo rhs) {
					return lhs.activityInfo.loadLabel(activity.getPackageManager()).toString().compareToIgnoreCase(rhs.activityInfo.loadLabel(activity.getPackageManager()).toString());
				}
	        });
			return null;
		}
		
		@Override
		protected void onPostExecute(Void param) {

			
			// Runs on the main thread after the query, so creating and showing the dialog here is
			// allowed.
			final ShareIntentListAdapter shareListAdapter = new ShareIntentListAdapter(activity, R.layout.share_intent_row_layout, activityList);
	        
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setTitle("Share via");
	        builder.setAdapter(shareListAdapter, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int item) {

	        		// An explicit intent to the chosen package and activity skips the system
	        		// chooser; FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET is added to the send intent.
	        		ResolveInfo info = (ResolveInfo) shareListAdapter.getItem(item);
	        		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	        		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
	        	
	        		
	        	   	intent.setType("text/plain");
	        	   	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	        	   	intent.putExtra(Intent.EXTRA_TEXT, fullMessage);
	        	   	
	    		
	        	   	activity.startActivity(intent);
	    			SharedFeechaData.getInstance().onUserClickedShareFeechaButton(currentFeecha);
					
					// The server share record is sent with a null request map, so onSuccess and
					// onFailure ignore its reply.
					if(feechaService != null){
						feechaService.shareFeecha(currentFeecha.getFeechaId(), SharedFeechaData.getInstance().getLastKnownUserChannelId(), null);
					}
	        	   	
	    		}
	        });
	        AlertDialog alert = builder.create();
	        alert.show();
		}

    	
    }
    /**
     * Slide-mode preview: only the first cached comment is drawn during the animation, and the
     * previous-comments link appears only when at least 5 comments are cached and the server has
     * more.
     */
    private void setupCommentsPanelForAnimation() {
        commentPanel.removeAllViews();
        loadPreviousComments.setVisibility(View.GONE);
        commentsLoading.stopLoading();
        CachedThread<Comment> commentThread = SharedFeechaData.getInstance().getFeechaCache().getCachedCommentThread(currentFeecha.getFeechaId());
        if(commentThread != null && commentThread.getItems().size() > 0){
            setupCommentPanel(commentThread,1);
            if(commentThread.getItems().size() >= 5 && commentThread.hasMoreItems()){
                showViewPreviousComments();
            }
            else{
                loadPreviousComments.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Clears any comment focus target and tells the listener to go back; the scroll to the top
     * happens only in slide mode.
     */
    @SuppressLint("NewApi")
    public void contractFeechaView() {
    	if(slideEnabledMode){
    		parentScroll.smoothScrollTo(0, 0);   
    	}
		commentToFocusOn = -1;
        if(listener != null){
            listener.feechaViewBackButtonClicked();
        }
	}
    
	@Override
	public void feechaActionClicked(long feechaId, boolean isChatAction, UserChannel channelToShowItemIn) {
	}
	/**
	 * Sets the target comment and focuses it when it is already drawn; otherwise the cached thread
	 * is dropped and setupComments reloads it, with the 1000-comment page size because a target is
	 * set.
	 */
	@Override
	public void commentActionClicked(long commentId, long feechaId, long latestCommentTimeStamp, UserChannel channelToShowItemIn) {
	    if(currentFeecha != null && feechaId == currentFeecha.getFeechaId() ){
	        commentToFocusOn = commentId;
	        if(commentPanel.findViewWithTag(commentId) != null){
	            focusOnAComment(commentId);   
	        }
	        else{
	            SharedFeechaData.getInstance().getFeechaCache().removeCachedCommentThread(feechaId);
	            setupComments();
	        }
	    }
	}
    @Override
    public void feechaLinkActionClicked(String link) {
    }

    
    /**
     * Resets the view so the next setupFeechaView treats any feecha as new, because the same-id
     * check needs a non-null currentFeecha.
     */
    public void clearView() {
        commentToFocusOn = -1;
        this.parentScroll.scrollTo(0, 0);
        
        currentFeecha = null;
        commentPanel.removeAllViews();
    }

    public static void onShareClicked(Feecha feecha,
			Activity currentActivity, String fullMessage,
			FeechaServiceInitiator feechaService) {
		
	}
	/**
	 * Hiding the view in any way also drops a pending comment focus target.
	 */
	@Override
	public void setVisibility(int visibility) {
	    if(visibility != View.VISIBLE){
            commentToFocusOn = -1;
	    }
		super.setVisibility(visibility);
		
	}
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}
	
	/**
	 * Handles completed image loads for both the picture and the profile icon: tall images keep
	 * their whole shape and others fill by cropping, e.g. 800x1200 has ratio 1.5 and uses
	 * FIT_CENTER, while 1200x800 has 0.67 and uses CENTER_CROP.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if(view instanceof ImageView && loadedImage != null){
			if((float)loadedImage.getHeight()/(float)loadedImage.getWidth() > 1.3f){
				((ImageView)view).setScaleType(ScaleType.FIT_CENTER);
			}
			else{
				((ImageView)view).setScaleType(ScaleType.CENTER_CROP);		
			}
		}
		// The picture becomes tappable only when the finished URI is the current feecha's large
		// media, so a late load for an earlier feecha cannot enable it.
		if(currentFeecha != null && currentFeecha.getMedia() != null && currentFeecha.getMedia().getLargeMedia() != null && currentFeecha.getMedia().getLargeMedia().equals(imageUri)){
			this.pic.setClickable(true);
		}
	}
	
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		
	}
	
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}
    
    public long getCommentToFocusOn() {
        return commentToFocusOn;
    }
    
    /**
     * Set before showing the view so that the next comment load scrolls to this comment; a value
     * of 0 or less means no target.
     */
    public void setCommentToFocusOn(long commentToFocusOn) {
        this.commentToFocusOn = commentToFocusOn;
    }
    public Listener getListener() {
        return listener;
    }
}
