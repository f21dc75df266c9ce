/*
 * A row with an option label on the left and an ON/OFF label on the right, using the same font
 * size and vertical padding as OptionHeaderView. The view registers itself as its own click
 * listener. Each click flips the state between ON and OFF, unless toggling is switched off, then
 * passes the click on. Listeners given through setOnClickListener are only stored and called after
 * that flip. The background follows the current app colour.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.Screen;
import com.mibedor.feecha.android.youview.YouView;

public class OptionToggleView extends FeedbackRelativeLayout implements View.OnClickListener,
        BaseChangeableColorView {

    public static final int ON = 1;
    public static final int OFF = 0;

    /**
     * Any value other than OFF is shown and treated as on, and a click moves it to OFF.
     */
    public int state;
    public String option;

    private TextView optionText, stateText;

    private OnClickListener onClickListener;

    private boolean shouldToggleOnClick = true;

    public OptionToggleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Calls the superclass directly because this class's setOnClickListener override only
        // stores an outside listener.
        super.setOnClickListener(this);

        setBackgroundColor(SharedFeechaData.getInstance().getCurrentColor());

        optionText = new TextView(context);
        optionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (OptionHeaderView.HEADER_FONT_TO_SCREEN_HEIGHT_RATIO * Screen.getInstance()
                        .height()));
        optionText.setTextColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
        optionText.setTypeface(FeechaFonts.getLight(context));
        // Same split as OptionHeaderView: 13 pixels above and below on a 1280-pixel-high screen.
        int topBottomPadding = (int) (((OptionHeaderView.HEADER_HEIGHT_TO_SCREEN_HEIGHT_RATIO
                * Screen.getInstance().height()) - (OptionHeaderView.HEADER_FONT_TO_SCREEN_HEIGHT_RATIO * Screen
                .getInstance().height())) / 2);
        optionText.setPadding((int) (YouView.YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen
                .getInstance().width()), topBottomPadding, 0, topBottomPadding);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(optionText, lp);

        stateText = new TextView(context);
        stateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (OptionHeaderView.HEADER_FONT_TO_SCREEN_HEIGHT_RATIO * Screen.getInstance()
                        .height()));
        stateText.setTextColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
        stateText.setTypeface(FeechaFonts.getLight(context));
        stateText.setPadding(0, topBottomPadding, 0, topBottomPadding);
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Keeps the state label 36/720 of the screen width from the right edge, so 36 pixels on a
        // 720-pixel-wide screen.
        lp1.setMargins(0, 0, (Screen.getInstance().width() * 36) / 720, 0);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(stateText, lp1);
    }

    public OptionToggleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionToggleView(Context context) {
        this(context, null);
    }

    /**
     * Sets the label, the tag and the public option field to the same text, then shows the given
     * state.
     */
    public void setupToggleOption(String option, int state) {
        optionText.setText(option);
        this.setTag(option);
        this.option = option;
        setState(state);
    }

    public void setState(int state) {
        if (state == OFF) {
            stateText.setText(getContext().getString(R.string.OptionToggle_off));
        } else {
            stateText.setText(getContext().getString(R.string.OptionToggle_on));
        }
        this.state = state;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * The state flips before the outside listener runs, so that listener reads the new value in
     * state.
     */
    @Override
    public void onClick(View v) {
        if (shouldToggleOnClick) {
            if (state == OFF) {
                setState(ON);
            } else {
                setState(OFF);
            }
        }

        // With no outside listener a click only toggles.
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    /**
     * When false, clicks are only forwarded, and the state changes only through setState.
     */
    public void setShouldToggleOnClick(boolean shouldToggleOnClick) {
        this.shouldToggleOnClick = shouldToggleOnClick;
    }

    @Override
    public void onAppColorChanged(int primaryColor) {
        setBackgroundColor(SharedFeechaData.getInstance().getCurrentColor());
    }

}
