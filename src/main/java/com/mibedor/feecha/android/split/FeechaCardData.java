/*
 * Card data of Type.FEECHA that carries one Feecha, which can be read back or replaced after
 * construction.
 */
package com.mibedor.feecha.android.split;

import com.mibedor.feecha.android.data.clientserver.Feecha;

public class FeechaCardData extends CardViewData {

	private Feecha feecha;

	public FeechaCardData(Feecha feecha){
		super(CardViewData.Type.FEECHA);
		setFeecha(feecha);
	}

	public Feecha getFeecha() {
		return feecha;
	}

	public void setFeecha(Feecha feecha) {
		this.feecha = feecha;
	}

}
