/*
 * A TextView that draws three equal, stacked, rounded grey bars at a fixed left margin, all scaled
 * from the view's height. Because onDraw does not call the TextView's own drawing, any text that
 * is set is not painted. onAppColorChanged only asks for a redraw, and each draw reads the bar
 * colour again.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.util.ColorUtil;
import com.mibedor.feecha.android.util.DimensionUtil;

public class YouHeader extends TextView implements BaseChangeableColorView {

	public static final float RECTANGLE_HEIGHT_TO_PARENT_HEIGHT_RATIO = 0.088f;
	public static final float RECTANGLE_WIDTH_TO_HEIGHT_RATIO = 7.5f;
	private static final float SPACE_INBETWEEN_RECTANGLES_TO_HEIGHT_RATIO = 0.111f;
	private static final float TOP_SPACING_TO_PARENT_HEIGHT_RATIO = 0.244f;
	private static final float TIP_TO_WIDTH_RATIO = 0.8065f;

	/**
	 * Computed once, when the class loads, by the screen-proportional helper.
	 */
	public static final int LEFT_MARGIN = DimensionUtil.getScreenProportionalHeight(24);

	private Paint paint = new Paint();
	private Paint rectPaint = new Paint();

	private Path path;
	private RectF rectF;

	public YouHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(getContext().getResources().getColor(R.color.FeechaAwesomeGrey));

		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(0);
		paint.setAntiAlias(true);

		rectPaint.setStrokeWidth(0);
		rectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		rectPaint.setAntiAlias(true);

		path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		rectF = new RectF();
	}

	public YouHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public YouHeader(Context context) {
		this(context, null);
	}

	@Override
	public void onDraw(Canvas canvas) {
		rectPaint.setColor(ColorUtil.color(R.color.FeechaAwesomeGrey));

		// At a view height of 90, the bars are 7.92 high and 59.4 wide, the first top is 21.96 and
		// the gap is 9.99, so the bars span 21.96–29.88, 39.87–47.79 and 57.78–65.70.
		float height = RECTANGLE_HEIGHT_TO_PARENT_HEIGHT_RATIO * getHeight();
		float width = height * RECTANGLE_WIDTH_TO_HEIGHT_RATIO;
		float topSpacing = TOP_SPACING_TO_PARENT_HEIGHT_RATIO * getHeight();

		rectF.set(LEFT_MARGIN, topSpacing, LEFT_MARGIN + width, topSpacing + height);
		// The corner radius is 5 pixels whatever the size.
		canvas.drawRoundRect(rectF, 5, 5, rectPaint);

		float spaceBetween = SPACE_INBETWEEN_RECTANGLES_TO_HEIGHT_RATIO * getHeight();
		rectF.set(LEFT_MARGIN, topSpacing + spaceBetween + height, LEFT_MARGIN + width, topSpacing + height
				+ spaceBetween + height);
		canvas.drawRoundRect(rectF, 5, 5, rectPaint);

		// The third bar sits two bar heights plus two gaps below topSpacing.
		rectF.set(LEFT_MARGIN, topSpacing + spaceBetween + spaceBetween + height + height, LEFT_MARGIN + width,
				topSpacing + height + spaceBetween + spaceBetween + height + height);
		canvas.drawRoundRect(rectF, 5, 5, rectPaint);
	}

	@Override
	public void onAppColorChanged(int color) {
		// The passed colour is unused; the bars keep the colour that onDraw reads.
		invalidate();
	}
}
