/*
 * Callbacks for a cache change with its action and affected feechas, a user hearting a feecha, and
 * a newly created feecha.
 */
package com.mibedor.feecha.android.shared;

import com.mibedor.feecha.android.data.clientserver.Feecha;

import java.util.List;

public interface FeechaCacheListener 
{
	public void onFeechaCacheUpdate(FeechaCacheAction action, List<Feecha> items);
	public void onUserHeartFeecha(Feecha feecha, boolean shouldShowMsg);
	public void onUserCreatedNewFeecha(Feecha feecha);
}
