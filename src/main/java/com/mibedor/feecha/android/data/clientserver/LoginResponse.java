/*
 * Receives a login reply: the user's profile and session, several account flags, the user's
 * location feeds and nearby interests. Unknown JSON fields are ignored.
 */
package com.mibedor.feecha.android.data.clientserver;

import java.util.List;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponse {

    private Profile profile;
    private UserSession session;
    /**
     * Jackson names these properties from the accessors, not the fields.
     * isTempPassword/setTempPassword map to tempPassword, and isNotificationsOn/setNotificationsOn
     * map to notificationsOn.
     */
    private boolean isTempPassword;
    private boolean isNotificationsOn;
    /**
     * Here the accessor pair isInstagramConnectOn/setInstagramConnectOn yields a property name
     * equal to the field name.
     */
    private boolean instagramConnectOn;
    private List<UserLocationFeed> userLocationFeeds;
    private Set<String> nearbyInterests;

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public UserSession getSession() {
        return session;
    }

    public void setSession(UserSession session) {
        this.session = session;
    }

    public boolean isTempPassword() {
        return isTempPassword;
    }

    public void setTempPassword(boolean isTempPassword) {
        this.isTempPassword = isTempPassword;
    }

    public boolean isNotificationsOn() {
        return isNotificationsOn;
    }

    public void setNotificationsOn(boolean isNotificationsOn) {
        this.isNotificationsOn = isNotificationsOn;
    }

    public boolean isInstagramConnectOn() {
        return instagramConnectOn;
    }

    public void setInstagramConnectOn(boolean instagramConnectOn) {
        this.instagramConnectOn = instagramConnectOn;
    }

    public List<UserLocationFeed> getUserLocationFeeds() {
        return userLocationFeeds;
    }

    public void setUserLocationFeeds(List<UserLocationFeed> userLocationFeeds) {
        this.userLocationFeeds = userLocationFeeds;
    }

    public Set<String> getNearbyInterests() {
        return nearbyInterests;
    }

    public void setNearbyInterests(Set<String> nearbyInterests) {
        this.nearbyInterests = nearbyInterests;
    }

}
