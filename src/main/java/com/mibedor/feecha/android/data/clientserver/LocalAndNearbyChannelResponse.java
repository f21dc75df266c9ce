/*
 * Carries a local channel and a nearby channel, the nearby location's id, and a flag per channel
 * saying whether it was suggested. Unknown JSON fields are ignored.
 */
package com.mibedor.feecha.android.data.clientserver;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LocalAndNearbyChannelResponse {

    private UserChannel nearby;
    private String nearbyLocationId;
    private UserChannel local;
    /**
     * The is-prefixed booleans are reached through isLocalSuggested/setLocalSuggested and
     * isNearbySuggested/setNearbySuggested. Jackson's bean naming turns these into the properties
     * localSuggested and nearbySuggested, so those are the JSON keys.
     */
    private boolean isLocalSuggested;
    private boolean isNearbySuggested;

    public UserChannel getLocal() {
        return local;
    }

    public void setLocal(UserChannel local) {
        this.local = local;
    }

    public UserChannel getNearby() {
        return nearby;
    }

    public void setNearby(UserChannel nearby) {
        this.nearby = nearby;
    }

    public boolean isLocalSuggested() {
        return isLocalSuggested;
    }

    public void setLocalSuggested(boolean isLocalSuggested) {
        this.isLocalSuggested = isLocalSuggested;
    }

    public boolean isNearbySuggested() {
        return isNearbySuggested;
    }

    public void setNearbySuggested(boolean isNearbySuggested) {
        this.isNearbySuggested = isNearbySuggested;
    }

    public String getNearbyLocationId() {
        return nearbyLocationId;
    }

    public void setNearbyLocationId(String nearbyLocationId) {
        this.nearbyLocationId = nearbyLocationId;
    }

}
