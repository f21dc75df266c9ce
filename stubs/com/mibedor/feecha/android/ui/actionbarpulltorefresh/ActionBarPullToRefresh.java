// Stands in for ActionBar-PullToRefresh's ActionBarPullToRefresh (not served): puts a PullToRefreshLayout round a view group's children.
package com.mibedor.feecha.android.ui.actionbarpulltorefresh;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.mibedor.feecha.android.ui.actionbarpulltorefresh.listeners.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class ActionBarPullToRefresh {

	public static SetupWizard from(Activity activity) {
		// activity is not kept, whereas the library uses it to show the header over the action
		// bar.
		return new SetupWizard();
	}

	public static class SetupWizard {

		private Options options;
		private ViewGroup viewGroupToInsertInto;
		private int[] pullableViewIds;
		private OnRefreshListener refreshListener;

		public SetupWizard options(Options options) {
			this.options = options;
			return this;
		}

		public SetupWizard insertLayoutInto(ViewGroup viewGroup) {
			viewGroupToInsertInto = viewGroup;
			return this;
		}

		public SetupWizard theseChildrenArePullable(int... viewIds) {
			pullableViewIds = viewIds;
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			refreshListener = listener;
			return this;
		}

		/**
		 * Moves the children of the view group given to insertLayoutInto into pullToRefreshLayout,
		 * which takes their place. Only pullable views inside it can be pulled: ids of views
		 * elsewhere are passed over.
		 */
		public void setup(PullToRefreshLayout pullToRefreshLayout) {
			if (viewGroupToInsertInto != null) {
				while (viewGroupToInsertInto.getChildCount() > 0) {
					View child = viewGroupToInsertInto.getChildAt(0);
					viewGroupToInsertInto.removeViewAt(0);
					pullToRefreshLayout.addView(child, child.getLayoutParams());
				}
				viewGroupToInsertInto.addView(pullToRefreshLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			List<View> pullableViews = new ArrayList<View>();
			if (pullableViewIds != null) {
				for (int id : pullableViewIds) {
					View view = pullToRefreshLayout.findViewById(id);
					if (view != null)
						pullableViews.add(view);
				}
			}
			pullToRefreshLayout.setup(options, refreshListener, pullableViews);
		}
	}
}
