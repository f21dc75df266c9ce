/*
 * String type values for feecha searches: comment, trending and creation.
 */
package com.mibedor.feecha.android.data.clientserver;

public class FeechaSearchConstants {
    public static final String COMMENT_TYPE = "comment";

    public static final String TRENDING_TYPE = "trending";

    public static final String CREATION_TYPE = "creation";
}
