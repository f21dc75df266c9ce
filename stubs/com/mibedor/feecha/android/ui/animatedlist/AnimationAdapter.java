// Stands in for ListViewAnimations' AnimationAdapter under the package the app imports: hands on to the served library (com.nhaarman.listviewanimations 2.6.0).
package com.mibedor.feecha.android.ui.animatedlist;

import android.widget.BaseAdapter;

public abstract class AnimationAdapter extends com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter {

	public AnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}
}
