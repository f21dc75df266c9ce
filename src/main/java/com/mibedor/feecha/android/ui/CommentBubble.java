/*
 * Fills the whole view with a turquoise rounded rectangle, corner radius 10 px, on each draw. The
 * fill uses one paint set up in the constructor, and the bounds are refreshed from the current
 * width and height every time.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mibedor.feecha.android.R;

public class CommentBubble extends View
{
    public static final float WIDTH_TO_HEIGHT_RATIO = 1.125f;
    private static final float TRIANGLE_BASE_Y_TO_HEIGHT_RATIO = 0.79166f;
    private static final float LINE_WIDTH_TO_WIDTH_RATIO = 0.4464f;
    private static final float TRIANGLE_BASE_X_TO_WIDTH_RATIO = 0.4643f;
    private Path path = new Path();
    private Paint paint;
    private RectF rectF;
    private Paint linePaint;
    
    public CommentBubble(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        path.setFillType(Path.FillType.EVEN_ODD);
        paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.FeechaTurquoise));
        paint.setStrokeWidth(1f);
        // FILL_AND_STROKE with a 1 px stroke pushes the shape half a pixel beyond the rectangle on
        // each side.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        rectF = new RectF();
        linePaint = new Paint();
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        linePaint.setColor(android.R.color.transparent);
    }
    
    public CommentBubble(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public CommentBubble(Context context)
    {
        this(context, null);
    }
    
    @Override public void onDraw(Canvas canvas)
    {
        canvas.drawARGB(0, 0, 0, 0);
        // The bounds are reset every draw so the rectangle follows size changes, and reusing one
        // RectF avoids allocating while drawing.
        rectF.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rectF, 10, 10, paint);
    }
}
