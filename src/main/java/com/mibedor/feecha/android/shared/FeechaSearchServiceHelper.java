/*
 * Starts paged feecha fetches for a user channel and applies each response to that channel's
 * timeline in the shared FeechaCache. getChannelFeechasAsync picks a service call from the channel
 * key or type and records the key as in progress. A second request for the same channel is dropped
 * until onSuccess or onFailure removes that key. The request flags travel as strings in the
 * handler context and are parsed back in the callbacks, which update the timeline's cursor, map
 * feechas and failure flag. Listeners hear when a call starts, succeeds, fails, or fails to start.
 */
package com.mibedor.feecha.android.shared;

import android.content.Context;

import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.serviceinitiator.FeechaSearchServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.ChannelType;
import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.data.clientserver.FeechaSearchResult;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.stores.ChannelPrefStore;
import com.mibedor.feecha.android.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

//this make sure we only have one call in progress for each channel. Remove them from the list once call has returned.
public class FeechaSearchServiceHelper implements HttpSimpleCallbackHandler 
{
	private FeechaSearchServiceInitiator feechaSearchService;
    
    /**
     * A key is added before the service call and removed in both callbacks and on each early exit
     * after adding, so a stuck key blocks that channel's fetches.
     */
    private Set<String> channelCallsInProgress;
    private List<Listener> listeners;
    
    /**
     * Handler-context keys; booleans are stored as "true" or "false" by string concatenation and
     * read back with Boolean.parseBoolean.
     */
    public final static String HANDLER_KEY_CHANNEL = "CHANNEL";
    public final static String HANDLER_KEY_REFRESH_CHANNEL = "refreshChannel";
    public final static String HANDLER_KEY_CHECK_LATEST_CHANNEL = "checkLatestChannel";
    public final static String HANLDER_KEY_MARK_AS_READ = "HANLDER_KEY_MARK_AS_READ";
    
    public FeechaSearchServiceHelper(Context ctx)
    {
    	channelCallsInProgress = new HashSet<String>();
    	listeners = new ArrayList<FeechaSearchServiceHelper.Listener>();
    	feechaSearchService = new FeechaSearchServiceInitiator(ctx, this); 
    }
    
