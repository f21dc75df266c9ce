/*
 * Draws a chat-bubble outline: a stroked circle with a gap, a triangular tail across that gap, and
 * optionally three dots or a plus inside. setIconProps supplies the radius, angles and type. It
 * derives the dot, tail and stroke sizes, then rebuilds the centre, arc box and tail path, and
 * setPadding rebuilds them again. Angles are in degrees, clockwise from the positive x axis, as
 * Canvas uses them.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.util.ColorUtil;
import com.mibedor.feecha.android.util.DimensionUtil;

public class ChatIcon extends View
{
    /**
     * Base stroke width, multiplied by globalScale in setIconProps.
     */
    private static final int STROKE_WIDTH = DimensionUtil.getScreenProportionalWidth(4);
    private RectF arcRect;
    private Path path;
    private int startAngle;
    private int angleDiff;
    private Point center;
    private int iconRadius;
    private int triangleHeight;
    private int dotRadius;
    private int dotDistance;
    private Paint paint = new Paint();
    private Paint circlePaint;
    private Type type;
    private RectF[] plusRects;
    
    public ChatIcon(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        paint.setColor(ColorUtil.color(R.color.FeechaAwesomeGrey));
        paint.setStrokeWidth(5f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        circlePaint = new Paint();
        circlePaint.setColor(ColorUtil.color(R.color.FeechaAwesomeGrey));
        circlePaint.setStrokeWidth(1f);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circlePaint.setAntiAlias(true);
        
        arcRect = new RectF();
        path = new Path();
        center = new Point();
    }
    
    public ChatIcon(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public ChatIcon(Context context)
    {
        this(context, null);
    }
    
    public void setIconProps(int iconRadius, int startAngle, int angleDiff, Type type)
    {
        setIconProps(iconRadius, startAngle, angleDiff, type, 1.0f);
    }
    
    public void setIconProps(int iconRadius, int startAngle, int angleDiff, Type type, float globalScale)
    {
        this.iconRadius = iconRadius;
        // Sizes are 26ths of the radius, using integer division: radius 26 gives dot radius 3, dot
        // spacing 10 and tail height 8, while radius 20 gives 2, 7 and 6.
        dotRadius = iconRadius * 3 / 26;
        dotDistance = iconRadius * 10 / 26;
        triangleHeight = iconRadius * 8 / 26;
        this.startAngle = startAngle;
        this.angleDiff = angleDiff;
        paint.setStrokeWidth(STROKE_WIDTH * globalScale);
        setupCenterPoint();
        populateArcRect();
        setupPath();
        invalidate();
        this.type = type;
    }
    
    public void setPadding(int left, int top, int right, int bottom)
    {
        // The stroke is centred on the circle's edge, so half its width is added to the left and
        // top to keep the outer half from being clipped. Right and bottom padding pass through
        // unchanged.
        super.setPadding((int) paint.getStrokeWidth() / 2 + left, (int) paint.getStrokeWidth() / 2 + top, right, bottom);
        setupCenterPoint();
        populateArcRect();
        setupPath();
    }
    
    public void setChatIconColor(int color)
    {
        paint.setColor(color);
    }
    
    public float[] getDimensions()
    {
        // Returns width then height. Each is the radius to the centre, plus the stroke width, plus
        // whichever reaches further: the radius or the tail tip's offset. With radius 26, tail 8
        // and the tip at 45 degrees, the offset is about 24, so the radius wins.
        return new float[] { iconRadius + paint.getStrokeWidth()
                + Math.max((float) ((iconRadius + triangleHeight) * Math.cos(Math.toRadians(startAngle - angleDiff / 2))), iconRadius), iconRadius + paint.getStrokeWidth()
                + Math.max((float) ((iconRadius + triangleHeight) * Math.sin(Math.toRadians(startAngle - angleDiff / 2))), iconRadius) };
    }
    
    @Override public void onDraw(Canvas canvas)
    {
        // Sweeps from 2 degrees before startAngle round to startAngle minus angleDiff, leaving the
        // gap where the tail sits. The extra 2 degrees carry the arc past the tail's corner at
        // startAngle.
        canvas.drawArc(arcRect, startAngle - 2, 360 - angleDiff + 2, false, paint);
        canvas.drawPath(path, paint);
        if (type == Type.DOTS)
            drawDots(canvas);
        else if (type == Type.PLUS)
            drawPlus(canvas);
    }
    
    private void drawDots(Canvas canvas)
    {
        // Three dots sit on the horizontal line through the centre, dotDistance apart.
        canvas.drawCircle(center.x, center.y, dotRadius, circlePaint);
        canvas.drawCircle(center.x - dotDistance, center.y, dotRadius, circlePaint);
        canvas.drawCircle(center.x + dotDistance, center.y, dotRadius, circlePaint);
    }
    
    private void drawPlus(Canvas canvas)
    {
        // The bars are built once, on the first plus draw, from the centre and radius at that
        // moment.
        setupPlusRects();
        for (RectF rect : plusRects)
            canvas.drawRoundRect(rect, 5f, 5f, circlePaint);
    }
    
    private void setupCenterPoint()
    {
        center.set(getPaddingLeft() + iconRadius, getPaddingTop() + iconRadius);
    }
    
    private void populateArcRect()
    {
        arcRect.left = getPaddingLeft();
        arcRect.right = arcRect.left + 2 * iconRadius;
        arcRect.top = getPaddingTop();
        arcRect.bottom = arcRect.top + 2 * iconRadius;
    }
    
    private void setupPath()
    {
        path.reset();
        // The tail runs from the circle at startAngle out to a tip triangleHeight beyond the
        // circle at the midpoint angle, then back to the circle at startAngle minus angleDiff. It
        // is left open and stroked, not filled.
        path.moveTo((float) center.x + (float) (iconRadius * Math.cos(Math.toRadians(startAngle))), (float) center.y + (float) (iconRadius * Math.sin(Math.toRadians(startAngle))));
        path.lineTo((float) center.x + (float) ((iconRadius + triangleHeight) * Math.cos(Math.toRadians(startAngle - angleDiff / 2))),
                (float) center.y + (float) ((iconRadius + triangleHeight) * Math.sin(Math.toRadians(startAngle - angleDiff / 2))));
        path.lineTo((float) center.x + (float) (iconRadius * Math.cos(Math.toRadians(startAngle - angleDiff))), (float) center.y + (float) (iconRadius * Math.sin(Math.toRadians(startAngle - angleDiff))));
    }
    
    private void setupPlusRects()
    {
        if (plusRects == null)
        {
            // Each bar is one radius long and 0.15 radius thick, so radius 40 gives bars of 40 by
            // 6.
            float rectDimen = 0.5f * iconRadius;
            float rectThickness = 0.075f * iconRadius;
            plusRects = new RectF[] { new RectF(center.x - rectDimen, center.y - rectThickness, center.x + rectDimen, center.y + rectThickness),
                    new RectF(center.x - rectThickness, center.y - rectDimen, center.x + rectThickness, center.y + rectDimen) };
        }
    }
    
    public enum Type
    {
        DOTS, PLUS, EMPTY;
    }
}
