/*
 * Draws a white box with an upward triangle notch on its top edge behind a single grey text label,
 * outlined in the app's current color. The constructor builds the label, both paints and the notch
 * size from the screen dimensions. onDraw fills the shape from a rebuilt path, then strokes its
 * outline segment by segment. onAppColorChanged changes only the outline paint, taking the color
 * from SharedFeechaData rather than from its parameter.
 */
package com.mibedor.feecha.android.youview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.split.CardView;
import com.mibedor.feecha.android.ui.BaseChangeableColorView;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.util.Screen;

public class CreateFeechaBox extends RelativeLayout implements BaseChangeableColorView{
	private Paint paint;
	private Paint fillPaint;
	private Path path;
	private float triangleHeight;
	private float triangleWidth;
	private float trinagleLeftPoint;
	public CreateFeechaBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TextView createFeecha = new TextView(context);
		createFeecha.setText(context.getString(R.string.CreateFeecha_text));
		createFeecha.setTypeface(FeechaFonts.getLight(context));
		createFeecha.setTextColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
		createFeecha.setTextSize(TypedValue.COMPLEX_UNIT_PX, CardView.USERNAME_TEXT_SIZE); //set identical to user name
		createFeecha.setGravity(Gravity.CENTER_VERTICAL);
		// Left padding is a fixed fraction of the screen width, so the text lines up with other
		// content on the same screen regardless of device size.
		createFeecha.setPadding((int)(YouView.YOU_CONTENT_LEFT_MARGIN_TO_SCREEN_WIDTH_RATIO*Screen.getInstance().width()), 0, 0, 0);
		// Row height scales with screen height: a 1280 px tall screen gives 88 px.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Screen.getInstance().height()*88/1280);
		addView(createFeecha, lp);
		
		//create the outline paint
		paint = new Paint();
		paint.setStrokeWidth(3);
		paint.setColor(SharedFeechaData.getInstance().getCurrentColor());
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		
		fillPaint = new Paint();
		fillPaint.setStrokeWidth(1);
		fillPaint.setColor(context.getResources().getColor(R.color.FeechaWhite));
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setAntiAlias(true);
		
		path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		
		// On a 1280 px tall screen this gives a 26 px tall, 40 px wide notch, keeping the 40:26
		// ratio on any screen.
		triangleHeight = Screen.getInstance().height()*26/1280;
		triangleWidth = triangleHeight*40/26;
		// Centers the notch on half of the given width fraction: a 720 px wide screen gives
		// 720*0.1708333/2 - 20 = 41.5.
		trinagleLeftPoint = ((0.1708333f)*Screen.getInstance().width())/2f-triangleWidth/2;
		
		// Top padding pushes the label below the notch, and the extra pixel covers the fraction
		// lost by the int cast.
		setPadding(0, (int)triangleHeight+1, 0, 0);
		// A ViewGroup skips onDraw by default, so without this the shape would never be painted.
		setWillNotDraw(false);

	}

	public CreateFeechaBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CreateFeechaBox(Context context) {
		this(context, null);
	}
	@Override
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		//start from an empty path so repeated draws don't stack contours (even-odd would cancel the fill)
		path.reset();
		path.moveTo(0, triangleHeight);
		path.lineTo(trinagleLeftPoint, triangleHeight);
		path.lineTo(trinagleLeftPoint+triangleWidth/2, 0);
		path.lineTo(trinagleLeftPoint+triangleWidth, triangleHeight);
		// Using width-1 and height-1 keeps the right and bottom edges inside the view's bounds,
		// where they still show.
		path.lineTo(getWidth()-1, triangleHeight);
		path.lineTo(getWidth()-1, getHeight()-1);
		path.lineTo(0, getHeight()-1);
		path.lineTo(0, triangleHeight);
		canvas.drawPath(path, fillPaint);
		
		// The outline is stroked after the fill so the fill cannot paint over it.
		canvas.drawLine(0, triangleHeight, trinagleLeftPoint, triangleHeight, paint);
		canvas.drawLine(trinagleLeftPoint, triangleHeight, trinagleLeftPoint+triangleWidth/2, 0, paint);
		canvas.drawLine(trinagleLeftPoint+triangleWidth/2, 0, trinagleLeftPoint+triangleWidth, triangleHeight, paint);
		canvas.drawLine(trinagleLeftPoint+triangleWidth, triangleHeight, getWidth()-1, triangleHeight, paint);
		canvas.drawLine(getWidth()-1, triangleHeight, getWidth()-1, getHeight()-1, paint);
		canvas.drawLine(getWidth()-1, getHeight()-1, 0, getHeight()-1, paint);
		canvas.drawLine(0, getHeight()-1, 0, triangleHeight, paint);
	}

	@Override
	public void onAppColorChanged(int color) {
		paint.setColor(SharedFeechaData.getInstance().getCurrentColor());
		
	}
	
}
