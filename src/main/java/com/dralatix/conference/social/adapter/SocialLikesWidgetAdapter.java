/*
 * Lists attendees in the order of the given list, one row each. Each row is either a newly
 * inflated qm_attendee_row or a recycled one, filled by
 * AttendeesWidgetCursorAdapter.bindAttendeeRow with the style sheet.
 */
package com.dralatix.conference.social.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.conference.attendees.adapter.AttendeesWidgetCursorAdapter;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.parker17.R;
import com.dralatix.qmactivity.detailwidget.adapter.QMWidgetListAdapter;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The attendees who liked a resource, one row each: name, then company.
 */
public class SocialLikesWidgetAdapter extends QMWidgetListAdapter<QMAttendee> {

    private final List<QMAttendee> mAttendees;

    /**
     * The raw ArrayList is stored as a List<QMAttendee> without a check. An element of another
     * type fails with ClassCastException only when its row is read, and since the list is not
     * copied, later changes show after a data-set refresh.
     */
    @SuppressWarnings("unchecked")
    public SocialLikesWidgetAdapter(Context context, ArrayList attendees, QMQuickEvent qmQuickEvent, QMStyleSheet styleSheet) {
        super(context, qmQuickEvent, styleSheet);
        mAttendees = attendees;
    }

    @Override
    public int getCount() {
        return mAttendees.size();
    }

    @Override
    public QMAttendee getItem(int position) {
        return mAttendees.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. With attachToRoot false, inflating gives the row the
        // parent's layout params without adding it, because the list adds the row itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.qm_attendee_row, parent, false);
        AttendeesWidgetCursorAdapter.bindAttendeeRow(row, getItem(position), styleSheet);
        return row;
    }
}
