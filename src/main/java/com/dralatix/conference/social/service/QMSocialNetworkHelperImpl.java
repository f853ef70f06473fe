/*
 * Fetches, caches and submits social data (like status, like and comment counts, comment threads
 * and who-liked lists) for four content areas keyed "Gallery", "Events", "Speakers" and
 * "Exhibitors". Reads are REST GET calls on the injected network manager, made either blocking or
 * with a completion callback, and both forms parse the JSON "data" payload. Likes and comments go
 * out as "submitEvent" analytics RPCs, and reports go out as a "flagContent" RPC. Local changes
 * are written into per-component caches before the request is sent, and later fetches lay those
 * pending entries over the server's answer. Per-component request timestamps decide when a status
 * cache is refetched, and status changes are announced with a QMSocialStatusUpdateEvent on the
 * event bus.
 */
package com.dralatix.conference.social.service;

import android.content.Context;

import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.conference.social.QMSocialComponent;
import com.dralatix.conference.social.event.QMSocialStatusUpdateEvent;
import com.dralatix.conference.social.model.QMSocialCommentCache;
import com.dralatix.conference.social.model.QMSocialCommentObject;
import com.dralatix.conference.social.model.QMSocialEvent;
import com.dralatix.conference.social.model.QMSocialStatusObject;
import com.dralatix.core.QMContext;
import com.dralatix.core.networking.ComponentNetworkRESTHelper;
import com.dralatix.core.networking.NetworkCompletionBaseCallback;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.NetworkRESTCompletionBaseCallback;
import com.dralatix.core.networking.NetworkRESTCompletionCallback;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.networking.retrofit.QPRESTRequestResponse;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Combines the REST helper base class with the social helper interface. All per-component state is
 * kept in three maps keyed by the same four component names, so a name outside that set fails in
 * several methods.
 */
public class QMSocialNetworkHelperImpl extends ComponentNetworkRESTHelper implements QMSocialNetworkHelper {

    /**
     * Set by field injection rather than by the constructor, so injection has to finish before any
     * request method runs; until then every call through it would hit a null reference.
     */
    @Inject
    NetworkManagerInterface networkManager;

    /**
     * Maps each component name to its own map of object id to like/comment status. Entries come
     * from fetches and from optimistic local likes. Clearing a component's map never removes its
     * key, so a lookup by one of the four names stays non-null.
     */
    HashMap<String, HashMap<String, QMSocialStatusObject>> socialStatusCache = new HashMap<String, HashMap<String, QMSocialStatusObject>>(4) {
        {
            put("Gallery", new HashMap<String, QMSocialStatusObject>());
            put("Events", new HashMap<String, QMSocialStatusObject>());
            put("Speakers", new HashMap<String, QMSocialStatusObject>());
            put("Exhibitors", new HashMap<String, QMSocialStatusObject>());
        }
    };

    /**
     * Time of the last status fetch per component, held as a string of epoch milliseconds. The
     * initial "0" means never fetched, which makes the elapsed time in isCacheValidForComponent
     * equal to the whole current clock value.
     */
    HashMap<String, String> requestTimeStamps = new HashMap<String, String>(4) {
        {
            put("Gallery", "0");
            put("Events", "0");
            put("Speakers", "0");
            put("Exhibitors", "0");
        }
    };

    /**
     * Pending comment actions per component, keyed by the target object id. Because the key is the
     * object and not the comment, a second comment action on the same object replaces the first.
     * Each entry expires 15000 ms after it is created in commentThisObject.
     */
    HashMap<String, HashMap<String, QMSocialCommentCache>> socialCommentsCache = new HashMap<String, HashMap<String, QMSocialCommentCache>>(4) {
        {
            put("Gallery", new HashMap<String, QMSocialCommentCache>());
            put("Events", new HashMap<String, QMSocialCommentCache>());
            put("Speakers", new HashMap<String, QMSocialCommentCache>());
            put("Exhibitors", new HashMap<String, QMSocialCommentCache>());
        }
    };

    /**
     * Content type sent as the second argument of the flagContent RPC when a comment is reported.
     */
    protected static final String COMMENT_FLAG_TYPE = "SocialComments";
    protected static final String FLAG_RPC_METHOD_NAME = "flagContent";

    private QMQuickEvent mQMQuickEvent;
    private QMUserManager mUserManager;
    private Context mContext;
    private boolean isUnitTest = false;
    /**
     * Reflects the last status fetch: true after a parse that did not throw, false after a network
     * or parsing failure. It is written by both the blocking path and the callback path.
     */
    private boolean mHasSuccessfullyRetrievedSocialObjects = false;

    QMContext mQMContext;

    public QMSocialNetworkHelperImpl(QMQuickEvent qmQuickEvent, QMSocialComponent socialComponent, Context context) {
        super(qmQuickEvent, socialComponent);
        this.mQMQuickEvent = qmQuickEvent;
        this.mQMContext = mQMQuickEvent.getQMContext();
        this.mUserManager = qmQuickEvent.getQMUserManager();
        this.mContext = context;
    }

    /**
     * Returns null. The requests in this class build their paths with the overload below, which
     * takes a component name.
     */
    @Override
    public String getRESTComponentPath() {
        return null;
    }

    /**
     * Maps a component name to the relative status path. Any other name gives "", so the request
     * goes to the base component URL alone. A null name throws a NullPointerException, because a
     * switch on a String dereferences it.
     */
    public String getRESTComponentPath(String targetComponent) {
        String path;
        switch (targetComponent) {
            case "Gallery":
                path = "socialData/photo/";
                break;
            case "Events":
                path = "socialData/session/";
                break;
            case "Speakers":
                path = "socialData/speaker/";
                break;
            case "Exhibitors":
                path = "socialData/exhibitor/";
                break;
            default:
                path = "";
        }
        return path;
    }


