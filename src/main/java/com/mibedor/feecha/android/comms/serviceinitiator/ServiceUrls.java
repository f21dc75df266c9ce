/*
 * Holds the server base address and the REST endpoint roots that the service initiators build
 * their paths on. PRODUCTION can be overridden with the feecha.server system property, and
 * SERVER_URL starts equal to it. Every final endpoint root is derived from SERVER_URL when the
 * class initializes.
 */
package com.mibedor.feecha.android.comms.serviceinitiator;

public class ServiceUrls
{
    public static final String  DEV        	= "https://dev.example";
    public static final String SERVER_REST_PREFIX = "rest";
    public static String PRODUCTION = System.getProperty("feecha.server", "https://prod.example");
    public static String PRODUCTION_TEST = "https://test.prod.example";
    public static String SERVER_URL = PRODUCTION;
    /**
     * The roots nest as SERVER_URL + "/rest/v2" + segment, so PROFILE is SERVER_URL +
     * "/rest/v2/user".
     */
    public static final String SERVER_REST_URL = SERVER_URL + "/" + SERVER_REST_PREFIX + "/v2";
    
    public static final String ADMIN = SERVER_REST_URL + "/admin";
    public static final String SEARCH = SERVER_REST_URL + "/search";
    public static final String PROFILE = SERVER_REST_URL + "/user";
    public static final String CHANNEL = SERVER_REST_URL + "/channel";
    public static final String LOCATION_FEED = CHANNEL + "/locationfeed";
    public static final String FEECHA = SERVER_REST_URL + "/feecha";
    public static final String FEECHA_SEARCH = SEARCH + "/feecha";
    public static final String CHAT = SERVER_REST_URL + "/chat";
    public static final String COMMENT = SERVER_REST_URL + "/comment";
    public static final String LOCATION = SERVER_REST_URL + "/location";
    public static final String STATS = SERVER_REST_URL + "/clientstats";
    /**
     * MEDIA skips the "/v2" level and sits at SERVER_URL + "/rest/media".
     */
    public static final String MEDIA = SERVER_URL + "/rest/media";
    public static final String GENERAL = SERVER_REST_URL + "/gen";
    public static final String FEEL_GOOD = ADMIN + "/feelgood";

    /**
     * Toggles SERVER_URL between PRODUCTION and DEV. Any other value, including PRODUCTION_TEST,
     * switches to PRODUCTION. The final roots above keep the values computed at class
     * initialization.
     */
    public static void switchServer()
    {
        SERVER_URL = SERVER_URL.equals(PRODUCTION) ? DEV : PRODUCTION;
    }
}
