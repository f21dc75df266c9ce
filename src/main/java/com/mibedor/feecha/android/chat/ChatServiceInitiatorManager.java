package com.mibedor.feecha.android.chat;

import android.content.Context;

import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.comms.HttpAsyncConnection;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.serviceinitiator.ChatServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.Chat;
import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.shared.CachedChatTimeline;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.DateUtil;
import com.mibedor.feecha.android.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A singleton class responsible for calling the ChatServiceInitiator to fetch chats.
 * It serves as a central place to register a listener for chat events, and includes
 * a simple HttpCallbackHandler that forwards the results to all registered listeners.
 */

public enum ChatServiceInitiatorManager {
	/**
	 * The single enum constant is the shared instance. FeechaApp.getAppContext() is read when the
	 * enum class is first initialised, so the app context must exist by the first use of the
	 * manager.
	 */
	Manager(FeechaApp.getAppContext());
	
	public static final String HANDLER_KEY_CHAT_TIMELINE_KEY = "HANDLER_KEY_CHAT_TIMELINE_KEY";
	public static final String HANDLER_KEY_REFRESH_CHAT = "HANDLER_KEY_REFRESH_CHAT";
	
	private ChatServiceInitiator chatService;
	private Set<Listener> listeners;
	/**
	 * Keyed by generateKey(timeline key, refresh), so each timeline tracks at most one refresh
	 * call and one paging call at a time.
	 */
	private Map<String, HttpAsyncConnection> callsInProgress;
	
	/*
	 * A simple handler that is responsible for passing back events to all the listeners
	 * and clearing calls in progress sets
	 */
	private HttpSimpleCallbackHandler chatServiceHandler = new HttpSimpleCallbackHandler() {

		@Override
		public void onSuccess(String response, Map<String, String> handlerContext, Envelope responseData) {
			
			// handlerContext holds the entries that getChatsAsync put in. The timeline is fetched
			// from the cache again by its key.
			CachedChatTimeline chatTimeline = 
				SharedFeechaData.getInstance().getFeechaCache().getCachedChatTimeline(handlerContext.get(HANDLER_KEY_CHAT_TIMELINE_KEY));
			Boolean refresh = Boolean.parseBoolean(handlerContext.get(HANDLER_KEY_REFRESH_CHAT));
			
			// The entry is removed before listeners run, so a listener that starts a new fetch for
			// this timeline is not blocked by the call that just finished.
			callsInProgress.remove(generateKey(chatTimeline.getKey(), refresh));
			
			// Old chats are cleared only once a refresh succeeds. The update timestamp records the
			// time of the last successful refresh.
			if(refresh) {
				chatTimeline.clear();
				chatTimeline.setUpdateTimestamp(DateUtil.getTimeInMs());
			}
			
			if(responseData != null) {
				chatTimeline.addChats((List) responseData.getData(), true);
				
				// Without paging data the cursor keeps its value. After a refresh that value is
				// null, because getChatsAsync cleared it before the call.
				if(responseData.getPaging() != null) {
					chatTimeline.setCursor(responseData.getPaging().getCursor());
				}
			}
			
			for(Listener listener : listeners) {
				listener.getChatsCallSuccess(chatTimeline, refresh);
			}
			
		}

		@Override
		public void onFailure(String response, Map<String, String> handlerContext, HttpResponseState errorState) {
			// The timeline is not touched on failure. A failed refresh therefore keeps its old
			// chats but leaves the cursor null, because it was cleared before the call.
			String key = handlerContext.get(HANDLER_KEY_CHAT_TIMELINE_KEY);
			Boolean refresh = Boolean.parseBoolean(handlerContext.get(HANDLER_KEY_REFRESH_CHAT));
			callsInProgress.remove(generateKey(key, refresh));
			
			for(Listener listener : listeners) {
				listener.getChatsCallFailure(key, errorState, refresh);
			}
		}
	};
	
	/**
	 * Returns the singleton instance
	 * @return The singleton instance
	 */
	public static ChatServiceInitiatorManager getInstance() {
		return Manager;
	}
	
	ChatServiceInitiatorManager(Context context) {
		chatService = new ChatServiceInitiator(context, chatServiceHandler);
		callsInProgress = new HashMap<String, HttpAsyncConnection>();
		listeners = new HashSet<Listener>();
	}
	
