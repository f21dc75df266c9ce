/*
 * Receives a startup reply holding the user's location feeds, a flag for showing a what's-hot
 * view, and version strings for channels and neighbourhoods.
 */
package com.mibedor.feecha.android.data.clientserver;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * ignoreUnknown lets Jackson skip JSON fields this class does not declare instead of failing the
 * whole parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InitResponse {

    private List<UserLocationFeed> locationFeeds;
    /**
     * Jackson derives the property name shouldShowWhatsHot from isShouldShowWhatsHot and its
     * setter. The flag stays false when the reply omits it.
     */
    private boolean shouldShowWhatsHot;
    private String channelsVersion;
    private String neighbourhoodsVersion;

    public boolean isShouldShowWhatsHot() {
        return shouldShowWhatsHot;
    }

    public void setShouldShowWhatsHot(boolean shouldShowWhatsHot) {
        this.shouldShowWhatsHot = shouldShowWhatsHot;
    }

    public List<UserLocationFeed> getLocationFeeds() {
        return locationFeeds;
    }

    public void setLocationFeeds(List<UserLocationFeed> locationFeeds) {
        this.locationFeeds = locationFeeds;
    }

    public String getChannelsVersion() {
        return channelsVersion;
    }

    public void setChannelsVersion(String channelsVersion) {
        this.channelsVersion = channelsVersion;
    }

    public String getNeighbourhoodsVersion() {
        return neighbourhoodsVersion;
    }

    public void setNeighbourhoodsVersion(String neighbourhoodsVersion) {
        this.neighbourhoodsVersion = neighbourhoodsVersion;
    }

}
