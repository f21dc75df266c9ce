/*
 * Layout that draws a filled circle centred in its bounds and places an Arrow child in the middle.
 * The circle and arrow sizes come from the screen height, and the inversion calls pass straight to
 * the arrow.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mibedor.feecha.android.util.Screen;

public class CircleArrowView extends RelativeLayout
{
    private Paint paint = new Paint();
    private Arrow arrow;
    private int radius;
    
    public CircleArrowView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        paint.setColor(Color.parseColor("#b6f2eb"));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1f);
        paint.setAntiAlias(true);
        
        arrow = new Arrow(context);
        int arrowHeight = (int) (Screen.getInstance().height() * 0.0125);
        // On a 1280 px tall screen this gives radius 26 and an arrow of 24 by 16 px, its width
        // being 1.5 times its height.
        radius = (int) (0.0203125f * Screen.getInstance().height());
        LayoutParams lp = new LayoutParams((int) (arrowHeight * 1.5f), arrowHeight);
        lp.addRule(CENTER_IN_PARENT);
        addView(arrow, lp);
        // Needed so this layout's onDraw runs and paints the circle.
        setWillNotDraw(false);
    }
    
    public CircleArrowView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public CircleArrowView(Context context)
    {
        this(context, null);
    }
    
    @Override public void onDraw(Canvas canvas)
    {
        canvas.drawARGB(0, 0, 0, 0);
        // Children are drawn after onDraw, so the arrow appears over the circle.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        super.onDraw(canvas);
    }
    
    public boolean isInverted()
    {
        return arrow.isInverted();
    }
    
    public void setInverted(boolean inverted)
    {
        arrow.setInverted(inverted);
    }
    
    public int getRadius()
    {
        return radius;
    }
}
