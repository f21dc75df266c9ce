/*
 * Renders suggestion strings as fixed-height, clickable rows whose size, padding and font scale
 * with the screen. Row views are styled once when inflated and reused afterwards; each bind only
 * sets the text and the tag. The mode field controls both binding and filtering: interest mode
 * shows the raw string, while location mode puts a localized "around" label on its own line above
 * it. The position stored in each row's tag lets the shared click listener tell which row was
 * tapped.
 */
package com.mibedor.feecha.android.channelview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.ui.CustomFilterArrayAdater;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.util.Screen;

import java.util.ArrayList;
import java.util.List;

public class HintAdapter extends CustomFilterArrayAdater<String> {
    public static final int INTEREST_HINT = 0;
    public static final int LOCATION_HINT = 1;
    /**
     * Fraction of screen height used as the text size in pixels; for example, a 1920-pixel-tall
     * screen gives 75 px text.
     */
    public static final float FONT_T0_SCREEN_HEIGHT_RATIO = 0.0390625f;
    private View.OnClickListener listener;
    
    private List<String> mOriginalValues;
    /**
     * Defaults to 0, so a new adapter starts in interest mode until setMode is called.
     */
    private int mode;
    private int resourceId;

    public HintAdapter(Context context, int textViewResourceId, List<String> objects, View.OnClickListener listener) {
        super(context, textViewResourceId, objects);
        this.resourceId = textViewResourceId;
        this.listener = listener;
        this.mOriginalValues = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {       
        TextView tv;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

            tv = (TextView)vi.inflate(resourceId, null);
            convertView = tv;

            tv.setTypeface(FeechaFonts.getLight(getContext()));
            tv.setMaxLines(2);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextColor(getContext().getResources().getColor(R.color.FeechaAwesomeGrey));
            // Multiplying before dividing keeps integer precision; for example, 116 * 1920 / 1280
            // = 174 px row height.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 116 * Screen.getInstance().height() / 1280);
            tv.setLayoutParams(lp);
            tv.setBackgroundColor(getContext().getResources().getColor(R.color.FeechaInterestsTurquoise));

            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            tv.setPadding((int) (0.04f * Screen.getInstance().width()), 0, 0, 0);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_T0_SCREEN_HEIGHT_RATIO * Screen.getInstance().height()));

            // The listener is attached only when a view is first inflated, so recycled views keep
            // it without rebinding.
            if (listener!=null)
                tv.setOnClickListener(listener);

        } else {
            tv = (TextView) convertView;
        }

        if(mode==INTEREST_HINT)
            tv.setText(getItem(position));
        else {
            String toShow = getContext().getString(R.string.ChannelView_around) + "\n"
                    + getItem(position);

            final SpannableStringBuilder spannable = new SpannableStringBuilder(toShow);

            tv.setText(spannable);
        }

        // Reset on every bind because recycled views would otherwise report the position of their
        // previous row.
        tv.setTag(Integer.valueOf(position));
            
        return convertView;
    }

    public int getMode() {
        return mode;
    }
    
    public void setMode(int mode) {
        this.mode=mode;
    }
    
    @Override
    protected ArrayList<String> filterList(String prefixString, ArrayList<String> mOriginalValues) {
        ArrayList<String> newValues = super.filterList(prefixString, mOriginalValues);

        // The comparison ignores case, and a null prefix never adds the picks entry.
        if (prefixString!=null && prefixString.equalsIgnoreCase(UserChannel.CLIENT_ALL) && mode==INTEREST_HINT) {
            if (newValues == null)
                newValues = new ArrayList<String>();
            newValues.add(UserChannel.FEECHA_PICKS);
        }
        
        return newValues;
    }
}
