/*
 * Round button that draws a recentre symbol over a background disc: a filled inner disc, a ring
 * and four crosshair ticks. A count of nearby items is centred on top. It starts hidden, and
 * setDimensions must run before the first draw, because onDraw and all the scaled sizes come from
 * the layout params it stores. Colors flow through the overridden setBackgroundColor and
 * setInnerCirclePaint. blink alternates the inner disc between white and the app color every 200
 * ms and ends on white.
 */
package com.mibedor.feecha.android.split;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.ui.BaseChangeableColorView;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.FeedbackRelativeLayout;
import com.mibedor.feecha.android.ui.UIConstants;
import com.mibedor.feecha.android.util.Screen;

public class NearbyNotificationButton extends FeedbackRelativeLayout implements BaseChangeableColorView {

  /**
   * Sizes below are in units of a 128-pixel button; setDimensions rescales each one by the real
   * button height.
   */
  private static final int DEFAULT_HEIGHT = 128;
  private static final int DEFAULT_RECENTRE_RADIUS = 41;
  private static final int DEFAULT_RECENTRE_LINE_LENGTH = 23;
  private static final int DEFAULT_RECENTRE_LINE_START_OFFSET = 11;

  private static final int DEFAULT_FONT_SIZE = 36;

  private static final int NUM_BLINK_TIMES = 19;
  private static final int BLINK_DELAY = 200;

  private final Paint backgroundCirclePaint;
  private final Paint innerCirclePaint;
  private final Paint recentrePaint;

  private float recentreRadius;
  private float recentreLineLength;
  private float recentreLineStartOffset;

  private int blinkCount;

  private TextView numTextView;

  private LayoutParams lp;

  /***
   * This runnable toggles the color of the inner circle and redraws,
   * then leaves it white once the blinks are done.
   *
   */
  private Runnable blinkRunnable = new Runnable() {
    public void run() {
      removeCallbacks(blinkRunnable);
      setInnerCirclePaint(innerCirclePaint.getColor() == SharedFeechaData.getInstance().getCurrentColor() ? getContext().getResources().getColor(R.color.FeechaWhite) : SharedFeechaData.getInstance().getCurrentColor(), true);
      // Post-increment lets counts 0 through 19 repost, so the runnable fires 21 times, the last
      // about 4.2 s after blink, before the else branch leaves the disc white.
      if(blinkCount++ <= NUM_BLINK_TIMES) {
        postDelayed(blinkRunnable, BLINK_DELAY);
      } else {
        setInnerCirclePaint(getContext().getResources().getColor(R.color.FeechaWhite), true);
      }
    }
  };

  public NearbyNotificationButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    innerCirclePaint = new Paint();
    innerCirclePaint.setColor(SharedFeechaData.getInstance().getCurrentColor());
    innerCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    innerCirclePaint.setStrokeWidth(1);
    innerCirclePaint.setAntiAlias(true);

    backgroundCirclePaint = new Paint();
    // Must follow both paint creations, because the overridden setBackgroundColor writes to
    // backgroundCirclePaint and innerCirclePaint.
    setBackgroundColor(SharedFeechaData.getInstance().getCurrentColor());
    backgroundCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    backgroundCirclePaint.setStrokeWidth(1);
    backgroundCirclePaint.setAntiAlias(true);

    recentrePaint = new Paint();
    recentrePaint.setColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
    recentrePaint.setStyle(Paint.Style.STROKE);
    recentrePaint.setStrokeWidth(1);
    recentrePaint.setAntiAlias(true);

    numTextView = new TextView(context);
    numTextView.setTypeface(FeechaFonts.getRegular(context));
    numTextView.setTextColor(context.getResources().getColor(R.color.FeechaAwesomeGrey));
    numTextView.setGravity(Gravity.CENTER);

    LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    numTextView.setLayoutParams(lp);

    addView(numTextView);

