/*
 * Supplies list rows that each show a small image beside a username, built in code rather than
 * inflated from a layout. getView builds a row once through getCommentUsernameTextView, caches its
 * image and text children in a ViewHolder stored as the row's tag, and on reuse only rebinds them.
 * The text drops the first character of each item. The image URL is looked up in the supplied map
 * by the full, unchanged item string, so the map's keys must keep that first character.
 */
package com.mibedor.feecha.android.feechaview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.ui.FeechaFonts;
import com.mibedor.feecha.android.ui.ProfileIconView;
import com.mibedor.feecha.android.ui.UIUtil;
import com.mibedor.feecha.android.util.ColorUtil;
import com.mibedor.feecha.android.util.DimensionUtil;

import java.util.List;
import java.util.Map;

public class CommentUsernameAdapter extends ArrayAdapter<String> {

    /**
     * Caches the row's two child views so a recycled row is rebound without searching its
     * hierarchy again.
     */
    private static class ViewHolder {
        private ImageView image;
        private TextView text;
    }
    /**
     * Ids are assigned to the children by hand; both the findViewById calls in getView and the
     * RIGHT_OF rule in getCommentUsernameTextView depend on these values matching.
     */
    private static final int IMAGE_ID = 23;
    private static final int TEXT_ID = 24;
    private Map<String,String> usernameImageMap;
    private static final int TEXT_PADDING = DimensionUtil.getScreenProportionalWidth(20);
    /**
     * Computed once at class load; serves as the row height, the text height and the side of the
     * square image.
     */
    private static final int IMAGE_DIMENSIONS = DimensionUtil.getScreenProportionalHeight(110);
    /**
     * Shared by every row. resetViewBeforeLoading clears a recycled ImageView so the previous
     * item's picture is not shown while the new one loads.
     */
    private static DisplayImageOptions imageLoadingOptions = new DisplayImageOptions.Builder()
            .displayer(new SimpleBitmapDisplayer())
            .cacheInMemory()
            .cacheOnDisc()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading()
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    /**
     * resource and textViewResourceId only reach ArrayAdapter, since getView below builds its own
     * rows. The map is kept by reference, so later changes to it apply on the next bind.
     */
    public CommentUsernameAdapter(Context context, int resource, int textViewResourceId, List<String> objects, Map<String,String> usernameImageMap) {
        super(context,resource,textViewResourceId,objects);
        this.usernameImageMap = usernameImageMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup view = (ViewGroup)convertView;
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so a new one is built and its
        // holder attached as the tag.
        if (view == null){
            view = getCommentUsernameTextView(getContext());
            holder = new ViewHolder();
            holder.image = (ImageView)view.findViewById(IMAGE_ID);
            holder.text = (TextView)view.findViewById(TEXT_ID);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        String username = getItem(position);
        UIUtil.setBackground(view,ColorUtil.color(R.color.FeechaWhite),ColorUtil.color(R.color.FeechaSickGray));
        // An item such as "@anna" shows as "anna". An empty string is shown as is, because
        // substring(1) would throw on it.
        holder.text.setText(username.length() > 0 ? username.substring(1) : username);
        // The lookup uses the full item, e.g. "@anna", not the trimmed text shown.
        FeechaApp.getImageLoader().displayImage(usernameImageMap.get(username), holder.image, imageLoadingOptions);

        return view;
    }

    private static ViewGroup getCommentUsernameTextView(Context context) {
        RelativeLayout parent = new RelativeLayout(context);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IMAGE_DIMENSIONS);
        parent.setLayoutParams(lp);

        ProfileIconView imageView = new ProfileIconView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(IMAGE_DIMENSIONS, IMAGE_DIMENSIONS);
        imageView.setId(IMAGE_ID);
        imageView.setDimensions(IMAGE_DIMENSIONS,IMAGE_DIMENSIONS);
        imageView.enableFrame(false);
        imageView.setLayoutParams(imageParams);

        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(ColorUtil.color(R.color.FeechaAwesomeGrey));
        textView.setTypeface(FeechaFonts.getLight(context));
        textView.setPadding(TEXT_PADDING,0,0,0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setId(TEXT_ID);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IMAGE_DIMENSIONS);
        // The text sits right of the image and, with MATCH_PARENT width, takes the rest of the
        // row.
        textParams.addRule(RelativeLayout.RIGHT_OF,IMAGE_ID);
        textView.setLayoutParams(textParams);

        parent.addView(imageView);
        parent.addView(textView);

        return parent;
    }
}
