/*
 * Enumerates six share targets, each holding a lowercase display name passed to its constructor.
 */
package com.mibedor.feecha.android.data.clientserver;

public enum ShareWebsites {
    FACEBOOK ("facebook"),
    TWITTER("twitter"),
    TUMBLR("tumblr"),
    BLOGGER("blogger"),
    WORDPRESS ("wordpress"),
    INSTAGRAM("instagram");

    public String displayName;

    ShareWebsites(String displayName) {
        this.displayName = displayName;
    }
}
