/*
 * Builds an onboarding callout from an inflated layout: a content panel with a title and a
 * message, a white arrow with a darker shadow arrow, and bottom and right shadow strips. All sizes
 * come from static fields computed from the screen size against a 720×1280 design. The first
 * constructor fills these fields, and later instances and other classes reuse them. The arrow
 * starts below the content; setArrowAtBottom(false) moves it to the top, inverts it and hides the
 * shadow arrow. setBackgroundColor is sent to the arrow and the content panel.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.split.CardView;
import com.mibedor.feecha.android.util.Screen;

public class OnBoardingTextBox extends RelativeLayout {

    /**
     * These shared sizes stay zero until the first instance is constructed.
     */
    public static int DEFAULT_ARROW_WIDTH_FOR_SCREEN;
    public static int DEFAULT_ARROW_HEIGHT_FOR_SCREEN;
    public static int DEFAULT_WIDTH_FOR_CURRENT_SCREEN;
    public static int DEFAULT_SHADOW_SPACE_FOR_SCREEN;
    public static int contentSidePadding;
    public static int contentTopPadding;
    public static int contentBottomPadding;

    private boolean arrowAtBottom;

    private Arrow arrow, shadowArrow;
    private RelativeLayout contentParent;
    private TextView titleView, messageView;

    public enum Type {
        STEP_1, STEP_2, STEP_3, STEP_4, WHATS_HOT
    }

    public OnBoardingTextBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.onboarding_box_layout, this);

        // Arrow width doubles as the "already computed" flag. On a 720×1280 screen the values are:
        // arrow 45×25, box width 634, shadow 20, side padding 46, top padding 33, bottom padding
        // 37.
        if (DEFAULT_ARROW_WIDTH_FOR_SCREEN == 0) {
            DEFAULT_ARROW_WIDTH_FOR_SCREEN = (Screen.getInstance().width() * 45) / 720;
            // The height keeps the 45:25 shape of the arrow, so a width of 45 gives a height of
            // 25.
            DEFAULT_ARROW_HEIGHT_FOR_SCREEN = (DEFAULT_ARROW_WIDTH_FOR_SCREEN * 25) / 45;
            DEFAULT_WIDTH_FOR_CURRENT_SCREEN = (Screen.getInstance().width() * 634) / 720;
            DEFAULT_SHADOW_SPACE_FOR_SCREEN = (Screen.getInstance().height() * 20) / 1280;
            contentSidePadding = (Screen.getInstance().width() * 46) / 720;
            contentTopPadding = (Screen.getInstance().height() * 33) / 1280;
            contentBottomPadding = (Screen.getInstance().height() * 37) / 1280;
        }

        // Runs before arrow and contentParent are assigned. The field starts false, and the true
        // case touches no views, so this only records the flag. The inflated layout is therefore
        // taken as the arrow-at-bottom arrangement.
        setArrowAtBottom(true);
        arrow = (Arrow) findViewById(R.id.onboardingBox_arrow);
        arrow.setArrowColor(context.getResources().getColor(R.color.FeechaWhite));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrow
                .getLayoutParams();
        lp.height = DEFAULT_ARROW_HEIGHT_FOR_SCREEN;
        lp.width = DEFAULT_ARROW_WIDTH_FOR_SCREEN;

        shadowArrow = (Arrow) findViewById(R.id.onboardingBox_shadowArrow);
        shadowArrow.setArrowColor(context.getResources().getColor(R.color.Black30percent));
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) shadowArrow
                .getLayoutParams();
        lp1.height = DEFAULT_ARROW_HEIGHT_FOR_SCREEN;
        lp1.width = DEFAULT_ARROW_WIDTH_FOR_SCREEN;
        // Centres the shadow arrow across the box width, then shifts it right by the shadow space.
        // On a 720-pixel-wide screen the left margin is 20 + (634 − 45) / 2 = 20 + 294 = 314.
        lp1.setMargins(
                DEFAULT_SHADOW_SPACE_FOR_SCREEN
                        + ((DEFAULT_WIDTH_FOR_CURRENT_SCREEN - DEFAULT_ARROW_WIDTH_FOR_SCREEN) / 2),
                lp1.topMargin, lp1.rightMargin, lp1.bottomMargin);

        contentParent = (RelativeLayout) findViewById(R.id.onboardingBox_contentParent);
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) contentParent
                .getLayoutParams();
        lp2.width = DEFAULT_WIDTH_FOR_CURRENT_SCREEN;
        contentParent.setPadding(contentSidePadding, contentTopPadding, contentSidePadding,
                contentBottomPadding);

        titleView = (TextView) findViewById(R.id.onboardingBox_title);
        titleView.setTypeface(FeechaFonts.getBold(getContext()));
        titleView.setTextColor(getContext().getResources().getColor(R.color.FeechaAwesomeGrey));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (Screen.getInstance().height() * 50) / 1280);

        messageView = (TextView) findViewById(R.id.onbaordingBox_message);
        messageView.setTypeface(FeechaFonts.getLight(getContext()));
        messageView.setTextColor(getContext().getResources().getColor(R.color.FeechaAwesomeGrey));
        // Uses the same pixel size as CardView's username text.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.USERNAME_TEXT_SIZE);
        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) messageView
                .getLayoutParams();
        // A top margin of 15/1280 of the screen height separates the message from the title, so 15
        // pixels on a 1280-pixel-high screen.
        lp3.setMargins(lp3.leftMargin, (Screen.getInstance().height() * 15) / 1280,
                lp3.rightMargin, lp3.bottomMargin);

        View bottomShadow = findViewById(R.id.onboardingBox_bottomShadow);
        RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) bottomShadow
                .getLayoutParams();
        lp4.width = DEFAULT_WIDTH_FOR_CURRENT_SCREEN;
        lp4.height = DEFAULT_SHADOW_SPACE_FOR_SCREEN;
        // The bottom strip matches the box width and is as tall as the shadow space. It is shifted
        // right by the shadow space, while the right strip below is shifted down by the same
        // amount.
        lp4.setMargins(DEFAULT_SHADOW_SPACE_FOR_SCREEN, 0, 0, 0);

        View rightShadow = findViewById(R.id.onboardingBox_rightShadow);
        RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) rightShadow
                .getLayoutParams();
        lp5.width = DEFAULT_SHADOW_SPACE_FOR_SCREEN;
        lp5.setMargins(0, DEFAULT_SHADOW_SPACE_FOR_SCREEN, 0, 0);
    }

    public OnBoardingTextBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OnBoardingTextBox(Context context) {
        this(context, null);
    }

    /**
     * Colour goes to the arrow and the content panel, not to this layout, so the shadow strips and
     * shadow arrow keep their own colours.
     */
    @Override
    public void setBackgroundColor(int color) {
        arrow.setBackgroundColor(color);
        contentParent.setBackgroundColor(color);
    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    public boolean isArrowAtBottom() {
        return arrowAtBottom;
    }

    public void setArrowAtBottom(boolean arrowAtBottom) {
        // Only a change of value does anything, and only the move to the top alters the views;
        // passing true just records the flag.
        if (this.arrowAtBottom != arrowAtBottom) {
            if (!arrowAtBottom) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrow
                        .getLayoutParams();
                // A rule value of 0 clears the arrow's BELOW rule so that ALIGN_PARENT_TOP decides
                // its position.
                lp.addRule(RelativeLayout.BELOW, 0);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) contentParent
                        .getLayoutParams();
                lp1.addRule(RelativeLayout.BELOW, R.id.onboardingBox_arrow);
                lp1.setMargins(lp1.leftMargin, lp1.rightMargin - 2, lp1.rightMargin, lp1.bottomMargin);

                arrow.setInverted(true);

                // The shadow arrow is hidden once the arrow is on top.
                shadowArrow.setVisibility(View.GONE);
            }
            this.arrowAtBottom = arrowAtBottom;
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

}
