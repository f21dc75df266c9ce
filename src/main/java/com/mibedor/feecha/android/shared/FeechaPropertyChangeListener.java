/*
 * Callback receiving a feecha whose color has changed.
 */
package com.mibedor.feecha.android.shared;

import com.mibedor.feecha.android.data.clientserver.Feecha;

public interface FeechaPropertyChangeListener 
{
	public void onFeechaColorChanged(Feecha feecha);
}
