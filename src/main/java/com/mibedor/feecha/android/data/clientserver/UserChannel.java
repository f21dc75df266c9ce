package com.mibedor.feecha.android.data.clientserver;

import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.data.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Equality and hash use only the view id, so two channels with the same view id but different
 * channel ids are equal. Unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class UserChannel implements Comparable<UserChannel>
{
	public static final String LOCAL = "LOCAL"; 
	/**
	 * These client names come from string resources, so the app context must exist before this
	 * class is first loaded.
	 */
	public static final String NEARBY = FeechaApp.getAppContext().getString(R.string.UserChannel_nearby);
	public static final String CITY = "CITY"; 
	
	
	//Server constants
	public static final String SERVER_WORLD = "world";
	public static final String SERVER_ALL = "__all__";
	
	//Client constants
	public static final String CLIENT_WORLD = FeechaApp.getAppContext().getString(R.string.UserChannel_clientWorld);
	public static final String AROUND_WORLD = FeechaApp.getAppContext().getString(R.string.UserChannel_aroundWorld);
	public static final String MY_POSTS = FeechaApp.getAppContext().getString(R.string.UserChannel_myPosts);
	public static final String BOOKMARKS = FeechaApp.getAppContext().getString(R.string.UserChannel_bookmarks);
	public static final String MY_CHATS = FeechaApp.getAppContext().getString(R.string.UserChannel_myChats);
	public static final String CLIENT_ALL = FeechaApp.getAppContext().getString(R.string.UserChannel_everything);
	/**
	 * Assigned in the static block below. Static initialisers run in textual order, so CLIENT_ALL
	 * above is already set when the block adds it to the hints.
	 */
	public static final String WHATS_HOT;
	public static final String SINGAPORE_PICKS = "singapore picks";
	public static final String FEECHA_PICKS;
	
	public static final String SINGAPORE_PICKS_CHANNEL_ID = "U2luZ2Fwb3JlX19fX2N1cmF0ZWRfZ2VvY29kZQ%3D%3D";
	public static final String WHATS_HOT_CHANNEL_ID;
	
	public static final List<String> INTEREST_HINTS; 
	public static final Comparator<String> INTEREST_HINT_COMPARATOR;
	public static final int MINIMUM_NEARBY_RADIUS = 100;
	public static final int MINIMUM_TRENDING_RADIUS = 20000; // 20km
	public static final List<String> CONTINENTS;
	public static final List<String> CONTINENTS_EN;
	public static final List<String> CONTINENTS_JA;
	
	private int unreadFeechaCount; // Single int tracking all the feechas unread, capped at 99
	
	private List<LatLonPoint> boundaryPoints;
	private Set<String> interests; 
	private String channelId; // id used to reference the channel to be loaded
	private String userChannelId; // id used to reference the channel in views
	private String channelName; // name of interests e.g. food,fashion
	private ChannelType channelType;
	private BoundingBox channelBounds;
	private String locationName;
	private String locationId;

	public static final BoundingBox SINGAPORE_BOUNDING_BOX;
	public static final String SINGAPORE;
	
	private boolean isSuggested;

	/**
	 * Starts with an empty view id rather than null, and with the INTEREST type.
	 */
	public UserChannel()
	{
		userChannelId = "";
		channelType = ChannelType.INTEREST;
	}
	
	/**
	 * Copies only the fields below. Bounds are set while locationName is still null, so the
	 * Singapore override in setChannelBounds does not apply and the other channel's bounds are
	 * kept. The view id falls back to the channel id when the other view id is null or empty.
	 */
	public UserChannel(UserChannel other)
	{
		channelId = other.getChannelId();
		channelName = other.getChannelName();
		channelType = other.getChannelType();
		setChannelBounds(other.getChannelBounds());
		locationName = other.locationName;
		
		userChannelId = (other.getUserChannelViewId() != null && !other.getUserChannelViewId().equals("")) ? other.getUserChannelViewId() : other.getChannelId();
	}
	
	/**
	 * Bounds and location always default to Singapore, whatever the other arguments are.
	 */
	public UserChannel(String userChannelId, String channelName, ChannelType channelType, String channelId)
	{
		this.channelName = channelName;
		this.channelType = channelType;
		
		this.userChannelId = userChannelId;
		this.channelId = channelId;
		
		this.channelBounds = UserChannel.SINGAPORE_BOUNDING_BOX;
		this.locationName = UserChannel.SINGAPORE;
	}
	
	/**
	 * The view id is the PEOPLE type's string form, an underscore and the user id. The channel id
	 * is the user id alone, and the name gets an "@" prefix.
	 */
	public static UserChannel peopleChannel(String username, long userId)
	{
		return new UserChannel(ChannelType.PEOPLE + "_" + userId, "@"+username, ChannelType.PEOPLE, "" + userId);
	}
	
	/**
	 * Static initialization block
	 */
	static
	{
		WHATS_HOT = "what's hot";
		FEECHA_PICKS = "feecha picks";
		WHATS_HOT_CHANNEL_ID = "__hot__";
		
		INTEREST_HINTS = new ArrayList<String>();
		INTEREST_HINTS.add(CLIENT_ALL);
		INTEREST_HINTS.add(FEECHA_PICKS);
		INTEREST_HINTS.add("art");
		INTEREST_HINTS.add("bands");
		INTEREST_HINTS.add("beach");
		INTEREST_HINTS.add("cars");
		INTEREST_HINTS.add("fashion");
		INTEREST_HINTS.add("fitness");
		INTEREST_HINTS.add("food");
		INTEREST_HINTS.add("graffiti");
		INTEREST_HINTS.add("happenings");
		INTEREST_HINTS.add("nails");
		INTEREST_HINTS.add("party");
		INTEREST_HINTS.add("pets");
		INTEREST_HINTS.add("music");
		
		
		// CLIENT_ALL, matched case-insensitively, sorts first. Other hints keep natural string
		// order.
		INTEREST_HINT_COMPARATOR = new Comparator<String>()
		{
			@Override
			public int compare(String arg0, String arg1)
			{
				//Compare all the rest the usual, but CLIENT_ALL always comes first
				return arg0.equalsIgnoreCase(CLIENT_ALL) ? -1 : arg0.compareTo(arg1);
			}
		};
		
		CONTINENTS_EN = new ArrayList<String>();
		CONTINENTS_EN.add("africa");
		CONTINENTS_EN.add("antarctica");
		CONTINENTS_EN.add("asia");
		CONTINENTS_EN.add("europe");
		CONTINENTS_EN.add("north america");
		CONTINENTS_EN.add("south america");
		
		CONTINENTS_JA = new ArrayList<String>();
		
		CONTINENTS = new ArrayList<String>();
		CONTINENTS.addAll(CONTINENTS_EN);
		CONTINENTS.addAll(CONTINENTS_JA);
		
		SINGAPORE_BOUNDING_BOX = new BoundingBox(new LatLonPoint(1.4708809, 104.0856805), new LatLonPoint(1.166398, 103.6056246));
		SINGAPORE = "singapore";
	}
	
	/**
	 * @return the channelId
	 */
	public String getChannelId()
	{
		return channelId;
	}

	/**
	 * @param channelId the channelId to set
	 */
	public void setChannelId(String channelId)
	{
		// This also overwrites the view id, so setUserChannelViewId must be called after
		// setChannelId or its value is lost.
		this.channelId = channelId;
		
		//JSON may not have set the user channel id, so use the channel id
		this.setUserChannelViewId(channelId);
	}

	/**
	 * @return the userChannelId
	 */
	public String getUserChannelViewId()
	{
		return userChannelId;
	}
	
	/**
	 * @param userChannelId the userChannelId to set
	 */
	public void setUserChannelViewId(String userChannelId)
	{
		this.userChannelId = userChannelId == null ? "" : userChannelId;
	}

	/**
	 * @return the channelName
	 */
	public String getChannelName()
	{
		return channelName;
	}
	
	public void setChannelName(String channelName)
	{
		// Null becomes "" and the server's __all__ maps to CLIENT_ALL. The result is lower-cased
		// with Locale.US so casing does not depend on the device locale.
		channelName = channelName == null ? "" : channelName;
		this.channelName = channelName.equals(SERVER_ALL) ? CLIENT_ALL : channelName; //Server's __all__ is shown with the client name
		this.channelName = this.channelName.toLowerCase(Locale.US);
	}
	
	
	/**
	 * @return the channelType
	 */
	public ChannelType getChannelType()
	{
		return channelType;
	}
	
	

	/**
	 * @param channelType the channelType to set
	 */
	public void setChannelType(ChannelType channelType)
	{
		this.channelType = channelType;
	}

	/**
	 * @return the channelBounds
	 */
	public BoundingBox getChannelBounds()
	{
		return channelBounds;
	}

	public void setChannelBounds(BoundingBox channelBounds)
	{
		// When the current location name is Singapore the argument is ignored. Setting the
		// location before or after the bounds therefore changes the result.
		this.channelBounds = SINGAPORE.equalsIgnoreCase(locationName) ? SINGAPORE_BOUNDING_BOX : channelBounds;
	}

	/**
	 * @return the locationName
	 */
	public String getLocationName()
	{
		return locationName;
	}
	
	public void setLocationName(String displayName)
	{
		// Only an exact, case-sensitive "world" maps to CLIENT_WORLD, and null becomes "". The
		// case-insensitive Singapore check below overwrites any bounds set earlier.
		locationName = displayName != null && displayName.equals(UserChannel.SERVER_WORLD) ? CLIENT_WORLD : (displayName == null ? "" : displayName);
		
		if(SINGAPORE.equalsIgnoreCase(displayName))
		{
			this.channelBounds = SINGAPORE_BOUNDING_BOX;
		}
	}
	
	public Set<String> getInterests()
	{
		return interests;
	}
	
	public void setInterests(Set<String> interests)
	{
		this.interests = interests;
	}

	/**
	 * Orders by channel name only, so both names must be non-null.
	 */
	@Override
	public int compareTo(UserChannel arg0)
	{
		return channelName.compareTo(arg0.channelName);
	}
	
	
	@JsonIgnore
	public boolean isChannelAreaTheWorld()
	{
		//locationName could be null or empty for universe related channels, so we don't count that as world
		return locationName == null || locationName == "" ? false :
			(locationName.equalsIgnoreCase(SERVER_WORLD) || locationName.equalsIgnoreCase(UserChannel.CLIENT_WORLD) || BoundingBox.isBoundingBoxTheWord(channelBounds));
	}
	
	@JsonIgnore
	public boolean isChannelAreaOnlyAContinent()
	{
		//locationName could be null or empty for universe related channels, so we don't count that as a continent
		return locationName == null || locationName == "" ? false : CONTINENTS_EN.contains(locationName.toLowerCase(Locale.US));
	}

	/**
	 * @return the unreadCount
	 */
	public int getUnreadFeechaCount()
	{
		return unreadFeechaCount;
	}

	/**
	 * @param unreadCount the unreadCount to set
	 */
	public void setUnreadFeechaCount(int unreadCount)
	{
		// Clamps to 0..99, e.g. 150 is stored as 99 and -3 as 0.
		if (unreadCount > 99)
		{
			unreadCount = 99;
		}
		else if (unreadCount < 0)
		{
			unreadCount = 0;
		}
		
		this.unreadFeechaCount = unreadCount;
	}

	public String getLocationId()
	{
		return locationId;
	}

	public void setLocationId(String locationId)
	{
		this.locationId = locationId;
	}
	
	public boolean isSuggested()
	{
		return isSuggested;
	}

	public void setSuggested(boolean isSuggested)
	{
		this.isSuggested = isSuggested;
	}
	

	public List<LatLonPoint> getBoundaryPoints() {
		return boundaryPoints;
	}

	public void setBoundaryPoints(List<LatLonPoint> boundaryPoints) {
		this.boundaryPoints = boundaryPoints;
	}

	public static UserChannel getEverythingAroundSingaporeChannel()
	{
		UserChannel everyChannel = new UserChannel();
		everyChannel.setChannelId("U2luZ2Fwb3JlX19fX19fYWxsX18="); //Hard coded for Singapore
		// Must come after setChannelId, which overwrites the view id.
		everyChannel.setUserChannelViewId("X19zaW5nYXBvcmVfX19fYWxsX19fXw==");
		everyChannel.setChannelName(UserChannel.SERVER_ALL);
		everyChannel.setChannelType(ChannelType.INTEREST);
		everyChannel.setChannelBounds(new BoundingBox(new LatLonPoint(1.4708809, 103.6056246), new LatLonPoint(1.4708809, 104.0856805), new LatLonPoint(1.166398, 103.6056246), new LatLonPoint(1.166398, 104.0856805)));
		// Because the location is Singapore, this replaces the four-point box set above with
		// SINGAPORE_BOUNDING_BOX.
		everyChannel.setLocationName("Singapore");
			
		return everyChannel;
	}
	
	public static UserChannel getEverythingAroundTheWorld()
	{
		UserChannel everythingAroundTheWorld = new UserChannel();
		everythingAroundTheWorld.setChannelId("d29ybGRfX19fX19hbGxfXw==");
		everythingAroundTheWorld.setUserChannelViewId(UserChannel.LOCAL);
		everythingAroundTheWorld.setChannelName(AROUND_WORLD);
		everythingAroundTheWorld.setChannelType(ChannelType.PRIMARY);
		everythingAroundTheWorld.setChannelBounds(new BoundingBox(new LatLonPoint(90, -180), new LatLonPoint(90, 180), new LatLonPoint(-90, -180), new LatLonPoint(-90, 180)));
		// Lower-case "world" equals SERVER_WORLD, so the stored location name becomes
		// CLIENT_WORLD.
		everythingAroundTheWorld.setLocationName("world");
		
		return everythingAroundTheWorld;
	}
	
	public static UserChannel getSingaporePicks()
	{
		UserChannel singaporeCurated = new UserChannel();
		singaporeCurated.setChannelId(SINGAPORE_PICKS_CHANNEL_ID);
		singaporeCurated.setUserChannelViewId(LOCAL);
		singaporeCurated.setChannelName(SINGAPORE_PICKS);
		singaporeCurated.setChannelType(ChannelType.PRIMARY);
		singaporeCurated.setChannelBounds(SINGAPORE_BOUNDING_BOX);
		singaporeCurated.setLocationName("Singapore");
			
		return singaporeCurated;
	}

	/**
	 * A null channel gives an empty map. PRIMARY names are wrapped in double underscores, e.g.
	 * "__singapore picks__". COMBINED channels get neither "interest" nor "basicChannelId".
	 */
	public static Map<String, String> getFlurryParamMap(UserChannel channel)
	{
		Map<String, String> paramMap = new HashMap<String, String>();
		
		if(channel != null)
		{
			if(channel.getChannelType() == ChannelType.PRIMARY)
			{
				paramMap.put("interest", "__" + channel.getChannelName() + "__");
			}
			else if(channel.getChannelType() != ChannelType.COMBINED)
			{
				paramMap.put("interest", channel.getChannelName());
			}
			
			if(channel.getLocationName() != null) paramMap.put("location", channel.getLocationName());
			// Put even when the channel id is null.
			paramMap.put("channelId", channel.getChannelId());
			
			if(channel.getChannelType() != ChannelType.COMBINED && channel.getChannelName() != null && channel.getLocationName() != null)
			{
				// e.g. "food around Singapore".
				paramMap.put("basicChannelId", channel.getChannelName() + " around " + channel.getLocationName());
			}
		}
		
		return paramMap;
	}
	
	public static boolean isChannelSingapore(UserChannel channel)
	{
		return channel != null && channel.getLocationName() != null && channel.getLocationName().equalsIgnoreCase(UserChannel.SINGAPORE);
	}
	
	/**
	 * True for non-PEOPLE channels outside Singapore. A PRIMARY channel counts only when its view
	 * id is NEARBY.
	 */
	public static boolean isChannelNeighnourhood(UserChannel channel)
	{
		return channel != null &&
				channel.getChannelType() != ChannelType.PEOPLE &&
				(channel.getChannelType() != ChannelType.PRIMARY || isChannelNearby(channel)) &&
				!isChannelSingapore(channel);
	}
	
	public static boolean isChannelNearby(UserChannel channel)
	{
		return channel != null && NEARBY.equalsIgnoreCase(channel.getUserChannelViewId());
	}
	
	//True only for the LOCAL or NEARBY view ids
	public static boolean isChannelLocalOrNearby(UserChannel channel)
	{
		return channel != null && isChannelLocalOrNearby(channel.getUserChannelViewId());
	}
	
	public static boolean isChannelLocalOrNearby(String userChannelViewId)
	{
		return LOCAL.equalsIgnoreCase(userChannelViewId) || NEARBY.equalsIgnoreCase(userChannelViewId);
	}
	
	public static boolean isChannelCityOrNearby(String userChannelViewId)
	{
		return CITY.equalsIgnoreCase(userChannelViewId) || NEARBY.equalsIgnoreCase(userChannelViewId);
	}
	
	public static boolean canChannelBeDeleted(UserChannel channel)
	{
		// A null channel cannot be deleted. Neither can Singapore channels or a channel whose name
		// matches NEARBY.
		return channel == null ? false : !(SINGAPORE.equalsIgnoreCase(channel.getLocationName()) || NEARBY.equalsIgnoreCase(channel.getChannelName()));
	}
	
	public static UserChannel createSingaporeInterestChannel(String interest)
	{
		// Returns null for a null or empty interest. The view id equals the channel id, e.g.
		// "food" gives "Singapore____food".
		UserChannel channel = null;
		
		if(interest != null && !interest.equals(""))
		{
			interest = interest.toLowerCase(Locale.US);
			
			channel = new UserChannel();
			channel.setChannelId(createIdForSingaporeChannel(interest));
			channel.setUserChannelViewId(channel.getChannelId());
			channel.setChannelName(interest);
			channel.setChannelType(ChannelType.INTEREST);
			channel.setChannelBounds(SINGAPORE_BOUNDING_BOX);
			channel.setLocationName("Singapore");
		}
		
		return channel;
	}
	
	public static String createIdForSingaporeChannel(String interest)
	{
		return interest == null ? null : createId("Singapore", Arrays.asList(interest));
	}
	
	/**
	 * Interests are trimmed, lower-cased, deduplicated and sorted, and null entries are skipped,
	 * so input order and case do not change the id. E.g. ("Singapore", [" Food", "art", "food"])
	 * gives "Singapore____art,food".
	 */
	public static String createId(String locationNameId, Collection<String> interests)
	{
		Set<String> normalisedInterests = new HashSet<String>();
		for(String interest : interests)
		{
			if(interest != null)
			{
				normalisedInterests.add(interest.trim().toLowerCase(Locale.US));
			}
		}
		
		List<String> normalisedInterestList = new LinkedList<String>(normalisedInterests);
		Collections.sort(normalisedInterestList);
		
		StringBuilder interestIdString = new StringBuilder();
		for(int i = 0; i < normalisedInterestList.size(); i++)
		{
			interestIdString.append(normalisedInterestList.get(i) + ",");
		}
		
		// Drops the trailing comma from the joined list.
		return locationNameId + "____" + interestIdString.substring(0, interestIdString.length()-1);
	}
	
	public static String createId(String locationNameId, String interest)
	{
		// A null interest is kept and concatenates as "null", e.g. "Singapore____null".
		interest = interest == null ? interest : interest.trim().toLowerCase(Locale.US);
		return locationNameId + "____" + interest;
	}
	
	public static String getLocationIdFromChannelId(String channelId)
	{
		String locationNameId = null;
		if(channelId != null && !channelId.equals(""))
		{
			// Needs exactly one "____" separator, e.g. "Singapore____art,food" gives "Singapore".
			// Anything else returns null. split drops trailing empty strings, so "Singapore____"
			// also gives null.
			String[] decodedIdSplit = channelId.split("____");
			if(decodedIdSplit.length == 2)
			{
				locationNameId = decodedIdSplit[0];
			}
		}
		
		return locationNameId;
	}
	
	/**
	 * e.g. "Singapore____art,food" gives [art, food]. Ids without exactly one separator give an
	 * empty list.
	 */
	public static List<String> getInterestsFromChannelId(String channelId)
	{
		List<String> interests = new ArrayList<String>();
		if(channelId != null && !channelId.equals(""))
		{
			String[] decodedIdSplit = channelId.split("____");
			if(decodedIdSplit.length == 2)
			{
				String[] tagsSplit = decodedIdSplit[1].split(",");
				for(String tag : tagsSplit)
				{
					interests.add(tag.trim().toLowerCase(Locale.US));
				}
			}
		}
		
		return interests;
	}
	
	public static boolean isMultipleInterestChannel(String channelId)
	{
		//Not all channels are interest channels, so this method only works for interest channels with multiple interests
		
		boolean isMultiTagChannel = true;
		
		// A null or empty id counts as multiple-interest. Otherwise more than one interest after
		// the separator is needed.
		if(channelId != null && !channelId.equals(""))
		{
			List<String> interests = getInterestsFromChannelId(channelId);
			isMultiTagChannel = interests != null && interests.size() > 1;
		}
		
		return isMultiTagChannel;
	}

	/**
	 * Kept consistent with equals: both use only the view id.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((userChannelId == null) ? 0 : userChannelId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		
		UserChannel other = (UserChannel) obj;
		if (userChannelId == null)
		{
			if (other.userChannelId != null)
				return false;
		}
		else if (!userChannelId.equals(other.userChannelId))
			return false;
		
		return true;
	}

	public static int getUnreadCount(List<UserChannel> channels, String interest)
	{
		int unreadCount = 0;
		if (channels != null && interest != null)
		{
			for (UserChannel uc : channels)
			{
				// Only single-interest channels match. The argument is lower-cased, so stored
				// interests must be lower case to match. If several channels match, the last one
				// in the list wins.
				if(uc.getInterests() != null && uc.getInterests().size() == 1 && uc.getInterests().contains(interest.toLowerCase(Locale.US)))
				{
					unreadCount = uc.getUnreadFeechaCount();
				}
			}
		}
		return unreadCount;
	}


}
