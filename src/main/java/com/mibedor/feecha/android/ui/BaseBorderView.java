/*
 * Views that can draw a border with a given color and size.
 */
package com.mibedor.feecha.android.ui;

public interface BaseBorderView {
    void setBorderProps(int borderColor, float yourViewBorderSize);
    void setShouldDrawBorder(boolean shouldDrawBorder);
}
