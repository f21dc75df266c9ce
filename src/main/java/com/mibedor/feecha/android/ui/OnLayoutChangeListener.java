/*
 * A callback that receives a layout pass's changed flag and the new left, top, right and bottom
 * edges.
 */
package com.mibedor.feecha.android.ui;

public interface OnLayoutChangeListener {

    public void onLayout(boolean changed, int l, int t, int r, int b);

}
