/*
 * Draws a filled circle in SharedFeechaData's current colour, centred, with a diameter equal to
 * the view width. A view shorter than it is wide clips the top and bottom of the circle.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mibedor.feecha.android.shared.SharedFeechaData;

public class NearbyNotificationButton extends View implements BaseChangeableColorView {
	
	private final Paint backgroundCirclePaint = new Paint();

	
	
	public NearbyNotificationButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		backgroundCirclePaint.setColor(SharedFeechaData.getInstance().getCurrentColor()); 
		backgroundCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE); 
		backgroundCirclePaint.setStrokeWidth(1); 
		backgroundCirclePaint.setAntiAlias(true);
	}
	
	public NearbyNotificationButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public NearbyNotificationButton(Context context) {
		this(context, null);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2, backgroundCirclePaint);
	} 

	@Override
	public void onAppColorChanged(int newColor) {
		// The colour is read again from SharedFeechaData instead of being taken from newColor.
		backgroundCirclePaint.setColor(SharedFeechaData.getInstance().getCurrentColor());
		invalidate();
	}

}
