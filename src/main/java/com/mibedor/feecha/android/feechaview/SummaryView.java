/*
 * Draws a summary block: a bold title tab above light-weight body text, on a filled rectangle that
 * starts leftWhiteSpaceWidth pixels from the left. A small triangle sits under the title's left
 * end. Sizes scale the screen width and height against a 720 by 1280 reference. setBackgroundColor
 * only sets the fill paint, and onDraw paints the rectangle and the triangle itself.
 */
package com.mibedor.feecha.android.feechaview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.util.Screen;

public class SummaryView extends RelativeLayout{

    /**
     * Width of the left strip the rectangle leaves unpainted. Changing it later affects only
     * onDraw, not the title padding or body margin set in the constructor.
     */
    private int leftWhiteSpaceWidth;
    private int leftRightSummaryBodymargin, triangleLength;
    private TextView summaryTitle;
    public TextView summaryBody;
    private Path path;
    private Paint paint, trianglePaint;

    private static final int SUMMARY_TITLE_ID = 234;
    private static final int SUMMARY_BODY_ID = 235;

    public SummaryView(Context context){
        this(context, null);
    }

    public int getLeftWhiteSpaceWidth() {
        return leftWhiteSpaceWidth;
    }

    public void setLeftWhiteSpaceWidth(int leftWhiteSpaceWidth){
        this.leftWhiteSpaceWidth = leftWhiteSpaceWidth;
    }

    public SummaryView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }


    public SummaryView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        // Must exist before setBackgroundColor is called below, since that override writes into
        // this paint.
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);

        trianglePaint = new Paint();
        trianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        trianglePaint.setStrokeWidth(1);
        trianglePaint.setAntiAlias(true);
        trianglePaint.setColor(getContext().getResources().getColor(R.color.FeechaAwesomeGrey));
        path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);

        setBackgroundColor(getContext().getResources().getColor(R.color.FeechaDullGrey));

        // Multiplies before dividing to keep precision: a 1080-pixel-wide screen gives 1080*15/720
        // = 22 here and 1080*24/720 = 36 for padding.
        leftWhiteSpaceWidth = Screen.getInstance().width() * 15/720;

        int padding = Screen.getInstance().width() * 24/720;

        // Padding goes only on the right and bottom.
        setPadding(0, 0, padding, padding);

        // A ViewGroup skips onDraw unless this flag is cleared, and the rectangle and triangle
        // would then never appear.
        setWillNotDraw(false);

        //setup summary Title
        summaryTitle = new TextView(context);
        summaryTitle.setTypeface(FeechaFonts.getBold(getContext()));
        summaryTitle.setBackgroundColor(getContext().getResources().getColor(R.color.FeechaAwesomeGrey));
        summaryTitle.setTextColor(getContext().getResources().getColor(R.color.FeechaWhite));
        summaryTitle.setText(getContext().getString(R.string.FeechaView_summaryTitle));
        summaryTitle.setId(SUMMARY_TITLE_ID);
        summaryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, FeechaView.FEECHA_BODY_TEXT_SIZE);
        int itemPadding = Screen.getInstance().width() * 10 / 720;
        // The extra left padding pushes the title text past the strip, while its grey background
        // still covers the strip.
        summaryTitle.setPadding(leftWhiteSpaceWidth + 2, 0, itemPadding, Screen.getInstance().height()*4/1280);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.setMargins(0, Screen.getInstance().height()*16/1280, 0, 0);
        addView(summaryTitle, titleLp);

        //setup Summary Body
        summaryBody = new TextView(context);
        summaryBody.setTextColor(getContext().getResources().getColor(R.color.FeechaAwesomeGrey));
        summaryBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, FeechaView.FEECHA_BODY_TEXT_SIZE);
        summaryBody.setTypeface(FeechaFonts.getLight(context));
        summaryBody.setId(SummaryView.SUMMARY_BODY_ID);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The body starts after the strip plus padding and sits below the title.
        lp.setMargins(leftWhiteSpaceWidth + padding, Screen.getInstance().height()*16/1280, lp.rightMargin, lp.bottomMargin);
        lp.addRule(RelativeLayout.BELOW, SummaryView.SUMMARY_TITLE_ID);

        leftRightSummaryBodymargin = Screen.getInstance().width() * 22/720;
        // Example: a 720-pixel width gives a margin of 22 and a triangle of 7. A 200-pixel width
        // gives 6, then 1, which is raised to the minimum of 3.
        triangleLength = leftRightSummaryBodymargin * 7/22;
        triangleLength = triangleLength >= 3 ? triangleLength : 3;
        addView(summaryBody, lp);
    }

    public void setSummary(String summaryText){
        summaryBody.setText(summaryText);
    }



    public void setLineSpacing(float a, float b){
        summaryBody.setLineSpacing(a, b);
    }

    @SuppressWarnings("deprecation")
    public void setBackgroundColor(int color){
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(leftWhiteSpaceWidth, 0, getWidth(), getHeight(), paint);
        path.reset();
        // The points (0, titleBottom), (strip, titleBottom) and (strip, titleBottom +
        // triangleLength) form a right triangle in the title's grey, inside the unpainted strip.
        // They follow the title's laid-out bottom on every draw.
        path.moveTo(0, summaryTitle.getBottom());
        path.lineTo(leftWhiteSpaceWidth, summaryTitle.getBottom());
        path.lineTo(leftWhiteSpaceWidth, summaryTitle.getBottom() + triangleLength);
        path.lineTo(0, summaryTitle.getBottom());
        canvas.drawPath(path, trianglePaint);
    }
}
