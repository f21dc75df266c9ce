/*
 * A row view for one ActionLog entry. It inflates action_view_layout and fills in the initiator's
 * profile icon, the message, an optional preview and the entry's age, sizing each from fractions
 * of the screen width or height. A tap on the row or on the preview logs an analytics event, then
 * calls the Listener method that matches the action's target, using ids parsed from the preview
 * item's metadata. Touches on the row are passed to the preview view's own touch handler.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.analytics.FeechaAnalytics;
import com.mibedor.feecha.android.analytics.UIEvent;
import com.mibedor.feecha.android.analytics.UIEventParam;
import com.mibedor.feecha.android.analytics.UIEventType;
import com.mibedor.feecha.android.data.clientserver.ActionLog;
import com.mibedor.feecha.android.data.clientserver.PreviewItem;
import com.mibedor.feecha.android.data.clientserver.TextEntityReference;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.util.DateUtil;
import com.mibedor.feecha.android.util.Screen;
import com.mibedor.feecha.android.youview.YouView;

import java.util.List;

public class ActionView extends RelativeLayout implements
		OnClickListener, OnTouchListener {

	private ActionLog action;
	private ProfileIconView profileIcon;
	private TextView message;
	private FeedbackLetterTextView preview;
	private TextView date;
	private Listener listener;
	private boolean otherUserActionView;

	private boolean showPreview;

	public ActionView(Context context, ActionLog action, Listener listener,
			boolean otherUserActionLog) {
		// Always shows the preview. otherUserActionView is set after the delegated constructor
		// finishes, which is fine because only the click handler reads it.
		this(context, action, true, listener);
		otherUserActionView = otherUserActionLog;
	}

	public ActionView(Context context, ActionLog action, boolean showPreview,
			Listener listener) {
		super(context);
		this.action = action;
		this.listener = listener;
		this.showPreview = showPreview;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this layout must happen before the findViewById calls, and the setup
		// methods rely on those fields being assigned.
		inflater.inflate(R.layout.action_view_layout, this);

		profileIcon = (ProfileIconView) findViewById(R.id.activityLog_profileIcon);
		profileIcon.setBackgroundColor(context.getResources().getColor(
				R.color.FeechaAwesomeGrey));
		message = (TextView) findViewById(R.id.activityLog_message);
		preview = (FeedbackLetterTextView) findViewById(R.id.activityLog_preview);
		date = (TextView) findViewById(R.id.activityLog_date);

		setupProfileIcon();
		setupMessage();
		setupPreview();
		setupDate();

		setOnClickListener(this);
		this.setOnTouchListener(this);
	}

	@SuppressWarnings("deprecation")
	private void setupProfileIcon() {
		// size the icon relative to the screen width
		RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) profileIcon
				.getLayoutParams());
		// The icon is a square 0.106944 of the screen width: on a 720 px wide screen 720 ×
		// 0.106944 = 76.9997, which the int cast truncates to 76 px.
		lp.width = (int) (Screen.getInstance().width() * 0.106944f);
		lp.height = lp.width;
		profileIcon.setDimensions(lp.width, lp.height);

		// Set the frame width
		profileIcon.setFrameWidth(2.5f);

		profileIcon.setUserId(action.getInitiatorProfile().getUserId());
		profileIcon.setPicUrls(action.getInitiatorProfile().getPictureUrl(),
				action.getInitiatorProfile().getPictureThumbUrl());
		profileIcon.setHasSetProfileImage(action.getInitiatorProfile()
				.hasSetProfilePic());
		profileIcon.setListener(listener);
		profileIcon.useThumbnail();

		profileIcon.setChangePrimaryColor(false);
		profileIcon.setStrokeColor(getContext().getResources().getColor(
				R.color.FeechaTurquoiseForWhite));

		FeechaApp
				.getImageLoader()
				.displayImage(
						action.getInitiatorProfile().getPictureThumbUrl(),
						profileIcon, ProfileIconView.options);
	}

	private void setupMessage() {
		RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) message
				.getLayoutParams());
		lp.setMargins(
				(int) (YouView.YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen
						.getInstance().width()), 0, 0, 0);

		// A text size of 0.02347 of the screen height gives 30 px on a 1280 px tall screen (30.04
		// truncated).
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (Screen
				.getInstance().height() * 0.02347f));
		message.setTypeface(FeechaFonts.getRegular(getContext()));
		message.setTextColor(getContext().getResources().getColor(
				R.color.FeechaAwesomeGrey));
		message.setText(action.getMessage());
	}

	private void setupPreview() {
		// When the preview is shown, the action must carry a non-null preview item, because its
		// text is read here.
		if (showPreview == false) {
			preview.setVisibility(View.GONE);
		} else {
			preview.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (Screen
					.getInstance().height() * 0.02347f));
			preview.setTypeface(FeechaFonts.getRegular(getContext()));
			preview.setTextColor(getContext().getResources().getColor(
					R.color.FeechaTurquoiseForWhite));
			preview.setText(action.getPreviewItem().getPreviewText());
			// Clicking the preview takes the same onClick path as clicking the whole row.
			preview.setOnClickListener(this);
		}
	}

	private void setupDate() {
		// With no preview, the date moves directly below the message. Its top margin is height ×
		// 10 / 1280 in integer arithmetic, so a 1920 px screen gives 15 px and an 800 px screen
		// gives 6 px.
		if (showPreview == false) {
			RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) date
					.getLayoutParams());
			lp.addRule(RelativeLayout.BELOW, message.getId());
			lp.setMargins(lp.leftMargin,
					Screen.getInstance().height() * 10 / 1280, lp.rightMargin,
					lp.bottomMargin);
		}

		date.setText(DateUtil.getEntityAge(action.getTimestamp()));
		date.setTypeface(FeechaFonts.getRegular(getContext()));
		date.setTextColor(getContext().getResources().getColor(
				R.color.FeechaAwesomeGrey));
		// 0.01875 of a 1280 px screen height gives a 24 px date text.
		date.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (Screen
				.getInstance().height() * 0.01875f));
	}

	private void onPreviewClicked() {
		// log event
		FeechaAnalytics.logEvent(UIEvent.builder(UIEventType.ACTION_LOG_TAP)
				.addActionLogParams(action)
				.addParam(UIEventParam.ACTION_LOG_OTHER_PROFILE,
						Boolean.toString(otherUserActionView)).build());

		ActionLog.Target target = action.getActionTarget();
		// Stays null when there is no preview item; it is passed to the listener as is.
		UserChannel channelToShowPreviewIn = null;
		if (action.getPreviewItem() != null) {
			channelToShowPreviewIn = action.getPreviewItem()
					.getChannelToShowItemIn();
		}
		if (target != null) {
			boolean isChatAction = action.isChatAction();
			List<TextEntityReference> refs = action.getTextReferences();
			PreviewItem previewItem = action.getPreviewItem();
			try {
				switch (target) {
				case PROFILE:
					if (listener != null) {
						// The profile id passed on is parsed from the metadata entry named
						// "feechaId".
						listener.profileClicked(Long.parseLong((String) previewItem
								.getMetadata().get("feechaId")));
					}
					break;
				case FEECHA:
					if (listener != null) {
						listener.feechaActionClicked(
								Long.parseLong((String) previewItem.getMetadata().get(
										"feechaId")), isChatAction,
								channelToShowPreviewIn);
					}
					break;
				case COMMENT:
					// Stays 0 if no reference has the text key "comment"; if several match, the
					// last one wins.
					long commentId = 0;
					for (TextEntityReference ref : refs) {
						if (ref.getTextKey().equals(
								"comment")) {
							commentId = Long.valueOf(ref.getReference());
						}
					}

					if (listener != null) {
						listener.commentActionClicked(
								commentId,
								Long.parseLong((String) previewItem
										.getMetadata().get("feechaId")),
								Long.parseLong((String) action.getPreviewItem()
										.getMetadata()
										.get("feechaOwnerId")),
								channelToShowPreviewIn);
					}
					break;
				case WEB_LINK:
					if (listener != null) {
						listener.webLinkActionClicked((String) previewItem
								.getMetadata().get("webLinkUrl"));
					}
					break;
				case PLAY_STORE:
					if (listener != null) {
						listener.playStoreActionClicked();
					}
					break;
				default:
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View view) {
		onPreviewClicked();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch on the row goes to the preview's handler, whatever its visibility.
		return preview.onTouch(v, event);
	}

	/**
	 * Adds web link and Play Store callbacks to those of ActionTextView.Listener, so one listener
	 * serves the spans and the row taps.
	 */
	public static interface Listener extends ActionTextView.Listener {
		public void webLinkActionClicked(String webLink);

		public void playStoreActionClicked();
	}
}
