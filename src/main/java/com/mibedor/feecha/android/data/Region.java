/*
 * Lists four named regions as plain constants with no extra data.
 */
package com.mibedor.feecha.android.data;

public enum Region {
	Singapore, Japan, Malayasia_East, Malayasia_West
}
