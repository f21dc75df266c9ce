/*
 * Callbacks for a login flow's outcomes: success with the parsed response, failure with network
 * state and raw body, and logout.
 */
package com.mibedor.feecha.android.account;

import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.data.clientserver.LoginResponse;

public interface LoginDelegate {
    public void onLoginSuccess(LoginResponse res);
    public void onLoginFail(HttpResponseState networkState, String response);
    public void onLogout();
}
