/*
 * Kinds of change a cache update reports to FeechaCacheListener.
 */
package com.mibedor.feecha.android.shared;

public enum FeechaCacheAction 
{
	FeechaCacheAdd,
	FeechaCacheDelete,
	FeechaCacheRefresh,
	FeechaCacheUpdate,
	FeechaCacheNoChange
}
