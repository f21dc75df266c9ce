/*
 * View that fills itself turquoise and draws grey line segments loaded from an array resource,
 * four floats per segment.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.util.ImageUtil;

public class Thumb extends View {
	private Paint paint;
	/**
	 * Loaded once at class initialisation with the application context and shared by all
	 * instances, so that context must exist before first use; onDraw draws the points without
	 * scaling them to the view.
	 */
	private static float[] thumbLines = ImageUtil
			.initLineArray(R.array.comments_thumbsup, 1, 1, FeechaApp.getAppContext());
	public Thumb(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
	}
	public Thumb(Context context, AttributeSet attrs) {
		this(context,attrs, 0);
	}
	
	public Thumb(Context context) {
	    this(context, null);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(getContext().getResources().getColor(R.color.FeechaTurquoise));
		canvas.drawLines(thumbLines, paint);
	}
}
