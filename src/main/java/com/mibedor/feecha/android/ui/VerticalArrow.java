/*
 * Draws a filled chevron that points down, or up when inverted, sized from the screen height.
 * setupDimensions must run before drawing, because it sets the stroke width the outline is built
 * from. The path and paint are reused across draws.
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

public class VerticalArrow extends View {

	private boolean inverted = false;

	private Path path;
	private Paint paint;
	private float strokeWidth;
	private static final float sin45 = (float) Math.sin(0.6262432203055529);

	public VerticalArrow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);

		paint = new Paint();
		paint.setStrokeWidth(1);
		paint.setColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}

	public VerticalArrow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VerticalArrow(Context context) {
		this(context, null);
	}

	public void setupDimensions(ViewGroup.LayoutParams lp) {
		// Each step uses integer arithmetic and truncates: a screen 1920 high gives height 33,
		// width 51 and strokeWidth 12. Only the passed params are written, and the caller must
		// apply them.
		lp.height = 22 * Screen.getInstance().height() / 1280;
		lp.width = 34 * lp.height / 22;
		strokeWidth = 8 * lp.width / 34;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// rewind clears the previous outline but keeps its storage for reuse.
		path.rewind();

		if (!inverted) {
			// Traces one closed polygon: the outer edges meet at the bottom-centre tip and the
			// inner edges meet strokeWidth higher, which leaves a band of that thickness.
			path.moveTo(0, strokeWidth * sin45);
			path.lineTo(getWidth() / 2, getHeight());
			path.lineTo(getWidth(), strokeWidth * sin45);
			path.lineTo(getWidth() - strokeWidth * sin45, 0);
			path.lineTo(getWidth() / 2, getHeight() - strokeWidth);
			path.lineTo(strokeWidth * sin45, 0);
			path.lineTo(0, strokeWidth * sin45);
		} else {
			path.moveTo(0, getHeight() - strokeWidth * sin45);
			path.lineTo(strokeWidth * sin45, getHeight());
			path.lineTo(getWidth() / 2, strokeWidth);
			path.lineTo(getWidth() - sin45 * strokeWidth, getHeight());
			path.lineTo(getWidth(), getHeight() - sin45 * strokeWidth);
			path.lineTo(getWidth() / 2, 0);
			path.lineTo(0, getHeight() - strokeWidth * sin45);
		}

		canvas.drawPath(path, paint);
	}

	public boolean isInverted() {
		return inverted;
	}

	public void setInverted(boolean inverted) {
		this.inverted = inverted;
		// Redraws so the new direction shows at once.
		invalidate();
	}

}
