/*
 * Holds the geometry part of a geocoded address as Jackson binds it from JSON: a point, a location
 * type string and a viewport. Its one computed value is the viewport's diagonal in kilometres,
 * measured corner to corner.
 */
package com.mibedor.feecha.android.data;

import com.mibedor.feecha.android.util.LatLongUtils;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Keys in the JSON that have no matching property are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class AddressGeometry
{
    private LatLonPoint location;
    /**
     * The underscore name makes Jackson, through `getLocation_type`/`setLocation_type`, map the
     * JSON key `location_type` directly.
     */
    private String location_type;
    private Viewport viewport;
    
    public LatLonPoint getLocation()
    {
        return location;
    }
    public void setLocation(LatLonPoint location)
    {
        this.location = location;
    }
    public String getLocation_type()
    {
        return location_type;
    }
    public void setLocation_type(String location_type)
    {
        this.location_type = location_type;
    }
    public Viewport getViewport()
    {
        return viewport;
    }
    public void setViewport(Viewport viewport)
    {
        this.viewport = viewport;
    }  
    
    /**
     * Measures from the northeast corner to the southwest corner. It returns 0.0 when the viewport
     * or either corner is missing, so a missing viewport looks the same as a zero-size one.
     */
    public double getDiagonalLengthInKM() 
    {
        double distance = 0.0;
        if (viewport != null &&
                viewport.getNortheast() != null &&
                viewport.getSouthwest() != null)
        {
            distance = LatLongUtils.getDistanceBetweenPointsKM(viewport.getNortheast().getLatitude(),
                    viewport.getNortheast().getLongitude(), viewport.getSouthwest().getLatitude(),
                    viewport.getSouthwest().getLongitude());
        }
        
        return distance;
    }
}
