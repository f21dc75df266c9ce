/*
 * Contract for opening a view's context menu on a short click.
 */
package com.mibedor.feecha.android;

import android.view.View;

public interface BaseContextMenuActivity {
	
	public void showContextMenuForShortClickOnly(View v);

}
