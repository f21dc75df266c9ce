/*
 * A single comment on a feecha: its text, owner, counts, a CommentInfo, text entity references and
 * a creation time that also drives the inherited timestamp. Comments sort oldest first by creation
 * time and compare equal on text, id, creation time and feecha id. Static helpers collect
 * "@username" strings from a list and swap one comment for another matched by creation time.
 * Setting an owner through the setter also feeds the shared profile cache.
 */
package com.mibedor.feecha.android.data.clientserver;

import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.DateUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

/**
 * Null fields are left out when written, and unknown fields are skipped when read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonWriteNullProperties(false)
public class Comment extends CachedThreadItem implements Comparable<Comment> {

    private long commentId;

    private long feechaId;

    private String comment;

    private int numLikes;

    private int numDislikes;

    private long creationTime;

    private Profile ownerProfile;

    private CommentInfo userInfoView;

    private boolean isTransient;

    private boolean successUpload;

    private boolean hasAnimated;

    private List<TextEntityReference> textEntityReferences;

    /**
     * Jackson needs a no-argument constructor; this one fills owner profile, info and entity list
     * with empty values so their getters return non-null until setters replace them.
     */
    public Comment() {
        userInfoView = new CommentInfo();
        ownerProfile = new Profile();
        textEntityReferences = new ArrayList<TextEntityReference>();
    }

    /**
     * Builds a comment locally; creationTime and the inherited timestamp get the same value, and
     * the owner is stored directly without touching the profile cache, unlike setOwnerProfile.
     */
    public Comment(String comment, Profile current, long feechaId, long timeStamp) {
        this.comment = comment;
        this.feechaId = feechaId;
        this.ownerProfile = current;
        this.creationTime = timeStamp;
        this.timestamp = timeStamp;
        userInfoView = new CommentInfo();
        textEntityReferences = new ArrayList<TextEntityReference>();
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getFeechaId() {
        return feechaId;
    }

    public void setFeechaId(long feechaId) {
        this.feechaId = feechaId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getNumLikes() {
        return numLikes;
    }

    /**
     * Negative counts are stored as 0, e.g. -2 becomes 0.
     */
    public void setNumLikes(int numLikes) {
        this.numLikes = numLikes < 0 ? 0 : numLikes;
    }

    public int getNumDislikes() {
        return numDislikes;
    }

    public void setNumDislikes(int numDislikes) {
        this.numDislikes = numDislikes < 0 ? 0 : numDislikes;
    }

    public long getCreationTime() {
        return creationTime;
    }

    /**
     * Keeps the inherited timestamp equal to creationTime; setting one field without the other
     * would let them differ.
     */
    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
        this.timestamp = creationTime;
    }

    public Profile getOwnerProfile() {
        return ownerProfile;
    }

    /**
     * ownerProfile must be non-null because its user id is read. The profile is cached only when
     * the cache does not already report a full profile for that user, so a partial profile from a
     * comment is not cached over it.
     */
    public void setOwnerProfile(Profile ownerProfile) {
        this.ownerProfile = ownerProfile;
        if (!SharedFeechaData.getInstance().getProfileCache()
                .isFullProfileAvailable(ownerProfile.getUserId())) {
            SharedFeechaData.getInstance().getProfileCache().cacheProfile(ownerProfile, true);
        }
    }

    public CommentInfo getUserInfoView() {
        return userInfoView;
    }

    public void setUserInfoView(CommentInfo userInfoView) {
        this.userInfoView = userInfoView;
    }

    public boolean isTransient() {
        return isTransient;
    }

    public void setTransient(boolean isTransient) {
        this.isTransient = isTransient;
    }

    public boolean isSuccessUpload() {
        return successUpload;
    }

    public boolean isHasAnimated() {
        return hasAnimated;
    }

    public void setHasAnimated(boolean hasAnimated) {
        this.hasAnimated = hasAnimated;
    }


    public void setSuccessUpload(boolean successUpload) {
        this.successUpload = successUpload;
    }

    public List<TextEntityReference> getTextEntityReferences() {
        return textEntityReferences;
    }

    public void setTextEntityReferences(List<TextEntityReference> textEntityReferences) {
        this.textEntityReferences = textEntityReferences;
    }

    /**
     * Ascending by creation time: a comment made at 100 sorts before one at 200. Compares instead
     * of subtracting, so large gaps between long values cannot overflow an int.
     */
    @Override
    public int compareTo(Comment another) {
        return this.getCreationTime() < another.getCreationTime() ? -1
                : this.getCreationTime() > another.getCreationTime() ? 1 : 0;
    }

    /**
     * Uses the same four fields as equals; owner, counts and flags do not affect hashing.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((comment == null) ? 0 : comment.hashCode());
        result = prime * result + (int) (commentId ^ (commentId >>> 32));
        result = prime * result + (int) (creationTime ^ (creationTime >>> 32));
        result = prime * result + (int) (feechaId ^ (feechaId >>> 32));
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
        Comment other = (Comment) obj;
        if (comment == null) {
            if (other.comment != null)
                return false;
        } else if (!comment.equals(other.comment))
            return false;
        if (commentId != other.commentId)
            return false;
        if (creationTime != other.creationTime)
            return false;
        if (feechaId != other.feechaId)
            return false;
        return true;
    }

    @Override
    public String toString() {

        // Text followed by the age that DateUtil derives from creationTime.
        return comment + " " + DateUtil.getEntityAge(creationTime);
    }

    public static Set<String> getListOfCommentUsernames(List<Comment> comments) {
        Set<String> commentUsernames = new HashSet<String>();
        if (comments != null) {
            for (Comment aComment : comments) {
                if (aComment == null || aComment.getOwnerProfile() == null
                        || aComment.getOwnerProfile().getUsername() == null) {
                    continue;
                }
                commentUsernames.add("@" + aComment.getOwnerProfile().getUsername()
                        .toLowerCase(Locale.US));
            }
        } else {
            return null;
        }

        return commentUsernames;
    }

    /**
     * Replaces the first comment whose creationTime equals oldCommentTimestamp with newComment at
     * the same index, so list order is kept. Nothing changes if the list is null or no time
     * matches; with two comments at the same time only the earlier index is replaced.
     */
    public static void replaceComment(List<Comment> comments, Comment newComment,
            long oldCommentTimestamp) {
        if (comments != null) {
            int pos = -1;
            for (int i = 0; i < comments.size(); i++) {
                if (comments.get(i).creationTime == oldCommentTimestamp) {
                    pos = i;
                    break;
                }

            }
            if (pos >= 0) {
                comments.set(pos, newComment);
            }
        } else {
            return;
        }

    }

}
