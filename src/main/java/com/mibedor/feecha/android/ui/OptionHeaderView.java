/*
 * A header text view shown in the app's current primary colour and sized from the screen
 * dimensions. It shows grey text on the primary colour when positive, or primary-colour text on
 * grey when negative. onAppColorChanged reapplies the current colour unless changePrimaryColor is
 * turned off. The String setText also stores the text as the view's tag.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.Screen;
import com.mibedor.feecha.android.youview.YouView;

public class OptionHeaderView extends FeedbackTextView implements BaseChangeableColorView {

    private boolean positive = true, changePrimaryColor = true;

    /**
     * Font size is screen height times this ratio: 60 pixels on a 1280-pixel-high screen. The
     * header height ratio below gives 86 pixels on the same screen.
     */
    public static final float HEADER_FONT_TO_SCREEN_HEIGHT_RATIO = 0.046875f;
    public static final float HEADER_HEIGHT_TO_SCREEN_HEIGHT_RATIO = 0.0671875f;

    public OptionHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (HEADER_FONT_TO_SCREEN_HEIGHT_RATIO * Screen.getInstance().height()));
        setTextColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
        setTypeface(FeechaFonts.getLight(context));
        setBackgroundColor(SharedFeechaData.getInstance().getCurrentColor());
        // Splits the gap between header height and font size evenly above and below, so text plus
        // padding fills the header height: (86 − 60) / 2 = 13 pixels on a 1280-pixel-high screen.
        int topBottomPadding = (int) (((HEADER_HEIGHT_TO_SCREEN_HEIGHT_RATIO * Screen.getInstance()
                .height()) - (HEADER_FONT_TO_SCREEN_HEIGHT_RATIO * Screen.getInstance().height())) / 2);
        setPadding((int) (YouView.YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO * Screen
                .getInstance().width()), topBottomPadding, 0, topBottomPadding);
    }

    public OptionHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionHeaderView(Context context) {
        this(context, null);
    }

    public boolean isPositive() {
        return positive;
    }

    public void setText(String text) {

        super.setText(text);
        // The tag mirrors the text so it can be read back through getTag. Only this String
        // overload sets it.
        super.setTag(text);

    }

    public void setPositive(boolean positive) {
        this.positive = positive;
        // Only the negative case recolours here; the positive colours are those set by the
        // constructor or by onAppColorChanged.
        if (!positive) {
            setTextColor(SharedFeechaData.getInstance().getCurrentColor());
            setBackgroundColor(getContext().getResources().getColor(R.color.FeechaAwesomeGrey));
        }
    }

    @Override
    public void onAppColorChanged(int primaryColor) {

        if (changePrimaryColor) {
            // The view is enabled for the recolouring, and its earlier enabled state is restored
            // afterwards.
            boolean enabled = isEnabled();
            setEnabled(true);
            // A positive header takes the colour as background; a negative one takes it as text
            // colour over its grey background.
            if (positive) {
                setBackgroundColor(SharedFeechaData.getInstance().getCurrentColor());
            } else {
                setTextColor(SharedFeechaData.getInstance().getCurrentColor());
            }
            setEnabled(enabled);
        }

    }

    public boolean isChangePrimaryColor() {
        return changePrimaryColor;
    }

    public void setChangePrimaryColor(boolean changePrimaryColor) {
        this.changePrimaryColor = changePrimaryColor;
    }

}
