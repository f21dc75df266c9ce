/*
 * An icon tile for share or bookmark that switches between a normal and a pressed (vote) look and
 * follows the app's current colour. setupThumbView must run first: it fixes the type and
 * inversion, then adds the icon. setVoteState and onAppColorChanged later recompute background and
 * icon from voteState, colorsInverted and the shared current colour.
 */
package com.mibedor.feecha.android.feechaview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.ui.BaseChangeableColorView;
import com.mibedor.feecha.android.ui.UIUtil;
import com.mibedor.feecha.android.util.ColorUtil;

public class FeechaViewButton extends RelativeLayout implements BaseChangeableColorView{

    private ImageView imageView;
    private Type type;
    private boolean voteState, colorsInverted;
    private int numVotes;
    private long feechaId;
    /**
     * Each type holds four drawables by index: 0 for the normal-colour button, pressed or not; 1
     * and 2 for the unpressed inverted look (2 when the app colour is the interests turquoise); 3
     * for the pressed inverted look.
     */
    public enum Type{
        SHARE(new int[]{R.drawable.share, R.drawable.share_89ddd2, R.drawable.share_b6f2ea, R.drawable.share}),
        BOOKMARK(new int[]{R.drawable.heart_222222, R.drawable.heart_89ddd2, R.drawable.heart_b6f2ea, R.drawable.heart_e0e0de}),
        ;
        private Type(int[] resId){this.resId = resId;}
        private int[] resId;
    }

    public FeechaViewButton(Context context){
        this(context, null);
    }

    public FeechaViewButton(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public FeechaViewButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);
        // Created here but attached only in setupThumbView.
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }


    public void setupThumbView(int imageWidth, int imageHeight, Type type, boolean colorsInverted) {
        // A null type leaves the button empty and type unset, and setImageResource reads type, so
        // a non-null setup must come before any state change.
        if(type!=null) {
            this.type = type;
            this.colorsInverted = colorsInverted;
            // Inverted buttons get colour 0, which is transparent; the others take the app colour.
            setBackgroundColor(colorsInverted ? 0 : SharedFeechaData.getInstance().getCurrentColor());
            setImageResource();
            LayoutParams lp = new LayoutParams(imageWidth, imageHeight);
            imageView.setId(1);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            addView(imageView, lp);
        }
    }

    public boolean isVoteState() {
        return voteState;
    }

    public void setVoteState(boolean voteState) {
        this.voteState = voteState;
        // Unpressed shows the app colour and pressed shows the pressed grey. Inverted buttons stay
        // transparent in both states.
        if (!voteState) setBackgroundColor(!colorsInverted ? SharedFeechaData.getInstance().getCurrentColor() : 0);
        else setBackgroundColor(!colorsInverted ? ColorUtil.color(R.color.FeechaPressedGrey) : 0);
        setImageResource();
    }

    private void setImageResource(){
        if (imageView != null) {
            // Examples: pressed and not inverted gives resId[0]; unpressed and inverted with the
            // turquoise app colour gives resId[2].
            if (voteState) imageView.setImageResource(colorsInverted ? type.resId[3] : type.resId[0]);
            else imageView.setImageResource(colorsInverted ? SharedFeechaData.getInstance().getCurrentColor() == ColorUtil.color(R.color.FeechaInterestsTurquoise) ? type.resId[2] : type.resId[1] : type.resId[0]);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundColor(int color) {
        // Every colour, including the transparent 0, goes through UIUtil.setBackground paired with
        // white rather than the plain view background.
        UIUtil.setBackground(this, ColorUtil.color(R.color.FeechaWhite), color);
    }

    public long getFeechaId() {
        return feechaId;
    }

    public void setFeechaId(long feechaId) {
        this.feechaId = feechaId;
    }

    public int getNumVotes() {
        return numVotes;
    }

    public boolean getVoteState() {
        return voteState;
    }

    @Override
    public void onAppColorChanged(int appColor) {
        // Applies the same rules as setVoteState in one expression. The appColor argument is
        // ignored; the colour is read again from SharedFeechaData.
        setBackgroundColor(colorsInverted ? 0 : voteState ? ColorUtil.color(R.color.FeechaPressedGrey) : SharedFeechaData.getInstance().getCurrentColor());
        setImageResource();
    }
}
