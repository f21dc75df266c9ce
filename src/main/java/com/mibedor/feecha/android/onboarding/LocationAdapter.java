/*
 * Backed by the caller's list, which getAdapaterData returns. Flipping a row's selected flag in
 * that list and calling notifyDataSetChanged redraws the row.
 */
package com.mibedor.feecha.android.onboarding;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.mibedor.feecha.android.util.Screen;

import java.util.List;

/**
 * Adapter for the list of all locations. Each row is a LocationRowView showing the location name,
 * chosen or not.
 */
public class LocationAdapter extends ArrayAdapter<LocationAdapter.LocationAdapterData> {

	private List<LocationAdapterData> adapterData;

	public LocationAdapter(Context context, int textViewResourceId, List<LocationAdapterData> objects) {
		super(context, textViewResourceId, objects);
		adapterData = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocationRowView row;
		if (convertView == null) {
			row = new LocationRowView(getContext());
			// Rows are 90 px per 1280 px of screen height, as high as the list's footer.
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					(int) (0.07031250f * Screen.getInstance().height())));
		} else {
			// A recycled row already has its layout params. Text and chosen state are set below on
			// every call, so a reused row never shows its old location.
			row = (LocationRowView) convertView;
		}
		LocationAdapterData data = getItem(position);
		row.setText(data.locationDisplayName);
		row.setChoosen(data.selected);
		return row;
	}

	public List<LocationAdapterData> getAdapaterData() {
		return adapterData;
	}

	public static class LocationAdapterData {
		public String locationDisplayName;
		public boolean selected;
	}
}
