/*
 * Names the five channel kinds; ChannelFeed sets its main channel to COMBINED.
 */
package com.mibedor.feecha.android.data.clientserver;

public enum ChannelType {
	INTEREST, PEOPLE, PRIMARY, COMBINED, LOCKED
}
