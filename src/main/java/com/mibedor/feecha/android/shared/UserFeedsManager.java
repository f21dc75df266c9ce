package com.mibedor.feecha.android.shared;

import android.os.AsyncTask;

import com.mibedor.feecha.android.data.clientserver.ChannelFeed;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.data.clientserver.UserLocationFeed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * This class provides methods for converting feeds
 *
 */
public class UserFeedsManager {
	
	//These intrests will be excluded from the feed conversion
	private static final Set<String> INTRESTS_TO_IGNORE = new HashSet<String>();
	static{
		// Entries are lower case because interest keys are lower-cased with Locale.US before
		// lookup, so "Sports" is skipped too.
		INTRESTS_TO_IGNORE.add("sports");
		INTRESTS_TO_IGNORE.add("forum");
		INTRESTS_TO_IGNORE.add("pubsandbars");
	}
	
	
	/**
	 * Callback interface used for performing asynchronous conversion of feeds
	 */
	public interface Callback{
		/**
		 * When the conversion is completed, results will be handed back to the caller. This method will be executed on the UI Thread
		 * and hence is safe to perform any UI operations
		 * @param result List of Converted feeds
		 */
		public void onConversionComplete(List<ChannelFeed> result);
	}
	
	
	/**
	 * Runs convertLocationFeedsToChannelFeeds on a background thread; as with any AsyncTask, this
	 * must be called from the UI thread.
	 */
	public static void convertAsync(List<UserLocationFeed> userLocationFeeds, Callback callback){
		new AsyncConverter(userLocationFeeds, callback).execute();
	}
	
	
	/**
	 * Converts the userLocation feeds to ChannelFeed data objects 
	 * @param userLocationFeeds UserLocationFeed Objects to be converted
	 * @return the converted feeds, or null if userLocationFeeds is null
	 */
	public static List<ChannelFeed> convertLocationFeedsToChannelFeeds(List<UserLocationFeed> userLocationFeeds){
		// A null input gives null, an empty input gives an empty list, and null feeds in the list
		// are dropped.
		List<ChannelFeed> channelFeeds = null;
		if (userLocationFeeds != null){
			channelFeeds = new ArrayList<ChannelFeed>();
			for (UserLocationFeed feed : userLocationFeeds){
				ChannelFeed channelFeed = convert(feed);
				if (channelFeed != null){
					channelFeeds.add(channelFeed);
				}
			}
		}
		
		return channelFeeds;
	}
	
	
	/**
	 * Converts the userLocation feed to a ChannelFeed data object 
	 * @param userLocationFeed UserLocationFeed Object to be converted
	 * @return the converted feed, or null if userLocationFeed is null
	 */
	public static ChannelFeed convert(UserLocationFeed userLocationFeed){
		ChannelFeed channelFeed = null;
		if (userLocationFeed != null){
			channelFeed = new ChannelFeed();
			// The feed id serves as both the ChannelFeed id and the main channel id.
			channelFeed.setChannelFeedId(userLocationFeed.getFeedId());
			//Set the main Channel
			UserChannel mainChannel = new UserChannel();
			mainChannel.setBoundaryPoints(userLocationFeed.getBoundaryPoints());
			mainChannel.setChannelBounds(userLocationFeed.getChannelBounds());
			mainChannel.setChannelId(userLocationFeed.getFeedId());
			mainChannel.setLocationName(userLocationFeed.getLocationName());
			mainChannel.setChannelName(userLocationFeed.getDisplayName());
			mainChannel.setLocationId(userLocationFeed.getLocationId());
			mainChannel.setInterests(userLocationFeed.getFeedInterests()); 
			mainChannel.setUserChannelViewId(mainChannel.getUserChannelViewId());

			channelFeed.setMainChannel(mainChannel);
			
			//Set the Sub Channels
			List<UserChannel> subChannels = new ArrayList<UserChannel>();
			channelFeed.setSubChannels(subChannels);
			if (userLocationFeed.getInterestUnreadCounts() != null){
				for (Map.Entry<String, Integer> entry : userLocationFeed.getInterestUnreadCounts().entrySet()){
					// Locale.US keeps lower-casing independent of the device locale. Null keys are
					// skipped.
					if (entry != null && entry.getKey() != null && !UserFeedsManager.INTRESTS_TO_IGNORE.contains(entry.getKey().toLowerCase(Locale.US))){
						//Add it to the subchannels
						UserChannel userChannel = new UserChannel();
						userChannel.setBoundaryPoints(userLocationFeed.getBoundaryPoints());
						userChannel.setChannelBounds(userLocationFeed.getChannelBounds());
						//Construct the channel id with the interests
						userChannel.setChannelId(UserLocationFeed.createId(userLocationFeed.getLocationId(), 
								Arrays.asList(new String[]{entry.getKey().toLowerCase(Locale.US)})));
						userChannel.setLocationName(userLocationFeed.getLocationName());
						userChannel.setChannelName(entry.getKey().toLowerCase(Locale.US));
						userChannel.setLocationId(userLocationFeed.getLocationId());
						// A null unread count counts as 0.
						userChannel.setUnreadFeechaCount(entry.getValue() == null ? 0 : entry.getValue());
						Set<String> interests = new HashSet<String>();
						interests.add(entry.getKey().toLowerCase(Locale.US));
						userChannel.setInterests(interests);
						
						subChannels.add(userChannel);
					}
				}
			}
			
			//Set the main channel unread feecha count (which should simply the summation of all the sub channels)
			channelFeed.setMainChannelUnreadFeechaCountBasedOnSubChannels();
		}
		
		return channelFeed;
	}
	

	/**
	 * This method converts a list of channel feeds to a map of location feeds which are indexed by the location id
	 * and have a list of interests associated. The result of this method is used to cache all the locations and interests
	 * of the channel feeds. 
	 * @param channelFeeds 
	 * @return map<locationId, interests>
	 */
	public static Map<String, Set<String>> convert(List<ChannelFeed> channelFeeds){
		// A null or empty input gives null, not an empty map. Feeds without a location id or
		// interests are skipped, and a repeated location id keeps the last feed's interests.
		Map<String, Set<String>> locationFeeds = null;
		
		if (channelFeeds != null && channelFeeds.size() > 0){
			locationFeeds = new HashMap<String, Set<String>>();
			for (ChannelFeed channelFeed : channelFeeds){
				if (channelFeed != null && channelFeed.getMainChannel() != null && channelFeed.getMainChannel().getLocationId() != null &&
						channelFeed.getMainChannel().getInterests() != null){
					locationFeeds.put(channelFeed.getMainChannel().getLocationId(), channelFeed.getMainChannel().getInterests());
				}
			}
		}
		
		return locationFeeds;
	}
	
	
	/**
	 * Converts in doInBackground off the UI thread and hands the result over in onPostExecute.
	 */
	public static class AsyncConverter extends AsyncTask<Void, Void, List<ChannelFeed> >{

		 private List<UserLocationFeed> userLocationFeeds;
		 private Callback callback;
		 
		 public AsyncConverter(List<UserLocationFeed> userLocationFeeds, Callback callback){
			 this.userLocationFeeds = userLocationFeeds;
			 this.callback = callback;
		 }
		 
		@Override
		protected List<ChannelFeed> doInBackground(Void... params) {
			//Note that the callback is executed on the UI Thread
			return UserFeedsManager.convertLocationFeedsToChannelFeeds(userLocationFeeds);
		}
		
		@Override
		protected void onPostExecute(List<ChannelFeed> result) {
			// Without a callback the converted result is discarded.
			if (this.callback != null){
				this.callback.onConversionComplete(result);
			}
		}
	}

}
