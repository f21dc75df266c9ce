package com.mibedor.feecha.android.ui;

/**
 * Implemented by views that keep colors tied to the app color.
 */
public interface BaseChangeableColorView {

    /**
     * This method just need to update the colors this view holds for the
     * given param.
     */
    public void onAppColorChanged(int colorRes);

}
