/*
 * Draws a share glyph over a FeedbackView: three grey circles, one at the left middle and two on
 * the right near top and bottom, joined to the left one by two lines.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.mibedor.feecha.android.R;

public class ShareButton extends FeedbackView {
	private Paint paint = new Paint();
	private Paint linePaint;
	
    public ShareButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1f);
        paint.setAntiAlias(true);
        
        linePaint = new Paint();
        linePaint.setColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(3f);
        linePaint.setAntiAlias(true);
    }
 
    public ShareButton(Context context, AttributeSet attrs) {
        this(context,attrs, 0);
    }

    public ShareButton(Context context) {
        this(context, null);
    }
 
    @Override
    public void onDraw(Canvas canvas) {
    	// Called first so the glyph is painted over whatever the parent draws.
    	super.onDraw(canvas);
    	// Integer division on a 68x38 grid: at 68x38 the left circle is at (23, 19) and the right
    	// ones at x 42, y 10 and 28, all with radius 0.0735*68, about 5.
    	float firstCircleLeftSpacing = getWidth()*23/68;
    	float radius = 0.0735f*(float)getWidth();
    	canvas.drawCircle(firstCircleLeftSpacing, getHeight()/2, 
    			radius, paint);
    	
    	float secondLeftSpacing = getWidth()*42/68;
    	float topCircleTopSpacing = getHeight()*10/38;
    	float bottomCircleTopSpacing = getHeight() - getHeight()*10/38;
    	canvas.drawCircle(secondLeftSpacing, 
    			topCircleTopSpacing, radius, paint);
    	
    	canvas.drawCircle(secondLeftSpacing, 
    			bottomCircleTopSpacing, radius, paint);

    	// Lines use the 3 px paint, thicker than the 1 px outline around the filled circles.
    	canvas.drawLine(firstCircleLeftSpacing, getHeight()/2,
    			secondLeftSpacing, topCircleTopSpacing, linePaint);
    	
    	canvas.drawLine(firstCircleLeftSpacing, getHeight()/2, 
    			secondLeftSpacing, bottomCircleTopSpacing, linePaint);
    }
}
