/*
 * Captures device details in field initialisers, so every new instance reads Build, shared data
 * and app resources at construction. The details are then exposed only through getters.
 */
package com.mibedor.feecha.android.data.clientserver;

import android.os.Build;

import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.shared.SharedFeechaData;

/**
 * Describes this device in a login request. It fills itself in when built, with the same details
 * sign-up sends.
 */
public class DeviceInfo {

    private String model = Build.MODEL;
    private String manufacturer = Build.MANUFACTURER;
    private String device = Build.DEVICE;
    /**
     * Read once when the object is built, so a device token stored later is not reflected, and
     * SharedFeechaData must already be usable.
     */
    private String deviceToken = SharedFeechaData.getInstance().getDeviceToken();
    private String os = "Android";
    /**
     * The SDK level as a string, such as "19", not the release name.
     */
    private String osVersion = "" + Build.VERSION.SDK_INT;
    /**
     * Needs FeechaApp's context to exist when the object is built.
     */
    private String feechaVersion = FeechaApp.getAppContext().getString(R.string.versionName);

    public String getModel() {
        return model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getDevice() {
        return device;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getFeechaVersion() {
        return feechaVersion;
    }
}
