/*
 * ImageView with two looks: saturated shows full colour at full alpha with a 4 px border in the
 * app colour, unsaturated shows grayscale at 60% alpha with no border. setSaturated switches the
 * filter and alpha, and onDraw adds the border.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.DrawUtil;

public class SaturateImageView extends ImageView implements BaseSaturateView {
    private boolean isSaturated;
    private Paint paint;
    private boolean frameEnabled = true;
    
    public SaturateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // isSaturated starts false, so this call runs the saturated branch and clears any filter;
        // it touches no paint, so creating the paint afterwards is fine.
        setSaturated(true);
    	paint = new Paint();
    	paint.setColor(SharedFeechaData.getInstance().getCurrentColor());
        paint.setStrokeWidth(4);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }
    
    public SaturateImageView(Context context, AttributeSet attrs) {
        this(context,attrs, 0);
    }

    public SaturateImageView(Context context) {
        this(context, null);
    }
    
    public float getFrameWidth(){
        return paint.getStrokeWidth();
    }
    
    @Override
    public boolean isSaturated() {
        return isSaturated;
    }

    @Override
    public void setSaturated(boolean isSaturated) {
        if (this.isSaturated != isSaturated) {
            this.isSaturated = isSaturated;
            if (isSaturated) {
                setColorFilter(null);
                setAlpha(255);
            } else {
                ColorMatrix m = new ColorMatrix();
                // Saturation 0 turns every pixel gray.
                m.setSaturation(0);
                setColorFilter(new ColorMatrixColorFilter(m));
                setAlpha(153); // 60%
            }
        }
    }
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// frameEnabled is never changed in this class, so in practice saturation alone decides the
		// border.
		if (isSaturated && frameEnabled)
			DrawUtil.drawBorders(this, canvas, this.paint);
	}
}