    /**
     * Same mapping as the status path but for the who-liked endpoint. The caller appends the
     * entity id, so "Speakers" with id "42" becomes "whoLiked/speaker/42".
     */
    protected String getGETWhoLikedComponentPath(String targetComponent) {
        String path;
        switch (targetComponent) {
            case "Gallery":
                path = "whoLiked/photo/";
                break;
            case "Events":
                path = "whoLiked/session/";
                break;
            case "Speakers":
                path = "whoLiked/speaker/";
                break;
            case "Exhibitors":
                path = "whoLiked/exhibitor/";
                break;
            default:
                path = "";
        }
        return path;
    }

    /**
     * Comment-list path per component. The object id is appended by the caller, for example
     * "comments/session/" plus "7". An unknown name leaves only the id as the path.
     */
    protected String getGETCommentsComponentPath(String targetComponent) {
        String path;
        switch (targetComponent) {
            case "Gallery":
                path = "comments/photo/";
                break;
            case "Events":
                path = "comments/session/";
                break;
            case "Speakers":
                path = "comments/speaker/";
                break;
            case "Exhibitors":
                path = "comments/exhibitor/";
                break;
            default:
                path = "";
        }
        return path;
    }

    /**
     * Asynchronous status fetch. It does not check the cache first. The callback built by
     * getGetLikesCallback parses the reply, merges the local cache and decides whether to store
     * the result.
     */
    @Override
    public void getSocialStatusForObjects(QMSocialComponent component, String targetComponent, String[] objectIds, QMCallback<HashMap<String, QMSocialStatusObject>> callback) {
        Map<String, String> parameters = new HashMap<>();

        // Joins the ids with commas. The trailing comma is deleted, so {"a","b"} becomes "a,b". A
        // null or empty array sends no "ids" parameter at all.
        if (objectIds != null && objectIds.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (String objectId : objectIds) {
                builder.append(objectId).append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            parameters.put("ids", builder.toString());
        }
        // Always sent as "0", whatever is stored in requestTimeStamps.
        parameters.put("timestamp", "0");

        String baseComponentUrl = getFullComponentRESTURL();
        String componentUrl = getRESTComponentPath(targetComponent);

        networkManager.callREST(NetworkManagerInterface.RESTMethod.GET, baseComponentUrl, componentUrl, getCurrentNetworkContext(false), null, getBaseQPHeaders(), parameters,
                getGetLikesCallback(component, targetComponent, callback));
    }

    /**
     * Blocking status fetch. It only goes to the network when isCacheValidForComponent says the
     * cache is stale. That check itself clears the component's map when it returns false.
     * Otherwise it returns the stored map or a new empty one.
     */
    @Override
    public HashMap<String, QMSocialStatusObject> getSocialStatusForObjectsSynchronously(QMSocialComponent component, String targetComponent, String[] objectIds) {
        HashMap<String, QMSocialStatusObject> map;
        if (!isCacheValidForComponent(targetComponent)) {
            Map<String, String> parameters = new HashMap<>();

            // Builds the same comma-joined "ids" parameter as the asynchronous method.
            if (objectIds != null && objectIds.length > 0) {
                StringBuilder builder = new StringBuilder();
                for (String objectId : objectIds) {
                    builder.append(objectId).append(",");
                }
                builder.deleteCharAt(builder.length() - 1);
                parameters.put("ids", builder.toString());
            }
            parameters.put("timestamp", "0");

            String baseComponentUrl = getFullComponentRESTURL();
            String componentUrl = getRESTComponentPath(targetComponent);

            String result;
            map = new HashMap<>();

            try {
                // This blocks the calling thread until the server answers, so callers should not
                // be on the UI thread.
                result = networkManager.callRESTSynchronous(NetworkManagerInterface.RESTMethod.GET, baseComponentUrl, componentUrl, getCurrentNetworkContext(false), null, getBaseQPHeaders(), parameters);

                JSONObject jsonObj = new JSONObject(result);
                String dataResult = jsonObj.getString("data");
                JSONArray jsonArray = new JSONArray(dataResult);
                for (int ii = 0; ii < jsonArray.length(); ii++) {
                    JSONObject object = jsonArray.getJSONObject(ii);
                    QMSocialStatusObject newSocialStatusObject = parseSocialStatusObj(component, targetComponent, object);

                    // When the response lists the same id twice, the later entry's like status and
                    // counts are copied onto the object first stored for that id, instead of
                    // replacing it.
                    QMSocialStatusObject socialStatusObject = map.get(newSocialStatusObject.getObjectId());

                    if (socialStatusObject != null) {
                        socialStatusObject.setLikeStatus(newSocialStatusObject.getLikeStatus());
                        socialStatusObject.setLikeCount(newSocialStatusObject.getLikeCount());
                        socialStatusObject.setCommentCount(newSocialStatusObject.getCommentCount());
                    } else {
                        map.put(newSocialStatusObject.getObjectId(), newSocialStatusObject);
                    }
                }
                mHasSuccessfullyRetrievedSocialObjects = true;
            } catch (Exception e) {
                QL.with(mQMContext, this).d("GetLikes Exception: " + e.getMessage());
                mHasSuccessfullyRetrievedSocialObjects = false;
            }

        /*
         * if any likes has been done(hasn't sent to server), then merge it with
		 * response result
		 */
            for (Map.Entry<String, QMSocialStatusObject> entry : getCacheForComponent(targetComponent).entrySet()) {
                // Local cache entries overwrite server entries with the same id, so a like
                // recorded by whatDoYouThinkOfThisObject wins over the fetched value. The map was
                // cleared by the validity check, so only entries added since then appear here.
                map.put(entry.getKey(), entry.getValue());
            }
            // Stamps the fetch time even after a failure, so the next blocking call uses the cache
            // until the validity window passes.
            requestTimeStamps.put(targetComponent, String.valueOf(System.currentTimeMillis()));
            // Replaces the component's map object. Maps handed out earlier by getCacheForComponent
            // keep pointing at the old object.
            socialStatusCache.put(targetComponent, map);

            QMEventBus.getInstance().post(new QMSocialStatusUpdateEvent());
        } else {
            // The returned map is the live cache object itself, so a caller that changes it
            // changes the cache.
            map = isCacheAvailableForComponent(targetComponent) ? socialStatusCache.get(targetComponent) : new HashMap<String, QMSocialStatusObject>();
        }
        return map;
    }

    /**
     * Asynchronous fetch of one page of comments for an object. offset and limit are sent as
     * decimal strings. The callback merges pending local comment actions into the page before
     * handing it over.
     */
    @Override
    public void getSocialCommentsForObject(String targetComponent, String objectId, int offset, int limit, QMCallback<LinkedHashMap<String, QMSocialCommentObject>> callback) {
        Map<String, String> parameters = new HashMap<>();

        parameters.put("timestamp", "0");
        parameters.put("offset", "" + offset);
        parameters.put("limit", "" + limit);

        String baseComponentUrl = getFullComponentRESTURL();
        String componentUrl = getGETCommentsComponentPath(targetComponent) + objectId;

        networkManager.callREST(NetworkManagerInterface.RESTMethod.GET, baseComponentUrl, componentUrl, getCurrentNetworkContext(false), null, getBaseQPHeaders(), parameters,
                getGetCommentsCallback(targetComponent, objectId, callback));
    }

    @Override
    public LinkedHashMap<String, QMSocialCommentObject> getSocialCommentsForObjectSynchronously(String targetComponent, String targetId, int offset, int limit) {
        Map<String, String> parameters = new HashMap<>();

        parameters.put("offset", "" + offset);
        parameters.put("limit", "" + limit);

        String baseComponentUrl = getFullComponentRESTURL();
        String componentUrl = getGETCommentsComponentPath(targetComponent) + targetId;

        String result;
        LinkedHashMap<String, QMSocialCommentObject> socialCommentObjectHashMap = new LinkedHashMap<>();
        try {
            result = networkManager.callRESTSynchronous(NetworkManagerInterface.RESTMethod.GET, baseComponentUrl, componentUrl, getCurrentNetworkContext(false), null, getBaseQPHeaders(), parameters);

            JSONObject jsonObject = new JSONObject(result);
            String dataResult = jsonObject.getString("data");
            JSONArray jsonArray = new JSONArray(dataResult);

            // A LinkedHashMap keeps comments in server order, keyed by comment id. A repeated id
            // keeps its first position but takes the later object.
            for (int ii = 0; ii < jsonArray.length(); ii++) {
                JSONObject object = jsonArray.getJSONObject(ii);
                QMSocialCommentObject commentObject = parseSocialCommentObj(targetComponent, targetId, object);
                socialCommentObjectHashMap.put(commentObject.getStringId(), commentObject);
            }
        } catch (Exception e) {
            QL.with(mQMContext, this).d("GetComments Exception: " + e.getMessage());
            // Returning here skips the merge below, so a failed fetch also leaves expired pending
            // entries in place.
            return null;
        }

		/*
         * if any comments has been done(hasn't sent to server), then merge it
		 * with response result.
		 */

        HashMap<String, QMSocialCommentCache> cachedList = socialCommentsCache.get(targetComponent);
        // Walks the pending actions with an explicit iterator so expired entries can be removed
        // mid-walk with itr.remove(). Removing through the map instead would throw
        // ConcurrentModificationException. An unknown component name gives a null map and a
        // NullPointerException here.
        Iterator<Map.Entry<String, QMSocialCommentCache>> itr = cachedList.entrySet().iterator();

        while (itr.hasNext()) {
            Map.Entry<String, QMSocialCommentCache> entry = itr.next();
            String targetObjectId = entry.getKey();
            QMSocialCommentCache commentCache = entry.getValue();
            String commentId = commentCache.getCommentObject().getStringId();

            // An entry expires once 15000 ms have passed since commentThisObject created it. After
            // that the server's answer is trusted alone.
            if (commentCache.getCacheExpiryTimestamp() < System.currentTimeMillis()) {
                itr.remove();
            } else {
                if (targetObjectId.equals(targetId)) {
                    // A pending Add that the server does not return yet is placed first. The map
                    // is copied, cleared, given the new comment and refilled, so {c1, c2} plus
                    // pending c9 becomes {c9, c1, c2}.
                    if (commentCache.getAction().equals(SocialAction.Add) && !socialCommentObjectHashMap.containsKey(commentId)) {
                        LinkedHashMap<String, QMSocialCommentObject> tempSocialCommentHashMap = (LinkedHashMap<String, QMSocialCommentObject>) socialCommentObjectHashMap.clone();
                        socialCommentObjectHashMap.clear();
                        socialCommentObjectHashMap.put(commentId, commentCache.getCommentObject());
                        socialCommentObjectHashMap.putAll(tempSocialCommentHashMap);
                    } else if (commentCache.getAction().equals(SocialAction.Edit) && socialCommentObjectHashMap.containsKey(commentId)) {
                        QMSocialCommentObject commentObject = socialCommentObjectHashMap.get(commentId);
                        commentObject.setComment(commentCache.getCommentObject().getComment());
                        socialCommentObjectHashMap.put(commentId, commentObject);
                    } else if (commentCache.getAction().equals(SocialAction.Delete) && socialCommentObjectHashMap.containsKey(commentId)) {
                        socialCommentObjectHashMap.remove(commentId);
                    }
                }
            }
        }
        return socialCommentObjectHashMap;
    }

    @Override
    public void commentThisObject(String targetComponent, String targetObjectId, QMSocialCommentObject socialCommentObject, SocialAction action, QMCallback<Boolean> callback) {

        HashMap<String, QMSocialCommentCache> cache = socialCommentsCache.get(targetComponent);
        if (cache == null) {
            cache = new HashMap<>();
            socialCommentsCache.put(targetComponent, cache);
        }

        // Expiry is now plus 15000 ms. Within that window, fetched comment lists show this action
        // even if the server has not applied it yet.
        QMSocialCommentCache cacheObject = new QMSocialCommentCache(socialCommentObject, action, System.currentTimeMillis() + 15000);
        cache.put(targetObjectId, cacheObject);

        NetworkCompletionCallback whatDoYouThinkOfThisObjectCallback = this.getWhatDoYouThinkOfThisObjectCallback(targetComponent, targetObjectId, callback);

        String url = mQMQuickEvent.getAnalyticsUrl();

        QPJsonRequestBody.Builder requestBody = new QPJsonRequestBody.Builder("submitEvent");

        ArrayList<HashMap> events = new ArrayList<>();
        QMSocialEvent socialEvent = new QMSocialEvent(mQMQuickEvent);
        HashMap<String, Map> jsonBody = new HashMap<>();
        jsonBody.put("BaseEvent", socialEvent.getBaseEvent(QMSocialEvent.CategoryValue.Social));

        if (action == SocialAction.Delete) {
            jsonBody.put("EventSource", socialEvent.getEventSource(targetComponent, targetObjectId, "DeleteButton"));
            // Deleting lowers the cached count but never below 0, so a count of 0 stays 0. If no
            // status object is cached for the target, no count changes.
            QMSocialStatusObject socialStatusObject = getCacheForComponent(targetComponent).get(targetObjectId);
            if (socialStatusObject != null) {
                socialStatusObject.setCommentCount(socialStatusObject.getCommentCount() > 0 ? socialStatusObject.getCommentCount() - 1 : 0);
            }
        } else {
            jsonBody.put("EventSource", socialEvent.getEventSource(targetComponent, targetObjectId, "CommentButton"));
            // Only Add raises the count. Edit leaves it unchanged but still reports
            // "CommentButton" as the event source.
            if (action == SocialAction.Add) {
                QMSocialStatusObject socialStatusObject = getCacheForComponent(targetComponent).get(targetObjectId);
                if (socialStatusObject != null) {
                    socialStatusObject.setCommentCount(socialStatusObject.getCommentCount() + 1);
                }
            }
        }
        jsonBody.put("EventCondition", socialEvent.getEventCondition("Click"));
        jsonBody.put("ExtendedData", socialEvent.getExtendedDataForComments("Dictionary", "String", socialCommentObject.getStringId(), socialCommentObject.getComment(), action));

        events.add(jsonBody);

        // The RPC arguments are positional: the app id first, then the list of events. This call
        // sends a single event.
        requestBody.add(mQMQuickEvent.getAppId());
        requestBody.add(events);

        // The analytics call passes null headers, unlike reportThisObject, which sends the base
        // headers.
        networkManager.callRPCMethodName(url, getCurrentNetworkContext(false), requestBody.build(), null, whatDoYouThinkOfThisObjectCallback);

    }

    @Override
    public void reportThisObject(String targetComponent, String targetObjectId, QMSocialCommentObject socialCommentObject, SocialAction action, QMCallback<Boolean> callback) {
        NetworkCompletionCallback whatDoYouThinkOfThisObjectCallback = this.getWhatDoYouThinkOfThisObjectCallback(targetComponent, targetObjectId, callback);

        String url = mQMQuickEvent.getRPCUrl(FLAG_RPC_METHOD_NAME);

        // redact() is called right after the token is added, and the argument order has to match
        // the RPC's positional parameters.
        QPJsonRequestBody requestBody = new QPJsonRequestBody.Builder(FLAG_RPC_METHOD_NAME)
                .add(mUserManager.getUserAuthenticationToken())
                .redact()
                .add(COMMENT_FLAG_TYPE)
                .add(socialCommentObject.getStringId())
                .add("")
                .build();
        networkManager.callRPCMethodName(url, getCurrentNetworkContext(false), requestBody, this.getBaseQPHeaders(), whatDoYouThinkOfThisObjectCallback);
    }

    @Override
    public void whatDoYouThinkOfThisObject(String targetComponent, String targetObjectId, QMSocialStatusObject socialStatusObject, SocialAction action,
                                           String extendedData, QMCallback<Boolean> callback) {

        HashMap<String, QMSocialStatusObject> cache = socialStatusCache.get(targetComponent);
        if (cache == null) {
            cache = new HashMap<>();
            socialStatusCache.put(targetComponent, cache);
        }
        // Stores the caller's object itself, so later changes the caller makes to it are visible
        // through the cache.
        cache.put(targetObjectId, socialStatusObject);
        // When setIsUnitTest(true) has been called, the bus event is skipped. Everything else in
        // the method runs unchanged.
        if (!isUnitTest)
            QMEventBus.getInstance().post(new QMSocialStatusUpdateEvent());

        NetworkCompletionCallback whatDoYouThinkOfThisObjectCallback = this.getWhatDoYouThinkOfThisObjectCallback(targetComponent, targetObjectId, callback);

        String url = mQMQuickEvent.getAnalyticsUrl();

        QPJsonRequestBody.Builder requestBody = new QPJsonRequestBody.Builder("submitEvent");
        ArrayList<HashMap> events = new ArrayList<>();

        QMSocialEvent socialEvent = new QMSocialEvent(mQMQuickEvent);
        HashMap<String, Map> jsonBody = new HashMap<>();
        jsonBody.put("BaseEvent", socialEvent.getBaseEvent(QMSocialEvent.CategoryValue.Social));

        // Only Like and UnLike add source, condition and extended data. For any other action the
        // event goes out with just its BaseEvent.
        switch (action) {
            case Like:
            case UnLike:
                jsonBody.put("EventSource", socialEvent.getEventSource(targetComponent, targetObjectId, "LikeButton"));
                jsonBody.put("EventCondition", socialEvent.getEventCondition("Click"));
                // The action's enum name, "Like" or "UnLike", is sent as the flag value.
                jsonBody.put("ExtendedData", socialEvent.getExtendedData("Flag", "String", action.name()));
                break;
        }

        events.add(jsonBody);

        requestBody.add(mQMQuickEvent.getAppId());
        requestBody.add(events);
        networkManager.callRPCMethodName(url, getCurrentNetworkContext(false), requestBody.build(), null, whatDoYouThinkOfThisObjectCallback);
    }

    @Override
    public List<String> getWhoLikesSynchronous(String targetComponentName, String entityId, int offset, int limit) {

        List<String> attendeesList = new ArrayList<>();

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("offset", "" + offset);
        parameters.put("limit", "" + limit);

        String targetPath = getGETWhoLikedComponentPath(targetComponentName);
        String componentUrl = targetPath + entityId;

        String result;
        try {
            result = networkManager.callRESTSynchronous(NetworkManagerInterface.RESTMethod.GET, getFullComponentRESTURL(), componentUrl, getCurrentNetworkContext(false), null, getBaseQPHeaders(), parameters);

            // Peeks at the first JSON value to accept both reply shapes: an object whose "data"
            // holds the id array, or a bare array. A reply of any other shape gives an empty list.
            Object json = new JSONTokener(result).nextValue();
            if (json instanceof JSONObject) {
                JSONArray jsonArray = new JSONObject(result).getJSONArray("data");

                for (int ii = 0; ii < jsonArray.length(); ii++) {
                    // getString converts non-string array items, so a numeric id 15 comes back as
                    // "15".
                    String attendeeId = jsonArray.getString(ii);
                    attendeesList.add(attendeeId);
                }
            } else if (json instanceof JSONArray) {
                JSONArray jsonArray = new JSONArray(result);
                for (int ii = 0; ii < jsonArray.length(); ii++) {
                    String attendeeId = jsonArray.getString(ii);
                    attendeesList.add(attendeeId);
                }
            }
        } catch (Exception e) {
            QL.with(mQMContext, this).d("GetWhoLiked Exception: " + e.getMessage());
        }
        return attendeesList;
    }

    @Override
    public void getWhoLikes(String targetComponentName, String entityId, int offset, int limit, QMCallback<List<String>> callback) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("offset", "" + offset);
        parameters.put("limit", "" + limit);

        String targetPath = getGETWhoLikedComponentPath(targetComponentName);
        String componentUrl = targetPath + entityId;
        networkManager.callREST(NetworkManagerInterface.RESTMethod.GET, getFullComponentRESTURL(), componentUrl, getCurrentNetworkContext(false), null,
                getBaseQPHeaders(), parameters, getWhoLikesCallback(targetComponentName, callback));
    }