	/**
	 * Does an async call to fetch Chat Data
	 * @see ChatServiceInitiator#getChats(String, int, int, String, Map, Long)
	 * @param locationId See the comments from the above mentioned method
	 * @param numberOfResults See the comments from the above mentioned method
	 * @param commentCount See the comments from the above mentioned method
	 * @param refresh See the comments from the above mentioned method
	 * @param prependFeechaId See the comments from the above mentioned method
	 */
	public void getChatsAsync(String locationId, int numberOfResults, int commentCount, boolean refresh, Long prependFeechaId) {
		// Stays null when locationId is null or empty. It is also null in
		// getChatsCallFailedToInitiate if the exception happens before it is assigned.
		String key = null;
		
		try {
			if(StringUtil.notNullorEmpty(locationId)) {
				key = CachedChatTimeline.generateKey(locationId);
				CachedChatTimeline timeline = SharedFeechaData.getInstance().getFeechaCache().getCachedChatTimeline(key);
				
				// only allow fetches if we have more results, or we want to refresh
				if(refresh || timeline.hasMoreResults()) {
					// Refresh takes priority over paging. A pending refresh makes this call a
					// no-op. A pending paging call is cancelled and dropped, and the cursor is
					// reset so the fetch starts from the top. For paging calls, prependFeechaId is
					// always forced to null.
					if(refresh) {
						// If we want to refresh the timeline, but a refresh call is already in progress, don't make the call
						if(callsInProgress.containsKey(generateKey(timeline.getKey(), true))) {
							return;
						} else {
							// if a timeline is in progress, remove it, cancel it
							HttpAsyncConnection existingCall = callsInProgress.remove(generateKey(timeline.getKey(), false));
							
							if(existingCall != null) {
								existingCall.cancelConnection();
							}
							// reset the cursor, so that we start from the top
							timeline.setCursor(null);
						}
					} else {
						
						// if we already have a request in progress, don't do another one
						if(callsInProgress.containsKey(generateKey(timeline.getKey(), false)) ||
							callsInProgress.containsKey(generateKey(timeline.getKey(), true))	) {
							return;
						}
						
						// For polling requests, never have a prependNewFeechaId
						prependFeechaId = null;
					}
					
					// the context that will be forwarded on to the handler
					Map<String,String> context = new HashMap<String, String>();
					// The handler reads these two entries back. refresh is stored as "true" or
					// "false" and read with Boolean.parseBoolean.
					context.put(HANDLER_KEY_CHAT_TIMELINE_KEY, timeline.getKey());
					context.put(HANDLER_KEY_REFRESH_CHAT, refresh + "");
					context.put("RESPONSE_TYPE_LIST", "");
					context.put("RESPONSE_CLASS", Chat.class.getName());
					
					HttpAsyncConnection ongoingCall = 
						chatService.getChats(locationId, numberOfResults, commentCount, timeline.getCursor(), context, prependFeechaId);
					
					// When getChats returns null, nothing is tracked, so a later call for this
					// timeline is not blocked. Listeners are still told the call started.
					if(ongoingCall != null) {
						callsInProgress.put(generateKey(timeline.getKey(), refresh), ongoingCall);
					}
					
					// signal to all listeners that the call has been started
					for(Listener listener : listeners) {
						// Listeners receive the timeline key here, not the raw locationId.
						listener.getChatsCallStarted(key, refresh);
					}
				}
			}
		} catch(Exception e) {
			// Any exception is swallowed and reported as a failure to initiate. This includes one
			// thrown by a listener in the started loop. An entry already put into callsInProgress
			// then stays there.
			for(Listener listener : listeners) {
				listener.getChatsCallFailedToInitiate(key);
			}
		}
		
	}
	
	/**
	 * Cancels all ongoing connections pertaining to the timeline with the given key
	 * @param key The key of the cached chat timeline
	 */
	public void cancelConnections(String key) {
		if(StringUtil.notNullorEmpty(key)) {
			// i == 0 looks up the refresh entry and i == 1 the paging entry. Both entries stay in
			// callsInProgress; only the handler callbacks remove them.
			for(int i = 0; i < 2; i++) {
				HttpAsyncConnection connection =  callsInProgress.get(generateKey(key, i == 0));
				if(connection != null) {
					connection.cancelConnection();
				}
			}
			
		}
	}
	
	/**
	 * Returns the key used to keep track of ongoing calls
	 * @param key The key of the cached chat timeline we want to generate a key for
	 * @param refresh True, if we are generating the key for a refresh call, false otherwise
	 * @return The key to use to put into the callsInProgress Map
	 */
	private static String generateKey(String key, boolean refresh) {
		// For example, key "abc" with refresh true gives "abc_true". A null key gives "null_true"
		// or "null_false".
		StringBuilder keyBuilder = new StringBuilder();
		keyBuilder.append(key);
		keyBuilder.append("_");
		keyBuilder.append(refresh);
		return keyBuilder.toString();
	}
	
	/**
	 * Adds a listeners to this manager to listen for chat events
	 * @param listener The listener to add
	 */
	public void addListener(Listener listener) {
		// Listeners are kept in a HashSet, so adding one twice has no effect and notification
		// order is undefined. Adding or removing a listener from inside a callback changes the set
		// while it is being iterated, and the HashSet iterator throws
		// ConcurrentModificationException.
		listeners.add(listener);
	}
	
	/**
	 * Removes the given listened from this manager
	 * @param listener The listener to remove
	 */
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Listeners are notified of various chat related events through this interface
	 */
	public interface Listener {
		/**
		 * Called when a getChats async call to get new chats has failed
		 * @param locationId The key of the call that failed
		 * @param errorState The error state of the call
		 * @param wasRefresh True, if the call failed as part of a refresh
		 */
		public void getChatsCallFailure(String locationId, HttpResponseState errorState, boolean wasRefresh);
		
		/**
		 * Called when getChats async call as made and succeeded
		 * @param chatTimeline The cached timeline for this request, whose data should be refreshed
		 * @param wasRefresh True, if the call was made as part of a refresh
		 */
		public void getChatsCallSuccess(CachedChatTimeline chatTimeline, boolean wasRefresh);
		
		/**
		 * Called when getChats async call is about to be made
		 * @param locationId The key of the call that started
		 * @param wasRefresh  True. If the call is made as part of a refresh
		 */
		public void getChatsCallStarted(String locationId, boolean wasRefresh);
		
		/**
		 * Called when getChats async call could not be not started
		 * @param locationId The key of the call that failed to started
		 */
		public void getChatsCallFailedToInitiate(String locationId);
	}
}
