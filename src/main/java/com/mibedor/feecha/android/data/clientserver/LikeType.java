/*
 * A two-valued choice between liking and disliking.
 */
package com.mibedor.feecha.android.data.clientserver;

public enum LikeType {
    LIKE,DISLIKE
}
