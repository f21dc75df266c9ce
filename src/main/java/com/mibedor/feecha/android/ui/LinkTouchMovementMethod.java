/*
 * One shared instance keeps the span pressed by the current gesture between touch events. A down
 * event presses the span and selects its text, and a move off the span releases it and clears the
 * selection. The final event of the gesture releases the span and passes the event to
 * LinkMovementMethod only if the span was still pressed. Every event is consumed and the view
 * redrawn so that the span's pressed colours show.
 */
package com.mibedor.feecha.android.ui;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement method that presses the TouchableSpan under the finger, releases it when the
 * finger leaves it or lifts, and clicks it when the finger lifts on it.
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {

	private static LinkTouchMovementMethod instance;

	/**
	 * Shared by every text view that uses the single instance, so it holds the span of whichever
	 * gesture came last.
	 */
	private TouchableSpan pressedSpan;

	public static MovementMethod getInstance() {
		if (instance == null)
			instance = new LinkTouchMovementMethod();
		return instance;
	}

	@Override
	public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			pressedSpan = getTouchedSpan(textView, spannable, event);
			if (pressedSpan != null) {
				pressedSpan.setPressed(true);
				Selection.setSelection(spannable, spannable.getSpanStart(pressedSpan), spannable.getSpanEnd(pressedSpan));
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (pressedSpan != null && getTouchedSpan(textView, spannable, event) != pressedSpan) {
				pressedSpan.setPressed(false);
				pressedSpan = null;
				Selection.removeSelection(spannable);
			}
		} else {
			// Any action other than down or move ends the gesture here.
			if (pressedSpan != null) {
				pressedSpan.setPressed(false);
				// The parent clicks the span under the finger on ACTION_UP.
				super.onTouchEvent(textView, spannable, event);
			}
			pressedSpan = null;
			Selection.removeSelection(spannable);
		}
		textView.invalidate();
		return true;
	}

	private TouchableSpan getTouchedSpan(TextView textView, Spannable spannable, MotionEvent event) {
		// Turns the touch point into text coordinates by removing the padding and adding the
		// scroll, so a scrolled view still hits the right character.
		int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
		int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
		int line = textView.getLayout().getLineForVertical(y);
		int offset = textView.getLayout().getOffsetForHorizontal(line, x);
		// Every ClickableSpan at the offset is fetched, but only the first TouchableSpan among
		// them is used; plain clickable spans are ignored.
		ClickableSpan[] spans = spannable.getSpans(offset, offset, ClickableSpan.class);
		for (ClickableSpan span : spans) {
			if (span instanceof TouchableSpan)
				return (TouchableSpan) span;
		}
		return null;
	}
}
