/*
 * Three values, GOOD, BAD and NEUTRAL, held in Feecha.status.
 */
package com.mibedor.feecha.android.data.clientserver;

public enum FeechaActionStatus {
    GOOD,
    BAD,
    NEUTRAL
}
