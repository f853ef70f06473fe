/*
 * Pairs one comment with the social action applied to it and a timestamp, plus a flag telling
 * whether the matching comment count has already been adjusted.
 */
package com.dralatix.conference.social.model;

import com.dralatix.conference.social.service.QMSocialNetworkHelper;

public class QMSocialCommentCache {
    private QMSocialCommentObject commentObject;
    private QMSocialNetworkHelper.SocialAction action;
    private long cacheExpiryTimestamp;
    /**
     * Starts false and changes only through setCacheCountHasUpdated.
     */
    private boolean cacheCountUpdated;

    public QMSocialCommentCache(QMSocialCommentObject commentObject, QMSocialNetworkHelper.SocialAction action, long addedTimestamp) {
        this.commentObject = commentObject;
        this.action = action;
        // The given timestamp is stored unchanged as the expiry value; no offset is added here.
        this.cacheExpiryTimestamp = addedTimestamp;
        this.cacheCountUpdated = false;
    }

    public long getCacheExpiryTimestamp() {
        return cacheExpiryTimestamp;
    }

    public QMSocialCommentObject getCommentObject() {
        return commentObject;
    }

    public QMSocialNetworkHelper.SocialAction getAction() {
        return action;
    }

    public void setCacheCountHasUpdated(boolean isUpdated) {
        this.cacheCountUpdated = isUpdated;
    }

    public boolean getCacheCountHasUpdated() {
        return this.cacheCountUpdated;
    }
}
