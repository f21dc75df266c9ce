/*
 * TextView drawn over a turquoise ribbon shape, a filled rectangle whose bottom edge is notched in
 * a V, with the text painted on top by super.onDraw.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mibedor.feecha.android.R;

public class Ribbon extends TextView {
	public static final float HEIGHT_TO_WIDTH_RATIO = 2.0f;
	/**
	 * Notch apex height as a fraction of view height: a 50 px ribbon has its apex at y 40,
	 * centred, cutting 10 px into the bottom edge.
	 */
	public static final float TIP_TO_HEIGHT_RATIO = 0.8f;
	private Paint paint = new Paint();
	private Path path;
	
	public Ribbon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(getContext().getResources().getColor(R.color.FeechaTurquoise));
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
    }
	
	public Ribbon(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public Ribbon(Context context) {
        this(context, null);
    }
	
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawARGB(0, 0, 0, 0); 
		path.rewind();
		path.moveTo(0, 0);
		path.lineTo(0, getHeight());
		path.lineTo(getWidth()/2, TIP_TO_HEIGHT_RATIO*getHeight());
		path.lineTo(getWidth(), getHeight());
		path.lineTo(getWidth(), 0);
		canvas.drawPath(path, paint);
		// Called after the shape so the text is drawn over it.
		super.onDraw(canvas);
	}
	
}
