/*
 * Holds the tokens that URL templates contain and the query-parameter names and values used with
 * them. Brace-wrapped values such as `{channelId}` are placeholders, swapped for real values by
 * string replacement (as `StatsServiceInitiator` does with `CHANNEL_ID` and `TIME`). Names ending
 * in `_QUERY`, plus `CACHE_CONTROL_QUERY`, are bare query keys with no braces. A placeholder must
 * appear in a template exactly as written here for replacement to find it.
 */
package com.mibedor.feecha.android.comms.serviceinitiator;

public class URLParamConstants
{
    public static final String ZOOM_LEVEL = "{zoomLevel}";
    public static final String CHANNEL_ID = "{channelId}";
    public static final String FEECHA_ID = "{feechaId}";
    public static final String COMMENT_ID = "{commentId}";
    public static final String USER_ID = "{userId}";
    public static final String DEVICE_TOKEN = "{deviceToken}";
    public static final String ADDRESS = "{address}";
    public static final String LOCATION_GEO = "{location}";
    public static final String LOCATION_ID = "{locationId}";
    public static final String LAT_LNG = "{latlng}";
    public static final String EMAIL = "{email}";
    public static final String DATE = "{date}";
    public static final String REGION = "{region}";
    public static final String BOT_NAME="{botName}";
    public static final String TOP = "{top}";
    public static final String LANGUAGE = "{language}";
    /**
     * No braces: this is a query key, not a token to replace.
     */
    public static final String NUM_COMMENTS_QUERY = "numComments";
    public static final String TIME = "{time}";
    public static final String NUM_HEARTS = "{numHearts}";
    public static final String TAG = "{tag}";
    public static final String FEED_ID = "{feedId}";
    public static final String TOP_QUERY = "top";
    public static final String FLAG = "{flag}";
    
    public static final String TEXT_TERM = "{term}";
    
    public static final String USERNAME = "{username}";
    
    public static final String NUM_RESULTS_QUERY = "numResults";
    /**
     * The only int constant here, a number of results rather than text to substitute.
     */
    public static final int DEFAULT_NUM_RESULTS = 25;
    /**
     * Placeholder form of the results count, distinct from the bare key `NUM_RESULTS_QUERY`.
     */
    public static final String NUM_RESULTS = "{numResults}";
    
    public static final String READ_QUERY = "read";
    /**
     * Short query key, again without braces.
     */
    public static final String CACHE_CONTROL_QUERY = "cc";     
}