    /**
     * Wraps the caller's callback. The base class handles the network exception first, and the
     * callback only hears about failures the base class did not handle.
     */
    private NetworkRESTCompletionCallback getWhoLikesCallback(final String componentName, final QMCallback<List<String>> callback) {
        return new NetworkRESTCompletionBaseCallback(mUserManager) {

            @Override
            public boolean done(String result, QPRESTRequestResponse response, NetworkManagerException networkException) {
                // When the base class reports the exception as handled, neither branch below runs
                // and done returns false without calling the callback.
                boolean exceptionHandled = super.done(result, response, networkException);
                if (networkException != null && !exceptionHandled) {
                    if (callback != null) {
                        callback.done(null, networkException);
                    } else {

                        QL.with(mQMQuickEvent.getQMContext(), this).w(componentName + " component -- webservice failed to get likes");
                    }
                } else if (networkException == null) {
                    Exception parsingException = null;
                    List<String> attendeesList = new ArrayList<>();

                    try {
                        Object json = new JSONTokener(result).nextValue();
                        if (json instanceof JSONObject) {
                            JSONArray jsonArray = new JSONObject(result).getJSONArray("data");

                            for (int ii = 0; ii < jsonArray.length(); ii++) {
                                String attendeeId = jsonArray.getString(ii);
                                attendeesList.add(attendeeId);
                            }
                        } else if (json instanceof JSONArray) {
                            JSONArray jsonArray = new JSONArray(result);
                            for (int ii = 0; ii < jsonArray.length(); ii++) {
                                String attendeeId = jsonArray.getString(ii);
                                attendeesList.add(attendeeId);
                            }
                        }
                    } catch (JSONException e) {
                        QL.with(mQMContext, this).d("GetWhoLiked Exception: " + e.getMessage());
                        parsingException = e;
                    }

                    if (callback != null) {
                        callback.done(attendeesList, parsingException);
                        QL.with(mQMContext, this).d(parsingException == null ? "Parsing the like object from QP was successful" : "Exception: " + parsingException.getMessage());
                        // Returns true only when a callback was given and parsing succeeded.
                        // Without a callback the parsed list is dropped and false is returned.
                        return parsingException == null;
                    }
                }

                return false;
            }
        };
    }

