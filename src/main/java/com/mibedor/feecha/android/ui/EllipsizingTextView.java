/*
 * After each layout, checks whether the last line of the text ends in an ellipsis. Only when that
 * answer differs from the stored one does it store the new answer and tell every registered
 * listener, in the order they were added. setIsEllipsized changes the stored answer without
 * notifying anyone, which decides whether the next layout counts as a change.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text view that cuts its text with an ellipsis at its last line (maxLines) and keeps track of
 * whether the text shown is cut. Listeners hear when that changes.
 */
public class EllipsizingTextView extends TextView {

	public interface EllipsizeListener {
		void ellipsizeStateChanged(boolean ellipsized);
	}

	private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<EllipsizeListener>();
	private boolean isEllipsized;

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Ellipsizing at the end is what makes getEllipsisCount of the last line non-zero when the
		// text is cut.
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public void setIsEllipsized(boolean isEllipsized) {
		this.isEllipsized = isEllipsized;
	}

	public void addEllipsizeListener(EllipsizeListener listener) {
		ellipsizeListeners.add(listener);
	}

	public void clearEllipsizeListeners() {
		ellipsizeListeners.clear();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Layout layout = getLayout();
		// No layout, or a layout with no lines, counts as not ellipsized; only the last line is
		// checked, because end truncation shows the cut there.
		boolean ellipsized = layout != null && layout.getLineCount() > 0
				&& layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
		if (ellipsized != isEllipsized) {
			isEllipsized = ellipsized;
			for (EllipsizeListener listener : ellipsizeListeners) {
				listener.ellipsizeStateChanged(ellipsized);
			}
		}
	}
}
