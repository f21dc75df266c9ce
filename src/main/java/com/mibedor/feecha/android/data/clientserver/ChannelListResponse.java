/*
 * Holds a version string, a list of channel feeds and a set of nearby interests for Jackson to
 * bind. Unknown JSON properties are ignored when reading, and null fields are left out when
 * writing.
 */
package com.mibedor.feecha.android.data.clientserver;

import java.util.List;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonWriteNullProperties(value=false)
public class ChannelListResponse {

	private String version;
	private List<ChannelFeed> channelFeeds;
	private Set<String> nearbyInterests;
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	/**
	 * The stored list itself is returned, not a copy, so a caller's changes alter this response.
	 */
	public List<ChannelFeed> getChannelFeeds() {
		return channelFeeds;
	}
	public void setChannelFeeds(List<ChannelFeed> channelFeeds) {
		this.channelFeeds = channelFeeds;
	}
	public Set<String> getNearbyInterests() {
		return nearbyInterests;
	}
	public void setNearbyInterests(Set<String> nearbyInterests) {
		this.nearbyInterests = nearbyInterests;
	}
	
	
}
