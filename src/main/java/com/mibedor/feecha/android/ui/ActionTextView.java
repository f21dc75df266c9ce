/*
 * A TextView that turns text entity references into clickable spans. The three-argument
 * setupActionTextView wraps the text in a SpannableStringBuilder and hands it to the four-argument
 * one. That method finds each reference's text key in the text and attaches a profile, feecha or
 * web link span built from the current span color and typeface. Set those before calling setup,
 * because each span receives them when it is created.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.data.clientserver.TextEntityReference;
import com.mibedor.feecha.android.data.clientserver.UserChannel;

import java.util.List;

public class ActionTextView extends TextView {

	/**
	 * Resolved once, when the class is initialized, through the application context, so
	 * FeechaApp.getAppContext() must already return a context the first time this class loads.
	 */
	private static int DEFAULT_SPAN_COLOR = FeechaApp.getAppContext()
			.getResources().getColor(R.color.FeechaTurquoiseForWhite);
	/**
	 * Despite the constant-style name, this is per instance and is filled in the constructor from
	 * the view's own context.
	 */
	private Typeface DEFAULT_SPAN_TYPEFACE;
	private int spanColor;
	private Typeface spanTypeface;

	public ActionTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		DEFAULT_SPAN_TYPEFACE = FeechaFonts.getRegular(context);
		spanColor = DEFAULT_SPAN_COLOR;
		spanTypeface = DEFAULT_SPAN_TYPEFACE;
	}

	public ActionTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ActionTextView(Context context) {
		this(context, null);
	}

	/**
	 * Adds clickable spans for the profile, feecha and web link references
	 * found in the text, then shows the spannable.
	 */
	public void setupActionTextView(String text, Spannable spannable,
			List<TextEntityReference> textRefs, Listener listener) {
		// With no references the spannable is shown unchanged and no clickable spans are added.
		if (textRefs == null || textRefs.size() == 0) {
			setText(spannable);
		} else {
			// One failing reference, such as a PROFILE whose reference is not a number, leaves
			// this loop early. Spans already added stay, later references get none, and the text
			// is still set below.
			try {
				for (TextEntityReference reference : textRefs) {
					// sometimes there's an invalid text reference (without key
					// or reference)
					if (reference.getTextKey() != null
							&& reference.getTextKey().length() > 0) {
						// Only the first occurrence gets a span. For text "Ana liked Ana's post"
						// and key "Ana", the span covers indices 0 to 3.
						int index = text.indexOf(reference.getTextKey());
						if (index >= 0) {
							String refType = reference.getReferenceType();

							if (refType.equals("PROFILE")) {
								spannable.setSpan(new UsernameClickableSpan(
										this, spanColor, spanTypeface, Long
												.parseLong(reference
														.getReference()),
										listener), index, index
										+ reference.getTextKey().length(),
										Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							} else if (refType
									.equals("FEECHA")) {
								spannable.setSpan(new FeechaClickableSpan(
										this, spanColor, spanTypeface, Long
												.parseLong(reference
														.getReference()),
										listener), index, index
										+ reference.getTextKey().length(),
										Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							} else if (refType
									.equals("WEB_LINK")) {
								spannable.setSpan(new WebLinkClickableSpan(
										this, spanColor, spanTypeface,
										reference.getReference()), index,
										index + reference.getTextKey().length(),
										Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			setText(spannable);
		}
	}

	public void setupActionTextView(String text,
			List<TextEntityReference> textRefs, Listener listener) {
		// A null text clears the view and skips span setup.
		if (text == null) {
			setText("");
			return;
		}
		SpannableStringBuilder spannable = new SpannableStringBuilder(text);
		setupActionTextView(text, spannable, textRefs, listener);
	}

	/**
	 * Adds comment, feecha and feecha-link callbacks to the profile callbacks inherited from
	 * ProfileUIListener.
	 */
	public static interface Listener extends ProfileUIListener {
		public void commentActionClicked(long commentId, long feechaId,
				long feechaOwnerId, UserChannel channelToShowItemIn);

		public void feechaActionClicked(long feechaId, boolean isChatAction,
				UserChannel channelToShowItemIn);

		public void feechaLinkActionClicked(String url);
	}

	public int getSpanColor() {
		return spanColor;
	}

	/**
	 * Only spans created by later setupActionTextView calls use the new color; spans already
	 * attached keep the value they were built with.
	 */
	public void setSpanColor(int spanColor) {
		this.spanColor = spanColor;
	}

	public Typeface getSpanTypeface() {
		return spanTypeface;
	}

	public void setSpanTypeface(Typeface spanTypeface) {
		this.spanTypeface = spanTypeface;
	}
}
