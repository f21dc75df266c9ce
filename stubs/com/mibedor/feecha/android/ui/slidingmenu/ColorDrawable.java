// Stands in for MenuDrawer's ColorDrawable (its copy of the platform's): hands on to android.graphics.drawable.ColorDrawable.
package com.mibedor.feecha.android.ui.slidingmenu;

public class ColorDrawable extends android.graphics.drawable.ColorDrawable {

	public ColorDrawable(int color) {
		super(color);
	}
}
