/*
 * Holds what a client sends when starting up: a timezone offset, a location and a nested feeds
 * request. It is a plain holder whose setters store values without checks.
 */
package com.mibedor.feecha.android.data.clientserver;

import com.mibedor.feecha.android.data.LatLonPoint;

public class InitRequest {

    /**
     * Kept as a double, so an offset with a fraction can be carried. This class does not fix the
     * unit.
     */
    private double timezoneOffset;
    private LatLonPoint location;
    private LocationFeedsRequest feedsRequest;

    public double getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTimezoneOffset(double timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public LatLonPoint getLocation() {
        return location;
    }

    public void setLocation(LatLonPoint location) {
        this.location = location;
    }

    public LocationFeedsRequest getFeedsRequest() {
        return feedsRequest;
    }

    public void setFeedsRequest(LocationFeedsRequest feedsRequest) {
        this.feedsRequest = feedsRequest;
    }

}
