/*
 * Login payload built either from a username and password or from external account info. Both
 * forms add an optional location, a fresh DeviceInfo and a feeds request.
 */
package com.mibedor.feecha.android.data.clientserver;

import com.mibedor.feecha.android.data.LatLonPoint;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginRequest {

    /**
     * The location is kept as text rather than a LatLonPoint, so it serializes as whatever
     * toDecimalString produced.
     */
    private String location;
    private String username;
    private String password;
    private ExternalAccountInfo externalAccountInfo;
    private DeviceInfo deviceInfo;
    private LocationFeedsRequest locationFeedsRequest;

    /**
     * The no-argument constructor lets a JSON mapper create an instance and fill it through the
     * setters.
     */
    public LoginRequest() {

    }

    /**
     * Password login. A null location leaves location null instead of failing, and each call
     * attaches a new DeviceInfo.
     */
    public LoginRequest(String username, String password, LatLonPoint location, LocationFeedsRequest locationFeedsRequest) {
        setUsername(username);
        setPassword(password);
        if (location != null) {
            setLocation(location.toDecimalString());
        }
        setDeviceInfo(new DeviceInfo());
        setLocationFeedsRequest(locationFeedsRequest);
    }

    /**
     * External-account login, which leaves username and password null. The location and DeviceInfo
     * handling match the password constructor.
     */
    public LoginRequest(ExternalAccountInfo externalAccountInfo, LatLonPoint location, LocationFeedsRequest locationFeedsRequest) {
        setExternalAccountInfo(externalAccountInfo);
        if (location != null) {
            setLocation(location.toDecimalString());
        }
        setDeviceInfo(new DeviceInfo());
        setLocationFeedsRequest(locationFeedsRequest);
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public ExternalAccountInfo getExternalAccountInfo() {
        return externalAccountInfo;
    }

    public void setExternalAccountInfo(ExternalAccountInfo externalAccountInfo) {
        this.externalAccountInfo = externalAccountInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public LocationFeedsRequest getLocationFeedsRequest() {
        return locationFeedsRequest;
    }

    public void setLocationFeedsRequest(LocationFeedsRequest locationFeedsRequest) {
        this.locationFeedsRequest = locationFeedsRequest;
    }

}
