/*
 * Draws a grey filled circle with a turquoise plus sign, both scaled from the view's width. The
 * plus proportions come from a 49-unit size in which the bars are 4 thick and 28 long.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mibedor.feecha.android.R;

public class CirclePlusView extends View
{
    public static final int DEFAULT_SIZE = 49;
    private static final int DEFAULT_PLUS_THICKNESS = 4;
    private static final int DEFAULT_PLUS_HEIGHT = 28;
    private final Paint backgroundPaint = new Paint();
    private final Paint plusPaint;
    private int plusThickness, plusHeight;
    
    public CirclePlusView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        backgroundPaint.setColor(getContext().getResources().getColor(R.color.FeechaAwesomeGrey30percent));
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        backgroundPaint.setStrokeWidth(1f);
        backgroundPaint.setAntiAlias(true);
        plusPaint = new Paint();
        plusPaint.setColor(getContext().getResources().getColor(R.color.FeechaTurquoise));
        plusPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        plusPaint.setStrokeWidth(1f);
        plusPaint.setAntiAlias(true);
    }
    
    public CirclePlusView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public CirclePlusView(Context context)
    {
        this(context, null);
    }
    
    /**
     * Overrides draw rather than onDraw and does not call super, so no background or other
     * standard drawing happens.
     */
    @Override public void draw(Canvas canvas)
    {
        // A radius one pixel under half the width keeps the anti-aliased edge inside the view.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - 1, backgroundPaint);
        // Sizes are computed on the first draw that yields a non-zero thickness: width 98 gives
        // thickness 8 and length 56.
        if (plusThickness == 0)
        {
            plusThickness = getWidth() * DEFAULT_PLUS_THICKNESS / DEFAULT_SIZE;
            plusHeight = getWidth() * DEFAULT_PLUS_HEIGHT / DEFAULT_SIZE;
        }
        // Four half-bars meet at the centre. Every coordinate uses the width, so the plus is
        // centred vertically only in a square view. At width 98, the left half spans x 21 to 49
        // and y 45 to 53.
        canvas.drawRect((getWidth() - plusHeight) / 2, (getWidth() - plusThickness) / 2, getWidth() / 2, (getWidth() + plusThickness) / 2, plusPaint);
        canvas.drawRect(getWidth() / 2, (getWidth() - plusThickness) / 2, (getWidth() + plusHeight) / 2, (getWidth() + plusThickness) / 2, plusPaint);
        canvas.drawRect((getWidth() - plusThickness) / 2, (getWidth() - plusHeight) / 2, (getWidth() + plusThickness) / 2, getWidth() / 2, plusPaint);
        canvas.drawRect((getWidth() - plusThickness) / 2, getWidth() / 2, (getWidth() + plusThickness) / 2, (getWidth() + plusHeight) / 2, plusPaint);
    }
}
