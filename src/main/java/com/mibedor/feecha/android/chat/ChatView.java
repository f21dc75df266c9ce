/*
 * Builds and binds one row of the chat list: a header panel with an optional square image and the
 * owner's colored username ahead of the header text, then up to five of the chat's latest comments
 * and a write-comment control. The constructor inflates and styles the layout once, and bind fills
 * it from a Chat; bind can run again on the same view when a row is reused, so it clears the
 * comment panel each time. Taps on the header panel, the previous-comments line and the
 * write-comment control reach the Listener only for a non-transient feecha. A tap on a username
 * inside a comment becomes a make-comment request prefixed with "@" and that username. Entry
 * animations for a marked feecha or a transient comment play once, and the model flag is cleared
 * so they do not replay.
 */
package com.mibedor.feecha.android.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.data.FeechaMediaType;
import com.mibedor.feecha.android.data.clientserver.Chat;
import com.mibedor.feecha.android.data.clientserver.Comment;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.data.clientserver.Profile;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.ui.BorderedImageView;
import com.mibedor.feecha.android.ui.ChatTextBox;
import com.mibedor.feecha.android.ui.CustomTypefaceSpan;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.FeedbackLetterTextView;
import com.mibedor.feecha.android.ui.ProfileUIListener;
import com.mibedor.feecha.android.ui.UIUtil;
import com.mibedor.feecha.android.ui.UsernameClickableSpan;
import com.mibedor.feecha.android.util.AnimationUtil;
import com.mibedor.feecha.android.util.ColorUtil;
import com.mibedor.feecha.android.util.DateUtil;
import com.mibedor.feecha.android.util.DimensionUtil;

/**
 * A view to display a single chat row
 */
public class ChatView extends RelativeLayout implements View.OnClickListener {

	/**
	 * The number of comments to show
	 */
	private static final int NUMBER_OF_COMMENTS_TO_SHOW = 5;
	
	private static final String SENDING = "\nsending";
	private static final String SENT = "\nsent";
	/**
	 * ID to associate with the view previous comments text view
	 */
	private static final int VIEW_PREVIOUS_COMMENTS_ID = 34;
	
	/**
	 * These sizes come from DimensionUtil once, when the class is initialized, and every row
	 * shares them; FEECHA_PARENT_PADDING pads the row bottom, the header panel's right side and
	 * the comment panel.
	 */
	public static final int FEECHA_PARENT_PADDING = DimensionUtil.getScreenProportionalHeight(20);
	public static final int FEECHA_IMAGE_DIMENSIONS = DimensionUtil.getScreenProportionalWidth(194);
	private static final int FEECHA_HEADER_LEFT_MARGIN = DimensionUtil.getScreenProportionalWidth(20);
	private static final int FEECHA_HEADER_FONT_TEXT_SIZE = DimensionUtil.getScreenProportionalHeight(36);
	private static final int FEECHA_HEADER_TOP_MARGIN = DimensionUtil.getScreenProportionalHeight(20);

	public static final int COMMENT_SPACING = DimensionUtil.getScreenProportionalHeight(16);
	
	/**
	 * Every row shares these options: images are cached in memory and on disc, decoded as RGB_565
	 * to use less memory than ARGB_8888, downsampled by an integer factor, and the view is reset
	 * before loading so a reused row does not keep showing the previous chat's image.
	 */
	private static final DisplayImageOptions imageLoadingOptions	= new DisplayImageOptions.Builder()
	.displayer(new SimpleBitmapDisplayer())
	.cacheInMemory()
	.cacheOnDisc()
	.bitmapConfig(Bitmap.Config.RGB_565)
	.resetViewBeforeLoading()
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.build();
	
	/*
	 * Top shadow view
	 */
	private View topShadowView;
	
	/**
	 * The image for the chat
	 */
	private BorderedImageView feechaImageView;
	
	/*
	 * The textview that displays the feecha header
	 */
	private TextView feechaHeader;
	
	/*
	 * The layout that contains all the comments
	 */
	private RelativeLayout commentsPanel;
	
	/**
	 * The chat that this chat row represents
	 */
	private Chat chat;
	
