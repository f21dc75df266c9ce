/*
 * Holds a comment's marked-offensive flag and its LikeType like action as plain get/set fields;
 * likeActionType stays null until set.
 */
package com.mibedor.feecha.android.data.clientserver;

public class CommentInfo {

    private boolean markedOffensive;

    private LikeType likeActionType;

    public boolean isMarkedOffensive() {
        return markedOffensive;
    }

    public void setMarkedOffensive(boolean markedOffensive) {
        this.markedOffensive = markedOffensive;
    }

    public LikeType getLikeActionType() {
        return likeActionType;
    }

    public void setLikeActionType(LikeType likeActionType) {
        this.likeActionType = likeActionType;
    }

}
