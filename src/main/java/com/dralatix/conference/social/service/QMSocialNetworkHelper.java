package com.dralatix.conference.social.service;

import com.dralatix.conference.social.QMSocialComponent;
import com.dralatix.conference.social.model.QMSocialCommentObject;
import com.dralatix.conference.social.model.QMSocialStatusObject;
import com.dralatix.quickstart.configuration.QMCallback;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Contract for the social backend. Asynchronous methods report through QMCallback, and the
 * Synchronously variants return directly and block the calling thread.
 */
public interface QMSocialNetworkHelper {

    /**
     * Each ends in a slash, ready to be joined with the next path segment.
     */
    String REQUEST_EVENT_ENTITY_KEY = "session/";
    String REQUEST_SPEAKER_ENTITY_KEY = "speaker/";
    String REQUEST_EXHIBITOR_ENTITY_KEY = "exhibitor/";
    String REQUEST_GALLERY_ENTITY_KEY = "photo/";
    String REQUEST_GET_SOCIAL_DATA = "socialData/";
    String REQUEST_GET_LIKES = "likes/";
    String REQUEST_GET_WHO_LIKED = "whoLiked/";
    String REQUEST_GET_COMMENTS = "comments/";

    /**
     * Values for the sourceElement argument and related extended event data.
     */
    String LIKE_EVENT_CONDITION = "Click";
    String LIKE_SOURCE_ELEMENT = "LikeButton";
    String COMMENT_SOURCE_ELEMENT = "CommentButton";
    String DELETE_SOURCE_ELEMENT = "DeleteButton";
    String FLAG_SOURCE_ELEMENT = "FlagButton";
    String EXTENDED_DATA_NAME_DICTIONARY = "Dictionary";
    String EXTENDED_DATA_NAME_FLAG = "Flag";
    String EXTENDED_DATA_TYPE_STRING = "String";
    /**
     * Requests and responses use the same "timestamp" key.
     */
    String REQUEST_TIMESTAMP = "timestamp";
    String REQUEST_IDS = "ids";
    String REQUEST_LIMIT = "limit";
    String REQUEST_OFFSET = "offset";
    String RESPONSE_TIMESTAMP = "timestamp";
    String RESPONSE_DATA = "data";

    /**
     * Milliseconds: 20000 is 20 s and 15000 is 15 s. The validate time is shorter than the stale
     * time and equals the scheduler's 15000 ms period.
     */
    int CACHE_STALE_TIME = 20000;
    int CACHE_VALIDATE_TIME = 15000;

    /**
     * Actions passed to the like, comment and report calls and stored with a cached comment.
     */
    enum SocialAction {
        Like,
        UnLike,
        Add,
        Edit,
        modFlag,
        Delete
    }

    /**
     * Asynchronously retrieve the social status for the targetIds.
     */
    void getSocialStatusForObjects(QMSocialComponent qmSocial, String targetComponent, String[] targetIds, QMCallback<HashMap<String, QMSocialStatusObject>> callback);

    /**
     * Synchronously and directly pull social status for targetIds from social backend.
     */
    HashMap<String, QMSocialStatusObject> getSocialStatusForObjectsSynchronously(QMSocialComponent qmSocial, String targetComponent, String[] targetIds);

    /**
     * Apply a like related action to the target object.
     */
    void whatDoYouThinkOfThisObject(String targetComponent, String targetId, QMSocialStatusObject likeObject, SocialAction action, String sourceElement, QMCallback<Boolean> callback);

    /**
     * Synchronously retrieve the comments of the target object.
     */
    LinkedHashMap<String, QMSocialCommentObject> getSocialCommentsForObjectSynchronously(String targetComponent, String targetId, int limit, int offset);

    /**
     * Asynchronously retrieve the comments of the target object.
     */
    void getSocialCommentsForObject(String targetComponent, String targetId, int limit, int offset, QMCallback<LinkedHashMap<String, QMSocialCommentObject>> callback);

    /**
     * Apply a comment action to the target object.
     */
    void commentThisObject(String targetComponent, String targetId, QMSocialCommentObject commentObject, SocialAction action, QMCallback<Boolean> callback);

    /**
     * Report a comment on the target object.
     */
    void reportThisObject(String targetComponent, String targetId, QMSocialCommentObject commentObject, SocialAction action, QMCallback<Boolean> callback);

    /**
     * Checked whether there are status objects that successfully retrieved via the getSocialStatus
     *
     * @return true, there is at least one in the cache
     */
    boolean hasSuccessfullyRetrievedSocialObjects();

    /**
     * Retrieve an updated status object count.
     */
    void updateCachedCommentStatus(String targetComponent, String targetId);

    /**
     * Get the current cache of social objects for the given component.
     */
    HashMap<String, QMSocialStatusObject> getCacheForComponent(String targetComponent);

    /**
     * Synchronously, retrieve a list of people that likes the targetIds
     *
     * @return List of attendeesIds who likes the targetIds
     */
    List<String> getWhoLikesSynchronous(String targetComponent, String targetId, int limit, int offset);

    /**
     * Get a list of people who like the targetId.
     */
    void getWhoLikes(String targetComponent, String targetId, int limit, int offset, QMCallback<List<String>> callback);
}
