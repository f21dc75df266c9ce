package com.mibedor.feecha.android.data.clientserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

/**
 * Unknown JSON fields are ignored when reading, and null fields are left out when writing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonWriteNullProperties(value=false)
public class ChannelFeed implements Comparable<ChannelFeed> {
	
	private UserChannel mainChannel;
	private List<UserChannel> subChannels;
	
	private String channelFeedId;
	private String userChannelFeedId;
	
	private static ChannelFeed dummyNearbyChannelFeed;
	static {
		// Runs once at class load. Every caller gets the same nearby instance until
		// setDummyNearbyChannelFeed replaces it.
		setDummyNearbyChannelFeed(initNearbyChannelFeed());
	}
	
	public ChannelFeed() {
		
	}
	public ChannelFeed(UserChannel mainChannel, ChannelType channelType) {
		super();
		// setMainChannel forces COMBINED, so the given type must be applied after it to take
		// effect. mainChannel must be non-null.
		setMainChannel(mainChannel);
		mainChannel.setChannelType(channelType);
	}
	public UserChannel getMainChannel() {
		return mainChannel;
	}
	public void setMainChannel(UserChannel mainChannel) {
		this.mainChannel = mainChannel;
		if(mainChannel != null) {
			// Every non-null main channel, including one set during JSON reading, becomes
			// COMBINED.
			mainChannel.setChannelType(ChannelType.COMBINED);
		}
	}
	public List<UserChannel> getSubChannels() {
		return subChannels;
	}
	public void setSubChannels(List<UserChannel> subChannels) {
		this.subChannels = subChannels;
	}
	
	/**
	 * Or "" if the main channel is null
	 * @return
	 */
	public String getMainChannelUserChannelViewId() {
		if(mainChannel == null) {
			return "";
		}
		return mainChannel.getUserChannelViewId();
	}
	
	
	public String getChannelFeedId() {
		return channelFeedId;
	}
	public void setChannelFeedId(String channelFeedId) {
		this.channelFeedId = channelFeedId;
	}
	
	public void setUnreadFeechaCount(int count) {
		if (mainChannel != null) {
			mainChannel.setUnreadFeechaCount(count);
		}
		
		// Sub channels are reset only when count is zero or below, and only those with exactly one
		// interest that the main channel also has. mainChannel and its interests must be non-null
		// here.
		if (count <= 0) {
			if (subChannels != null) {
				for (UserChannel uc : subChannels) {
					if (uc.getInterests() != null) {
						if(uc.getInterests().size() == 1) {
							if(mainChannel.getInterests().containsAll(uc.getInterests())) {
								// make all unread counts the same in sub channels as mainchannel
								uc.setUnreadFeechaCount(count);
							}
						}
					}
				}
			}
		}
		
		
	}
	
	@JsonIgnore //Interests is represented as derived from the combined channel's interests.
	public Set<String> getInterests() {
		if(mainChannel != null) {
			return mainChannel.getInterests();
		}
		else {
			// just fail gracefully but this should not even happen!
			return new HashSet<String>();
		}
	}
	
	/**
	 * Find the UserChannel that is the given userChannelId
	 * @param userChannelId
	 * @return
	 */
	@JsonIgnore
	public UserChannel getUserChannel(String userChannelId) {
		if(userChannelId == null) {
			return null;
		}
		// The main channel is checked before the sub channels, so it wins if a sub channel has the
		// same id.
		if(mainChannel != null && mainChannel.getUserChannelViewId().equals(userChannelId)) {
			return mainChannel;
		}
		if(subChannels != null) {
			for(UserChannel uc : subChannels) {
				if(userChannelId.equals(uc.getUserChannelViewId())) {
					return uc;
				}
			}
		}
		return null;
	}
	
	/**
	 * Find the SubChannel that is the given interest
	 * Does not look in the mainChannel only the subchannels
	 * @param interestChannelName
	 * @return
	 */
	@JsonIgnore
	public UserChannel getUserChannelByInterest(String interestChannelName) {
		if(interestChannelName == null) {
			return null;
		}
		if(subChannels != null) {
			for(UserChannel uc : subChannels) {
				// Names match ignoring case, and the first match is returned.
				if(interestChannelName.equalsIgnoreCase(uc.getChannelName())) {
					return uc;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the User Channel Feed ID, or the Channel Feed ID if it is not set
	 */
	public String getUserChannelFeedId() {
		// Falls back to channelFeedId, which the NEARBY and CITY removals below rely on.
		if (userChannelFeedId == null) {
			return channelFeedId;
		}
		return userChannelFeedId;
	}

	public void setUserChannelFeedId(String userChannelFeedId) {
		this.userChannelFeedId = userChannelFeedId;
	}
	
	public void setMainChannelUnreadFeechaCountBasedOnSubChannels() {
		if(mainChannel != null && mainChannel.getInterests() != null) {
			int unreadCount = 0;
			if (getSubChannels() != null) {
				for (UserChannel uc : getSubChannels()) {
					if (uc.getInterests() != null) {
						// A sub channel with an empty interest set always counts, because
						// containsAll of an empty set is true. With no sub channels the main count
						// becomes 0.
						if(mainChannel.getInterests().containsAll(uc.getInterests())) {
							// sum unread counts of sub channels covered by the main channel
							unreadCount += uc.getUnreadFeechaCount();
						}
					}
				}
			}
			mainChannel.setUnreadFeechaCount(unreadCount);
		}
	}
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// userChannelFeedId is left out of both hashCode and equals.
		result = prime * result + ((channelFeedId == null) ? 0 : channelFeedId.hashCode());
		result = prime * result
				+ ((mainChannel == null) ? 0 : mainChannel.hashCode());
		result = prime * result
				+ ((subChannels == null) ? 0 : subChannels.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChannelFeed other = (ChannelFeed) obj;
		if (channelFeedId == null) {
			if (other.channelFeedId != null)
				return false;
		} else if (!channelFeedId.equals(other.channelFeedId))
			return false;
		if (mainChannel == null) {
			if (other.mainChannel != null)
				return false;
		} else if (!mainChannel.equals(other.mainChannel))
			return false;
		if (subChannels == null) {
			if (other.subChannels != null)
				return false;
		} else if (!subChannels.equals(other.subChannels))
			return false;
		return true;
	}
	
	@Override
	public int compareTo(ChannelFeed o) {
		// Singapore main channels sort first, and the rest sort by main channel name. Both feeds
		// need a main channel with a name.
		if(UserChannel.isChannelSingapore(getMainChannel()) 
				&& !UserChannel.isChannelSingapore(o.getMainChannel()))
		{
			// singapore favouritism!!!
			return -1;
		}
		else if(!UserChannel.isChannelSingapore(getMainChannel()) 
				&& UserChannel.isChannelSingapore(o.getMainChannel()))
		{
			// singapore favouritism!!!
			return 1;
		}
		else {
			return getMainChannel().getChannelName().compareTo(o.getMainChannel().getChannelName());
		}
	}

	
	public static List<ChannelFeed> removeDuplicatesFromList(List<ChannelFeed> items) {
		// Duplicates are keyed by main channel name, and the first one wins. Null input gives
		// null. Lists of size 0 or 1 come back as the same instance, and larger lists come back as
		// a new list.
		List<ChannelFeed> listWithoutDuplicates = new ArrayList<ChannelFeed>();
		Set<String> lookup = new HashSet<String>();
		if(items == null) {
			return null;
		}
		else if (items.size() > 1) {
			for (ChannelFeed item : items) {
				if (!lookup.contains(item.getMainChannel().getChannelName())) {
					lookup.add(item.getMainChannel().getChannelName());
					listWithoutDuplicates.add(item);
				}
			}
			return listWithoutDuplicates;
		}
		return items;
	}
	
	/**
	 * Removes the nearby channel feed from a list of channel feeds
	 * @return
	 */
	public static List<ChannelFeed> removeNearbyFromChannelFeedList(List<ChannelFeed> channelFeeds) {
		// Removes only the first NEARBY entry, in place, so the list must support Iterator.remove.
		for(Iterator<ChannelFeed> iter = channelFeeds.iterator(); iter.hasNext(); ) {
			ChannelFeed cf = iter.next();
			if(UserChannel.NEARBY.equalsIgnoreCase(cf.getUserChannelFeedId())) {
				iter.remove();
				break;
			}
		}
		return channelFeeds;
	}
	
	public static void removeCityFromChannelFeedList(List<ChannelFeed> channelFeeds) {
		for(Iterator<ChannelFeed> iter = channelFeeds.iterator(); iter.hasNext(); ) {
			ChannelFeed cf = iter.next();
			// Removes only the first "CITY" entry, matched ignoring case, in place.
			if("CITY".equalsIgnoreCase(cf.getUserChannelFeedId())) {
				iter.remove();
				break;
			}
		}
	}
	
	public static void removeCityAndNearbyFromChannelFeedList(List<ChannelFeed> channelFeeds) {
		// Every CITY or NEARBY entry is removed until one of each has gone, then the loop stops.
		boolean citydone = false;
		boolean nearbydone = false;
		for(Iterator<ChannelFeed> iter = channelFeeds.iterator(); iter.hasNext(); ) {
			ChannelFeed cf = iter.next();
			if("CITY".equalsIgnoreCase(cf.getUserChannelFeedId())) {
				iter.remove();
				citydone = true;
			}
			else if(UserChannel.NEARBY.equalsIgnoreCase(cf.getUserChannelFeedId())) {
				iter.remove();
				nearbydone = true;
			}
			if(citydone == true && nearbydone == true) {
				break;
			}
		}
	}
	
	/**
	 * Creates a new ChannelFeed that represents the nearby
	 *  area of the user, with a userChannelFeedId and a mainChannel
	 *  both set to UserChannel.NEARBY
	 */
	private static ChannelFeed initNearbyChannelFeed() {
		ChannelFeed newChannel = new ChannelFeed();
		newChannel.setUserChannelFeedId(UserChannel.NEARBY);
		// setMainChannel then switches this channel from INTEREST to COMBINED.
		newChannel.setMainChannel(new UserChannel(UserChannel.NEARBY,
				UserChannel.NEARBY, ChannelType.INTEREST, UserChannel.NEARBY));
		return newChannel;
	}

	public static ChannelFeed getDummyNearbyChannelFeed() {
		return dummyNearbyChannelFeed;
	}

	public static void setDummyNearbyChannelFeed(ChannelFeed dummyNearbyChannelFeed) {
		ChannelFeed.dummyNearbyChannelFeed = dummyNearbyChannelFeed;
	}
	
	/**
	 * Comparator that will return ChannelFeed where the ChannelFeed with the highest
	 *  number of unread feechas will be "less than" other channel feeds thus resulting
	 *  in the channel feed with the highest unread count being on the left side of the
	 *  array
	 */
	public static Comparator<ChannelFeed> UNREAD_COUNT_COMPARATOR = new Comparator<ChannelFeed>() {
		@Override
		public int compare(ChannelFeed c1, ChannelFeed c2) {
			// Feeds without a main channel sort last, and higher unread counts sort first. For
			// example, counts 5 and 3 give -1, and equal counts give 0.
			int diff;
		
				if (c1.getMainChannel() == null && c2.getMainChannel() != null) {
					diff = 1;
				}
				else if (c1.getMainChannel() != null && c2.getMainChannel() == null) {
					diff = -1;
				}
				else if (c1.getMainChannel() == null && c2.getMainChannel() == null) {
					diff = 0;
				}
				else {
					if (c1.getMainChannel().getUnreadFeechaCount() 
							> c2.getMainChannel().getUnreadFeechaCount()) {
						diff = -1;
					}
					else if (c1.getMainChannel().getUnreadFeechaCount() 
							>= c2.getMainChannel().getUnreadFeechaCount()) {
						diff = 0;
					}
					else {
						diff = 1;
					}
				}
			return diff;
		}
	};
	
}
