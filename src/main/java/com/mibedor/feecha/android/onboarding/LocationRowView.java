/*
 * Draws one selectable location row: a label on the left, built by ChannelView, with a
 * CirclePlusView to its right on a turquoise background. The plus size and its left margin are
 * computed from the screen once and kept in static fields shared by all rows. The constructor must
 * create the plus before the label, because the label's maximum width subtracts those values. A
 * chosen row hides the plus and is fully opaque, an unchosen one shows the plus at 70% opacity,
 * and each new row starts chosen.
 */
package com.mibedor.feecha.android.onboarding;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.channelview.ChannelView;
import com.mibedor.feecha.android.ui.CirclePlusView;
import com.mibedor.feecha.android.util.Screen;

public class LocationRowView extends RelativeLayout{
    /**
     * Fixed ids let the children refer to each other in RelativeLayout rules, as the plus is
     * placed RIGHT_OF the label's id.
     */
    private static final int TEXT_VIEW_ID = 908;
    private static final int CIRCLE_PLUS_VIEW_ID = 909;
    
    /**
     * Zero means not yet computed; once set, the values are reused by every later row.
     */
    private static int circlePlusSize = 0;
    private static int circlePlusLeftMargin = 0;
    
    private CirclePlusView circlePlusView;
    private TextView textView;
    private boolean isChoosen;
    
    public LocationRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(context.getResources().getColor(R.color.FeechaTurquoise));
        circlePlusView = initCirclePlusView(context);
        addView(circlePlusView);
        
        textView = initLocationTextView(context);
        // Caps the label so that it and the icon fit on screen. On a 720 by 1280 screen with a
        // label padding of 20, the cap is 720 - (14 + 49 + 20) = 637, and longer text ends in an
        // ellipsis.
        textView.setMaxWidth(Screen.getInstance().width() - (circlePlusLeftMargin + circlePlusSize + textView.getPaddingLeft()) );
        addView(textView);
        
        // A right padding equal to the label's left padding leaves the same gap after the plus as
        // before the text.
        setPadding(0,0,textView.getPaddingLeft(), 0);
        // isChoosen starts false, so this call is a real change: it hides the plus and sets full
        // opacity.
        setChoosen(true);
    }

    public LocationRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationRowView(Context context) {
        this(context, null);
    }
    
    public boolean isChoosen(){
        return isChoosen;
    }
    
    public void setChoosen(boolean isChoosen){
        // Only a real change touches the views, so repeated calls with the same value do nothing.
        if(this.isChoosen != isChoosen){
            this.isChoosen = isChoosen;
            if(isChoosen){
                //set to be choosen
                circlePlusView.setVisibility(View.GONE);
                ViewHelper.setAlpha(this, 1f);
            }else{
                //set to be not choosen
                circlePlusView.setVisibility(View.VISIBLE);
                ViewHelper.setAlpha(this, (float)0.7);
            }
        }
    }
    
    public void setText(String text){
        textView.setText(text);
    }
    
    private static final CirclePlusView initCirclePlusView(Context context) {
        CirclePlusView circlePlusView = new CirclePlusView(context);
        circlePlusView.setId(CIRCLE_PLUS_VIEW_ID);
        if (circlePlusSize == 0) {
            // Scales 49 pixels per 1280 of height: a height of 1920 gives 94080 / 1280 = 73 after
            // integer division.
            circlePlusSize = Screen.getInstance().height() * 49 / 1280;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(circlePlusSize, circlePlusSize);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, TEXT_VIEW_ID);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        circlePlusView.setLayoutParams(layoutParams);
        if(circlePlusLeftMargin == 0){
            // Scales 14.5 pixels per 720 of width, truncated: a width of 720 gives 14 and a width
            // of 1080 gives 21.
            circlePlusLeftMargin = (int)(14.5 * Screen.getInstance().width()/ 720.0);
        }
        // Only the left margin changes; the other three are kept from the existing params.
        layoutParams.setMargins(circlePlusLeftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        return circlePlusView;
    }
    
    private static final TextView initLocationTextView(Context context) {
        TextView channelView = ChannelView.getChannelRowView("", context, true);
        channelView.setGravity(Gravity.CENTER_VERTICAL);
        channelView.setEllipsize(TextUtils.TruncateAt.END);
        channelView.setBackgroundColor(Color.TRANSPARENT);
        channelView.setId(TEXT_VIEW_ID);
        // The row is picked by the list's item click, so the label leaves the tap to the list.
        channelView.setOnTouchListener(null);
        
        // The label fills the row's height and centres vertically, so the gravity set above
        // centres its text in the row.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        channelView.setLayoutParams(layoutParams);
        return channelView;
    }

}
