/*
 * A TextView that draws its text centred over a white-filled circle with a grey outline, sized
 * from the screen height, and fades itself in or out when its visibility changes. The constructor
 * derives the radius from the screen height and the font size from that radius.
 * setRadiusAndTextSize can later replace both by scaling design values for a 1280-pixel-high
 * screen. onDraw paints the fill, then the outline, then lets TextView draw the text on top.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.ui.slidingmenu.SmoothInterpolator;
import com.mibedor.feecha.android.util.Screen;

public class NumberCircleView extends TextView {

    private Paint strokePaint, fillPaint;

    private int radius;

    /**
     * The radius is screen height times this ratio, so a 1280-pixel-high screen gives
     * (int)(0.0203125 × 1280) = 26 pixels.
     */
    public static final float RADIUS_TO_SCREEN_HEIGHT_RATIO = 0.0203125f;
    public static final float FONT_SIZE_TO_RADIUS_RATIO = 1.3076923f;

    /**
     * Both fades are built once in the constructor, each lasting 500 ms with a SmoothInterpolator,
     * and are reused on every visibility change.
     */
    private Animation fadeInNumCount = new AlphaAnimation(0, 1);
    private Animation fadeOutNumCount;

    public NumberCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        radius = (int) (RADIUS_TO_SCREEN_HEIGHT_RATIO * Screen.getInstance().height());

        fadeInNumCount.setInterpolator(new SmoothInterpolator());
        fadeInNumCount.setDuration(500);
        fadeOutNumCount = new AlphaAnimation(1, 0);
        fadeOutNumCount.setInterpolator(new SmoothInterpolator());
        fadeOutNumCount.setDuration(500);

        // Style
        strokePaint = new Paint();
        strokePaint.setColor(context.getResources().getColor(
                R.color.FeechaAwesomeGrey70percent));
        strokePaint.setStrokeWidth(2.5f);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        fillPaint = new Paint();
        fillPaint.setColor(context.getResources().getColor(R.color.FeechaWhite));
        fillPaint.setStrokeWidth(1);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        setTypeface(FeechaFonts.getLight(context));
        setTextColor(context.getResources().getColor(R.color.FeechaAwesomeGrey50percent));
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (FONT_SIZE_TO_RADIUS_RATIO * radius));
    }

    public void setRadiusAndTextSize(int defaultRadius, int defaultTextSize) {
        // Scales a value designed for a 1280-pixel-high screen, truncating with integer division:
        // on a 1920-pixel-high screen a defaultRadius of 26 gives 1920 × 26 / 1280 = 39. The new
        // radius is only seen on the next draw.
        radius = ((Screen.getInstance().height()) * defaultRadius) / 1280;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, (Screen.getInstance().height() * defaultTextSize) / 1280);
    }

    public NumberCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberCircleView(Context context) {
        this(context, null);
    }

    public int getRadius() {
        return radius;
    }

    @Override
    public void onDraw(Canvas canvas) {

        canvas.drawColor(Color.TRANSPARENT);
        // The fill is drawn before the stroke so the outline stays visible on top of the fill's
        // edge.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, fillPaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, strokePaint);
        // TextView drawing comes last so the number sits above both circles.
        super.onDraw(canvas);
    }

    public void changeNumCountVisibility(int visibility) {
        // A request for the current visibility does nothing, so repeated calls do not restart a
        // fade.
        if(visibility != getVisibility()) {
            if (visibility == View.VISIBLE) {
                // Cancels any fade still running so the new one starts from its own starting
                // alpha.
                clearAnimation();
                startAnimation(fadeInNumCount);
            } else {
                clearAnimation();
                startAnimation(fadeOutNumCount);
            }
            setVisibility(visibility);
        }
    }
}
