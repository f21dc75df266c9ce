/*
 * Clickable span that turns off underlining and applies an optional typeface before handing the
 * paint to TouchableSpan, which receives the normal and pressed foreground and background colours.
 */
package com.mibedor.feecha.android.ui;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.widget.TextView;

public abstract class BaseTouchableSpan extends TouchableSpan
{
    private Typeface font;
    
    public BaseTouchableSpan(TextView textView, int normalForeground, int pressedForeground, int normalBackground, int pressedBackground)
    {
        super(normalForeground, pressedForeground, normalBackground, pressedBackground);
    }
    
    public BaseTouchableSpan(TextView textView, Typeface typeface, int normalForeground, int pressedForeground, int normalBackground, int pressedBackground)
    {
        super(normalForeground, pressedForeground, normalBackground, pressedBackground);
        
        font = typeface;
        // Only this constructor installs LinkTouchMovementMethod on the view, and only when a view
        // is given.
        if (textView != null)
            textView.setMovementMethod(LinkTouchMovementMethod.getInstance());
    }
    
    @Override public void updateDrawState(TextPaint ds)
    {
        ds.setUnderlineText(false);
        CustomTypefaceSpan.applyCustomTypeFace(ds, font);
        // Called last, so TouchableSpan's colour handling gets the paint after the underline and
        // typeface are set.
        super.updateDrawState(ds);
    }
}
