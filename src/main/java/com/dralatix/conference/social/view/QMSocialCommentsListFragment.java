/*
 * Shows the comment list for one target object and reloads it whenever the fragment resumes or a
 * comment update event arrives on the event bus. initData marks this fragment as the social
 * component's current fragment and clears stored comment data before any load. When online, a
 * refresh requests all comments through a callback; offline, it only resets the swipe state. The
 * callback stores the full comment count on the social status object, keeps the first 100 entries,
 * stores them and redraws the list. The loader is completed whether or not the request failed.
 */
package com.dralatix.conference.social.view;

import android.os.Bundle;

import com.dralatix.conference.social.QMSocialComponent;
import com.dralatix.conference.social.event.QMSocialCommentsUpdateEvent;
import com.dralatix.conference.social.model.QMSocialCommentObject;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.utility.ActivityUtility;
import com.squareup.otto.Subscribe;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class QMSocialCommentsListFragment extends QMSocialListFragment {

    public static QMSocialCommentsListFragment newInstance(Bundle bundle) {
        QMSocialCommentsListFragment frag = new QMSocialCommentsListFragment();
        if (bundle != null) {
            frag.setArguments(bundle);
        }
        return frag;
    }

    @Override
    protected void initData() {
        super.initData();
        mSocialComponent.setCurrentFragmentTag(QMSocialComponent.COMMENT_LIST_FRAGMENT);
        mSocialComponent.clearCommentsData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the comments, including the first one after creation.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        if (ActivityUtility.isOnlineForAction(mContext)) {
            // Arguments 0 and 0 are passed to the comments request.
            mSocialComponent.getComments(mTargetComponent, mTargetObjectId, 0, 0, getCommentsListingCallback());
        } else {
            // Offline, no request is made; only the swipe-to-refresh state is reset.
            onActivitySwipeReset();
        }
    }

    private QMCallback<LinkedHashMap<String, QMSocialCommentObject>> getCommentsListingCallback() {
        return new QMCallback<LinkedHashMap<String, QMSocialCommentObject>>() {

            @Override
            public void done(LinkedHashMap<String, QMSocialCommentObject> socialCommentsMap, Exception e) {
                // On error nothing is updated; the loader is still completed, which stops the
                // refresh spinner.
                if (e == null) {
                    //we have a list of comments, store the size so that the QMSocialStatusObject has the correct comment count
                    mSocialComponent.getSocialStatusObjectForResource(mTargetComponent, mTargetObjectId).setCommentCount(socialCommentsMap.size());

                    //keep only the first 100 comments, removing all others from the list
                    Iterator<Map.Entry<String, QMSocialCommentObject>> iterator = socialCommentsMap.entrySet().iterator();
                    // A LinkedHashMap iterates in insertion order, so entries at positions 100 and
                    // above are removed; with 130 entries, positions 100 to 129 go.
                    int count = 0;
                    while (iterator.hasNext()) {
                        iterator.next();
                        if (count >= 100) {
                            iterator.remove();
                        }
                        count++;
                    }
                    mSocialComponent.setCommentsDataSet(socialCommentsMap);
                    refresh();
                }
                onHandlerLoaderComplete();
            }
        };
    }

    /**
     * Otto calls this only while the fragment is registered in registerBusStops, and it reloads
     * the whole list.
     */
    @Subscribe
    public void onCommentUpdated(QMSocialCommentsUpdateEvent event) {
        onRefresh();
    }

    @Override
    protected void registerBusStops() {
        super.registerBusStops();
        QMEventBus.getInstance().register(this);
    }

    @Override
    protected void unregisterBusStops() {
        super.unregisterBusStops();
        QMEventBus.getInstance().unregister(this);
    }
}
