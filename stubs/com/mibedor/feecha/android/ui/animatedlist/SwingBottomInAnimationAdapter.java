// Stands in for ListViewAnimations' SwingBottomInAnimationAdapter under the package the app imports: takes its animators from the served library's (com.nhaarman.listviewanimations 2.6.0).
package com.mibedor.feecha.android.ui.animatedlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;

public class SwingBottomInAnimationAdapter extends AnimationAdapter {

	private final com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter swingBottomIn;

	public SwingBottomInAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
		swingBottomIn = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(baseAdapter);
	}

	@Override
	public Animator[] getAnimators(ViewGroup parent, View view) {
		return swingBottomIn.getAnimators(parent, view);
	}
}
