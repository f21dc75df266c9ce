/*
 * Bean that Jackson fills from the login response, ignoring extra fields.
 */
package com.mibedor.feecha.android.data.clientserver;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The session a login opens: the token the auth header is built from, and when it expires (epoch
 * milliseconds).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSession {

    private String token;
    /**
     * A missing expiryTime leaves this primitive at 0, the epoch, so any comparison with the
     * current time treats it as past.
     */
    private long expiryTime;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }
}
