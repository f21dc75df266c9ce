/*
 * Five feecha kinds, CHAT through AD, plus NONE.
 */
package com.mibedor.feecha.android.data.clientserver;

public enum FeechaType {

    CHAT,
    CURATED,
    ADMIN,
    AD,
    NONE;
    
}
