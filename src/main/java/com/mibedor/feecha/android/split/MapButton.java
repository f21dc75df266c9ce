/*
 * Square map control button that shows one of six icons and paints its background in the shared
 * app color. Its size and icon size both come from the screen height. Callers size it with
 * setDimensions, which stores the layout params, and only then call setType, whose initialise
 * methods read those params to pad the icon into the centre. The color field holds the last
 * background set through setColor, and blink's runnable compares it with the app color to
 * alternate between white and that color.
 */
package com.mibedor.feecha.android.split;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.ui.BaseChangeableColorView;
import com.mibedor.feecha.android.ui.FeedbackImageView;
import com.mibedor.feecha.android.util.Screen;

public class MapButton extends FeedbackImageView implements BaseChangeableColorView {

  public enum Type {
    REFRESH,
    CENTER,
    ZOOM_IN,
    ZOOM_OUT,
    TICK,
    CROSS,
  }

  /**
   * Side length in units of a 1280-pixel-high screen; setDimensions scales it by the real screen
   * height.
   */
  private static final int DEFAULT_HEIGHT = 88;

  private Type type;

  /**
   * Set only by setDimensions or setDimensionsZero, and every initialise method reads it, so one
   * of those must run before setType.
   */
  private ViewGroup.LayoutParams lp;

  private int color;
  private int blinkCount;

  /***
   * This runnable toggles the background color of the button a few times and redraws,
   * then restores the current app color.
   *
   */
  private Runnable blinkRunnable = new Runnable() {
    public void run() {
      // Drops any other pending post of this runnable, so calling blink twice still leaves a
      // single toggle chain.
      removeCallbacks(blinkRunnable);
      setColor(color == SharedFeechaData.getInstance().getCurrentColor() ? getContext().getResources().getColor(R.color.FeechaWhite) : SharedFeechaData.getInstance().getCurrentColor());
      invalidate();
      // Post-increment lets counts 0 to 4 repost, so the run fires six times (white, app color,
      // white, app color, white, app color) and restores the app color at count 5.
      if(blinkCount++ <= 4) {
        postDelayed(blinkRunnable, 250);
      } else {
        setColor(SharedFeechaData.getInstance().getCurrentColor());
        invalidate();
      }
    }
  };

  public MapButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setChangeBackgroundOnTouch(true);

