/*
 * Feeds a list view with comment rows taken from an insertion-ordered map owned by the caller.
 * Each getView call builds a fresh QMSocialCommentWidget for its position. The widget either
 * inflates a new row or takes over the recycled one, and then runs setup, style and bind on that
 * view.
 */
package com.dralatix.conference.social.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.social.model.QMSocialCommentObject;
import com.dralatix.qmactivity.detailwidget.adapter.QMWidgetListAdapter;
import com.dralatix.qmactivity.detailwidget.widget.presentation.text.QMSocialCommentWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * One QMSocialCommentWidget row per comment, in the map's order. The map is read live, so a change
 * to it shows after notifyDataSetChanged().
 */
public class SocialCommentsWidgetListAdapter extends QMWidgetListAdapter<QMSocialCommentWidget> {

    /**
     * The caller's map is kept, not copied, so size and order always reflect its current contents.
     */
    private final LinkedHashMap<String, QMSocialCommentObject> mComments;
    private final AttendeeDAO mAttendeeDAO;

    public SocialCommentsWidgetListAdapter(Context context, LinkedHashMap<String, QMSocialCommentObject> comments,
                                           QMQuickEvent qmQuickEvent, QMStyleSheet styleSheet, AttendeeDAO attendeeDAO) {
        super(context, qmQuickEvent, styleSheet);
        mComments = comments;
        mAttendeeDAO = attendeeDAO;
    }

    @Override
    public int getCount() {
        return mComments.size();
    }

    /**
     * A new widget for the comment at position.
     */
    @Override
    public QMSocialCommentWidget getItem(int position) {
        // Copies the map's values into a list on every call so the position can be used as an
        // index, so each lookup takes time in proportion to the number of comments. A position
        // past the end throws IndexOutOfBoundsException.
        QMSocialCommentObject comment = new ArrayList<>(mComments.values()).get(position);
        return new QMSocialCommentWidget(mContext, qmQuickEvent.getQMContext(), styleSheet, qmQuickEvent,
                comment, mAttendeeDAO);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QMSocialCommentWidget widget = getItem(position);
        // With no recycled row the widget inflates its own view. Otherwise the recycled row is
        // handed to updateView instead of inflating a new one.
        if (convertView == null) {
            widget.createView(parent, LayoutInflater.from(parent.getContext()));
        } else {
            widget.updateView(convertView);
        }
        View view = widget.getView();
        // Setup, style and bind run in this order on every call, for new rows and recycled rows
        // alike.
        widget.setupView(view);
        widget.styleView();
        widget.bindView(view);
        return view;
    }
}
