/*
 * Enum singleton that turns a Bundle of user input into a new post, shows it at once as a
 * transient entry, sends it to the server, and reconciles it when the reply arrives. createFeecha
 * fills the post, uses one timestamp as a temporary id, caches any image under that id and sends
 * the request with a handler context holding that id and the timeline key. On success the chat is
 * found again by the temporary id, given the server id and its image re-keyed, and delegates get
 * updateUi; failure only logs and shows a toast. The delegate set and image map are mutable state
 * shared on the single instance.
 */
package com.mibedor.feecha.android.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import com.mibedor.feecha.android.ActivityResultCodeConstants;
import com.mibedor.feecha.android.BaseActivity;
import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.serviceinitiator.FeechaServiceInitiator;
import com.mibedor.feecha.android.data.FeechaMediaType;
import com.mibedor.feecha.android.data.LatLonPoint;
import com.mibedor.feecha.android.data.clientserver.Chat;
import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.shared.CachedChatTimeline;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.DateUtil;
import com.mibedor.feecha.android.util.ImageUtil;
import com.mibedor.feecha.android.util.JSON;
import com.mibedor.feecha.android.util.LogUtil;
import com.mibedor.feecha.android.util.MediaUtil;
import com.mibedor.feecha.android.util.StringUtil;
import com.mibedor.feecha.android.util.TextParseUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

//handles all backend creating and displaying operations for creating feecha (adding transient feecha to UI)
public enum CreateFeechaManager implements HttpSimpleCallbackHandler {
	/**
	 * The only constant is built from the application context, so it lives as long as the app;
	 * instance() returns it.
	 */
	Manager(FeechaApp.getAppContext());
	
	/**
	 * Keys of the handler context sent with the request and handed back to onSuccess; they carry
	 * the temporary id and the timeline key across the round trip.
	 */
	private static final String HANDLER_KEY_CREATE_FEECHA = "createFeecha";
	private static final String HANDLER_KEY_CHAT_TIMELINE = "chatTimeline";
	
	/**
	 * Bundle keys read by createFeecha; FEECHA_LOCATION holds a string that LatLonPoint.valueOf
	 * parses.
	 */
	public static final String IMAGE_FILEPATH = "imageFilepath";
	public static final String FEECHA_LOCATION = "feechaLocation";
	
	/**
	 * onCreateTransientFeecha fires once a new post is in the timelines, updateUi once the server
	 * has acknowledged it.
	 */
	public interface Delegate {
		/**
		 * Called when a feecha is successfully acknowledge by the server and created
		 * @param chat
		 */
		void updateUi(Chat chat);
		
		/**
		 * Called when a new transient feecha is posted
		 */
		void onCreateTransientFeecha(Chat chat);
	}
	
	/**
	 * A HashSet, so adding the same delegate twice registers it once, and notification order is
	 * not defined.
	 */
	private Set<Delegate> delegates;
	
	private FeechaServiceInitiator feechaService;
	private Context context;
	
	//a cache of newly created images
	private Map<Long, Drawable> transientImages;
	
	
	CreateFeechaManager(Context context) {
		this.context = context;
		this.transientImages = new HashMap<Long, Drawable>();
		// The manager passes itself as the callback, so replies to createFeecha arrive at
		// onSuccess and onFailure below.
		this.feechaService = new FeechaServiceInitiator(context, this);
		
		this.delegates = new HashSet<CreateFeechaManager.Delegate>();
	}
	
	/**
	 * 
	 * @return singleton instance
	 */
	public static CreateFeechaManager instance() {
		return Manager;
	}
	
	public void showCreateFeechaInput(BaseActivity startActivity, String description) {
		Intent intent = new Intent(startActivity, CreateFeechaInputActivity.class);
		intent.putExtra("description", description);
		// The result comes back to this activity's onActivityResult with request code
		// CREATE_FEECHA_INPUT.
		startActivity.startActivityForResult(intent, ActivityResultCodeConstants.CREATE_FEECHA_INPUT);	
	}

	
	/***************************************************
	 * Start Handler Methods
	 ***************************************************/

	@Override
	public void onSuccess(String response,
			Map<String, String> handlerContext, Envelope responseData) {
		// The temporary id and timeline key are read back from handlerContext.
		onCreateFeechaSuccess(response, handlerContext);
	}

