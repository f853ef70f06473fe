/*
 * Connects the app's like and comment features to a social network helper and exposes them to the
 * standard list screens. Configuration fields and login state decide, per content type, whether
 * likes or comments are turned on, and most data calls are forwarded to the helper that setup
 * creates, so setup must run before any of them. The intent builders put a "fragmentTag" extra
 * that getMainFragment and getDetailFragment later read to choose between the comments list and
 * the who-liked list. List screens then call setCurrentFragmentTag and the set...DataSet methods,
 * whose stored tag and data drive getListData and getListAdapter. The component is registered on
 * the event bus from setup until tearDown, and its default comment callback posts update events
 * there.
 */
package com.dralatix.conference.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.gallery.QMGalleryComponent;
import com.dralatix.conference.social.adapter.SocialCommentsWidgetListAdapter;
import com.dralatix.conference.social.adapter.SocialLikesWidgetAdapter;
import com.dralatix.conference.social.event.QMSocialCommentsUpdateEvent;
import com.dralatix.conference.social.event.QMSocialLoaderGoAheadEvent;
import com.dralatix.conference.social.model.QMSocialCommentObject;
import com.dralatix.conference.social.model.QMSocialStatusObject;
import com.dralatix.conference.social.service.QMSocialNetworkHelper;
import com.dralatix.conference.social.service.QMSocialNetworkHelperImpl;
import com.dralatix.conference.social.view.QMCommentsViewFragmentHelper;
import com.dralatix.conference.social.view.QMSocialCommentPostActivity;
import com.dralatix.conference.social.view.QMSocialCommentsListFragment;
import com.dralatix.conference.social.view.QMSocialLikesListFragment;
import com.dralatix.conference.social.view.QMSocialListFragment;
import com.dralatix.conference.social.view.QMWhoLikesDetailsViewFragmentHelper;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.loader.helper.ArrayWidgetListLoaderHelper;
import com.dralatix.core.loader.helper.ListAdapterLoaderHelper;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmactivity.WidgetDetailsFragment;
import com.dralatix.qmactivity.detailwidget.QMDetailViewFragmentHelper;
import com.dralatix.qmactivity.detailwidget.QMDetailViewFragmentHelper2;
import com.dralatix.qmactivity.detailwidget.adapter.QMWidgetListAdapter;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class QMSocialComponent extends QMComponentBase implements QMStandardListProvider<QMWidgetListAdapter<QMObject>, ArrayList<QMObject>> {

    /**
     * Value of the "fragmentTag" extra that selects the comments list.
     */
    public static final String COMMENT_LIST_FRAGMENT = "commentsList";
    /**
     * Value of the "fragmentTag" extra that selects the who-liked list; it is also what any
     * unrecognised tag falls back to.
     */
    public static final String WHO_LIKED_LIST_FRAGMENT = "whoLikedList";

    private static final String COMPONENT_KEY = "social";
    private static final String COMPONENT_NAME = "Like & Comment";

    /**
     * Keys of configuration fields read through getField; a feature counts as on only when its
     * field holds exactly the string "true".
     */
    private static final String PHOTO_LIKES = "photoLikes";
    private static final String SESSION_LIKES = "sessionLikes";
    private static final String SPEAKER_LIKES = "speakerLikes";
    private static final String EXHIBITOR_LIKES = "exhibitorLikes";
    private static final String PHOTO_COMMENTS = "photoComments";
    private static final String SESSION_COMMENTS = "sessionComments";
    private static final String SPEAKER_COMMENTS = "speakerComments";
    private static final String ALLOW_EMOJI_STICKERS = "allowStickers";

    /**
     * Created and injected in setup and replaceable through setNetworkHelper; every network and
     * cache call in this class goes through it, so it must be set before those calls.
     */
    private QMSocialNetworkHelper mNetworkHelper;
    /**
     * Set as a side effect of getDetailFragment and handed out by getDetailFragmentInterface, so
     * it stays null until a detail fragment has been built.
     */
    private QMDetailViewFragmentHelper2 mDetailsViewFragmentHelper;

    /**
     * Comments for the list screen, keyed by string; the insertion order of the map is the order
     * getListData returns them in.
     */
    private LinkedHashMap<String, QMSocialCommentObject> mCommentsListing = new LinkedHashMap<>();
    /**
     * Attendees who liked the shown item, backing the who-liked list.
     */
    private List<QMAttendee> mLikesListing = new ArrayList<>();

    /**
     * Starts empty, so getListData and getListAdapter use the likes data until
     * setCurrentFragmentTag stores COMMENT_LIST_FRAGMENT.
     */
    private String mCurrentFragment = "";


    public static String getComponentName() {
        return COMPONENT_NAME;
    }

    public static String getComponentKey() {
        return COMPONENT_KEY;
    }

    /**
     * Each feature check needs all three conditions: the component is configured, a user is logged
     * in, and the field equals "true", compared case-sensitively; a missing field gives false,
     * because TextUtils.equals accepts null.
     */
    public boolean isPhotoLikesEnabled() {
        return isConfigured() && getQMQuickEvent().getQMUserManager().getUserLoggedIn() && TextUtils.equals(getField(PHOTO_LIKES), "true");
    }

    public boolean isSessionLikesEnabled() {
        return isConfigured() && getQMQuickEvent().getQMUserManager().getUserLoggedIn() && TextUtils.equals(getField(SESSION_LIKES), "true");
    }

    public boolean isSpeakerLikesEnabled() {
        return isConfigured() && getQMQuickEvent().getQMUserManager().getUserLoggedIn() && TextUtils.equals(getField(SPEAKER_LIKES), "true");
    }

    public boolean isExhibitorLikesEnabled() {
        return isConfigured() && getQMQuickEvent().getQMUserManager().getUserLoggedIn() && TextUtils.equals(getField(EXHIBITOR_LIKES), "true");
    }

    public boolean isPhotoCommentsEnabled() {
        return isConfigured() && getQMQuickEvent().getQMUserManager().getUserLoggedIn() && TextUtils.equals(getField(PHOTO_COMMENTS), "true");
    }

    public boolean isSessionCommentsEnabled() {
        return isConfigured() && getQMQuickEvent().getQMUserManager().getUserLoggedIn() && TextUtils.equals(getField(SESSION_COMMENTS), "true");
    }

    public boolean isSpeakerCommentsEnabled() {
        return isConfigured() && getQMQuickEvent().getQMUserManager().getUserLoggedIn() && TextUtils.equals(getField(SPEAKER_COMMENTS), "true");
    }

    /**
     * Unlike the like and comment checks, this one ignores login and configuration state and looks
     * only at the field value.
     */
    public boolean allowQMEmojiStickers() {
        return TextUtils.equals(getField(ALLOW_EMOJI_STICKERS), "true");
    }
    
    public QMSocialComponent(Context applicationContext, QMQuickEvent qpQuickEvent, Injector injector) {
        super(applicationContext, qpQuickEvent, injector);
    }
    
	/**
	 * Registers on the event bus before building the network helper; the helper gets this
	 * component and the event, and its dependencies are filled by the injector before it is used.
	 */
	@Override
    public void setup(Context applicationContext) {
        QMEventBus.getInstance().register(this);
		mNetworkHelper = new QMSocialNetworkHelperImpl(getQMQuickEvent(), this, applicationContext);
        getInjector().inject(mNetworkHelper);
	}

    @Override
    public void onPostSetup(Context applicationContext){
        super.onPostSetup(applicationContext);
    }

    /**
     * Declares the gallery and attendees components as dependencies; getListAdapter looks up the
     * attendees component by key and casts it.
     */
    @Override
    protected Set<String> getDependentComponentKeys() {
        Set<String> dependentComponents = new HashSet<>();
        dependentComponents.add(QMGalleryComponent.getComponentKey());
        dependentComponents.add(QMAttendeesComponent.getComponentKey());

        return dependentComponents;
    }

    /**
     * Undoes the bus registration made in setup.
     */
    @Override
    public void tearDown() {
        QMEventBus.getInstance().unregister(this);
    }

    /**
     * Neither refresh overload reloads anything; both only log a warning. This matters for
     * getCommentCallback, which calls refresh.
     */
    @Override
    public void refresh() {
        QL.with(getQMQuickEvent().getQMContext(), this).w("refresh is currently unsupported for the Social Component");
    }

    @Override
    public void refresh(QMCallback callback) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("refresh is currently unsupported for the Social Component");
    }

    @Override
    public Intent getDetailIntent(Context activityContext, QMObject obj) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("Detail Intent is currently unsupported.");
        return null;
    }

    /**
     * Copies the hosting activity's intent extras into the new fragment, so activityContext must
     * be an Activity. The "fragmentTag" extra then picks which detail helper is built, and the ID,
     * component name and counts extras become that helper's arguments.
     */
    @Override
    public QMFragment getDetailFragment(Context activityContext, QMObject obj) {
        QMFragment fragment = new WidgetDetailsFragment();
        if (activityContext != null) {
            fragment.setArguments(((Activity) activityContext).getIntent().getExtras());
        }
        Bundle args = fragment.getArguments();
        if (args != null) {

            String fragmentTag = args.getString("fragmentTag");

            // The switch reads the tag written by getCommentsListViewIntent or getWhoLikesIntent;
            // the values match the public constants.
            switch (fragmentTag) {
                case COMMENT_LIST_FRAGMENT:
                    mDetailsViewFragmentHelper = new QMCommentsViewFragmentHelper(
                            getQMQuickEvent(),
                            args.getString("component_name"),
                            args.getString("ID"),
                            args.getInt("socialStatusLikeCount"),
                            args.getBoolean("socialStatusLikeStatus"),
                            args.getInt("socialStatusCommentCount")
                            );
                    break;
                // Any other tag value falls through to the who-liked helper, together with the
                // explicit WHO_LIKED_LIST_FRAGMENT case.
                case WHO_LIKED_LIST_FRAGMENT:
                default:
                    mDetailsViewFragmentHelper = new QMWhoLikesDetailsViewFragmentHelper(
                            getQMQuickEvent(),
                            args.getString("component_name"),
                            args.getString("ID"),
                            args.getInt("socialStatusLikeCount"),
                            args.getBoolean("socialStatusLikeStatus"),
                            args.getInt("socialStatusCommentCount")
                    );
                    break;
            }
        }
        return fragment;
    }

    /**
     * Returns the helper from the most recent getDetailFragment call, so the two must be called in
     * that order.
     */
    @Override
    public QMDetailViewFragmentHelper getDetailFragmentInterface() {
        return mDetailsViewFragmentHelper;
    }

    /**
     * Opens the standard list activity on the who-liked list. The extra keys must match the names
     * that getDetailFragment and getMainFragment read back: "fragmentTag", "ID", "component_name"
     * and the three social status values.
     */
    public Intent getWhoLikesIntent(Context activityContext, String componentName, String targetId, int likeCount, boolean likeStatus, int commentCount) {
        Intent intent = new Intent(activityContext, QMStandardListFragmentActivity.class);

        intent.putExtra("component_id", getComponentId());
        intent.putExtra("activity_title", getLocaler().getString(L.LABEL_TITLE_LIKES));
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        intent.putExtra("ID", targetId);
        intent.putExtra("socialStatusLikeCount", likeCount);
        intent.putExtra("socialStatusLikeStatus", likeStatus);
        intent.putExtra("socialStatusCommentCount", commentCount);
        intent.putExtra("component_name", componentName);
        intent.putExtra("fragmentTag", WHO_LIKED_LIST_FRAGMENT);

        return intent;
    }

    /**
     * Opens the comment editor. A null content or comment ID is stored as an empty string, so the
     * receiver always finds both extras. No fragmentTag or like values are added, because this
     * intent does not lead to a list fragment.
     */
    public Intent getCommentPostIntent(Context activityContext, String targetComponentName, String targetId, String currentContent, String currentCommentId, int currentCommentCount) {

        Intent intent = new Intent(activityContext, QMSocialCommentPostActivity.class);

        intent.putExtra("component_id", getComponentId());
        intent.putExtra("activity_title", getLocaler().getString(L.LABEL_TITLE_COMMENT));
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        intent.putExtra("ID", targetId);
        intent.putExtra("component_name", targetComponentName);
        intent.putExtra(QMBundleKeys.SOCIAL_COMMENT_CONTENT, currentContent == null ? "" : currentContent);
        intent.putExtra(QMBundleKeys.SOCIAL_COMMENT_ID, currentCommentId == null ? "" : currentCommentId);
        intent.putExtra("socialStatusCommentCount", currentCommentCount);

        return intent;
    }

    /**
     * Same extras as getWhoLikesIntent except for the title and a fragmentTag of
     * COMMENT_LIST_FRAGMENT, which routes both getMainFragment and getDetailFragment to the
     * comments variants.
     */
    public Intent getCommentsListViewIntent(Context activityContext, String componentName, String contentId, int likeCount, boolean likeStatus, int commentCount) {

        Intent intent = new Intent(activityContext, QMStandardListFragmentActivity.class);

        intent.putExtra("component_id", getComponentId());
        intent.putExtra("activity_title", getLocaler().getString(L.LABEL_TITLE_COMMENTS));
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        intent.putExtra("ID", contentId);
        intent.putExtra("socialStatusLikeCount", likeCount);
        intent.putExtra("socialStatusLikeStatus", likeStatus);
        intent.putExtra("socialStatusCommentCount", commentCount);
        intent.putExtra("component_name", componentName);
        intent.putExtra("fragmentTag", COMMENT_LIST_FRAGMENT);

        return intent;
    }

    @Override
    public Intent getMainViewIntent(Context activityContext) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("Main View is currently unsupported.");
        return null;
    }

    /**
     * Builds the list fragment from the same "fragmentTag" argument: comments for
     * COMMENT_LIST_FRAGMENT and likes for every other value. With null args no fragment is built
     * and null is returned.
     */
    @Override
    public QMFragment getMainFragment(Bundle args) {
        QMSocialListFragment fragment = null;
        if (args != null) {
            String fragmentTag = args.getString("fragmentTag");
            switch (fragmentTag) {
                case COMMENT_LIST_FRAGMENT:
                    fragment = QMSocialCommentsListFragment.newInstance(args);
                    break;
                case WHO_LIKED_LIST_FRAGMENT:
                default:
                    fragment = QMSocialLikesListFragment.newInstance(args);
                    break;
            }
        }
        return fragment;
    }

    @Override
    public Intent getSearchIntent(Context activityContext) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("Search intent is currently unsupported");
        return null;
    }

    /**
     * Per-component map from object ID to social status, owned by the network helper; the map can
     * be null, and getSocialStatusObjectForResource checks for that.
     */
    public HashMap<String, QMSocialStatusObject> getCacheForComponent(String targetComponentName) {
        return mNetworkHelper.getCacheForComponent(targetComponentName);
    }

    /**
     * A cached status is returned when one exists. Otherwise a fresh status object is made for the
     * ID and stored in the component's map when that map exists. For example, asking for "Gallery"
     * and ID "42" with no entry creates and caches a new object, so a second call returns that
     * same instance. When the map is null, every call returns a new, uncached object.
     */
    public QMSocialStatusObject getSocialStatusObjectForResource(String componentName, String targetObjectId) {
        QMSocialStatusObject newStatusObject;
        if (getCacheForComponent(componentName) != null && getCacheForComponent(componentName).containsKey(targetObjectId)) {
            newStatusObject = getCacheForComponent(componentName).get(targetObjectId);
        } else {
            newStatusObject = new QMSocialStatusObject(targetObjectId);
            HashMap<String, QMSocialStatusObject> cache = getCacheForComponent(componentName);
            if (cache != null) {
                cache.put(targetObjectId, newStatusObject);
            }
        }
        return newStatusObject;
    }

    /**
     * Synchronous batch lookup of statuses for several IDs of one object type; the callback
     * variant below passes the same arguments to the helper's asynchronous form.
     */
    public HashMap<String, QMSocialStatusObject> getSocialStatusForObjectSynchronously(String objectType, String[] idList) {
        return mNetworkHelper.getSocialStatusForObjectsSynchronously(this, objectType, idList);
    }

    public void getSocialStatusForObjects(String objectType, String[] idList, QMCallback<HashMap<String, QMSocialStatusObject>> callback) {
        mNetworkHelper.getSocialStatusForObjects(this, objectType, idList, callback);
    }

    /**
     * Sends a like-style action for one object. The previous status and extended data are passed
     * on unchanged, and the callback receives the Boolean result.
     */
    public void whatDoYouThinkOfThisResource(String targetComponentName, String targetObjectId, QMSocialStatusObject previousStatus, QMSocialNetworkHelper.SocialAction resourceAction, String extendedData, QMCallback<Boolean> callback) {
        mNetworkHelper.whatDoYouThinkOfThisObject(targetComponentName, targetObjectId, previousStatus, resourceAction, extendedData, callback);
    }

    /**
     * Both who-likes calls pass 0 and 0 as the helper's paging arguments; the result is a list of
     * strings, which callers map to attendees before calling setLikesDataSet.
     */
    public List<String> getWhoLikesSynchronously(String targetComponent, String targetId) {
        return mNetworkHelper.getWhoLikesSynchronous(targetComponent, targetId, 0, 0);
    }

    public void getWhoLikes(String targetComponent, String targetId, QMCallback<List<String>> callback) {
        mNetworkHelper.getWhoLikes(targetComponent, targetId, 0, 0, callback);
    }

    /**
     * Pages through the comments for an object, with the page index and size passed straight to
     * the helper; the map result has the same shape that setCommentsDataSet takes.
     */
    public LinkedHashMap<String, QMSocialCommentObject> getCommentsSynchronously(String targetComponent, String targetId, int pageIndex, int pageSize) {
        return mNetworkHelper.getSocialCommentsForObjectSynchronously(targetComponent, targetId, pageIndex, pageSize);
    }

    public void getComments(String targetComponent, String targetId, int pageIndex, int pageSize, QMCallback<LinkedHashMap<String, QMSocialCommentObject>> callback) {
        mNetworkHelper.getSocialCommentsForObject(targetComponent, targetId, pageIndex, pageSize, callback);
    }

    public void comment(QMSocialCommentObject targetComment, QMSocialNetworkHelper.SocialAction networkAction, QMCallback<Boolean> callback) {
        // With no callback, the default one posts QMSocialLoaderGoAheadEvent and
        // QMSocialCommentsUpdateEvent once the network call is done.
        QMCallback<Boolean> updateCallback = callback == null ? getCommentCallback() : callback;
        // The target component and ID come from the comment object itself, so it must already
        // carry them.
        mNetworkHelper.commentThisObject(targetComment.getTargetComponent(), targetComment.getTargetId(), targetComment, networkAction, updateCallback);
    }

    /**
     * The callback ignores both the result and the exception, so list screens receive the two
     * update events whether the call succeeded or failed; the refresh call only logs.
     */
    protected QMCallback<Boolean> getCommentCallback() {
        return new QMCallback<Boolean>() {
            @Override
            public void done(Boolean obj, Exception e) {
                QMSocialComponent.this.refresh();
                QMEventBus.getInstance().post(new QMSocialLoaderGoAheadEvent());
                QMEventBus.getInstance().post(new QMSocialCommentsUpdateEvent());
            }
        };
    }

    /**
     * Reports a comment through the helper. Unlike comment, no default callback replaces a null
     * one.
     */
    public void flag(QMSocialCommentObject targetComment, QMSocialNetworkHelper.SocialAction networkAction, QMCallback<Boolean> callback) {
        mNetworkHelper.reportThisObject(targetComment.getTargetComponent(), targetComment.getTargetId(), targetComment, networkAction, callback);
    }

    /**
     * Lets callers check whether the helper's earlier status fetch worked before they rely on the
     * cache.
     */
    public boolean hasSuccessfullyRetrievedSocialObjects() {
        return mNetworkHelper.hasSuccessfullyRetrievedSocialObjects();
    }

    /**
     * Asks the helper to update its cached comment status for one object.
     */
    public void updateCachedCommentObject(String targetObjectType, String targetId) {
        mNetworkHelper.updateCachedCommentStatus(targetObjectType, targetId);
    }

    /**
     * Replaces the helper that setup created; later calls use the new one.
     */
    public void setNetworkHelper(QMSocialNetworkHelper networkHelper) {
        this.mNetworkHelper = networkHelper;
    }

    /**
     * Maps a target component name to its like flag. Names are matched exactly, so any other name,
     * such as one in a different case, gives false.
     */
    public boolean isLikesEnabledForComponent(String targetComponentName) {
        boolean likesEnabled = false;
        switch (targetComponentName) {
            case "Events":
                likesEnabled = isSessionLikesEnabled();
                break;
            case "Speakers":
                likesEnabled = isSpeakerLikesEnabled();
                break;
            case "Gallery":
                likesEnabled = isPhotoLikesEnabled();
                break;
            case "Exhibitors":
                likesEnabled = isExhibitorLikesEnabled();
                break;
        }
        return likesEnabled;
    }

    /**
     * Only events, speakers and gallery have comment flags; "Exhibitors" and every other name give
     * false, even though exhibitors can have likes.
     */
    public boolean isCommentsEnabledForComponent(String targetComponentName) {
        boolean commentsEnabled = false;
        switch (targetComponentName) {
            case "Events":
                commentsEnabled = isSessionCommentsEnabled();
                break;
            case "Speakers":
                commentsEnabled = isSpeakerCommentsEnabled();
                break;
            case "Gallery":
                commentsEnabled = isPhotoCommentsEnabled();
                break;
        }
        return commentsEnabled;
    }

    /**
     * List screens call this before loading, so that getListData and getListAdapter pick the
     * matching data set.
     */
    public void setCurrentFragmentTag(String fragmentTag) {
        mCurrentFragment = fragmentTag;
    }

    /**
     * Clears the old comments before copying the new ones in, so the listing is replaced rather
     * than merged; the order follows the map that is passed in.
     */
    public void setCommentsDataSet(LinkedHashMap<String, QMSocialCommentObject> commentsSet) {
        clearCommentsData();
        mCommentsListing.putAll(commentsSet);
    }

    public void clearCommentsData() {
        mCommentsListing.clear();
    }

    /**
     * Replaces, rather than appends to, the likes shown by the who-liked list.
     */
    public void setLikesDataSet(List<QMAttendee> likeSet) {
        clearLikesData();
        mLikesListing.addAll(likeSet);
    }

    public void clearLikesData() {
        mLikesListing.clear();
    }

    @Override
    public QMStandardListProvider getListFragmentInterface() {
        return this;
    }

    /**
     * Returns a new loader helper on each call instead of sharing one.
     */
    @Override
    public ListAdapterLoaderHelper<QMWidgetListAdapter<QMObject>, ArrayList<QMObject>> getLoaderHelper() {
        return new ArrayWidgetListLoaderHelper<>(true);
    }

    /**
     * Fetches the attendee DAO from the attendees component for the comments adapter. The comments
     * adapter reads the stored comment map instead of the data argument, while the likes adapter
     * uses the data argument.
     */
    @Override
    public QMWidgetListAdapter getListAdapter(Context activityContext, ArrayList data) {
        QMAttendeesComponent attendeesComponent = (QMAttendeesComponent) getQMQuickEvent().getQMComponentsByKey().get(QMAttendeesComponent.getComponentKey());
        AttendeeDAO attendeeDAO = attendeesComponent.getQPAttendeeDAO();
        return mCurrentFragment.equals(COMMENT_LIST_FRAGMENT) ?
                new SocialCommentsWidgetListAdapter(activityContext, mCommentsListing, getQMQuickEvent(), getQMQuickEvent().getStyleSheet(), attendeeDAO) :
                new SocialLikesWidgetAdapter(activityContext, data, getQMQuickEvent(), getQMQuickEvent().getStyleSheet());
    }

    /**
     * Tapping a list row opens nothing, because no intent is returned.
     */
    @Override
    public Intent getOnListItemClickedIntent(Context activityContext, int position, long id, ArrayList data) {
        return null;
    }

    /**
     * Returns a new list each time, so changes the caller makes do not reach the stored comment
     * map or likes list.
     */
    @Override
    public ArrayList getListData(Context activityContext) {
        return mCurrentFragment.equals(COMMENT_LIST_FRAGMENT) ? new ArrayList<>(mCommentsListing.values())
                : new ArrayList<>(mLikesListing);
    }

    /**
     * No header message or title is given for either list.
     */
    @Override
    public String getListHeaderMessage(Context activityContext) {
        return null;
    }

    @Override
    public String getListTitle(Context activityContext) {
        return null;
    }

    /**
     * The remaining provider methods turn off options and context menus, and the placeholder
     * resource id is 0.
     */
    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, ArrayList data) {
    }

    @Override
    public boolean getOnOptionsItemSelected(Context activityContext, MenuItem item, ArrayList data) {
        return false;
    }

    @Override
    public boolean providesOptionsMenu() {
        return false;
    }

    @Override
    public boolean getRegisterForContextMenu() {
        return false;
    }

    @Override
    public void getOnCreateContextMenu(Context activityContext, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, ArrayList data) {
    }

    @Override
    public boolean getOnContextItemSelected(Context activityContext, MenuItem item, ArrayList data) {
        return false;
    }

    @Override
    public int getPlaceholderResourceId() {
        return 0;
    }
}