    setColor(SharedFeechaData.getInstance().getCurrentColor());
  }

  public MapButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MapButton(Context context) {
    this(context, null);
  }

  public void setDimensions() {
    setDimensions(DEFAULT_HEIGHT);
  }

  public void setDimensions(int defaultHeight) {
    lp = getLayoutParams();
    // Integer math: a 1920-pixel-high screen gives 1920 * 88 / 1280 = 132, and the width copies it
    // to keep the button square.
    lp.height = Screen.getInstance().height() * defaultHeight / 1280;
    lp.width = lp.height;
  }

  public void setDimensionsZero() {
    lp = getLayoutParams();
    lp.height = 0;
    lp.width = lp.height;
  }

  public void setType(Type type) {
    // Passing the current type again does nothing, so padding and drawable are recomputed only
    // when the type changes.
    if(this.type == null || this.type != type) {
      this.type = type;
      switch(type) {
        case REFRESH:
          initialiseRefresh();
          break;
        case CENTER:
          initialiseCenter();
          break;
        case ZOOM_IN:
          initialiseZoomIn();
          break;
        case ZOOM_OUT:
          initialiseZoomOut();
          break;
        case TICK:
          initialiseTick();
          break;
        case CROSS:
          initialiseCross();
          break;
      }
    }
  }

  public Type getType() {
    return type;
  }

  /***
   * Sets the Refresh Type button.
   *
   */
  private void initialiseRefresh() {
    Drawable d = getContext().getResources().getDrawable(R.drawable.refresh_btn);
    // With a 1920-pixel screen and a 132-pixel button the icon is 76 high and 76 * 54 / 51 = 80
    // wide. The padding is (132 - 80) / 2 = 26 on each side and 28 top and bottom.
    int height = (Screen.getInstance().height() * 51 / 1280);
    int width = height * 54 / 51;
    // FIT_XY stretches the drawable into the box left inside the padding, so the padding sets the
    // icon's drawn size.
    setScaleType(ScaleType.FIT_XY);
    int paddingWidth = (lp.width - width) / 2;
    int paddingHeight = (lp.height - height) / 2;
    setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
    setImageDrawable(d);
  }

  /***
   * Sets the Center Type button.
   *
   */
  private void initialiseCenter() {
    Drawable d = getContext().getResources().getDrawable(R.drawable.smallrecentre);
    int width = Screen.getInstance().height() * 59/1280;
    int height = Screen.getInstance().height() * 59/1280;
    setScaleType(ScaleType.FIT_XY);
    int paddingWidth = (lp.width - width) / 2;
    int paddingHeight = (lp.height - height) / 2;
    setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
    setImageDrawable(d);
  }

  /***
   * Sets the Zoom In Type button.
   *
   */
  private void initialiseZoomIn() {
    Drawable d = getContext().getResources().getDrawable(R.drawable.zoom_in);
    int height = Screen.getInstance().height() * 66 / 1280;
    int width = height * 62 / 66;
    setScaleType(ScaleType.FIT_XY);
    int paddingWidth = (lp.width - width) / 2;
    int paddingHeight = (lp.height - height) / 2;
    setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
    setImageDrawable(d);
  }

  /***
   * Sets the Zoom Out Type button.
   *
   */
  private void initialiseZoomOut() {
    Drawable d = getContext().getResources().getDrawable(R.drawable.zoom_out);
    int height = Screen.getInstance().height() * 66 / 1280;
    int width = height * 62 / 66;
    setScaleType(ScaleType.FIT_XY);
    int paddingWidth = (lp.width - width) / 2;
    int paddingHeight = (lp.height - height) / 2;
    setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
    setImageDrawable(d);
  }

  /***
   * Sets the Tick Type button.
   *
   */
  private void initialiseTick() {
    Drawable d = getContext().getResources().getDrawable(R.drawable.tick);
    // Scales from the button's own height rather than the screen: a 132-pixel button gives 132 *
    // 38 / 88 = 57 high and 132 * 48 / 88 = 72 wide.
    int height = lp.height * 38 / 88;
    int width = lp.height * 48 / 88;
    setScaleType(ScaleType.FIT_XY);
    int paddingWidth = (lp.width - width) / 2;
    int paddingHeight = (lp.height - height) / 2;
    setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
    setImageDrawable(d);
  }

  /***
   * Sets the Cross Type button.
   *
   */
  private void initialiseCross() {
    Drawable d = getContext().getResources().getDrawable(R.drawable.cross);
    int height = Screen.getInstance().height() * 36/1280;
    int width = Screen.getInstance().height() * 35/1280;
    setScaleType(ScaleType.FIT_XY);
    int paddingWidth = (lp.width - width) / 2;
    int paddingHeight = (lp.height - height) / 2;
    setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
    setImageDrawable(d);
  }

  @Override
  public void onAppColorChanged(int newColor) {
    // Re-enables the button and takes the color from the shared data, not from the newColor
    // argument.
    setEnabled(true);
    setColor(SharedFeechaData.getInstance().getCurrentColor());
  }

  public void blink() {
    // Hidden buttons do not blink. The reset color means the first run, 200 ms later, switches to
    // white.
    if(getVisibility() == View.VISIBLE) {
      blinkCount = 0;
      setColor(SharedFeechaData.getInstance().getCurrentColor());
      postDelayed(blinkRunnable, 200);
    }
  }

  public void setColor(int color) {
    this.color = color;
    setBackgroundColor(color);
  }

}
