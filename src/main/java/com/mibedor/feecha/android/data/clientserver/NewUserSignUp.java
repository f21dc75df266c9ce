/*
 * Mutable request body for creating an account. It carries the profile, the initial location feeds
 * request, the device token and OS, the install time and a map of device details. Every field has
 * a getter and a setter, and nothing is validated here, so the caller must fill whatever the
 * server needs before sending.
 */
package com.mibedor.feecha.android.data.clientserver;

import java.util.Map;

/**
 * Body of a sign-up: the new profile with the feeds it starts with and the device it signs up
 * from. externalId and websiteStr are set only for a sign-up through an external account.
 */
public class NewUserSignUp {

    /**
     * A primitive long, so it reads 0 when never set.
     */
    private long installTimestamp;
    private Profile profile;
    /**
     * Asks for the feeds the new user starts with; null when the caller sets none.
     */
    private LocationFeedsRequest locationFeedsRequest;
    private String deviceToken;
    /**
     * Free text set by the caller; nothing here restricts its value.
     */
    private String os;
    private String externalId;
    private String websiteStr;
    /**
     * A plain string map rather than DeviceInfo, so its keys and values are whatever the caller
     * puts in.
     */
    private Map<String, String> deviceInfo;

    public long getInstallTimestamp() {
        return installTimestamp;
    }

    public void setInstallTimestamp(long installTimestamp) {
        this.installTimestamp = installTimestamp;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public LocationFeedsRequest getLocationFeedsRequest() {
        return locationFeedsRequest;
    }

    public void setLocationFeedsRequest(LocationFeedsRequest locationFeedsRequest) {
        this.locationFeedsRequest = locationFeedsRequest;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getWebsiteStr() {
        return websiteStr;
    }

    public void setWebsiteStr(String websiteStr) {
        this.websiteStr = websiteStr;
    }

    public Map<String, String> getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(Map<String, String> deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
