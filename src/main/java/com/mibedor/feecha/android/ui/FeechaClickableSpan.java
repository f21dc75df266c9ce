/*
 * Clickable text span that reports its feecha id to an ActionTextView listener when tapped, always
 * passing false and null as the other two arguments.
 */
package com.mibedor.feecha.android.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public class FeechaClickableSpan extends BaseClickableSpan {
    private ActionTextView.Listener listener;
    private long feechaId;

    public FeechaClickableSpan(TextView textView, int initialColor, Typeface typeface,
                               long feechaId, ActionTextView.Listener listener) {
        super(textView, initialColor, typeface);
        this.listener = listener;
        this.feechaId = feechaId;
    }

    @Override
    public void onClick(View v) {
        // With a null listener the tap does nothing.
        if (listener != null) {
            listener.feechaActionClicked(feechaId, false, null);
        }
    }
}