	/**
	 * Set by bind or setListener; while it is null, every click in the row is ignored.
	 */
	private Listener listener;
	
	private ProfileUIListener commentsProfileUIListener = new ProfileUIListener(){

		@Override
		public void profileClicked(long userId) {
			Profile profile = SharedFeechaData.getInstance().getProfileCache().getCachedProfile(userId);
			if(profile != null && ChatView.this.listener != null) {
				StringBuilder builder = new StringBuilder();
				builder.append("@");
				builder.append(profile.getUsername());
				ChatView.this.listener.onMakeCommentClicked(chat, builder.toString());
			}
		}};
	
	public ChatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// With a non-null root, inflate attaches the layout to this view and returns this view, so
		// the background and bottom padding set next apply to the ChatView itself.
		View inflatedView = inflater.inflate(R.layout.chat_row_layout, this);
		inflatedView.setBackgroundColor(ColorUtil.color(R.color.FeechaSickGray));
		inflatedView.setPadding(0, 0, 0, FEECHA_PARENT_PADDING);
		
		View feechaParent = inflatedView.findViewById(R.id.chatRow_feechaParent);
		UIUtil.setBackground(feechaParent, ColorUtil.color(R.color.FeechaWhite, 0.5f), 
				ColorUtil.color(R.color.FeechaWhite));
		
		feechaParent.setPadding(0, 0, FEECHA_PARENT_PADDING, 0);
		// Taps on the header panel are routed to onClick, which recognizes them by this resource
		// id.
		feechaParent.setOnClickListener(this);
		
		LayoutParams parentParams = (LayoutParams) feechaParent.getLayoutParams();
		parentParams.height = LayoutParams.WRAP_CONTENT;
		
		feechaImageView = (BorderedImageView) inflatedView.findViewById(R.id.chatRow_feechaImage);
		feechaImageView.setBackgroundColor(ColorUtil.color(R.color.FeechaSickGray));
		feechaImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		feechaImageView.setBorderColor(ColorUtil.color(android.R.color.transparent));

		LayoutParams imageParams = (LayoutParams) feechaImageView.getLayoutParams();
		imageParams.height = FEECHA_IMAGE_DIMENSIONS;
		imageParams.width = FEECHA_IMAGE_DIMENSIONS;
		
