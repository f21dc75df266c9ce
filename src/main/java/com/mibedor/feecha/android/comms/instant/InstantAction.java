package com.mibedor.feecha.android.comms.instant;

/**
 * An action held by InstantActionManager.
 */
public class InstantAction {
}
