/*
 * An ImageView that paints a FeechaWhite disc with a FeechaAwesomeGrey70percent outline, centred
 * in the view. The image is drawn on top and kept inside the bounds by CENTER_INSIDE scaling. The
 * disc radius comes from the screen height, not the view size, so a small view clips the disc.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.util.Screen;

public class ImageCircleView extends ImageView{

	private Paint strokePaint;
	private Paint fillPaint;
	
	private int radius;
	
	public static final float RADIUS_TO_SCREEN_HEIGHT_RATIO = .0203125f;
	
	public static final float FONT_SIZE_TO_RADIUS_RATIO = 17/13f;
	
	public ImageCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// On a 1280-high screen the radius is 0.0203125*1280 = 26 px.
		radius = (int) (RADIUS_TO_SCREEN_HEIGHT_RATIO * Screen.getInstance().height());
		
		strokePaint = new Paint(); 
		strokePaint.setColor(context.getResources().getColor(R.color.FeechaAwesomeGrey70percent));
		strokePaint.setStrokeWidth(2.5f); 
		strokePaint.setStyle(Paint.Style.STROKE); 
		strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		fillPaint = new Paint(); 
		fillPaint.setColor(context.getResources().getColor(R.color.FeechaWhite)); 
		fillPaint.setStrokeWidth(1); 
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE); 
		fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		setScaleType(ScaleType.CENTER_INSIDE);
	}
	
	public ImageCircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageCircleView(Context context) {
		this(context, null);
		
	}
	
	public int getRadius(){
		
		return radius;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawCircle(getWidth()/2, getHeight()/2, radius, fillPaint);
		canvas.drawCircle(getWidth()/2, getHeight()/2, radius, strokePaint);
		
		// Calling super last keeps the image above the disc and its outline.
		super.onDraw(canvas);
	}
	
	public void setRadiusSize(int radius){
		
		// The argument is a radius for a 1280-high screen, scaled to this one: 26 becomes 39 on a
		// 1920-high screen. Nothing is invalidated, so the new size shows at the next draw.
		this.radius = Screen.getInstance().height()*radius/1280;
		
	}
	
	public void setBorderColor(int color){
		if(strokePaint != null){
			strokePaint.setColor(color);
		}
	}
	

}