	@Override
	public void onFailure(String response,
			Map<String, String> handlerContext, HttpResponseState state) {
		// Every failure ends in the same log line and toast, whatever the HTTP state.
		onCreateFeechaFailure(response);
	}
	
	
	/**
	 * @see CreateFeechaManager#createFeecha(BaseActivity, Bundle, String)
	 * 
	 * Create a feecha and display it in the ui
	 * @param cachedChatTimeline the cached timeline to display the transient feecha in
	 */
	public void createFeechaAndAddToTimelines(BaseActivity parentActivity, Bundle feechaData, CachedChatTimeline cachedChatTimeline) {
		// The request is already sent inside createFeecha before the post reaches any timeline.
		Feecha feecha = createFeecha(parentActivity, feechaData, cachedChatTimeline.getKey());
		feecha.setSpecialAnimate(true);
		
		if (feecha != null) {
			if(!SharedFeechaData.getInstance().getHasMyFeechasDialogBeenShown()) {
				SharedFeechaData.getInstance().setHasMyFeechasDialogBeenShown(true);
				
			}
			
			SharedFeechaData.getInstance().onUserCreatedAFeecha();			
			
			//add feecha to UI
			SharedFeechaData.getInstance().getFeechaCache().getCachedChannelTimeline("" + UserChannel.MY_POSTS).addFeecha(feecha, true, true);			
			// The post goes first to the MY_POSTS channel timeline, then as a Chat to the front of
			// the given timeline; the Chat keeps the temporary id so onCreateFeechaSuccess can
			// find it with getChat.
			Chat chat = Chat.convertFeecha(feecha);
			cachedChatTimeline.addChatToFront(chat, true);
			
			// Delegates are told only after both timelines hold the post.
			notifyDelegatesAdd(chat);
		}
	}
	
