/*
 * Models a location channel feed built from server channel data: a location id and name, a set of
 * interest tags, unread counts per interest, and optional bounds. convert turns each ChannelFeed's
 * main channel and sub-channels into a feed, and fills unread counts for every non-admin Interest
 * option. createId builds the feed id from the location id, then "____", then the sorted interests
 * joined by commas. The static parsers split such ids back into their parts. Static predicates
 * classify a feed as Singapore, nearby or a neighbourhood, using its name and its type.
 */
package com.mibedor.feecha.android.data.clientserver;

import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.data.LatLonPoint;
import com.mibedor.feecha.android.onboarding.Interest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserLocationFeed extends UserFeed implements Comparable<UserLocationFeed>{
	
	/**
	 * Read once from the app's string resources when the class is first loaded, so the app context
	 * must exist by then. isLocationFeedNearby compares display names against it without regard to
	 * case.
	 */
	public static final String NEARBY = FeechaApp.getAppContext().getString(
			R.string.UserChannel_nearby);
	public static final String SINGAPORE = "singapore";
	/**
	 * The first corner holds both the larger latitude and the larger longitude, 1.4708809 and
	 * 104.0856805.
	 */
	public static final BoundingBox SINGAPORE_BOUNDING_BOX = new BoundingBox(
			new LatLonPoint(1.4708809, 104.0856805), new LatLonPoint(
					1.166398, 103.6056246));
	
	private String locationId;
	private String locationName;
	/**
	 * Interest tags of this feed; they make up the id in generateFeedId and choose which counts
	 * getUnreadCount adds up.
	 */
	private Set<String> feedInterests;
	/**
	 * Unread count per interest option; the setter and convert both keep it as a TreeMap, so its
	 * keys are in sorted order.
	 */
	private Map<String, Integer> interestUnreadCounts;
	private BoundingBox channelBounds;
	private List<LatLonPoint> boundaryPoints;
	
	public String getLocationId() {
		return locationId;
	}
	
	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}
	
	public String getLocationName() {
		return locationName;
	}
	
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	
	public Set<String> getFeedInterests() {
		return feedInterests;
	}

	public void setFeedInterests(Set<String> feedInterests) {
		this.feedInterests = feedInterests;
	}
	
	public Map<String, Integer> getInterestUnreadCounts() {
		return interestUnreadCounts;
	}
	
	public void setInterestUnreadCounts(Map<String, Integer> interestUnreadCounts) {
		// A map of any other kind is copied into a TreeMap; a TreeMap is stored as given, and null
		// is stored as null.
		if(interestUnreadCounts != null && !(interestUnreadCounts instanceof TreeMap)) {
			interestUnreadCounts = new TreeMap<String, Integer>(interestUnreadCounts);
		}
		this.interestUnreadCounts = interestUnreadCounts;
	}
	
	public BoundingBox getChannelBounds() {
		return channelBounds;
	}
	
	public void setChannelBounds(BoundingBox channelBounds) {
		this.channelBounds = channelBounds;
	}
	
	public List<LatLonPoint> getBoundaryPoints() {
		return boundaryPoints;
	}
	
	public void setBoundaryPoints(List<LatLonPoint> boundaryPoints) {
		this.boundaryPoints = boundaryPoints;
	}

	/* (non-API)
	 * @see UserFeed#getType()
	 */
	@Override
	public Type getType() {
		// An unset type reads as CUSTOM_FEED, so isChannelNeighnourhood also accepts such a feed
		// unless it is named Singapore.
		return type == null ? Type.CUSTOM_FEED : type;
	}

	public void setType(Type type) {
		this.type = type;
	}
	
	protected String generateDisplayName() {
		return locationName;
	}
	
	/* (non-API)
	 * @see UserFeed#generateFeedId()
	 */
	@Override
	protected String generateFeedId() {
		// The id depends only on the location id and the interest set, so two feeds with the same
		// location and the same interests in any order share an id.
		return createId(locationId, feedInterests);
	}

	/* (non-API)
	 * @see UserFeed#getUnreadCount()
	 */
    @Override
	public int getUnreadCount() {
		// Returns 0 when there are no interests or no counts. Otherwise it adds each interest's
		// count, and a missing key adds 0: interests {art, food} with counts {art=2, music=5} give
		// 2.
		int num = 0;
		if(feedInterests == null || feedInterests.size() <= 0 || interestUnreadCounts == null) {
			return num;
		}
		for(String feedInterest : feedInterests) {
			num += interestUnreadCounts.get(feedInterest) == null ? 0 : interestUnreadCounts.get(feedInterest);
		}
		return num;
	}

	/**
	 * Returns null for a null channel. The display name is the location name lower-cased with
	 * Locale.US, while locationName keeps its original case.
	 */
	public static UserLocationFeed convert(UserChannel userChannel, List<UserChannel> subChannels) {
		UserLocationFeed locationFeed = null;
		if(userChannel != null) {
			locationFeed = new UserLocationFeed();
			locationFeed.setBoundaryPoints(userChannel.getBoundaryPoints());
			locationFeed.setChannelBounds(userChannel.getChannelBounds());
			locationFeed.setDisplayName(userChannel.getLocationName().toLowerCase(Locale.US));
			
			// get unread counts map
			Map<String, Integer> unreadChannelCounts = new TreeMap<String, Integer>();
			// Counts cover every non-admin Interest option, not only this channel's interests;
			// getUnreadCount later adds only the ones in feedInterests.
			for (Interest interest : Interest.values()) {
				if(!interest.isAdminOption()) {
					unreadChannelCounts.put(interest.getOption(),
							UserChannel.getUnreadCount(subChannels, interest.getOption()));
				}
			}
			// Set on the field directly, since the map is already a TreeMap.
			locationFeed.interestUnreadCounts = unreadChannelCounts;
			locationFeed.setLocationId(userChannel.getLocationId());
			locationFeed.setLocationName(userChannel.getLocationName());
			locationFeed.setFeedInterests(userChannel.getInterests());
			
			locationFeed.setType(Type.CUSTOM_FEED);
		}
		return locationFeed;
	}
	
	public static List<UserLocationFeed> convert(List<ChannelFeed> userChannels) {
		// A null or empty input gives null, not an empty list. Entries whose main channel is null
		// are dropped, so a non-null result can still be empty.
		if(userChannels == null || userChannels.size() <= 0) {
			return null;
		}
		List<UserLocationFeed> list = new ArrayList<UserLocationFeed>();
		for(ChannelFeed channelFeed : userChannels) {
			UserLocationFeed locationFeed = convert(channelFeed.getMainChannel(), channelFeed.getSubChannels());
			if(locationFeed != null) {
				list.add(locationFeed);
			}
		}
		
		return list;
	}
	
	/**
	 * A null feed or a null name gives false; otherwise the name is matched against "singapore"
	 * without regard to case.
	 */
	public static boolean isLocationFeedSingapore(UserLocationFeed locationFeed) {
		return locationFeed != null
				&& locationFeed.getLocationName() != null
				&& locationFeed.getLocationName().equalsIgnoreCase(SINGAPORE);
	}
	
	/**
	 * True for any non-null feed whose type is neither PEOPLE nor PRIMARY and that is not the
	 * Singapore feed.
	 */
	public static boolean isChannelNeighnourhood(UserLocationFeed locationFeed) {
		return locationFeed != null && locationFeed.getType() != Type.PEOPLE 
				&& locationFeed.getType() != Type.PRIMARY && !isLocationFeedSingapore(locationFeed);
	}
	
	public static boolean isLocationFeedNearby(UserLocationFeed locationFeed) {
		// Uses the display name rather than the location name; a null display name gives false,
		// since equalsIgnoreCase returns false for null.
		return locationFeed != null && NEARBY.equalsIgnoreCase(locationFeed.getDisplayName());
	}
	
	/**
	 * Interests are trimmed, lower-cased, de-duplicated and sorted, and nulls are skipped, so the
	 * same set in any order gives the same id. For example, "loc1" with [" Food", "food", null,
	 * "art"] gives "loc1____art,food", and no interests give "loc1____". locationNameId must not
	 * contain "____", or the id cannot be split back.
	 */
	public static String createId(String locationNameId, Collection<String> interests) {
		Set<String> normalisedInterests = new HashSet<String>();
		for (String interest : interests) {
			if (interest == null) {
				continue;
			}
			normalisedInterests.add(interest.trim().toLowerCase(
					Locale.US));
		}
		List<String> normalisedInterestList = new LinkedList<String>(
				normalisedInterests);
		Collections.sort(normalisedInterestList);
		StringBuilder interestIdString = new StringBuilder();
		for(int i = 0; i < normalisedInterestList.size(); i++) {
			interestIdString.append(normalisedInterestList.get(i) + ",");
		}
		// substring drops the trailing comma. With no interests the length is 0, and Math.max
		// keeps the end index at 0 rather than -1.
		String idString = locationNameId + "____"
				+ interestIdString.substring(0, Math.max(interestIdString.length() - 1, 0));
		return idString;
	}
	
	public static String getLocationIdFromChannelId(String channelId) {
		String locationId = null;
		
		if(channelId == null || channelId.equals("")) {
			return locationId;
		}
		
		// split drops trailing empty strings, so an id with no interests such as "loc1____" gives
		// a single part and null is returned. Exactly one "____" is needed to get two parts.
		String[] decodedIdSplit = channelId.split("____");
		if(decodedIdSplit.length == 2) {
			locationId = decodedIdSplit[0];
		}
		
		return locationId;
	}
	
	public static List<String> getInterestsFromChannelId(String channelId) {
		List<String> interests = new ArrayList<String>();
		
		if(channelId == null || channelId.equals("")) {
			return interests;
		}
		
		String[] decodedIdSplit = channelId.split("____");
		if(decodedIdSplit.length == 2) {
			// "loc1____art,food" yields [art, food]; each tag is trimmed and lower-cased again.
			String[] tagsSplit = decodedIdSplit[1].split(",");
			for(String tag : tagsSplit) {
				interests.add(tag.trim().toLowerCase(Locale.US));
			}
			return interests;
		}
		
		return interests;
	}
	
	public static boolean isMultipleInterestChannel(String channelId) {
		// A null or empty id counts as multiple. Otherwise the result is true only for two or more
		// interests: "loc1____art,food" gives true and "loc1____art" gives false.
		boolean multipleInterest = true;
		
		if(channelId != null && !channelId.equals("")) {
			List<String> interests = getInterestsFromChannelId(channelId);
			multipleInterest = interests != null && interests.size() > 1;
		}
		
		return multipleInterest;
	}

	/* (non-API)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(UserLocationFeed arg0) {
		return 0;
	}
	
}
