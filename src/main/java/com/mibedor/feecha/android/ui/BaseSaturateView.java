/*
 * Views implementing this expose a saturated flag that callers can read and set.
 */
package com.mibedor.feecha.android.ui;

public interface BaseSaturateView
{
    boolean isSaturated();
    void setSaturated(boolean saturated);
}
