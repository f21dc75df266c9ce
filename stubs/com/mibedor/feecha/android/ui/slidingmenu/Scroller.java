// Stands in for MenuDrawer's Scroller (its copy of the platform's): hands on to android.widget.Scroller.
package com.mibedor.feecha.android.ui.slidingmenu;

import android.content.Context;

public class Scroller extends android.widget.Scroller {

	public Scroller(Context context) {
		super(context);
	}
}