    // A ViewGroup skips onDraw by default; clearing this flag lets the circles and lines be drawn.
    setWillNotDraw(false);
    setVisibility(View.GONE);
  }

  public NearbyNotificationButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NearbyNotificationButton(Context context) {
    this(context, null);
  }

  public void setNumCount(int numNearbyFeechas) {
    // Caps the label at two digits, so 150 shows as 99.
    if(numNearbyFeechas > 99) {
      numNearbyFeechas = 99;
    }
    numTextView.setText(numNearbyFeechas + "");
  }

  public void setDimensions() {
    lp = (LayoutParams) getLayoutParams();
    lp.height = Screen.getInstance().height() * DEFAULT_HEIGHT / 1280;
    lp.width = lp.height;

    // Integer division happens before the float assignment. On a 1920-pixel-high screen lp.height
    // is 192, which gives stroke 15, radius 61, line length 34, offset 16 and a 54-pixel font.
    recentrePaint.setStrokeWidth(lp.height * 10/DEFAULT_HEIGHT);
    recentreRadius = lp.height * DEFAULT_RECENTRE_RADIUS/DEFAULT_HEIGHT;
    recentreLineLength = lp.height * DEFAULT_RECENTRE_LINE_LENGTH/DEFAULT_HEIGHT;
    recentreLineStartOffset = lp.height * DEFAULT_RECENTRE_LINE_START_OFFSET/DEFAULT_HEIGHT;
    numTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lp.height * DEFAULT_FONT_SIZE/DEFAULT_HEIGHT);
  }

  /***
   * Called by Android to actually draw the view.
   *
   * @param canvas The canvas to draw to.
   */
	@Override
	public void onDraw(Canvas canvas) {
    canvas.drawColor(Color.TRANSPARENT);

    // The radius is inset by one pixel so the one-pixel stroke stays inside the view's bounds.
    canvas.drawCircle(lp.width/2, lp.height/2, lp.width/2 - 1, backgroundCirclePaint);

    canvas.drawCircle(lp.width/2, lp.height/2, recentreRadius, innerCirclePaint);
    canvas.drawCircle(lp.width/2, lp.height/2, recentreRadius, recentrePaint);

    // Each tick starts beyond the ring and runs inward by the line length, crossing it. With the
    // numbers above, the left tick goes from x = 96 - 61 - 16 = 19 to 53, over the ring at x = 35.
    canvas.drawLine(lp.width/2 - recentreRadius - recentreLineStartOffset, lp.height/2, lp.width/2 - recentreRadius - recentreLineStartOffset + recentreLineLength, lp.height/2, recentrePaint);
    canvas.drawLine(lp.width/2 + recentreRadius + recentreLineStartOffset, lp.height/2, lp.width/2 + recentreRadius + recentreLineStartOffset - recentreLineLength, lp.height/2, recentrePaint);

    canvas.drawLine(lp.width/2, lp.height/2 - recentreRadius - recentreLineStartOffset, lp.width/2, lp.height/2 - recentreRadius - recentreLineStartOffset + recentreLineLength, recentrePaint);
    canvas.drawLine(lp.width/2, lp.height/2 + recentreRadius + recentreLineStartOffset, lp.width/2, lp.height/2 + recentreRadius + recentreLineStartOffset - recentreLineLength, recentrePaint);

	}

  /***
   * An interface from BaseChangeableColorView
   *
   * @param newColor The new color.
   */
  public void onAppColorChanged(int newColor) {
    // The overridden setBackgroundColor also updates the inner disc without redrawing; the single
    // invalidate at the end covers both paints.
    setBackgroundColor(SharedFeechaData.getInstance().getCurrentColor());
    setInnerCirclePaint(SharedFeechaData.getInstance().getCurrentColor(), false);
    invalidate();
  }

  public void setInnerCirclePaint(int color, boolean invalidate) {
    // Skips the work when the color is unchanged. Callers pass invalidate false when they redraw
    // themselves afterwards.
    if(innerCirclePaint.getColor() != color) {
      innerCirclePaint.setColor(color);
      if(invalidate) {
        invalidate();
      }
    }
  }

  public void blink() {
    blinkCount = 0;
    // Starts from white so the first run, 200 ms later, switches the disc to the app color.
    setInnerCirclePaint(getContext().getResources().getColor(R.color.FeechaWhite), true);
    postDelayed(blinkRunnable, BLINK_DELAY);
  }

  public void stopBlink() {
    blinkCount = 0;
    // Cancels the pending run and restores the app color, whereas a finished blink leaves the disc
    // white.
    removeCallbacks(blinkRunnable);
    setInnerCirclePaint(SharedFeechaData.getInstance().getCurrentColor(), true);
  }

  @Override
  public void setBackgroundColor(int color) {
    // Does not call the superclass, so the color shows only through the background disc drawn in
    // onDraw; the inner disc takes the same color without a redraw.
    backgroundCirclePaint.setColor(color);
    setInnerCirclePaint(color, false);
    // The tap color is applied to the paints but not stored, so backgroundColor keeps the last
    // ordinary color.
    if(color != UIConstants.ON_TAP_COLOR) {
      backgroundColor = color;
    }
  }

}
