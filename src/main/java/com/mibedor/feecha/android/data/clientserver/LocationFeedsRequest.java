/*
 * Describes the feeds a client already follows so the server can answer relative to it. It holds
 * per-key sets of feed ids, per-key maps of last-unread timestamps, and a set of nearby interests.
 */
package com.mibedor.feecha.android.data.clientserver;

import java.util.Map;
import java.util.Set;

public class LocationFeedsRequest {

    /**
     * A two-level map: outer string key, then inner string key, then a Long timestamp. Values are
     * stored as given, without copying or validation.
     */
    private Map<String, Map<String, Long>> lastUnreadTimestamps;
    private Map<String, Set<String>> locationFeeds;
    private Set<String> nearbyInterests;

    public Map<String, Map<String, Long>> getLastUnreadTimestamps() {
        return lastUnreadTimestamps;
    }

    public void setLastUnreadTimestamps(Map<String, Map<String, Long>> lastUnreadTimestamps) {
        this.lastUnreadTimestamps = lastUnreadTimestamps;
    }

    public Map<String, Set<String>> getLocationFeeds() {
        return locationFeeds;
    }

    public void setLocationFeeds(Map<String, Set<String>> locationFeeds) {
        this.locationFeeds = locationFeeds;
    }

    public Set<String> getNearbyInterests() {
        return nearbyInterests;
    }

    public void setNearbyInterests(Set<String> nearbyInterests) {
        this.nearbyInterests = nearbyInterests;
    }

}
