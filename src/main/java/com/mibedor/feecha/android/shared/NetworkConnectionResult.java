/*
 * A callback contract for reporting a failed network call along with its response state.
 */
package com.mibedor.feecha.android.shared;

import com.mibedor.feecha.android.comms.HttpResponseState;

public interface NetworkConnectionResult {
	
	public void onNetworkCallFailure(HttpResponseState state);
	
}
