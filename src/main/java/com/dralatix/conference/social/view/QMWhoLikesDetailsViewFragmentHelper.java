/*
 * Builds the detail sections for a liked item: a header with like and comment buttons and, below
 * it, a list of the attendees who liked it. The liker ids are fetched again on each
 * getWidgetSections call. The constructor looks up the item's status object once and seeds it from
 * the caller's counts only when it has no like count yet. The header widget and later lookups read
 * that object back through getSocialStatusObject. getWidgetSections also updates the cached like
 * count and the value getCount returns.
 */
package com.dralatix.conference.social.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentManager;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.adapter.AttendeesWidgetCursorAdapter;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.social.QMSocialComponent;
import com.dralatix.conference.social.model.QMSocialStatusObject;
import com.dralatix.conference.social.widgetInterface.QMSocialWidgetInterface;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.detailwidget.QMDetailViewFragmentHelper2;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSection;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.qmactivity.detailwidget.widget.list.QMBaseListWidget;
import com.dralatix.qmactivity.detailwidget.widget.social.QMSocialWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.Localer;

import java.util.ArrayList;
import java.util.List;

public class QMWhoLikesDetailsViewFragmentHelper extends
        QMDetailViewFragmentHelper2 implements QMSocialWidgetInterface {
    private QMQuickEvent mQuickEvent;
    private QMSocialComponent qmSocialComponent;
    private QMAttendeesComponent qmAttendeesComponent;
    private String targetComponentName;
    /**
     * Cleared at the start of each getWidgetSections call, which then rebuilds it.
     */
    private ArrayList<QMWidgetSectionInterface> sections = new ArrayList<QMWidgetSectionInterface>();
    private Localer mLocaler;
    private QMContext mQMContext;
    private AttendeeDAO mAttendeeDAO;
    /**
     * Zero until getWidgetSections first runs; the constructor's likeCount parameter only seeds
     * the status object and never sets this field.
     */
    private int likeCount = 0;
    private QMSocialStatusObject mDetailObject;

    public QMWhoLikesDetailsViewFragmentHelper(QMQuickEvent qmQuickEvent,
                                               String componentName, String objectId, int likeCount, boolean likeStatus, int commentCount) {
        this.mQuickEvent = qmQuickEvent;
        mLocaler = mQuickEvent.getLocaler();
        mQMContext = mQuickEvent.getQMContext();
        this.targetComponentName = componentName;
        qmSocialComponent = (QMSocialComponent) mQuickEvent
                .getQMComponentsByKey().get(QMSocialComponent.getComponentKey());
        qmAttendeesComponent = (QMAttendeesComponent) mQuickEvent
                .getQMComponentsByKey().get(QMAttendeesComponent.getComponentKey());
        // Null when no attendees component is registered; getWidgetSections then adds no list
        // section.
        mAttendeeDAO = qmAttendeesComponent != null ? qmAttendeesComponent.getQPAttendeeDAO() : null;

        mDetailObject = qmSocialComponent.getSocialStatusObjectForResource(
                componentName, objectId);
        // A negative like count marks a status that has not been filled in. Only then are the
        // caller's like count, like status and comment count copied; a status that is already
        // filled keeps its values.
        if (mDetailObject.getLikeCount() < 0) {
            mDetailObject.setLikeCount(likeCount);
            mDetailObject.setLikeStatus(likeStatus);
            mDetailObject.setCommentCount(commentCount);
        }
    }

    @Override
    public ArrayList<QMWidgetSectionInterface> getWidgetSections(Context c,
                                                                 QMStyleSheet styleSheet, QMObject qmObject, FragmentManager fm) {
        QMWidgetSectionInterface header = new QMWidgetSection(c);
        QMSocialWidget socialWidget = new QMSocialWidget(c,
                mQMContext,
                styleSheet,
                styleSheet.getTitleColor(),
                styleSheet.getBackgroundColor(),
                qmSocialComponent,
                this,
                "",
                false,
                false,
                qmSocialComponent.isLikesEnabledForComponent(targetComponentName),
                qmSocialComponent.isCommentsEnabledForComponent(targetComponentName));
        header.addWidget(socialWidget);
        // Cleared after the header widget is built, so each call returns only this call's header
        // and list.
        sections.clear();
        sections.add(header);

        // The ids are fetched again on every call and drive both the count and the list below.
        List<String> whoLikesIds = qmSocialComponent.getWhoLikesSynchronously(targetComponentName, mDetailObject.getObjectId());

        // set likes count; a failed lookup keeps the count as it was
        likeCount = whoLikesIds != null ? whoLikesIds.size() : likeCount;

        // remove user from list
        if (whoLikesIds != null && !whoLikesIds.isEmpty() && whoLikesIds.contains(mQuickEvent.getQMUserManager().getUserAttendeeId())) {
            // remove(Object) drops only the first matching id: ids [me, b] leave [b] while
            // likeCount stays 2.
            whoLikesIds.remove(mQuickEvent.getQMUserManager().getUserAttendeeId());
        }


        // getSocialStatusObject returns mDetailObject, so this looks up the same component and
        // object id. The cached count is updated even when the user is the only liker; an empty
        // list, which a failed lookup also gives, leaves it as it was.
        if (whoLikesIds != null && likeCount > 0) {
            final QMSocialStatusObject cachedStatus = qmSocialComponent.getSocialStatusObjectForResource(
                    getTargetComponentName(),
                    getSocialStatusObject().getObjectId());
            cachedStatus.setLikeCount(likeCount);
        }

        // If the user is the only liker, the list is now empty. Then no list section is added.
        if (qmAttendeesComponent != null && whoLikesIds != null && !whoLikesIds.isEmpty()) {

            QMWidgetSectionInterface listSection = new QMWidgetSection(c);
                // The user's own id was removed above, so it is not passed to the attendee query.
                Cursor cursor = mAttendeeDAO.getAttendeesInListOfIds(whoLikesIds);
                // The cursor is kept in the inherited mCursorList rather than closed here, because
                // the adapter below reads from it.
                mCursorList.add(cursor);

                AttendeesWidgetCursorAdapter attendeesData = new AttendeesWidgetCursorAdapter(
                        c, cursor, mQuickEvent, styleSheet, mAttendeeDAO);
                QMBaseListWidget listWidget = new QMBaseListWidget<>(
                        c, mQMContext, attendeesData, styleSheet, mLocaler, "", "", true);
                listSection.addWidget(listWidget);
                sections.add(listSection);
        }

        return sections;
    }

    @Override
    public QMObject getQMObject(long id){
        // Returns null for every id; this helper builds its content from the fetched liker ids,
        // not from a single object.
        return null;
    }

    @Override
    public boolean hasOptionsMenu() {
        return false;
    }

    @Override
    public String getTargetComponentName() {
        return targetComponentName;
    }

    @Override
    public QMSocialStatusObject getSocialStatusObject() {
        // Returns the object the constructor fetched and possibly seeded, not a fresh lookup.
        return mDetailObject;
    }

    @Override
    public void updateView() {

    }

    public int getCount() {
        // Total likers including the user, as of the last getWidgetSections call: ids [me] give 1
        // here even though no list section is shown.
        return likeCount;
    }
}
