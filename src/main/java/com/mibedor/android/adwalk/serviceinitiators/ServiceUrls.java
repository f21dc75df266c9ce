package com.mibedor.android.adwalk.serviceinitiators;

public class ServiceUrls {
    public static final String DEV = "https://api-dev.example";
    public static final String PRODUCTION = System.getProperty("feecha.server", "https://api.example");
    public static final String PRODUCTION_TEST = "https://2-3-15-dot-api.example";

    public static final String SERVER_URL = PRODUCTION;

    public static final String SERVER_URL_REST = SERVER_URL + "/rest";
    /**
     * Set when the class initialises: the feecha.server system property, when given, takes the
     * place of PRODUCTION.
     */
    public static final String CLIENT = ServiceUrls.SERVER_URL_REST + "/pb";
}
