/*
 * Pairs preview text with string metadata. The metadata decides which target an item opens and
 * which channel it is shown in. Setting it also puts a placeholder profile into the shared cache
 * for the owner id when none is cached yet.
 */
package com.mibedor.feecha.android.data.clientserver;

import com.mibedor.feecha.android.data.clientserver.ActionLog.Target;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.JSON;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PreviewItem {

    /**
     * These are the keys read from the metadata map.
     */
    public static final String WEB_LINK_URL_KEY = "webLinkUrl";
    public static final String FEECHA_ID_KEY = "feechaId";
    public static final String COMMENT_ID_KEY = "commentId";
    public static final String MESSAGE_TYPE_KEY = "messageType";
    public static final String FEECHA_OWNER_NAME_KEY = "feechaOwnerUsername";
    public static final String FEECHA_OWNER_ID_KEY = "feechaOwnerId";
    public static final String CHANNEL_JSON_KEY = "channelJson";

    private String previewText;
    private Map<String, String> metadata;

    public String getPreviewText() {
        return previewText;
    }

    public void setPreviewText(String previewText) {
        this.previewText = previewText;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
        // The owner id is parsed as a long, and a cache miss creates a minimal Profile from the id
        // and owner username, or "@user" when no name is given. Any exception, such as a
        // non-numeric id, is printed and swallowed. The map has already been stored by then.
        try {
            if (metadata != null && metadata.containsKey(FEECHA_OWNER_ID_KEY)) {
                long userId = Long.parseLong(metadata.get(FEECHA_OWNER_ID_KEY));
                Profile profile = SharedFeechaData.getInstance().getProfileCache().getCachedProfile(userId);
                if (profile == null) {
                    profile = new Profile();
                    profile.setUserId(userId);
                    profile.setUsername(((metadata.get(FEECHA_OWNER_NAME_KEY) == null) ? "@user" : metadata.get(FEECHA_OWNER_NAME_KEY)));
                    SharedFeechaData.getInstance().getProfileCache().cacheProfile(profile, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isItemPresentInMetaData(String item) {
        // An item counts as present only when the key, the map and the value are all non-null and
        // the value is not empty. A webLinkUrl of "" therefore counts as absent.
        return item != null && metadata != null && metadata.get(item) != null && !metadata.get(item).equals("");
    }

    public UserChannel getChannelToShowItemIn() {
        UserChannel userChannel = null;
        // Any exception, including a null metadata map or channel JSON that fails to deserialize,
        // leaves the result null.
        try {
            userChannel = JSON.DeserializeAsObject(metadata.get(CHANNEL_JSON_KEY), UserChannel.class);
        } catch (Exception e) {

        }
        return userChannel;
    }

    public Target getTarget() {

        Target targetToReturn = null;
        MessageType type = null;
        if (metadata != null) {
            // getEnum turns missing or unknown type strings into NONE. type therefore stays null
            // only when metadata itself is null.
            type = MessageType.getEnum(metadata.get(MESSAGE_TYPE_KEY));
        }

        if (type != null) {
            switch (type) {
            case MESSAGE:

                // A web link takes priority over a feecha id, so an item carrying both targets
                // WEB_LINK.
                if (isItemPresentInMetaData(WEB_LINK_URL_KEY)) {
                    targetToReturn = Target.WEB_LINK;
                } else if (isItemPresentInMetaData(FEECHA_ID_KEY)) {
                    targetToReturn = Target.FEECHA;
                } else {
                    targetToReturn = Target.NONE;
                }
                break;

            case APP_UPDATE:
                targetToReturn = Target.PLAY_STORE;
                break;
            case NEWS_ALERT:
                targetToReturn = Target.FEECHA;
                break;
            // Reached by NONE, the only MessageType not handled above.
            default:
                targetToReturn = Target.NONE;
                break;
            }
        } else {
            targetToReturn = Target.NONE;
        }

        return targetToReturn;

    }

}
