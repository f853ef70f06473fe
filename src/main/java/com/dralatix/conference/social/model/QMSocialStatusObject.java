/*
 * Observable like and comment status for one object, with JSON keys as constants. Both
 * constructors set every field through the setters, so each setter's change notification fires
 * during construction.
 */
package com.dralatix.conference.social.model;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

public class QMSocialStatusObject extends BaseObservable {

    public static final String OBJECT_ID = "id";
    public static final String LIKE_STATUS = "status";
    public static final String LIKE_COUNT = "likesCount";
    public static final String COMMENT_COUNT = "commentsCount";

    private String objectId;

    private int likeCount;
    /**
     * Boxed, but getLikeStatus unboxes it, so setLikeStatus(null) makes getLikeStatus throw
     * NullPointerException.
     */
    private Boolean likeStatus;
    private int commentCount;

    /**
     * Same defaults as the other constructor, with "" as the id.
     */
    public QMSocialStatusObject() {
        setObjectId("");
        setLikeCount(0);
        setLikeStatus(false);
        setCommentCount(0);
    }

    public QMSocialStatusObject(String resourceId) {
        setObjectId(resourceId);
        setLikeCount(0);
        setLikeStatus(false);
        setCommentCount(0);
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Bindable
    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Each setter passes a fixed id that must match the generated binding id for its property; a
     * mismatch leaves bound views stale.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
        // generated data binding id for likeCount
        notifyPropertyChanged(13);
    }

    @Bindable
    public boolean getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(Boolean likeStatus) {
        this.likeStatus = likeStatus;
        // generated data binding id for likeStatus
        notifyPropertyChanged(15);
    }

    @Bindable
    public int getCommentCount() {
        return commentCount;
    }

    /**
     * Counts are not range-checked, so negative values are stored as given.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
        // generated data binding id for commentCount
        notifyPropertyChanged(4);
    }
}
