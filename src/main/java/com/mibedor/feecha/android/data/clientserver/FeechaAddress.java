/*
 * Holds a feecha's display address. The list constructor hands the parsing to GoogleAddress
 * helpers, one per field, over the same geocode results. The empty constructor and setters let
 * Jackson build instances. equals and hashCode cover all four fields through null-safe Objects
 * helpers, so instances serve as map keys while they stay unchanged.
 */
package com.mibedor.feecha.android.data.clientserver;

import com.mibedor.feecha.android.data.GoogleAddress;
import com.mibedor.feecha.android.data.LatLonPoint;

import java.util.List;
import java.util.Objects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The readable place of a feecha, taken from the reverse geocode of its location: the street as
 * the place name, and the city and country. Equal addresses have the same names and location.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeechaAddress {

    private String placeDisplayName;
    private String city;
    private String country;
    private LatLonPoint location;

    /**
     * Needed by Jackson, which creates the object first and then calls the setters.
     */
    public FeechaAddress() {
    }

    public FeechaAddress(List<GoogleAddress> addresses, LatLonPoint location) {
        this.placeDisplayName = GoogleAddress.getStreetFromGoogleAddresses(addresses);
        this.city = GoogleAddress.getCityFromGoogleAddresses(addresses);
        this.country = GoogleAddress.getCountryFromGoogleAddresses(addresses);
        // The location is stored as given and is not taken from the geocode results.
        this.location = location;
    }

    public String getPlaceDisplayName() {
        return placeDisplayName;
    }

    public void setPlaceDisplayName(String placeDisplayName) {
        this.placeDisplayName = placeDisplayName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public LatLonPoint getLocation() {
        return location;
    }

    public void setLocation(LatLonPoint location) {
        this.location = location;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FeechaAddress)) {
            return false;
        }
        FeechaAddress other = (FeechaAddress) o;
        // Objects.equals treats two nulls as equal, so addresses that both lack a city still match
        // on that field; location compares through LatLonPoint.equals.
        return Objects.equals(placeDisplayName, other.placeDisplayName) && Objects.equals(city, other.city)
                && Objects.equals(country, other.country) && Objects.equals(location, other.location);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields equals compares, so equal addresses hash alike.
        return Objects.hash(placeDisplayName, city, country, location);
    }
}
