package com.mibedor.android.adwalk.serviceinitiators;

public class ServiceUrls {
    public static final String DEV = "https://api-dev.example";
    public static final String PRODUCTION = "https://api.example";
    public static final String PRODUCTION_TEST = "https://2-3-15-dot-api.example";

    public static final String SERVER_URL = PRODUCTION;

    public static final String SERVER_URL_REST = SERVER_URL + "/rest";
    /**
     * These are compile-time constants inlined into the classes that use them, so changing one
     * means rebuilding those too.
     */
    public static final String CLIENT = ServiceUrls.SERVER_URL_REST + "/pb";
}