    /**
     * Returns without a call for a null channel, a channel already in progress, or the NEARBY
     * channel id.
     */
    public void getChannelFeechasAsync(boolean refreshChannel, int limit, boolean checkLatest, boolean markAsRead, UserChannel channel)
    {
    	if (channel == null)
    		return;
    	
    	String userChannelKey = channel.getUserChannelViewId();
    	
    	//if there are already calls for this group in progress, just skip this and return.
    	if (channelCallsInProgress.contains(userChannelKey))
    		return;
    	
    	//don't do anything if it is no a valid channel id.
    	if (UserChannel.NEARBY.equalsIgnoreCase(channel.getChannelId()))
    		return;

    	FeechaCache feechaCache = SharedFeechaData.getInstance().getFeechaCache();
		CachedChannelTimeline cachedChannel = feechaCache.getCachedChannelTimeline(userChannelKey);

		if (refreshChannel || checkLatest)
		{
			// Clearing the cursor makes the request start at the first page, and the refresh flags
			// also bypass the hasMoreResults check below.
			cachedChannel.setCursor(null);
		}

		//don't do anything if channel cursor signals no more result. This avoids unneccesary call to the service.
		if (refreshChannel || checkLatest || cachedChannel.hasMoreResults())
    	{
			Map<String, String> handlerContext = new HashMap<String, String>();
			String cursor = cachedChannel.getCursor();
			handlerContext.put(HANDLER_KEY_CHANNEL, userChannelKey);
			handlerContext.put(HANDLER_KEY_REFRESH_CHANNEL, ""+refreshChannel);
			handlerContext.put(HANDLER_KEY_CHECK_LATEST_CHANNEL, "" + checkLatest);
			handlerContext.put(HANLDER_KEY_MARK_AS_READ, ""+markAsRead);
			handlerContext.put("RESPONSE_CLASS", FeechaSearchResult.class.getName());
			
			// Marked before the call so that the catch and the no-interests exit can undo it.
			channelCallsInProgress.add (cachedChannel.getKey());
    		
			try
	        {
	        	// The fixed channel keys, compared ignoring case, are tested before the channel
	        	// type; the user-based ones use the current profile's user id.
	        	if (userChannelKey.equalsIgnoreCase(UserChannel.MY_POSTS))
		    	{
		    		feechaSearchService .getUserFeechas(SharedFeechaData.getInstance().getCurrentProfile().getUserId(), limit, cursor, handlerContext);
		    	}
		    	else if (userChannelKey.equalsIgnoreCase(UserChannel.BOOKMARKS))
		    	{
		    		feechaSearchService .getUserBookmarks(SharedFeechaData.getInstance().getCurrentProfile().getUserId(), limit, cursor, handlerContext);
		    	}
		    	else if (userChannelKey.equalsIgnoreCase(UserChannel.MY_CHATS))
		    	{
		    		feechaSearchService .getUserChats(SharedFeechaData.getInstance().getCurrentProfile().getUserId(), limit, cursor, handlerContext);
		    	}
		    	else  if (userChannelKey.equalsIgnoreCase(UserChannel.WHATS_HOT_CHANNEL_ID))
		    	{
		    		feechaSearchService .getWhatsHotFeechas(limit, cursor, handlerContext);
		    	}
	    		else if (channel.getChannelType() == ChannelType.PEOPLE)
	    		{
	    			// A people channel's id is parsed as a user id; a non-numeric id throws
	    			// NumberFormatException, which the catch reports as a failure to initiate.
	    			feechaSearchService.getUserFeechas(Long.parseLong(channel.getChannelId()), limit, cursor, handlerContext);
	    		}
		    	else
		    	{
		    		if (channel.getInterests() != null && channel.getInterests().size() > 0)
		    		{
		    			feechaSearchService .getFeechasFromChannel(channel.getLocationId(), new ArrayList<String>(channel.getInterests()), limit, cursor, (refreshChannel || checkLatest), markAsRead, handlerContext);
		    			
		    			if (markAsRead)
	    				{
		    				// The unread timestamp moves to now when the request is sent, not when
		    				// it returns.
		    				ChannelPrefStore.instance().setUnreadTimestamp(channel, DateUtil.getTimeInMs());
	    				}
		    		}
		    		else
		    		{
		    			// With no interests no request is made, the in-progress mark is undone and
		    			// listeners hear nothing.
		    			channelCallsInProgress.remove(cachedChannel.getKey());
		    			return;
		    		}
		    	}
	
	        	//inform listeners that call is about to start.
	        	for (Listener l : listeners)
	        	{
	        		// Reported only after the service call returned without throwing; the flag
	        		// combines refresh and check-latest.
	        		l.getFeechasCallStarted(userChannelKey, (refreshChannel || checkLatest) );
	        	}
			}
			catch (Exception e)
			{
				// Clearing the mark lets a later request for this channel run.
				channelCallsInProgress.remove(cachedChannel.getKey());
				//inform listeners that call failed to initiate.
	        	for (Listener l : listeners)
	        	{
	        		l.getFeechasCallFailedToInitiate(userChannelKey);
	        	}
	        	
				e.printStackTrace();
			}
    	}
    }
    
