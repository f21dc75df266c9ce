/*
 * Client model of a feecha post, filled by Jackson through its setters. Several setters have side
 * effects: the id, location and address setters register values in the shared feecha cache keyed
 * by feechaId, the owner setter fills the shared profile cache, and the id and owner id are copied
 * into userFeechaInfo. Reads of location and address go back through that cache with the last
 * known channel. Feechas sort newest first, and equality ignores feechaId, comparing content,
 * media and owner.
 */
package com.mibedor.feecha.android.data.clientserver;

import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.data.FeechaMediaType;
import com.mibedor.feecha.android.data.LatLonPoint;
import com.mibedor.feecha.android.onboarding.Interest;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.FeechaUtil;
import com.mibedor.feecha.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

/**
 * Unknown JSON fields are ignored and null fields are not written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonWriteNullProperties(false)
public class Feecha implements Comparable<Feecha> {

    private long feechaId;

    private String description;

    private String header;

    private String source;

    private String externalLink;

    private String externalContentId;

    private boolean externalContent;

    private long creationTime;

    private long lastCommentTime;

    private FeechaMediaType mediaType;

    private List<String> locationIds;

    private String neighbourhoodDisplayName;

    private Profile ownerProfile;

    private int numComments;

    private int numLikes;

    private int numDislikes;

    private int eyeId;

    private int colorRank;

    private List<String> tags;

    private Media media = new Media();

    /**
     * Starts non-null because setFeechaId and setOwnerProfile write into it.
     */
    private UserFeechaInfo userFeechaInfo = new UserFeechaInfo();

    private Map<String, TextEntityReference> textMap;

    private FeechaAddress address;

    private com.mibedor.feecha.android.data.LatLonPoint location;

    private boolean isTransient;

    private FeechaActionStatus status;

    private List<TextEntityReference> textEntityReferences;

    /**
     * End index of the title within description; values of 0 or less, or past the description's
     * end, make getHeaderCreateIfNecessary recompute it.
     */
    private int titleEndIndex;

    private boolean isDescriptionSummarised;

    private String advertId;

    private boolean specialAnimate;

    public long getFeechaId() {
        return feechaId;
    }

    /**
     * Also stamps the id into userFeechaInfo and hands the current location and address to the
     * feecha cache under it. Since setLocation and setAddress also register under the id they see,
     * Jackson may call these setters in either order and the cache still receives both values
     * keyed by the final id.
     */
    public void setFeechaId(long feechaId) {
        this.feechaId = feechaId;
        this.userFeechaInfo.setFeechaId(feechaId);
        SharedFeechaData.getInstance().getFeechaCache()
                .addFeechaLocationToLookup(feechaId, this.location);
        SharedFeechaData.getInstance().getFeechaCache()
        .addFeechaAddressToLookUp(feechaId, this.address);
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Strips runs of newline and carriage-return characters from both ends only; spaces and inner
     * line breaks stay. Example: "\n\nHi\nthere\r\n" becomes "Hi\nthere". Null stays null.
     */
    public void setDescription(String description) {
        this.description = description != null ? description.replaceAll("^[\\n\\r]+", "")
                .replaceAll("[\\n\\r]+$", "") : description;
    }

    /**
     * Builds and stores the header from description when header is null or empty. A titleEndIndex
     * outside 1..description length is replaced by StringUtil's first-sentence end; a non-negative
     * index then gives description.substring(0, index), a negative one gives "". Example: index 12
     * on a 40-character description yields its first 12 characters. Once non-empty, the header is
     * returned unchanged on later calls. Description must be non-null here.
     */
    public String getHeaderCreateIfNecessary() {
        if (header == null || header.equals("")) {
            if (getTitleEndIndex() <= 0 || getTitleEndIndex() > description.length()) {
                setTitleEndIndex(StringUtil.getFirstSentenceEndIndex(description));
            }
            if (getTitleEndIndex() >= 0) {
                header = description.substring(0, getTitleEndIndex());
            } else {
                header = "";
            }
        }

        return header;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public Profile getOwnerProfile() {
        return ownerProfile;
    }

    /**
     * ownerProfile must be non-null since its user id is read. That id is copied into
     * userFeechaInfo, and the profile goes to the shared cache only when no full profile for that
     * user is already there.
     */
    public void setOwnerProfile(Profile ownerProfile) {
        this.ownerProfile = ownerProfile;
        this.userFeechaInfo.setUserId(ownerProfile.getUserId());
        if (!SharedFeechaData.getInstance().getProfileCache()
                .isFullProfileAvailable(ownerProfile.getUserId())) {
            SharedFeechaData.getInstance().getProfileCache().cacheProfile(ownerProfile, true);
        }
    }

    public FeechaMediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(FeechaMediaType mediaType) {
        this.mediaType = mediaType;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * When FeechaUtil.isDeveloper() is false, tags pass through Interest.filterTags; otherwise the
     * list is kept as given.
     */
    public void setTags(List<String> tags) {
        if (!FeechaUtil.isDeveloper()) {
            this.tags = (List) Interest.filterTags(tags);
        } else {
            this.tags = tags;
        }
    }

    public int getNumComments() {
        return numComments;
    }

    /**
     * Negative counts are clamped to 0, so setNumComments(-3) stores 0; likes and dislikes follow
     * the same rule.
     */
    public void setNumComments(int numComments) {
        this.numComments = numComments < 0 ? 0 : numComments;
    }

    public int getNumLikes() {
        return numLikes;
    }

    public void setNumLikes(int numLikes) {
        this.numLikes = numLikes < 0 ? 0 : numLikes;
    }

    public int getNumDislikes() {
        return numDislikes;
    }

    public void setNumDislikes(int numDislikes) {
        this.numDislikes = numDislikes < 0 ? 0 : numDislikes;
    }

    public long getLastCommentTime() {
        return lastCommentTime;
    }

    public void setLastCommentTime(long lastCommentTime) {
        this.lastCommentTime = lastCommentTime;
    }

    /**
     * Resolves the location through the feecha cache for this id and the last known channel,
     * passing the stored location along, so the result may differ from the field.
     */
    public com.mibedor.feecha.android.data.LatLonPoint getLocation() {
        return SharedFeechaData
                .getInstance()
                .getFeechaCache()
                .getFeechaLocationForChannel(feechaId,
                        SharedFeechaData.getInstance().getLastKnownChannel(), location);
    }

    /**
     * If the address's place name equals UserChannel.SINGAPORE ignoring case, the stored location
     * becomes the center of SINGAPORE_BOUNDING_BOX. An existing address also receives the
     * location, and the cache entry is registered under the feechaId current at the time of the
     * call.
     */
    public void setLocation(com.mibedor.feecha.android.data.LatLonPoint location) {
        this.location = location;

        if (address != null && address.getPlaceDisplayName() != null
                && UserChannel.SINGAPORE.equalsIgnoreCase(address.getPlaceDisplayName())) {
            this.location = UserChannel.SINGAPORE_BOUNDING_BOX.getCenterPoint();
        }

        if (this.address != null) {
            this.address.setLocation(location);
        }
        SharedFeechaData.getInstance().getFeechaCache()
                .addFeechaLocationToLookup(feechaId, location);
    }

    public int getEyeId() {
        return eyeId;
    }

    public void setEyeId(int eyeId) {
        this.eyeId = eyeId;
    }

    public UserFeechaInfo getUserFeechaInfo() {
        return userFeechaInfo;
    }

    public void setUserFeechaInfo(UserFeechaInfo userFeechaInfo) {
        this.userFeechaInfo = userFeechaInfo;
    }

    public Map<String, TextEntityReference> getTextMap() {
        return textMap;
    }

    public void setTextMap(Map<String, TextEntityReference> textMap) {
        this.textMap = textMap;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getExternalLink() {
        return externalLink;
    }

    public void setExternalLink(String externalLink) {
        this.externalLink = externalLink;
    }

    public String getExternalContentId() {
        return externalContentId;
    }

    public void setExternalContentId(String externalContentId) {
        this.externalContentId = externalContentId;
    }

    public boolean isExternalContent() {
        return externalContent;
    }

    public void setExternalContent(boolean external_content) {
        this.externalContent = external_content;
    }

    public boolean isTransient() {
        return isTransient;
    }

    public void setTransient(boolean isTransient) {
        this.isTransient = isTransient;
    }

    /**
     * Descending by creation time, the reverse of Comment: a feecha created at 200 sorts before
     * one created at 100.
     */
    @Override
    public int compareTo(Feecha another) {
        return this.getCreationTime() < another.getCreationTime() ? 1
                : this.getCreationTime() > another.getCreationTime() ? -1 : 0;
    }

    public int getColorRank() {
        return colorRank;
    }

    public void setColorRank(int colorRank) {
        this.colorRank = colorRank;
    }

    public FeechaActionStatus getStatus() {
        return status;
    }

    public void setStatus(FeechaActionStatus status) {
        this.status = status;
    }

    /**
     * True when any of the comment, like or dislike counts is above zero.
     */
    public boolean hasActivity() {
        return numComments > 0 || numLikes > 0 || numDislikes > 0;
    }

    public List<TextEntityReference> getTextEntityReferences() {
        return textEntityReferences;
    }

    public void setTextEntityReferences(List<TextEntityReference> textEntityReferences) {
        this.textEntityReferences = textEntityReferences;
    }

    /**
     * Appends the id in decimal to the web base URL, e.g. 42 gives the base followed by "42"; a
     * negative id keeps its minus sign.
     */
    public static String getWebUrlForFeecha(long feecha_id) {
        String feecha_id_string = "" + feecha_id;
        return WEB_URL_FOR_FEECHA + feecha_id_string;
    }

    /**
     * feechaId, counts and location are not hashed, matching equals, so two copies of the same
     * content with different ids collide and compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((externalContentId == null) ? 0 : externalContentId.hashCode());
        result = prime * result + ((externalLink == null) ? 0 : externalLink.hashCode());
        result = prime * result + (externalContent ? 1231 : 1237);
        result = prime * result + ((media == null) ? 0 : media.hashCode());
        result = prime * result + ((mediaType == null) ? 0 : mediaType.hashCode());
        result = prime * result + ((ownerProfile != null) ? ownerProfile.hashCode() : 0);
        return result;
    }

    /**
     * Compares description, external link, id and flag, media, media type and owner profile, in
     * that order.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Feecha other = (Feecha) obj;
        if (description == null) {
            if (other.description != null)
                return false;
        } else if (!description.equals(other.description))
            return false;
        if (externalContentId == null) {
            if (other.externalContentId != null)
                return false;
        } else if (!externalContentId.equals(other.externalContentId))
            return false;
        if (externalLink == null) {
            if (other.externalLink != null)
                return false;
        } else if (!externalLink.equals(other.externalLink))
            return false;
        if (externalContent != other.externalContent)
            return false;
        if (media == null) {
            if (other.media != null)
                return false;
        } else if (!media.equals(other.media))
            return false;
        if (mediaType != other.mediaType)
            return false;
        if (ownerProfile == null) {
            if (other.ownerProfile != null)
                return false;
        } else if (!ownerProfile.equals(other.ownerProfile))
            return false;
        return true;
    }

    /**
     * Resolves the location as getLocation does, then asks the feecha cache for the address
     * matching this id and that point, passing the stored address along.
     */
    public FeechaAddress getAddress() {

        return SharedFeechaData
                .getInstance()
                .getFeechaCache()
                .getFeechaAddressForLatLonPoint(
                        feechaId,
                        SharedFeechaData
                                .getInstance()
                                .getFeechaCache()
                                .getFeechaLocationForChannel(
                                        feechaId,
                                        SharedFeechaData.getInstance().getLastKnownChannel(),
                                        location), address);
    }

    public boolean isDescriptionSummarised() {
        return isDescriptionSummarised;
    }

    public void setDescriptionSummarised(boolean isDescriptionSummarised) {
        this.isDescriptionSummarised = isDescriptionSummarised;
    }

    /**
     * Applies the same UserChannel.SINGAPORE override to location as setLocation; the address gets
     * a location only if one is already set, so a later setLocation fills it in. The address, even
     * null, is registered in the cache under the current feechaId.
     */
    public void setAddress(FeechaAddress address) {
        this.address = address;
        if (address != null && address.getPlaceDisplayName() != null
                && UserChannel.SINGAPORE.equalsIgnoreCase(address.getPlaceDisplayName())) {
            this.location = UserChannel.SINGAPORE_BOUNDING_BOX.getCenterPoint();
        }
        if (address != null && location != null) {
            address.setLocation(location);
        }
        SharedFeechaData.getInstance().getFeechaCache()
                .addFeechaAddressToLookUp(feechaId, address);
    }

    public int getTitleEndIndex() {
        return titleEndIndex;
    }

    public void setTitleEndIndex(int titleEndIndex) {
        this.titleEndIndex = titleEndIndex;
    }

    private static final String WEB_URL_FOR_FEECHA = "http://www.app.example/single/";

    /**
     * Id given to the card built by tapCardFeecha.
     */
    public static final long TAP_CARD_FEECHA_ID = -237;

    public boolean isSpecialAnimate() {
        return specialAnimate;
    }

    public void setSpecialAnimate(boolean specialAnimate) {
        this.specialAnimate = specialAnimate;
    }

    /**
     * Builds a local card owned by Profile.feechaAdmin() from app string resources. setFeechaId
     * runs first, while location and address are still null; the title end comes from the
     * description's first sentence, and tags go through setTags so they are filtered when not a
     * developer. Needs FeechaApp's context to be available.
     */
    public static Feecha tapCardFeecha() {
        Feecha feecha = new Feecha();
        feecha.setFeechaId(TAP_CARD_FEECHA_ID);
        feecha.setOwnerProfile(Profile.feechaAdmin());
        feecha.setDescription(FeechaApp.getAppContext().getString(R.string.Split_tapFeecha));
        feecha.setTitleEndIndex(StringUtil.getFirstSentenceEndIndex(feecha.getDescription()));
        feecha.setMediaType(FeechaMediaType.image);
        List<String> tags = new ArrayList<String>();
        tags.add(FeechaApp.getAppContext().getString(R.string.Split_guide));
        tags.add(FeechaApp.getAppContext().getString(R.string.Split_tutorial));
        feecha.setTags(tags);

        return feecha;
    }

    public List<String> getLocationIds() {
        return locationIds;
    }

    public void setLocationIds(List<String> locationIds) {
        this.locationIds = locationIds;
    }

    /**
     * Null-safe check that the address's place name equals UserChannel.SINGAPORE, ignoring case.
     */
    public static boolean isSingaporeFeecha(FeechaAddress address) {
        return address != null && address.getPlaceDisplayName() != null && address.getPlaceDisplayName().equalsIgnoreCase(UserChannel.SINGAPORE); 
    }

    public String getNeighbourhoodDisplayName() {
        return neighbourhoodDisplayName;
    }

    public void setNeighbourhoodDisplayName(String neighbourhoodDisplayName) {
        this.neighbourhoodDisplayName = neighbourhoodDisplayName;
    }

    public String getAdvertId() {
        return advertId;
    }

    public void setAdvertId(String advertId) {
        this.advertId = advertId;
    }

}