		feechaHeader = (TextView) inflatedView.findViewById(R.id.chatRow_feechaHeadingText);
		feechaHeader.setBackgroundColor(ColorUtil.color(android.R.color.transparent));
		feechaHeader.setTextColor(ColorUtil.color(R.color.FeechaAwesomeGrey));
		feechaHeader.setTypeface(FeechaFonts.getBold(getContext()));
		feechaHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, FEECHA_HEADER_FONT_TEXT_SIZE);
		feechaHeader.setMaxHeight(FEECHA_IMAGE_DIMENSIONS);
		feechaHeader.setMaxLines(3);
		
		RelativeLayout.LayoutParams headerParams = (LayoutParams) feechaHeader.getLayoutParams();
		headerParams.leftMargin = FEECHA_HEADER_LEFT_MARGIN;
		headerParams.height = LayoutParams.WRAP_CONTENT;
		headerParams.width = LayoutParams.MATCH_PARENT;
		headerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		commentsPanel = (RelativeLayout) inflatedView.findViewById(R.id.chatRow_commentPanel);
		// The left padding is reduced by ChatTextBox.TRINAGLE_DIMENSION, while the other three
		// sides get the full FEECHA_PARENT_PADDING.
		commentsPanel.setPadding(FEECHA_PARENT_PADDING - ChatTextBox.TRINAGLE_DIMENSION, 
											FEECHA_PARENT_PADDING, FEECHA_PARENT_PADDING, FEECHA_PARENT_PADDING);
		
		WriteCommentView writeCommentView = (WriteCommentView) findViewById(R.id.chatRow_writeCommment);
		writeCommentView.setHighlightColor(ColorUtil.color(R.color.FeechaTurquoiseForWhite));
		writeCommentView.setOnClickListener(this);
		
		topShadowView = findViewById(R.id.chatRow_shadowLayer);
		topShadowView.setBackgroundColor(Color.BLACK);
	}
	
	public ChatView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ChatView(Context context) {
		this(context, null);
	}
	
	/**
	 * Associates the chat row view with the given chat object
	 * @param chat The chat with which the view should be associated
	 */
	public void bind(Chat chat, Listener listener) {
		
		// A null chat, or a chat without a feecha, leaves the view, its stored chat and its
		// listener as the last successful bind left them.
		if(chat != null && chat.getFeecha() != null) {
			this.chat = chat;
			this.listener = listener;
			
			Feecha feecha = chat.getFeecha();

			if(feecha.getMediaType() == FeechaMediaType.image && feecha.getMedia() != null) {
				feechaImageView.setVisibility(VISIBLE);
				
				String imageUrl;

				// External content is shown from the small media URL; other content is shown from
				// the large one.
				if(feecha.isExternalContent()) {
					imageUrl = feecha.getMedia().getSmallMedia();
				} else {
					imageUrl = feecha.getMedia().getLargeMedia();
				}

				// if we have a temp image that we have to display, display it
				if(CreateFeechaManager.instance().doesHaveTrasientFeechaImage(feecha.getFeechaId())) {
					// A transient image held by CreateFeechaManager takes precedence over the URL.
					// Once the feecha is no longer transient, the held image is dropped after this
					// display, so later binds load from imageUrl.
					feechaImageView.setImageDrawable(CreateFeechaManager.instance().getTransientFeechaImage(feecha.getFeechaId()));
					if(!feecha.isTransient()) {
						CreateFeechaManager.instance().removeTransientFeechaImage(feecha.getFeechaId());
					}
				} else {
					FeechaApp.getImageLoader().displayImage(imageUrl, feechaImageView, ChatView.imageLoadingOptions);
				}
				
				((RelativeLayout.LayoutParams)feechaHeader.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, feechaImageView.getId());
				// With the image shown, the header sits to its right with no padding; the owner's
				// username is colored and followed by the header text.
				feechaHeader.setText(prependUsernameToTextForFeechaHeader(feecha.getOwnerProfile().getUsername(), 
						feecha.getHeaderCreateIfNecessary(), getContext()));
				feechaHeader.setPadding(0, 0, 0, 0);
			} else {
				// Without an image, the right-of rule is set to anchor 0, which drops it, and the
				// header gets top and bottom padding instead.
				feechaImageView.setVisibility(GONE);
				((RelativeLayout.LayoutParams)feechaHeader.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, 0);
				feechaHeader.setText(prependUsernameToTextForFeechaHeader(feecha.getOwnerProfile().getUsername(), 
						feecha.getHeaderCreateIfNecessary(), getContext()));
				feechaHeader.setPadding(0, FEECHA_HEADER_TOP_MARGIN, 0, FEECHA_HEADER_TOP_MARGIN);
			}

			// ChatAdapter reuses rows, so the previous chat's comment views must be removed before
			// new ones are added.
			commentsPanel.removeAllViews();
		
			// Comment views get sequential ids so each can be laid out below the one before it.
			// The counter starts at 0, or at VIEW_PREVIOUS_COMMENTS_ID when that line is shown, so
			// the first comment then goes below that line.
			int currentCommentId = 0;
			
			/*
			 * It the feech has more comments than we can show, add the view previous comments view
			 */
			if(chat.getFeecha().getNumComments() > NUMBER_OF_COMMENTS_TO_SHOW) {
				// The hidden count comes from the feecha's total, not the local list: with 8
				// comments the line reads "view 3 previous comments" and has id 34.
				currentCommentId = VIEW_PREVIOUS_COMMENTS_ID;
				commentsPanel.addView(
						getViewPrevousCommentsView(getContext(), chat.getFeecha().getNumComments() - NUMBER_OF_COMMENTS_TO_SHOW, currentCommentId, this));
			}
		
			if(chat.getComments() != null) {
				// Only the last five comments are shown: for 7 comments i runs from 2 to 6, and
				// for 3 comments from 0 to 2.
				for(int i = Math.max(chat.getComments().size() - NUMBER_OF_COMMENTS_TO_SHOW, 0); 
						i < chat.getComments().size(); i++) {
				
					View commentView = ChatView.getCommentView(chat.getComments().get(i), 
							getContext(), commentsProfileUIListener);
					
					currentCommentId++;
					commentView.setId(currentCommentId);
				
					// An id of 1 means there is no previous-comments line and no earlier comment,
					// so the view goes at the top. Otherwise it sits below id - 1 with
					// COMMENT_SPACING above it; with the line shown, the ids run from 35 to 39.
					if(currentCommentId == 1) {
						commentsPanel.addView(commentView);
					} else {
						LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.BELOW, currentCommentId - 1);
						params.setMargins(0, COMMENT_SPACING, 0, 0);
						commentsPanel.addView(commentView, params);
					}
				}
			}
		
			// The entry animation plays only once: the flag on the model is cleared, so rebinding
			// a reused row does not replay it.
			if(feecha.isSpecialAnimate()) {
				slideInChatView(this);
				feecha.setSpecialAnimate(false);
			}
			
			topShadowView.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * Builds one comment bubble. When the owner's profile and username are known, the username
	 * becomes a clickable, colored span ahead of the comment; otherwise the plain comment text is
	 * used. The date label is the comment's age from DateUtil.getChatAge.
	 */
	public static View getCommentView(Comment comment, Context context, ProfileUIListener profileUIListener){
		
		ChatTextBox commentTextBox = new ChatTextBox(context);
		SpannableStringBuilder commentSpan = null;
		
		if(comment.getOwnerProfile() != null && comment.getOwnerProfile().getUsername() != null) {
			commentSpan = prependUsernameToText(commentTextBox.getChatText(), comment.getOwnerProfile().getUsername(), 
					comment.getOwnerProfile().getUserId(), comment.getComment(), context, profileUIListener);					
		} else {
			commentSpan = new SpannableStringBuilder(comment.getComment());
		}
		
		// A transient comment slides in only the first time it is built; hasAnimated is set on the
		// model so later rebuilds do not animate again.
		if(comment.isTransient() && !comment.isHasAnimated()) {
			slideInCommentView(commentTextBox);
			comment.setHasAnimated(true);
		}
		
		commentTextBox.setTextAndDate(commentSpan, DateUtil.getChatAge(comment.getCreationTime()));
		
		return commentTextBox;
	}
	
	/**
	 * The id lets bind place the first comment below this line, and lets onClick tell this line
	 * apart from the other clickable views.
	 */
	public static View getViewPrevousCommentsView(Context context, int numReplies, int id, OnClickListener onClickListener){
		StringBuilder textBuilder = new StringBuilder();
					
		textBuilder.append("view ");
		textBuilder.append(numReplies);
		textBuilder.append(" previous comments");
		
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView viewPreviousCommentsTextView = new FeedbackLetterTextView(context);
		viewPreviousCommentsTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		viewPreviousCommentsTextView.setTypeface(FeechaFonts.getLight(context));
		viewPreviousCommentsTextView.setText(textBuilder.toString());
		viewPreviousCommentsTextView.setLayoutParams(params);
		viewPreviousCommentsTextView.setTextColor(ColorUtil.color(R.color.FeechaTurquoiseForWhite));
		viewPreviousCommentsTextView.setOnClickListener(onClickListener);
		viewPreviousCommentsTextView.setId(id);
		return viewPreviousCommentsTextView;
	}
	
	private static void slideInCommentView(View commentView) {
		// Moves translationX from 500 to 0; the values 400 and 300 are passed unchanged to
		// AnimationUtil.enterAnimate.
		AnimationUtil.enterAnimate(commentView, 400, 300, "translationX", 500.0f, 0.0f);
	}
	
	private static void slideInChatView(View chatRowView) {
		
		// Alpha is set to 0 before the 150 ms start delay, so the row does not show at full
		// opacity and then jump to transparent when the animation begins.
		ViewHelper.setAlpha(chatRowView, 0.0f);
		
		AnimatorSet animatorSet = new AnimatorSet();
		// The row fades in while sliding down from 300 px above its position, both over 400 ms.
		animatorSet.playTogether(
				ObjectAnimator.ofFloat(chatRowView, "alpha", 0.0f, 1.0f), 
				ObjectAnimator.ofFloat(chatRowView, "translationY", -300, 0)
				);
		
		animatorSet.setStartDelay(150l);
		animatorSet.setDuration(400);
		animatorSet.start();
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. Each case also requires a listener and a clickable chat, and the
		// write-comment case passes an empty prefix.
		if(v.getId() == R.id.chatRow_feechaParent) {
			if(listener != null && isChatItemClickValid(chat)) {
				listener.onFeechaClicked(chat);
			}

			return;
		} else if(v.getId() == VIEW_PREVIOUS_COMMENTS_ID) {
			if(listener != null && isChatItemClickValid(chat)) {
				listener.onMoreCommentsClicked(chat);
			}

			return;
		} else if(v.getId() == R.id.chatRow_writeCommment) {
			if(listener != null && isChatItemClickValid(chat)) {
				listener.onMakeCommentClicked(chat, "");
			}
		}
	}
	
	/**
	 * @return the listener
	 */
	public Listener getListener() {
		return listener;
	}

	/**
	 * @param listener the listener to set
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * A util method that prepends the given username to the given text
	 * @param username The username to prepend
	 * @param text The existing text to which we want to prepend 
	 * @return The spannable string builder wihich holds the modified text
	 */
	private static SpannableStringBuilder prependUsernameToText(TextView textView, String username, long userId, String text, Context context
			, ProfileUIListener clickListener) {
		
		// Produces "username text" with a clickable colored username span and a light typeface
		// over the rest. For username abc and text hi, the result is "abc hi", clickable over 0 to
		// 3 and light over 3 to 6, including the space.
		StringBuilder builder = new StringBuilder();
		builder.append(username);
		builder.append(" ");
		builder.append(text);
		
		SpannableStringBuilder formattedUsername = new SpannableStringBuilder(builder.toString());
		formattedUsername.setSpan(new UsernameClickableSpan(textView, 
				ColorUtil.color(R.color.FeechaTurquoiseForWhite), 
                FeechaFonts.getRegular(context), userId, clickListener), 
                0, username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		formattedUsername.setSpan(new CustomTypefaceSpan("light", FeechaFonts.getLight(context)), 
				username.length(), formattedUsername.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return formattedUsername;
	}
	
	/**
	 * A util method that prepends the given username to the given text
	 * @param username The username to prepend
	 * @param text The existing text to which we want to prepend 
	 * @return The spannable string builder wihich holds the modified text
	 */
	private static SpannableStringBuilder prependUsernameToTextForFeechaHeader(String username, String text, Context context) {
		
		// Uses the same "username text" layout as comments, but only the username gets a
		// foreground color, with no click handling or typeface change.
		StringBuilder builder = new StringBuilder();
		builder.append(username);
		builder.append(" ");
		builder.append(text);
		
		SpannableStringBuilder formattedUsername = new SpannableStringBuilder(builder.toString());
		formattedUsername.setSpan(new ForegroundColorSpan(ColorUtil.color(R.color.FeechaTurquoiseForWhite)), 
				0, username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return formattedUsername;
	}
	
	/**
	 * A click counts only for a chat that has a feecha which is not transient, so rows for feechas
	 * still marked transient ignore taps.
	 */
	private static boolean isChatItemClickValid(Chat chat) {
		if(chat == null || chat.getFeecha() == null) {
			return false;
		}
		
		// make sure this is not a transient feecha skip onclick
		if(chat.getFeecha().isTransient()) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Receives row clicks; onMakeCommentClicked gets an empty prefix from the write-comment
	 * control, or "@" plus a username from a comment's username span.
	 */
	public interface Listener {
		public void onFeechaClicked(Chat chat);
		public void onMakeCommentClicked(Chat chat, String prependText);
		public void onMoreCommentsClicked(Chat chat);
	}
}
