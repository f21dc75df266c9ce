/*
 * Subclasses supply onClick. The span keeps a pressed flag that only setPressed changes and picks
 * its colours from that flag each time the text is drawn.
 */
package com.mibedor.feecha.android.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable span drawn in one pair of text and background colours while it is pressed and in
 * another while it is not. LinkTouchMovementMethod presses and releases it.
 */
public abstract class TouchableSpan extends ClickableSpan {

	private boolean isPressed;
	private final int normalForeground;
	private final int pressedForeground;
	private final int normalBackground;
	private final int pressedBackground;

	public TouchableSpan(int normalForeground, int pressedForeground, int normalBackground, int pressedBackground) {
		this.normalForeground = normalForeground;
		this.pressedForeground = pressedForeground;
		this.normalBackground = normalBackground;
		this.pressedBackground = pressedBackground;
	}

	public void setPressed(boolean isPressed) {
		// Changes nothing on screen by itself: the text view must be redrawn, as
		// LinkTouchMovementMethod does after each touch event.
		this.isPressed = isPressed;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(isPressed ? pressedForeground : normalForeground);
		// super is not called, so the underline that ClickableSpan would add is not drawn.
		ds.bgColor = isPressed ? pressedBackground : normalBackground;
	}
}
