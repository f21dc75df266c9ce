// Stand-in for Google Maps' SupportMapFragment (play-services-maps as served has no getMap and needs androidx): a plain map pane.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws no map: its pane is one plain colour, and the GoogleMap it holds turns touches on it
 * into pans and marker taps.
 */
public class SupportMapFragment extends Fragment {

	private static final int PANE_COLOUR = Color.rgb(0xE5, 0xE3, 0xDF);

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View pane = new View(getActivity());
		pane.setBackgroundColor(PANE_COLOUR);
		getMap().attach(pane);
		return pane;
	}

	/**
	 * Null until the fragment is attached to its activity.
	 */
	public GoogleMap getMap() {
		if (map == null && getActivity() != null) {
			map = new GoogleMap(getActivity());
		}
		return map;
	}
}
