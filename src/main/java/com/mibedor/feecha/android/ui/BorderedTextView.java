/*
 * Text view on a grey background whose border is drawn through DrawUtil after the text. The border
 * appears only after setShouldDrawBorder(true), and its colour starts as the shared current colour
 * at construction time.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.DrawUtil;

public class BorderedTextView extends TextView implements BaseBorderView
{
    private boolean shouldDrawBorder;
    private Paint paint;
    
    public BorderedTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setBackgroundColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
        
        paint = new Paint();
        // The colour is read once here, so later changes to the shared current colour reach the
        // border only through setBorderProps.
        paint.setColor(SharedFeechaData.getInstance().getCurrentColor());
        paint.setStrokeWidth(2f);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }
    
    public BorderedTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public BorderedTextView(Context context)
    {
        this(context, null);
    }
    
    @Override public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (shouldDrawBorder)
            DrawUtil.drawBorders(this, canvas, paint);
    }
    
    /**
     * Neither setter invalidates the view, so changes show at the next redraw, and unlike
     * BorderedListView no padding is added.
     */
    @Override public void setBorderProps(int color, float width)
    {
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }
    
    @Override public void setShouldDrawBorder(boolean on)
    {
        shouldDrawBorder = on;
    }
}
