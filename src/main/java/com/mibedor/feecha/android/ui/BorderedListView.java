/*
 * List view that paints a border over its content after the normal list drawing. setBorderProps
 * sets the border's colour and width and also insets the rows by that width.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ListView;

import com.mibedor.feecha.android.util.DrawUtil;

public class BorderedListView extends ListView implements BaseBorderView
{
    private Paint paint = new Paint();
    
    public BorderedListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        paint.setStrokeWidth(2f);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }
    
    public BorderedListView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public BorderedListView(Context context)
    {
        this(context, null);
    }
    
    @Override public void setShouldDrawBorder(boolean on)
    {
    }
    
    @Override public void setBorderProps(int color, float width)
    {
        paint.setColor(color);
        paint.setStrokeWidth(width);
        // Padding equals the stroke width truncated to whole pixels, so 2.5 becomes 2, which keeps
        // the rows inside the border.
        setPadding((int) width, (int) width, (int) width, (int) width);
    }
    
    @Override public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Runs after super.onDraw so the border sits on top of the list, and unlike
        // BorderedTextView it is drawn on every pass.
        DrawUtil.drawBorders(this, canvas, paint);
    }
}