	@Override
	public void onSuccess(String result, Map<String, String> handlerContext, Envelope response) 
	{
		// Cleared first so that even if processing below throws, the channel can be fetched again.
		channelCallsInProgress.remove(handlerContext.get(HANDLER_KEY_CHANNEL));

		boolean refreshChannel = Boolean.parseBoolean(handlerContext.get(HANDLER_KEY_REFRESH_CHANNEL));
		boolean checkLatest = Boolean.parseBoolean(handlerContext.get(HANDLER_KEY_CHECK_LATEST_CHANNEL));
		boolean markAsRead = Boolean.parseBoolean(handlerContext.get(HANLDER_KEY_MARK_AS_READ));
		
		String userChannelKey = handlerContext.get(HANDLER_KEY_CHANNEL);

		//reset the failure flag for this channel.
		FeechaCache feechaCache = SharedFeechaData.getInstance().getFeechaCache();
		CachedChannelTimeline cachedChannel = null;
		
    	// If the timeline was dropped meanwhile, for example by clearCache, an empty one is
    	// created here.
    	cachedChannel = feechaCache.getCachedChannelTimeline(userChannelKey);
		cachedChannel.setDidLastGetContentAttemptFail(false);

    	try {
        	// The handler context's RESPONSE_CLASS entry names FeechaSearchResult as the expected
        	// payload.
        	Envelope<FeechaSearchResult> feed = response;
        	
        	List<Feecha> results = SharedFeechaData.getInstance().removeDeletedFeechasFromList( feed.getData().getMainFeechaList() );
        	List<Feecha> topFeechas =  SharedFeechaData.getInstance().removeDeletedFeechasFromList(feed.getData().getTopFeechas() );
			
			if (refreshChannel || checkLatest)
			{
				// A fetch sent without marking as read sets this flag true, and one that marked as
				// read sets it false.
				cachedChannel.setShouldNotifyServerMarkAsReadOnViewing(!markAsRead);
				
				//if this is a complete refresh, reset the timestamp.
				cachedChannel.setUpdateTimestamp( DateUtil.getTimeInMs() );
				
				//if server return no topFeechas but results > 0, populate the map from the first results.
				if ( (results != null && results.size() > 0 || topFeechas != null && topFeechas.size() > 0 ) && (topFeechas == null || topFeechas.size() == 0) )
				{
					// Example: 35 results give the first 20 as map feechas, while 7 results give
					// all 7; subList is a view backed by results.
					topFeechas = results.subList(0, results.size() > 20 ? 20 : results.size());
				}
				
				cachedChannel.setFeechasOnMap(topFeechas);
			}

			//set the suggested channel in the cached channel timeline.
			if (feed.getData().getSuggestedChannel() != null)
			{
				cachedChannel.setSuggestedChannel(feed.getData().getSuggestedChannel());
			}
			
			if (feed.getPaging() != null)
			{
				// The cursor changes only when paging is present; otherwise it keeps its value,
				// which is null after a refresh.
				cachedChannel.setCursor(feed.getPaging().getCursor());
			}

			// Runs for first pages and later pages alike.
			cachedChannel.addFeechas(results, false, true);

		} 
    	catch (Exception e) 
    	{
			// Errors here are only printed; listeners still receive a success with the timeline.
			e.printStackTrace();
		}

		//inform listeners that call is successful
		for (Listener l : listeners)
		{
			l.getFeechasCallSuccess(result, handlerContext, cachedChannel);
		}
	}
	
	@Override
	public void onFailure(String errorMessage, Map<String, String> handlerContext, HttpResponseState status)
	{
		// Cleared before anything can throw, so the channel stays fetchable.
		channelCallsInProgress.remove( handlerContext.get(HANDLER_KEY_CHANNEL) );
		
		String userChannelKey = handlerContext.get(HANDLER_KEY_CHANNEL);
		
		try
		{
			CachedChannelTimeline cachedChannel = SharedFeechaData.getInstance().getFeechaCache().getCachedChannelTimeline(userChannelKey);
			cachedChannel.setDidLastGetContentAttemptFail(true);
			
			//since the request failed, set the update timestamp to 0, so next call will allow an update.
			cachedChannel.setUpdateTimestamp(0);
		}
		catch (Exception e)
		{
			
		}
		
		//inform listeners that call failed
		for (Listener l : listeners)
		{
			// Listeners are told even if updating the timeline threw.
			l.getFeechasCallFailure(errorMessage, handlerContext, status);
		}
	}
	
	public void addListener(Listener l)
	{
		listeners.add(l);
	}
	
	public void removeListener(Listener l)
	{
		listeners.remove(l);
	}
	
	/**
	 * getFeechasCallStarted follows a sent request and is later followed by success or failure;
	 * getFeechasCallFailedToInitiate replaces all three when sending throws.
	 */
	public interface Listener
	{
		public void getFeechasCallStarted(String userChannelKey, boolean refreshChannel);
		public void getFeechasCallSuccess(String result, Map<String, String> handlerContext, CachedChannelTimeline timeline);
		public void getFeechasCallFailure(String errorMessage, Map<String, String> handlerContext, HttpResponseState status);
		public void getFeechasCallFailedToInitiate(String channelKey);
	}
}
