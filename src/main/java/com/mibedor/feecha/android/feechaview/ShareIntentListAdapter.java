/*
 * Lists share targets as rows of icon and label, one per ResolveInfo, inflating the given row
 * layout and reusing recycled rows through a ViewHolder tag.
 */
package com.mibedor.feecha.android.feechaview;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.ui.UIUtil;
import com.mibedor.feecha.android.util.ColorUtil;

import java.util.List;

public class ShareIntentListAdapter extends ArrayAdapter<ResolveInfo> {

    private List<ResolveInfo> objects;
    private int resourceId;
    public ShareIntentListAdapter(Context context, int resource, List<ResolveInfo> objects) {
        super(context, resource, objects);
        resourceId = resource;
        this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // Only new rows are inflated and styled. Recycled rows keep the holder, text colour and
        // background set here, so only label and icon change per position.
        if(rowView==null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the row layout's own root layout params are not applied
            // at this point.
            rowView = inflater.inflate(resourceId, null);
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.icon = (ImageView) rowView.findViewById(R.id.shareImage);
            viewHolder.textView = (TextView) rowView.findViewById(R.id.shareName);

            viewHolder.textView.setTextColor(getContext().getResources().getColor(R.color.FeechaAwesomeGrey));

            UIUtil.setBackground(rowView, ColorUtil.color(R.color.FeechaTurquoise), ColorUtil.color(R.color.FeechaWhite));

            rowView.setTag(viewHolder);
        }

        ResolveInfo info = objects.get(position);
        ViewHolder holder = (ViewHolder)rowView.getTag();

        // Label and icon are loaded from the PackageManager on every bind, for the activity this
        // ResolveInfo describes.
        String label = info.activityInfo.loadLabel(getContext().getPackageManager()).toString();

        holder.textView.setText(label);
        holder.icon.setImageDrawable(info.activityInfo.loadIcon(getContext().getPackageManager()));

        return rowView;
    }



    /**
     * Caches the two child views so findViewById runs once per row, not once per bind.
     */
    static class ViewHolder {
        private ImageView icon;
        private TextView textView;
    }
}
