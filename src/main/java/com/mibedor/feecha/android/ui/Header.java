/*
 * Renders its text in FeechaAwesomeGrey and paints a small FeechaWhite triangle whose base lies on
 * the bottom edge and whose tip points up into the view. The triangle is rebuilt from the current
 * width and height on every draw, so it scales with the layout.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mibedor.feecha.android.R;

/*
 * A TextView that draws a small triangle at its bottom edge, below the text.
 */

public class Header extends TextView{

	private Paint paint;
	private Path path;
	
	// Key dimensions for the triangle view at the bottom;
	public static final float TRIANGLE_TIP_TO_HEIGHT_RATIO = .8125f; // .13/.16
	public static final float TRIANGLE_LEFT_POINT_TO_WIDTH_RATIO = .08055f;
	public static final float TRIANGLE_WIDTH_TO_WIDTH_RATIO = .03611f;
	
	public Header(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		paint = new Paint(); 
		paint.setColor(context.getResources().getColor(R.color.FeechaWhite)); 
		paint.setStyle(Paint.Style.FILL_AND_STROKE); 
		paint.setStrokeWidth(1); 
		paint.setAntiAlias(true);
		
		setTextColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
		
		path = new Path(); 
		path.setFillType(Path.FillType.EVEN_ODD); 
	}

	public Header(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Header(Context context) {
		this(context, null);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        
        // The path is a reused field, so it has to be cleared on each draw or the earlier triangle
        // points would pile up.
        path.reset();
        path.moveTo(TRIANGLE_LEFT_POINT_TO_WIDTH_RATIO*getWidth(), getHeight());
        float triangleBaseHalf = TRIANGLE_WIDTH_TO_WIDTH_RATIO*getWidth()/2;
        // For a 720x160 view the left corner is at x ≈ 58.0 and half the base is ≈ 13.0, so the
        // tip lands at (71.0, 130) and the right corner at (84.0, 160).
        path.lineTo(TRIANGLE_LEFT_POINT_TO_WIDTH_RATIO*getWidth()+triangleBaseHalf, TRIANGLE_TIP_TO_HEIGHT_RATIO*getHeight());
        path.lineTo(TRIANGLE_LEFT_POINT_TO_WIDTH_RATIO*getWidth()+triangleBaseHalf*2, getHeight());
        
       // The three points leave the path open; filling closes it back to the left corner. Drawing
       // after super.onDraw puts the triangle over the text.
       canvas.drawPath(path, paint);
	}
	
}
