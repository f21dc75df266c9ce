/*
 * Cannot be changed after construction: all four values are set in the constructor and only
 * getters follow, so new credentials need a new instance.
 */
package com.mibedor.feecha.android.data.clientserver;

/**
 * Credentials of an external account (such as Facebook) that a login request carries.
 */
public class ExternalAccountInfo {

    private String externalId;
    private String website;
    private String accessToken;
    private String accountUsername;

    /**
     * The arguments are all Strings in the order id, website, token, username, so swapped
     * arguments compile without complaint.
     */
    public ExternalAccountInfo(String externalId, String website, String accessToken, String accountUsername) {
        this.externalId = externalId;
        this.website = website;
        this.accessToken = accessToken;
        this.accountUsername = accountUsername;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getWebsite() {
        return website;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccountUsername() {
        return accountUsername;
    }
}
