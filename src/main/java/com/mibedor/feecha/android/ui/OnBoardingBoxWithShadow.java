/*
 * Inflates a layout holding an OnBoardingTextBox, forces that inner box to the shared box width
 * OnBoardingTextBox computes, and forwards title and message text to it. The first instance also
 * computes its own shadow spacing from the screen width, and later instances reuse it.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.util.Screen;

public class OnBoardingBoxWithShadow extends RelativeLayout {

    private OnBoardingTextBox actualBox;

    private static int DEFAULT_SHADOW_SPACE_FOR_SCREEN;

    public OnBoardingBoxWithShadow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.onboarding_box_with_shadow_layout, this);
        actualBox = (OnBoardingTextBox) findViewById(R.id.onBoardingBoxCom_actualBox);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) actualBox.getLayoutParams();
        // The inner box's constructor runs during the inflation above, so by this point the static
        // width has been computed from the screen.
        lp.width = OnBoardingTextBox.DEFAULT_WIDTH_FOR_CURRENT_SCREEN;

        // Zero means the value is not yet computed. It is 20/720 of the screen width, so a
        // 720-pixel-wide screen gives 20 pixels.
        if (DEFAULT_SHADOW_SPACE_FOR_SCREEN == 0)
            DEFAULT_SHADOW_SPACE_FOR_SCREEN = (Screen.getInstance().width() * 20) / 720;
    }

    public OnBoardingBoxWithShadow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OnBoardingBoxWithShadow(Context context) {
        this(context, null);
    }

    public void setTitle(CharSequence title) {
        actualBox.setTitle(title);
    }

    public void setMessage(CharSequence message) {
        actualBox.setMessage(message);
    }

}
