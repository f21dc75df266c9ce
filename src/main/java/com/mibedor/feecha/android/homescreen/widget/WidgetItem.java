/*
 * Holds a single public text value for one widget item.
 */
package com.mibedor.feecha.android.homescreen.widget;

public class WidgetItem {
    public String text;

    public WidgetItem(String text) {
        this.text = text;
    }
}
