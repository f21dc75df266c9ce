/*
 * Draws a right-pointing chevron in one colour and can flash it between FeechaAwesomeGrey and
 * FeechaWhite. setupDimensions sizes the given layout params from the screen height and builds the
 * path. onDraw only paints that path, so nothing shows until setupDimensions has run. blink resets
 * a counter and posts blinkRunnable, which reposts itself every 200 ms until the counter passes 8,
 * then leaves the arrow FeechaWhite.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.util.Screen;

public class HeaderArrow extends View{

	private int blinkCount;
	private Paint paint;
	private Path path;
	
	private Runnable blinkRunnable = new Runnable(){

		@Override
		public void run() {
			// Clearing pending copies first means a second blink() during a blink leaves one chain
			// of callbacks, not two.
			removeCallbacks(blinkRunnable);
			
			setColor(paint.getColor() == getContext().getResources().getColor(R.color.FeechaAwesomeGrey) ? getContext().getResources().getColor(R.color.FeechaWhite) : getContext().getResources().getColor(R.color.FeechaAwesomeGrey), true);
			// The post-increment tests the old count: after blink() sets 0, runs see 0 through 9,
			// giving ten toggles in about two seconds, and the last run forces FeechaWhite.
			if(blinkCount++ <= 8){
				postDelayed(blinkRunnable, 200);
			}else{
				setColor(getContext().getResources().getColor(R.color.FeechaWhite), true);
			}
		}
		
	};
	
	public HeaderArrow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		path = new Path(); 
		path.setFillType(Path.FillType.EVEN_ODD); 
		
		paint = new Paint(); 
		paint.setStrokeWidth(1);
		paint.setColor(context.getResources().getColor(R.color.FeechaAwesomeGrey)); 
		paint.setStyle(Paint.Style.FILL_AND_STROKE); 
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}

	public HeaderArrow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HeaderArrow(Context context) {
		this(context, null);
	}
	
	public void setupDimensions(ViewGroup.LayoutParams lp){

		// 38x22 <- total of 1280x720
		lp.height = 38*Screen.getInstance().height()/1280;
		// On a 1920-high screen: height 38*1920/1280 = 57, width 22*57/38 = 33. The arithmetic is
		// integer, so results are truncated.
		lp.width = 22*lp.height/38;
		
		final int PADD = 8;
		
		float PADDH = PADD*lp.width/22;
		double rad = 0.6262432203055529;
		float sinRad = (float) Math.sin(rad);
		
		float startX = PADDH*sinRad;
		float startY = 0;
		float midX = lp.width;
		float midY = lp.height/2;
		float endX = PADDH*sinRad;
		float endY = lp.height;
		
		float midLeftX = lp.width-PADDH;
		float midLeftY = midY;
		float endLeftX = 0;
		float endLeftY = lp.height - PADDH*sinRad;
		float topRightX = 0;
		float topRightY = PADDH*sinRad;
		
		// The points run along the outer edge to the tip and back along the inner edge, closing at
		// the start.
		path.moveTo(startX, startY);
		path.lineTo(midX, midY);
		path.lineTo(endX, endY);
		path.lineTo(endLeftX, endLeftY);
		path.lineTo(midLeftX, midLeftY);
		path.lineTo(topRightX, topRightY);
		path.lineTo(startX, startY);
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}
	
	public void setColor(int color, boolean invalidate){
		if(paint.getColor() != color){
			paint.setColor(color);
			if(invalidate)invalidate();
		}
	}
	
	public void blink(){
		blinkCount = 0;
		setColor(getContext().getResources().getColor(R.color.FeechaAwesomeGrey), true);
		postDelayed(blinkRunnable, 200);
	}
	

}