    /**
     * Builds a fresh context per request from the quick event. Every caller in this class passes
     * false for cacheRequired.
     */
    private NetworkContext getCurrentNetworkContext(Boolean cacheRequired) {
        NetworkContext networkContext = new NetworkContext(mQMQuickEvent);
        networkContext.cacheRequired = cacheRequired;
        return networkContext;
    }


    /**
     * Completion handler for the async status fetch. It merges the server's statuses with locally
     * cached ones, applies pending comment-count changes, and may replace the component's cache.
     */
    private NetworkRESTCompletionCallback getGetLikesCallback(QMSocialComponent component, final String componentName, final QMCallback<HashMap<String, QMSocialStatusObject>> callback) {
        return new NetworkRESTCompletionBaseCallback(mUserManager) {

            @Override
            public boolean done(String result, QPRESTRequestResponse response, NetworkManagerException networkException) {
                boolean exceptionHandled = super.done(result, response, networkException);
                if (networkException != null && !exceptionHandled) {
                    // A network failure not handled by the base class marks the data as not
                    // retrieved.
                    mHasSuccessfullyRetrievedSocialObjects = false;
                    if (callback != null) {
                        callback.done(null, networkException);
                    } else {
                        QL.with(mQMQuickEvent.getQMContext(), this).w(componentName + " component -- webservice failed to get likes");
                    }
                } else if (networkException == null) {
                    Exception parsingException = null;
                    HashMap<String, QMSocialStatusObject> socialStatusObjectHashMap = new HashMap<>();

                    // Starts from the current cache entries. These are the same objects held in
                    // the cache, so when the server updates an id the setters below change the
                    // cached objects in place.
                    HashMap<String, QMSocialStatusObject> cachedItems = getCacheForComponent(componentName);
                    for (Map.Entry<String, QMSocialStatusObject> entry : cachedItems.entrySet()) {
                        if (!socialStatusObjectHashMap.containsKey(entry.getKey())) {
                            socialStatusObjectHashMap.put(entry.getKey(), entry.getValue());
                        }
                    }

                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        String dataResult = jsonObj.getString("data");
                        JSONArray jsonArray = new JSONArray(dataResult);
                        for (int ii = 0; ii < jsonArray.length(); ii++) {
                            JSONObject object = jsonArray.getJSONObject(ii);
                            QMSocialStatusObject newSocialStatusObject = parseSocialStatusObj(component, componentName, object);

                            QMSocialStatusObject socialStatusObject = socialStatusObjectHashMap.get(newSocialStatusObject.getObjectId());

                            // An id already present takes the server's like status and counts.
                            // Local likes are therefore overwritten here, whereas the blocking
                            // fetch lets local entries win.
                            if (socialStatusObject != null) {
                                socialStatusObject.setLikeStatus(newSocialStatusObject.getLikeStatus());
                                socialStatusObject.setLikeCount(newSocialStatusObject.getLikeCount());
                                socialStatusObject.setCommentCount(newSocialStatusObject.getCommentCount());
                            } else {
                                socialStatusObjectHashMap.put(newSocialStatusObject.getObjectId(), newSocialStatusObject);
                            }
                        }

						/*
                         * update the comment counts with the number of cached comment data
						*/
                        HashMap<String, QMSocialCommentCache> cachedComments = socialCommentsCache.get(componentName);
                        if (cachedComments != null) {
                            for (Map.Entry<String, QMSocialCommentCache> entry : cachedComments.entrySet()) {
                                QMSocialCommentCache cachedItem = entry.getValue();
                                String socialObjectId = cachedItem.getCommentObject().getTargetId();
                                // Pending comments whose count has not been marked as applied (see
                                // updateCachedCommentStatus) adjust the count. With a server count
                                // of 4, a pending Add gives 5 and a pending Delete gives 3. Edit
                                // changes nothing.
                                if (!cachedItem.getCacheCountHasUpdated() && socialStatusObjectHashMap.containsKey(socialObjectId)) {
                                    QMSocialStatusObject statusObject = socialStatusObjectHashMap.get(socialObjectId);
                                    int commentCount = statusObject.getCommentCount();
                                    if (cachedItem.getAction() == QMSocialNetworkHelper.SocialAction.Add) {
                                        commentCount++;
                                    } else if (cachedItem.getAction() == QMSocialNetworkHelper.SocialAction.Delete) {
                                        commentCount--;
                                    }
                                    statusObject.setCommentCount(commentCount);
                                }
                            }
                        }
                        // This validity check can clear the component's map as a side effect. The
                        // new map is only stored when the check reports the cache stale.
                        if (!isCacheValidForComponent(componentName)) {
                            socialStatusCache.put(componentName, socialStatusObjectHashMap);
                        }

                        // Stamped only on a successful parse, because the exception skips this
                        // line.
                        requestTimeStamps.put(componentName, String.valueOf(System.currentTimeMillis()));

                    } catch (Exception e) {
                        parsingException = e;
                    }

                    // As in the blocking fetch, the retrieved flag follows whether parsing
                    // succeeded, and only then is the update event posted. When it threw, the
                    // callback receives the partly filled map along with the exception.
                    mHasSuccessfullyRetrievedSocialObjects = parsingException == null;
                    if (parsingException == null) {
                        QMEventBus.getInstance().post(new QMSocialStatusUpdateEvent());
                    }

                    if (callback != null) {
                        callback.done(socialStatusObjectHashMap, parsingException);
                        QL.with(mQMContext, this).d(parsingException == null ? "Parsing the like object from QP was successful" : "Exception: " + parsingException.getMessage());
                        return parsingException == null;
                    }
                }

                return false;
            }
        };
    }

    /**
     * Completion handler for the async comment fetch. It parses the page and then applies pending
     * local comment actions through includeExcludeCachedComments.
     */
    private NetworkRESTCompletionCallback getGetCommentsCallback( final String componentName, final String targetId, final QMCallback<LinkedHashMap<String, QMSocialCommentObject>> callback) {
        return new NetworkRESTCompletionBaseCallback(mUserManager) {

            @Override
            public boolean done(String result, QPRESTRequestResponse response, NetworkManagerException networkException) {
                boolean exceptionHandled = super.done(result, response, networkException);
                if (networkException != null && !exceptionHandled) {
                    if (callback != null) {
                        callback.done(null, networkException);
                    } else {
                        QL.with(mQMQuickEvent.getQMContext(), this).w(componentName + " component - webservice failed to get comments");
                    }
                } else if (networkException == null) {
                    Exception parsingException = null;
                    LinkedHashMap<String, QMSocialCommentObject> socialCommentObjectHashMap = new LinkedHashMap<>();

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String dataResult = jsonObject.getString("data");
                        JSONArray jsonArray = new JSONArray(dataResult);
                        for (int ii = 0; ii < jsonArray.length(); ii++) {
                            JSONObject object = jsonArray.getJSONObject(ii);
                            QMSocialCommentObject socialCommentObject = parseSocialCommentObj(componentName, targetId, object);
                            socialCommentObjectHashMap.put(socialCommentObject.getStringId(), socialCommentObject);
                        }

						/*
                         * if any comments has been done (hasn't sent to server), then merge
						 * it with response result.
						 */
                        socialCommentObjectHashMap = includeExcludeCachedComments(socialCommentObjectHashMap, componentName, targetId);
                    } catch (Exception e) {
                        parsingException = e;
                    }

                    if (callback != null) {
                        callback.done(socialCommentObjectHashMap, parsingException);
                        QL.with(mQMContext, this).d(parsingException == null ? "Parsing the like object from QP was successful" : "Exception: " + parsingException.getMessage());
                        // Returns true only when a callback exists and parsing succeeded.
                        // Otherwise it returns false and the page is discarded.
                        return parsingException == null;
                    }
                }
                return false;
            }
        };
    }
    /**
     * Same rules as the merge in getSocialCommentsForObjectSynchronously. It drops expired entries
     * from the shared cache, puts a pending Add first, applies Edit text, removes Deleted ids, and
     * returns the same map it was given.
     */
    private LinkedHashMap<String, QMSocialCommentObject> includeExcludeCachedComments(LinkedHashMap<String, QMSocialCommentObject> socialCommentObjectHashMap, String targetComponent, String targetId) {
        HashMap<String, QMSocialCommentCache> cachedList = socialCommentsCache.get(targetComponent);
        Iterator<Map.Entry<String, QMSocialCommentCache>> itr = cachedList.entrySet().iterator();

        while (itr.hasNext()) {
            Map.Entry<String, QMSocialCommentCache> entry = itr.next();
            String targetObjectId = entry.getKey();
            QMSocialCommentCache commentCache = entry.getValue();
            String commentId = commentCache.getCommentObject().getStringId();

            // Expiry is checked before the target match, so this call also prunes expired entries
            // that belong to other objects.
            if (commentCache.getCacheExpiryTimestamp() < System.currentTimeMillis()) {
                itr.remove();
            } else {
                if (targetObjectId.equals(targetId)) {
                    if (commentCache.getAction().equals(SocialAction.Add) && !socialCommentObjectHashMap.containsKey(commentId)) {
                        LinkedHashMap<String, QMSocialCommentObject> tempSocialCommentHashMap = (LinkedHashMap<String, QMSocialCommentObject>) socialCommentObjectHashMap.clone();
                        socialCommentObjectHashMap.clear();
                        socialCommentObjectHashMap.put(commentId, commentCache.getCommentObject());
                        socialCommentObjectHashMap.putAll(tempSocialCommentHashMap);
                    } else if (commentCache.getAction().equals(SocialAction.Edit) && socialCommentObjectHashMap.containsKey(commentId)) {
                        QMSocialCommentObject commentObject = socialCommentObjectHashMap.get(commentId);
                        commentObject.setComment(commentCache.getCommentObject().getComment());
                        socialCommentObjectHashMap.put(commentId, commentObject);
                    } else if (commentCache.getAction().equals(SocialAction.Delete) && socialCommentObjectHashMap.containsKey(commentId)) {
                        socialCommentObjectHashMap.remove(commentId);
                    }
                }
            }
        }
        return socialCommentObjectHashMap;
    }

    /**
     * Completion handler for the like, comment and report RPCs. It only checks that the reply is
     * some JSON value and reports true or false to the caller.
     */
    private NetworkCompletionCallback getWhatDoYouThinkOfThisObjectCallback(final String componentName, final String objectId, final QMCallback<Boolean> callback) {
        return new NetworkCompletionBaseCallback(mUserManager) {
            @Override
            public boolean done(HashMap<String, String> headers, String result, NetworkManagerException networkException) {
                boolean exceptionHandled = super.done(headers, result, networkException);
                if (networkException != null && !exceptionHandled) {
                    if (callback != null) {
                        callback.done(false, networkException);
                    } else {
                        QL.with(mQMQuickEvent.getQMContext(), this).w(componentName + " component -- webservice failed to like this resource : " + objectId);
                    }
                } else if (networkException == null) {
                    JSONObject response = null;
                    JSONException exception = null;

                    // The reply is tried first as an object and then as an array. "{}" passes the
                    // first and fails the second, so it is still valid.
                    try {
                        response = new JSONObject(result);
                    } catch (JSONException e) {
                        exception = e;
                    }

                    JSONArray arrayResponse = null;
                    try {
                        arrayResponse = new JSONArray(result);
                    } catch (JSONException e) {
                        exception = e;
                    }

                    if(callback != null){
                        // Valid if either parse succeeded. If both failed, the exception kept is
                        // the array one, because it was assigned last.
                        boolean responseValid = response != null || arrayResponse != null;
                        Exception exceptionToReturn = null;

                        if(!responseValid){
                            exceptionToReturn = exception;
                        }

                        callback.done(responseValid, exceptionToReturn);
                        // Returns true only when a callback was supplied and the reply parsed.
                        return exceptionToReturn == null;
                    }
                }
                return false;
            }
        };
    }
    /**
     * Builds a status object from one "data" entry, setting only the fields that are present.
     * Counts are read with getString and Integer.parseInt, so both 3 and "3" give 3, while a
     * non-numeric value throws NumberFormatException to the caller's catch.
     */
    private QMSocialStatusObject parseSocialStatusObj(QMSocialComponent socialComponent, String targetComponent, JSONObject jsonObject) throws JSONException {
        int defaultCount = 0;
        QMSocialStatusObject socialStatusObject = new QMSocialStatusObject();
        if (jsonObject.has("likesCount")) {
            // When likes are disabled for the component, the count is stored as 0 whatever the
            // server sent.
            socialStatusObject.setLikeCount(socialComponent.isLikesEnabledForComponent(targetComponent) ? Integer.parseInt(jsonObject.getString("likesCount")) : defaultCount
            );
        }
        if (jsonObject.has("id")) {
            socialStatusObject.setObjectId(jsonObject.getString("id"));
        }
        if (jsonObject.has("status")) {
            // Only the exact string "1" means liked. A status of "0" or "true" gives false.
            socialStatusObject.setLikeStatus(jsonObject.getString("status").equals("1"));
        }
        if (jsonObject.has("commentsCount")) {
            // Comment counts follow the same rule, using the component's comments setting.
            socialStatusObject.setCommentCount(socialComponent.isCommentsEnabledForComponent(targetComponent) ? Integer.parseInt(jsonObject.getString("commentsCount")) : defaultCount
            );
        }

        return socialStatusObject;
    }

    /**
     * Reads the comment's own fields from the JSON. The target id and component come from the
     * request arguments, not the reply, and are set only when non-null.
     */
    private QMSocialCommentObject parseSocialCommentObj(String targetComponent, String targetId, JSONObject jsonObject) throws JSONException {
        QMSocialCommentObject socialCommentObject = new QMSocialCommentObject();
        if (jsonObject.has("id")) {
            socialCommentObject.setId(jsonObject.getString("id"));
        }
        if (jsonObject.has("comment")) {
            socialCommentObject.setComment(jsonObject.getString("comment"));
        }
        if (jsonObject.has("attendeeId")) {
            socialCommentObject.setAttendeeId(jsonObject.getString("attendeeId"));
        }
        if (jsonObject.has("time")) {
            socialCommentObject.setTime(jsonObject.getString("time"));
        }
        if (targetId != null) {
            socialCommentObject.setTargetId(targetId);
        }
        if (targetComponent != null) {
            socialCommentObject.setTargetComponent(targetComponent);
        }
        return socialCommentObject;
    }

    /**
     * Decides whether a blocking fetch can use the cache. Within CACHE_VALIDATE_TIME it is valid
     * if a map exists. Past CACHE_STALE_TIME and online, the map is cleared and false is returned.
     * Every other case, including any time offline, counts as valid.
     */
    protected boolean isCacheValidForComponent(String targetComponent) {
        long currentTime = System.currentTimeMillis();
        // An unknown component name gives null here, and Long.parseLong(null) throws
        // NumberFormatException.
        long cachedTime = Long.parseLong(requestTimeStamps.get(targetComponent));
        long timeElapsed = currentTime - cachedTime;
        boolean valid;
        // The case between the two thresholds, or past the stale threshold while offline, falls to
        // the final else and is treated as valid.
        if (timeElapsed < CACHE_VALIDATE_TIME && isCacheAvailableForComponent(targetComponent))
            valid = true;
        else if (timeElapsed > CACHE_STALE_TIME && ActivityUtility.isOnline(mContext)) {
            invalidateCache(targetComponent);
            valid = false;
        } else
            valid = true;
        return valid;
    }

    /**
     * True whenever the component key maps to a map object, even an empty one. A cleared cache
     * therefore still counts as available.
     */
    private boolean isCacheAvailableForComponent(String targetComponent) {
        return socialStatusCache != null && !socialStatusCache.isEmpty() && socialStatusCache.get(targetComponent) != null;
    }

    /**
     * Empties the map rather than removing the key. Holders of the map see it emptied, and the key
     * stays present.
     */
    private void invalidateCache(String targetComponentName) {
        HashMap<String, QMSocialStatusObject> cache = socialStatusCache.get(targetComponentName);
        if (cache != null)
            cache.clear();
    }

    @Override
    public HashMap<String, QMSocialStatusObject> getCacheForComponent(String targetComponentName) {
        return isCacheAvailableForComponent(targetComponentName) ? socialStatusCache.get(targetComponentName) : new HashMap<String, QMSocialStatusObject>();
    }

    @Override
    public boolean hasSuccessfullyRetrievedSocialObjects() {
        return mHasSuccessfullyRetrievedSocialObjects;
    }

    @Override
    public void updateCachedCommentStatus(String targetComponent, String targetId) {
        HashMap<String, QMSocialCommentCache> cachedComments = socialCommentsCache.get(targetComponent);
        for (Map.Entry<String, QMSocialCommentCache> entry : cachedComments.entrySet()) {
            QMSocialCommentCache cachedItem = entry.getValue();
            String socialObjectId = cachedItem.getCommentObject().getTargetId();
            if (socialObjectId.equals(targetId)) {
                cachedItem.setCacheCountHasUpdated(true);
            }
        }
    }

    /**
     * When set to true, whatDoYouThinkOfThisObject stops posting bus events. Nothing else is
     * affected.
     */
    public void setIsUnitTest(boolean flag) {
        isUnitTest = flag;
    }
}
