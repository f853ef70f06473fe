/*
 * Shows who liked one social item. Each time the fragment resumes or is refreshed, it asks the
 * social component for the liker ids and turns them into published attendee records through the
 * attendee DAO. It then hands that list to the component as the likes data set and writes the
 * total onto the component's cached status object for the item. initData must run first, because
 * it sets the DAO and clears the previous likes data that the callback replaces.
 */
package com.dralatix.conference.social.view;

import android.os.Bundle;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.social.QMSocialComponent;
import com.dralatix.conference.social.model.QMSocialStatusObject;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;
import java.util.List;

public class QMSocialLikesListFragment extends QMSocialListFragment {


    private AttendeeDAO mAttendeeDAO;

    /**
     * Arguments are attached only when given; the inherited initData reads the target component
     * name and object id from them.
     */
    public static QMSocialLikesListFragment newInstance(Bundle args) {
        QMSocialLikesListFragment frag = new QMSocialLikesListFragment();
        if (args != null) {
            frag.setArguments(args);
        }
        return frag;
    }

    @Override
    protected void initData() {
        super.initData();
        mSocialComponent.setCurrentFragmentTag(QMSocialComponent.WHO_LIKED_LIST_FRAGMENT);
        // The likes data set starts empty here, so rows from another item are not kept until the
        // callback sets new ones.
        mSocialComponent.clearLikesData();
        QMAttendeesComponent attendeesComponent = ((QMAttendeesComponent)getQMQuickEvent().getQMComponentsByKey().get(
                QMAttendeesComponent.getComponentKey()));
        mAttendeeDAO = attendeesComponent.getQPAttendeeDAO();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list is fetched again whenever the screen comes back.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        if (ActivityUtility.isOnlineForAction(mContext)) {
            mSocialComponent.getWhoLikes(mTargetComponent, mTargetObjectId, getWhoLikesCallback());
        } else {
            // Offline, no request is made and only the refresh spinner is stopped.
            onActivitySwipeReset();
        }
    }

    private QMCallback<List<String>> getWhoLikesCallback() {
        return new QMCallback<List<String>>(){
            @Override
            public void done(List<String> whoLikesIds, Exception e) {
                // A failed request gives null: the list and counts stay as they are and only the
                // spinner stops.
                if (whoLikesIds == null) {
                    onHandlerLoaderComplete();
                    return;
                }

                // set likes count
                int likeCount = whoLikesIds.size();

                // remove user from list
                if (whoLikesIds != null && !whoLikesIds.isEmpty() && whoLikesIds.contains(getQMQuickEvent().getQMUserManager().getUserAttendeeId())) {
                    whoLikesIds.remove(getQMQuickEvent().getQMUserManager().getUserAttendeeId());
                }

                ArrayList<QMAttendee> attendeesList = new ArrayList<QMAttendee>();
                for (String id : whoLikesIds) {
                    QMAttendee attendee = mAttendeeDAO.init(id);
                    // Ids with no stored attendee, or with an unpublished one, are skipped, so
                    // there can be fewer rows than the count.
                    if (attendee.exists() && attendee.getPublish()) {
                        attendeesList.add(attendee);
                    }
                }
                mSocialComponent.setLikesDataSet(attendeesList);

                final QMSocialStatusObject cachedStatus = mSocialComponent.getSocialStatusObjectForResource(
                        getTargetComponentName(),
                        getSocialStatusObject().getObjectId());
                cachedStatus.setLikeCount(likeCount);

                refresh();
                onHandlerLoaderComplete();
            }
        };
    }



}
