/*
 * Chat message box that draws its own white rectangle with a small left-pointing triangle. Inside
 * it sits a message text view, with a smaller date view pinned to the message's bottom-right
 * corner. setTextAndDate appends an invisible copy of the date to the message, so the last line
 * leaves room for the visible date drawn over it.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.util.ColorUtil;
import com.mibedor.feecha.android.util.DimensionUtil;

public class ChatTextBox extends RelativeLayout
{
    /**
     * Triangle width and height in pixels, also added to the left padding so the text stays clear
     * of the triangle.
     */
    public static final int TRINAGLE_DIMENSION = DimensionUtil.getScreenProportionalHeight(13, 1180);
    private static final int TRINAGLE_TOP_MARGIN = DimensionUtil.getScreenProportionalHeight(18, 1180);
    private static final int DEFAULT_PADDING = DimensionUtil.getScreenProportionalHeight(9, 1180);
    private static final int COMMENT_FONT_TEXT_SIZE = DimensionUtil.getScreenProportionalHeight(32);
    private static final int DATE_FONT_TEXT_SIZE = DimensionUtil.getScreenProportionalHeight(20);
    /**
     * Scales the hidden date copy to the date view's size: sizes of 32 and 20 px give 0.625.
     */
    private static final float FONT_RATIO = (float) DATE_FONT_TEXT_SIZE / COMMENT_FONT_TEXT_SIZE;
    private Paint paint = new Paint();
    private Path path;
    private TextView chatText;
    private TextView date;
    
    public ChatTextBox(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setAntiAlias(true);
        
        path = new Path();
        // Triangle points are (D, M), (D, D + M) and (0, D/2 + M), with D the triangle size and M
        // the top margin. D 13 and M 18 give (13,18), (13,31) and (0,24), so the tip touches the
        // left edge.
        path.moveTo(TRINAGLE_DIMENSION, TRINAGLE_TOP_MARGIN);
        path.lineTo(TRINAGLE_DIMENSION, TRINAGLE_DIMENSION + TRINAGLE_TOP_MARGIN);
        path.lineTo(0, TRINAGLE_DIMENSION / 2 + TRINAGLE_TOP_MARGIN);
        path.lineTo(TRINAGLE_DIMENSION, TRINAGLE_TOP_MARGIN);
        
        setBackgroundColor(ColorUtil.color(R.color.FeechaWhite));
        
        chatText = new TextView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(chatText, lp);
        setPadding(DEFAULT_PADDING + TRINAGLE_DIMENSION, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING);
        chatText.setTypeface(FeechaFonts.getLight(context));
        chatText.setTextSize(TypedValue.COMPLEX_UNIT_PX, COMMENT_FONT_TEXT_SIZE);
        chatText.setTextColor(ColorUtil.color(R.color.FeechaAwesomeGrey));
        // RelativeLayout rules refer to siblings by id, so the date's alignment rules below depend
        // on this id.
        chatText.setId(1);
        
        date = new TextView(context);
        date.setTypeface(FeechaFonts.getLight(context));
        date.setTextSize(TypedValue.COMPLEX_UNIT_PX, DATE_FONT_TEXT_SIZE);
        date.setTextColor(ColorUtil.color(R.color.FeechaAwesomeGrey50percent));
        // Aligned to both sides and the bottom of the message with right gravity, the date lands
        // in the message's bottom-right corner, over the hidden copy.
        date.setGravity(Gravity.RIGHT);
        date.setIncludeFontPadding(false);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_LEFT, chatText.getId());
        lp.addRule(ALIGN_RIGHT, chatText.getId());
        lp.addRule(ALIGN_BOTTOM, chatText.getId());
        addView(date, lp);
        
        // Layouts skip onDraw by default, so without this the bubble shape would not render.
        setWillNotDraw(false);
    }
    
    public ChatTextBox(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public ChatTextBox(Context context)
    {
        this(context, null);
    }
    
    /**
     * Only recolours the paint used in onDraw, so the drawn shape takes the colour rather than a
     * view background.
     */
    @Override public void setBackgroundColor(int color)
    {
        paint.setColor(color);
    }
    
    @Override public void onDraw(Canvas canvas)
    {
        canvas.drawPath(path, paint);
        // The rectangle starts at the triangle's base so the two join into one shape.
        canvas.drawRect(TRINAGLE_DIMENSION, 0, getWidth(), getHeight(), paint);
        super.onDraw(canvas);
    }
    
    public TextView getChatText()
    {
        return chatText;
    }
    
    public void setChatText(TextView chatText)
    {
        // Only the reference changes: setTextAndDate then writes to the given view, while the
        // date's layout rules still point at id 1.
        this.chatText = chatText;
    }
    
    public void setTextAndDate(CharSequence text, CharSequence dateStr)
    {
        // Without a non-empty date, or with null text, the text is set unchanged. For example,
        // "Hi" with date "now" becomes "Hi  now", whose last three characters are transparent and
        // scaled down.
        if (dateStr != null && dateStr.length() > 0 && text != null)
        {
            SpannableStringBuilder sb = new SpannableStringBuilder(dateStr);
            // transparent copy of the date reserves room for the date view drawn on top
            sb.setSpan(new ForegroundColorSpan(0), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new RelativeSizeSpan(FONT_RATIO), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text = TextUtils.concat(text, "  ", sb);
        }
        chatText.setText(text);
        date.setText(dateStr);
    }
}
