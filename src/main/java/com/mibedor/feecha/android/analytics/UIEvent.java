/*
 * Represents one analytics event as a type, a millisecond timestamp and a string-to-string
 * parameter map, assembled through the nested Builder. The Builder creates a single UIEvent in its
 * constructor and every call changes that same instance, so build returns it rather than a copy.
 * The helper methods copy identifiers from domain objects into the params. build fills in the
 * current time, an empty map and the signed-in user's id and username whenever the caller left
 * them unset.
 */
package com.mibedor.feecha.android.analytics;

import com.mibedor.feecha.android.data.clientserver.ActionLog;
import com.mibedor.feecha.android.data.clientserver.ActionType;
import com.mibedor.feecha.android.data.clientserver.Feecha;
import com.mibedor.feecha.android.data.clientserver.Profile;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.DateUtil;

import java.util.HashMap;
import java.util.Map;

public class UIEvent {
	private UIEventType eventName;
	private Long timestamp;
	private Map<String, String> params;

	public UIEventType getEventName() {
		return eventName;
	}
	public void setEventName(UIEventType event) {
		this.eventName = event;
	}
	public Long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
	public Map<String, String> getParams() {
		return params;
	}
	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	/**
	 * Creates the map on first use so params can be added before any setParams call; unlike
	 * Builder.addParam, null keys or values are stored as given.
	 */
	public void addParam(String key, String value) {
		if (params == null) {
			params = new HashMap<String, String>();
		}

		params.put(key, value);
	}

	public static Builder builder(UIEventType uiEvent) {
		return new Builder(uiEvent);
	}

	public static class Builder {

		/**
		 * The one event that every builder call mutates, so calling build twice returns the same
		 * object.
		 */
		private UIEvent builderEvent;

		public Builder (UIEventType event) {
			builderEvent = new UIEvent();
			builderEvent.setEventName(event);
		}

		public Builder setEvent(UIEventType event) {
			builderEvent.setEventName(event);
			return this;
		}
		public Builder setTimestamp(Long timestamp) {
			builderEvent.setTimestamp(timestamp);
			return this;
		}
		public Builder setParams(Map<String, String>params) {
			builderEvent.setParams(params);
			return this;
		}
		public Builder addParam(String key, String value) {
			// Null keys or values are dropped silently, so a missing metadata entry in
			// addActionLogParams adds nothing.
			if (key == null || value == null) {
				return this;
			}

			// The live map is changed in place, which also alters any map handed to setParams;
			// setParams only matters here when a new map was just created.
			Map<String, String> paramsMap = builderEvent.getParams();
			if (paramsMap == null) {
				paramsMap = new HashMap<String, String>();
			}

			paramsMap.put(key, value);
			builderEvent.setParams(paramsMap);

			return this;
		}
		public Builder addParam(UIEventParam enumKey, String value) {
			addParam(enumKey.toString(), value);
			return this;
		}

		public Builder addFeechaAndChannelParams(Feecha feecha, UserChannel channel) {
			return addFeechaParams(feecha)
					.addChannelParams(channel);
		}

		public Builder addChannelParams(UserChannel channel) {
			if (channel != null) {
				if (channel.getChannelType() != null) {
					addParam(UIEventParam.CHANNEL_TYPE, channel.getChannelType().toString());
				}
				if (channel.getChannelId() != null) {
					addParam(UIEventParam.CHANNEL_ID, channel.getChannelId());
				}
				// NEARBY is written for every non-null channel: "true" only when the view id
				// matches UserChannel.NEARBY ignoring case, "false" otherwise, including for a
				// null view id.
				if (UserChannel.NEARBY.equalsIgnoreCase(channel.getUserChannelViewId())) {
					addParam(UIEventParam.NEARBY, "true");
				}
				else {
					addParam(UIEventParam.NEARBY, "false");
				}
			}
			return this;
		}

		public Builder addFeechaParams(Feecha feecha) {
			// A feecha id of zero or below counts as absent, so no feecha or owner params are
			// added; the owner id itself is added even when it is zero.
			if (feecha != null && feecha.getFeechaId() > 0) {
				addParam(UIEventParam.FEECHA_ID, "" + feecha.getFeechaId());
				if (feecha.getOwnerProfile() != null) {
					addParam(UIEventParam.FEECHA_OWNER_ID, "" + feecha.getOwnerProfile().getUserId());
					if (feecha.getOwnerProfile().getUsername() != null) {
						addParam(UIEventParam.FEECHA_OWNER_USERNAME, feecha.getOwnerProfile().getUsername());
					}
				}
			}
			return this;
		}

		public Builder addProfileParams(Profile profile) {
			if ((profile != null && profile.getUserId() > 0)) {
				addParam(UIEventParam.TARGET_USER_ID, "" + profile.getUserId());
				if (profile.getUsername() != null) {
					addParam(UIEventParam.TARGET_USERNAME, profile.getUsername());
				}
			}
			return this;
		}

		public Builder addActionLogParams(ActionLog actionLog) {
			// A null type or ActionType.NONE adds nothing at all, not even the initiator profile
			// params.
			if (actionLog != null && actionLog.getType() != null && actionLog.getType() != ActionType.NONE) {
				addParam(UIEventParam.ACTION_LOG_TYPE, actionLog.getType().toString());
				addProfileParams(actionLog.getInitiatorProfile());
				if (actionLog.getPreviewItem() != null && actionLog.getPreviewItem().getMetadata() != null) {
					// These can overwrite FEECHA_ID and the owner params set by an earlier
					// addFeechaParams call.
					addParam(UIEventParam.FEECHA_ID, actionLog.getPreviewItem().getMetadata().get("feechaId"));
					addParam(UIEventParam.FEECHA_OWNER_ID, actionLog.getPreviewItem().getMetadata().get("feechaOwnerId"));
					addParam(UIEventParam.FEECHA_OWNER_USERNAME, actionLog.getPreviewItem().getMetadata().get("feechaOwnerUsername"));
					addParam(UIEventParam.MESSAGE_TYPE, actionLog.getPreviewItem().getMetadata().get("messageType"));
				}
			}
			return this;
		}

		public UIEvent build() {
			// set the time if not set already
			if (builderEvent.getTimestamp() == null || builderEvent.getTimestamp() <= 0) {
				builderEvent.setTimestamp(DateUtil.getTimeInMs());
			}
			// create new params if none
			if (builderEvent.getParams() == null) {
				builderEvent.setParams(new HashMap<String, String>());
			}
			// set the logged in user details to this on initiator value - it is updatable if they set it above
			if (builderEvent.getParams().get(UIEventParam.INITIATOR_USER_ID.toString()) == null) {
				long userId = SharedFeechaData.getInstance().getCurrentProfile().getUserId();
				if (userId > 0) {
					builderEvent.addParam(UIEventParam.INITIATOR_USER_ID.toString(), userId + "");
					String username = SharedFeechaData.getInstance().getCurrentProfile().getUsername();
					if (username != null) {
						builderEvent.addParam(UIEventParam.INITIATOR_USERNAME.toString(), username);
					}
				}
			}

			return builderEvent;
		}
	}

	@Override
	public String toString() {
		return "UIEvent [event=" + eventName + ", timestamp=" + timestamp + ", params="
				+ params + "]";
	}
}
