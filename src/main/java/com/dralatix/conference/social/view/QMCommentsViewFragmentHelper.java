/*
 * Builds the sections of a detail screen that shows social actions and comments for one object of
 * a target component. The constructor looks up the social and attendee components from the quick
 * event and gets the shared social status object for the target. It seeds that object with the
 * passed like and comment values only while it has not been filled yet. Each getWidgetSections
 * call rebuilds the section list: a social widget section always comes first, then comments are
 * loaded synchronously. On success a list section is added and the count is written back to the
 * status object; on failure a toast is shown. getCommentCount reports the value left by the last
 * getWidgetSections call.
 */
package com.dralatix.conference.social.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.social.QMSocialComponent;
import com.dralatix.conference.social.adapter.SocialCommentsWidgetListAdapter;
import com.dralatix.conference.social.model.QMSocialCommentObject;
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
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QMCommentsViewFragmentHelper extends QMDetailViewFragmentHelper2
implements QMSocialWidgetInterface {

    /**
     * Returned directly by getWidgetSections, so a caller's list is the one the next call clears
     * and refills.
     */
    private ArrayList<QMWidgetSectionInterface> sections = new ArrayList<QMWidgetSectionInterface>();
    /**
     * Fetched from the social component in the constructor and exposed through
     * getSocialStatusObject; its object id keys the comment load.
     */
    private QMSocialStatusObject mDetailObject;
    private QMAttendeesComponent qmAttendeesComponent;
    private QMQuickEvent mQuickEvent;
    private QMContext mQMContext;
    private AttendeeDAO mAttendeeDAO;
    private String targetComponentName;
    private QMSocialComponent qmSocialComponent;
    /**
     * Stays 0 until getWidgetSections runs, then holds the loaded number of comments or -1 after a
     * failed load.
     */
    private int commentCount = 0;
    private Localer mLocaler;

    public QMCommentsViewFragmentHelper(QMQuickEvent quickEvent, String componentName, String objectId, int likeCount, boolean likeStatus, int commentCount) {
        super();
        mQuickEvent = quickEvent;
        mLocaler = mQuickEvent.getLocaler();
        mQMContext = quickEvent.getQMContext();
        targetComponentName = componentName;
        // The constructor dereferences this without a null check, so the social component must be
        // registered in the quick event.
        qmSocialComponent = (QMSocialComponent)mQuickEvent.getQMComponentsByKey().get(QMSocialComponent.getComponentKey());
        qmAttendeesComponent = (QMAttendeesComponent) mQuickEvent.getQMComponentsByKey().get(QMAttendeesComponent.getComponentKey());
        // Null when no attendees component is registered; the null is passed to the comments
        // adapter unchanged.
        mAttendeeDAO = qmAttendeesComponent != null ? qmAttendeesComponent.getQPAttendeeDAO() : null;

        //get the social status object
        mDetailObject = qmSocialComponent.getSocialStatusObjectForResource(targetComponentName, objectId);

        // A negative like count marks an object that has not been filled; for example, -1 is
        // replaced by the passed like count, like status and comment count, while 0 or more keeps
        // what is stored.
        if (mDetailObject.getLikeCount() < 0) {//if the QMSocialStatusObject was preloaded (anticipating likes and comments), then we don't have to overide it.
            mDetailObject.setLikeCount(likeCount);
            mDetailObject.setLikeStatus(likeStatus);
            mDetailObject.setCommentCount(commentCount);
        }
    }

    @Override
    public boolean hasOptionsMenu() {
        return false;
    }

    @Override
    public ArrayList<QMWidgetSectionInterface> getWidgetSections(final Context context, QMStyleSheet styleSheet, QMObject detailObject, FragmentManager manager) {
        QMWidgetSection socialWidgetSection = new QMWidgetSection(context);
        // Likes and comments are switched on or off per target component by the social component.
        QMSocialWidget socialWidget = new QMSocialWidget(context, mQMContext, styleSheet, styleSheet.getTitleColor(), styleSheet.getBackgroundColor(), qmSocialComponent, this, "", false, false, qmSocialComponent.isLikesEnabledForComponent(targetComponentName), qmSocialComponent.isCommentsEnabledForComponent(targetComponentName));
        socialWidgetSection.addWidget(socialWidget);

        // sections is a field: each call rebuilds it, so a refresh shows each section once.
        sections.clear();
        sections.add(socialWidgetSection);

        // Arguments 0 and 100 are passed to the synchronous load; a null result is the only case
        // treated as a failure.
        LinkedHashMap<String, QMSocialCommentObject> comments = qmSocialComponent.getCommentsSynchronously(targetComponentName, mDetailObject.getObjectId(), 0, 100);

        if (comments == null) {//no comments could be loaded
            // The -1 marks the failure for callers of getCommentCount, unlike 0, which means the
            // load succeeded with no comments.
            commentCount = -1;

            //show the missing internet toast on the UI thread
            mFragment.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityUtility.showMissingInternetToast(context);
                }
            });
        } else {
            commentCount = comments.size();

            //we have comments, mark the comment count in the QMSocialStatusObject
            QMSocialStatusObject socialStatusObject = qmSocialComponent.getSocialStatusObjectForResource(getTargetComponentName(), getSocialStatusObject().getObjectId());
            socialStatusObject.setCommentCount(commentCount);

            QMWidgetSectionInterface commentsWidgetSection = new QMWidgetSection(context);
            List<String> attendeeIdList = new ArrayList<String>();

            for (Map.Entry<String, QMSocialCommentObject> entry : comments.entrySet()) {
                attendeeIdList.add(entry.getValue().getAttendeeId());
            }

            // The adapter gets the whole comment map and the attendee DAO, which may be null.
            SocialCommentsWidgetListAdapter commentsWidgetListData = new SocialCommentsWidgetListAdapter(context, comments, mQuickEvent, styleSheet, mAttendeeDAO);
            QMBaseListWidget commentsListWidget = new QMBaseListWidget(context, mQMContext, commentsWidgetListData, styleSheet, mLocaler, "", "", true);
            commentsWidgetSection.addWidget(commentsListWidget);

            sections.add(commentsWidgetSection);
        }

        return sections;
    }

    @Override
    public void updateView() {

    }//end updateView

    @Override
    public QMObject getQMObject(long componentItemId) {
        // Returns null for every id.
        return null;
    }

    @Override
    public String getTargetComponentName() {
        return targetComponentName;
    }

    @Override
    public QMSocialStatusObject getSocialStatusObject() {
        return mDetailObject;
    }

    /**
     * Returns the number of loaded comments, or -1 if loading the comments failed. Must be called after #getWidgetSections.
     */
    public int getCommentCount() {
        return commentCount;
    }
}
