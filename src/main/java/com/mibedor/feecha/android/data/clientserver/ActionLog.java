/*
 * Holds one user action reported by the server, read from JSON by Jackson, which skips unknown
 * properties. The JSON "type" string reaches the ActionType field through setTypeWithString, so
 * unknown names become NONE instead of failing. Setting the initiator profile also feeds the
 * shared profile cache. getActionTarget and isChatAction sort the action by its type. equals and
 * hashCode compare only the five fields declared here.
 */
package com.mibedor.feecha.android.data.clientserver;

import com.mibedor.feecha.android.shared.SharedFeechaData;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionLog extends CachedThreadItem {

	private ActionType type;
	private List<TextEntityReference> textReferences;
	private String message;
	private Profile initiatorProfile;
	private PreviewItem previewItem;
	
	/**
	 * The preview item starts non-null, so getPreviewItem returns an empty item when the JSON has
	 * none. setPreviewItem can still set it to null, and getActionTarget checks for that.
	 */
	public ActionLog() {
		previewItem = new PreviewItem();
	}
	
	public ActionType getType() {
		return type;
	}
	
	public void setTypeWithEnum(ActionType type) {
		this.type = type;
	}
	
	/**
	 * Jackson binds the "type" property here. ActionType.getEnum turns a missing or unknown name
	 * into NONE.
	 */
	@JsonProperty("type")
	public void setTypeWithString(String type) {
		this.type = ActionType.getEnum(type);
	}
	
	public List<TextEntityReference> getTextReferences() {
		return textReferences;
	}

	public void setTextReferences(List<TextEntityReference> textReferences) {
		this.textReferences = textReferences;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Profile getInitiatorProfile() {
		return initiatorProfile;
	}

	public void setInitiatorProfile(Profile initiatorProfile) {
		this.initiatorProfile = initiatorProfile;
		
		// A null argument throws NullPointerException here, because getUserId is called on it. The
		// profile is cached (with true) only when the cache has no full profile for that user id
		// yet.
		if (!SharedFeechaData.getInstance().getProfileCache().isFullProfileAvailable(initiatorProfile.getUserId())) {
			// if actionlog doesn't have the full profile, add it to the cache
			SharedFeechaData.getInstance().getProfileCache().cacheProfile(initiatorProfile, true);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((initiatorProfile == null) ? 0 : initiatorProfile.hashCode());
		result = prime * result + ((message == null) ? 0 : message.hashCode());
		result = prime * result
				+ ((previewItem == null) ? 0 : previewItem.hashCode());
		result = prime * result
				+ ((textReferences == null) ? 0 : textReferences.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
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
		ActionLog other = (ActionLog) obj;
		if (initiatorProfile == null) {
			if (other.initiatorProfile != null)
				return false;
		} else if (!initiatorProfile.equals(other.initiatorProfile))
			return false;
		if (message == null) {
			if (other.message != null)
				return false;
		} else if (!message.equals(other.message))
			return false;
		if (previewItem == null) {
			if (other.previewItem != null)
				return false;
		} else if (!previewItem.equals(other.previewItem))
			return false;
		if (textReferences == null) {
			if (other.textReferences != null)
				return false;
		} else if (!textReferences.equals(other.textReferences))
			return false;
		if (type != other.type)
			return false;
		return true;
	}
	
	public PreviewItem getPreviewItem() {
		return previewItem;
	}

	public void setPreviewItem(PreviewItem previewItem) {
		this.previewItem = previewItem;
	}

	/**
	 * Maps the type to what the action points at. For example, LIKE_COMMENT gives COMMENT and
	 * SHARE gives FEECHA. A null type, FOLLOW_USER and every unlisted type give NONE.
	 * PUBLIC_MESSAGE uses the preview item's own target.
	 */
	public Target getActionTarget() {
		Target result = Target.NONE;
		if (type == null) {
			result = Target.NONE;
		} else {
			switch (type) {
			case LIKE_FEECHA:
			case DISLIKE_FEECHA:
			case SHARE:
			case TAGGED_IN_FEECHA:
			case CREATE_FEECHA:
			case YOUR_FEECHA_GROW_FAST:
			case BOOKMARK_FEECHA:
			case UNBOOKMARK_FEECHA:
				result = Target.FEECHA;
				break;
			case DISLIKE_COMMENT:
			case LIKE_COMMENT:
			case NEW_COMMENT:
			case TAGGED_IN_COMMENT:
				result = Target.COMMENT;
				break;
			case FOLLOW_USER:
				result = Target.NONE;
				break;
			case PUBLIC_MESSAGE:
				result = previewItem != null ? previewItem.getTarget() : Target.NONE;
				break;
			default:
				result = Target.NONE;
			}
		}
		return result;
	}
	
	/**
	 * Does this notification represent the chat icon?
	 * @return true for tag and comment like/dislike actions
	 */
	public boolean isChatAction() {
		boolean result = false;
		// A null type counts as not a chat action.
		if (type != null) {
			switch(type) {
			case TAGGED_IN_FEECHA:
			case TAGGED_IN_COMMENT:
			case LIKE_COMMENT:
			case DISLIKE_COMMENT:
				result = true;
				break;
			default:
				break;
			}
		}
		return result;
	}
	
	/**
	 * getActionTarget can return PROFILE, WEB_LINK and PLAY_STORE only through a PUBLIC_MESSAGE
	 * preview item.
	 */
	public enum Target {
		FEECHA,
		COMMENT,
		PROFILE,
		WEB_LINK,
		PLAY_STORE,
		NONE
	}
}
