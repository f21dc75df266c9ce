/*
 * Two-value state, ON or OFF, carrying no other data.
 */
package com.mibedor.feecha.android.ui;

public enum ButtonState
{
    ON, OFF;
}
