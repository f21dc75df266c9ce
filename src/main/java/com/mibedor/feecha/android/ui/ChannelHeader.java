/*
 * Plain TextView subclass: each constructor chains down to the three-argument one, which only
 * calls TextView, so it behaves exactly like a TextView.
 */
package com.mibedor.feecha.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ChannelHeader extends TextView
{
    public ChannelHeader(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    public ChannelHeader(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public ChannelHeader(Context context)
    {
        this(context, null);
    }
}