	/**
	 * Create a feecha but don't display it
	 */
	public Feecha createFeecha(BaseActivity parentActivity, Bundle feechaData, String cachedChatTimelineKey) {
		Feecha feecha = new Feecha();
		feecha.setOwnerProfile(SharedFeechaData.getInstance().getCurrentProfile());
		// One timestamp serves as creation time, temporary id, image-cache key and handler-context
		// value; e.g. 123456789 is sent as "123456789" and parsed back to 123456789 on success.
		long animTime = DateUtil.getTimeInMs();
		feecha.setTransient(true);
		feecha.setCreationTime(animTime);
		feecha.setFeechaId(animTime);
		
		
		// The description yields its hashtags, with "chats" always appended, and the index where
		// its first sentence ends.
		if (feechaData.containsKey("description")) {
		    feecha.setDescription(feechaData.getString("description"));
		    List<String> tags = TextParseUtil.parseTextForHashtags(feecha.getDescription());
			
		    // Add the "chats" hashtag so people subscribed to that
			// channel can view my feechas
			tags.add("chats");
			feecha.setTags(tags);

			feecha.setTitleEndIndex(StringUtil.getFirstSentenceEndIndex(feecha.getDescription()));
		}
		
		LatLonPoint location = null;
		byte[] imgBytes = null;
		
		// With an image, location is first taken from the image's metadata.
		if (feechaData.containsKey(IMAGE_FILEPATH)) {
			String imageFilepath = feechaData
					.getString(IMAGE_FILEPATH);
			
			feecha.setMediaType(FeechaMediaType.image);
			feecha.getMedia().setLargeMedia(imageFilepath);
			
			location = MediaUtil.getLocationFromImageMeta(imageFilepath);
			
			Drawable image = ImageUtil.getImageFromFile(parentActivity.getResources(),
	                imageFilepath);
			
			// The drawable is stored even when null, so doesHaveTrasientFeechaImage then reports
			// true while getTransientFeechaImage returns null.
			CreateFeechaManager.instance().addTransientFeechaImage(animTime, image);
			
			// Bytes are sent only if the image decoded; otherwise the request carries null bytes.
			if (image != null) {
				imgBytes = ImageUtil.drawableToBytes(image);
			}
		} else {
			feecha.setMediaType(FeechaMediaType.none);
		}
		
		// An explicit location in the Bundle overrides the one from image metadata.
		if (feechaData.containsKey(FEECHA_LOCATION)) {
		    location = LatLonPoint.valueOf(feechaData
		            .getString(FEECHA_LOCATION));
		}
		
		//determine location
		if (location == null) {
			location = SharedFeechaData.getInstance().getLastKnownLocation(null);
		}
		
		// Precedence is Bundle, then image, then last known location; if none exists or it falls
		// outside the bounding box, the box centre is used and the location id becomes
		// "Singapore".
		if (location == null || !UserChannel.SINGAPORE_BOUNDING_BOX.isPointInBox(location)) {
			location = UserChannel.SINGAPORE_BOUNDING_BOX.getCenterPoint();
			feecha.setLocationIds(Arrays.asList("Singapore"));
		}

		feecha.setLocation(location);
		
		
        Map<String, String> handlerData = new HashMap<String, String>();
		handlerData.put(HANDLER_KEY_CREATE_FEECHA, "" + (animTime));
		handlerData.put(HANDLER_KEY_CHAT_TIMELINE, cachedChatTimelineKey);
		
		String imgName = null;
		// A missing key also gives null here, so an upload name is built only when an image path
		// exists, from the user id, that path and "feecha".
		if(feechaData.getString(IMAGE_FILEPATH) != null){
			imgName = MediaUtil.generateFilenameForUpload(""+SharedFeechaData.getInstance().getCurrentProfile().getUserId(), feechaData.getString(IMAGE_FILEPATH), "feecha");
		}
		
        // The reply reaches onSuccess or onFailure with handlerData as its context.
        feechaService.createFeecha(feecha, imgName, imgBytes, handlerData);

		feecha.setFeechaId(animTime);
		
		return feecha;
	}
	
	
	private void onCreateFeechaSuccess(String response, Map<String, String> handlerContext) {
		if (handlerContext != null) {
			//update our cached copy
			if(handlerContext.containsKey(HANDLER_KEY_CREATE_FEECHA)) {
				// This value was written by createFeecha; a non-numeric value would throw
				// NumberFormatException here.
				long oldFeechaId = Long.parseLong(handlerContext.get(HANDLER_KEY_CREATE_FEECHA));
			
				String cachedChatTimelineKey = handlerContext.get(HANDLER_KEY_CHAT_TIMELINE);				
				if(cachedChatTimelineKey != null) {				
					// Any missing piece (context, key, timeline, chat or feecha) ends the handler
					// silently.
					CachedChatTimeline cachedChatTimeline = SharedFeechaData.getInstance().getFeechaCache().getCachedChatTimeline(cachedChatTimelineKey);
					
					if (cachedChatTimeline != null) {				
						Chat chat = cachedChatTimeline.getChat(oldFeechaId);
						
						if(chat != null) {
							Feecha feecha = chat.getFeecha();
														
							if (feecha != null) {
								// Creation time becomes the acknowledgement time and the transient
								// flag is cleared, even when the response is null.
								feecha.setCreationTime(DateUtil.getTimeInMs());
								feecha.setTransient(false);
								
								if (response != null) {
									//feechas without uploaded media
									//expect a long as the response content
									if (feecha.getMediaType() == FeechaMediaType.none
											|| feecha.getMediaType() == FeechaMediaType.link) {
										// Posts with no media or a link get a bare Long response;
										// only NumberFormatException is caught, and the temporary
										// id then stays.
										try {
	                                        long newId = JSON
	                                                .DeserializeObjectResponse(
	                                                        response, Long.class)
	                                                .getData();
	                                        feecha.setFeechaId(newId);	                                           
	                                    } catch (NumberFormatException e) {
											e.printStackTrace();
										}
									} else {
										// Other media get a map whose "feechaUploadRequest" entry
										// is itself deserialized to the id; on any exception the
										// temporary id stays.
										try {
											// the response wraps the new id
											// in an upload request
											String feechaUploadRequest = JSON
													.DeserializeAsMap(response)
													.get("feechaUploadRequest");
		
	                                        long newId = JSON.DeserializeObjectResponse(
	                                                feechaUploadRequest, Long.class).getData();
	                                        
	                                        // The image is copied to the new id; the entry under
	                                        // the old id is not removed here.
	                                        feecha.setFeechaId(newId);
	                                        
	                                        //keep the transient image under the new id
	                                        
	                                        addTransientFeechaImage(newId, transientImages.get(oldFeechaId));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
								
								// The updated post is re-cached under the same timeline key it was
								// created for.
								SharedFeechaData.getInstance().getFeechaCache().cacheFeecha(feecha, cachedChatTimelineKey);
								
								// Delegates receive the same Chat object already in the timeline,
								// now holding the updated post.
								notifyDelegatesUpdate(chat);																
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Called if we get an http failure after posting a chat
	 * @param response
	 */
	public void onCreateFeechaFailure(String response) {
		//TODO - remove chat from timeline
		LogUtil.print("create feecha failure", response, false);
		// Uses the application context from the constructor, so no activity is needed.
		Toast.makeText(context, "failed to create feecha", Toast.LENGTH_SHORT).show();
	}
	/***************************************************
	 * End Handler Methods
	 ***************************************************/
	

	/***************************************************
	 * 
	 * 
	 * 			Begin Transient Feecha Methods
	 * 
	 * 
	 ***************************************************/

	public void addTransientFeechaImage(long feechaId, Drawable image) {
		// A second put for the same id replaces the earlier image.
		transientImages.put(feechaId, image);
	}
	
	public void removeTransientFeechaImage(long feechaId) {
		transientImages.remove(feechaId);
	}
	
	/**
	 * Get a trasient image mapped to this feecha id. Will be null if not found
	 */
	public Drawable getTransientFeechaImage(long feechaId) {
		return transientImages.get(feechaId);
	}
	
	/**
	 * Unlike a null check on getTransientFeechaImage, this tells a stored null apart from an
	 * absent id.
	 */
	public boolean doesHaveTrasientFeechaImage(long feechaId) {
		return transientImages.containsKey(feechaId);
	}

	
	

	/***************************************************
	 * 
	 * 
	 * 			End Transient Feecha Methods
	 * 
	 * 
	 ***************************************************/
	
	public void addDelegate(Delegate d) {
		delegates.add(d);
	}
	
	public void removeDelegate(Delegate d) {
		delegates.remove(d);
	}

	private void notifyDelegatesUpdate(Chat chat) {
		// Delegates must not add or remove delegates inside these callbacks, since the HashSet
		// iterator would throw ConcurrentModificationException.
		for (Delegate d : delegates) {
			d.updateUi(chat);
		}
	}
	
	private void notifyDelegatesAdd(Chat chat) {
		for (Delegate d : delegates) {
			d.onCreateTransientFeecha(chat);
		}
	}
}
