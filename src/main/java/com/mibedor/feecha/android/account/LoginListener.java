/*
 * Two callbacks told when the user becomes logged in or logged out.
 */
package com.mibedor.feecha.android.account;

public interface LoginListener {
    void didLogin();

    void didLogout();
}
