/*
 * Shows attendee rows in a list backed by a cursor. newView inflates the row layout. bindView
 * loads the cursor's current row into a QMAttendee through the DAO and fills the row. The static
 * bindAttendeeRow lets other lists fill the same layout from an attendee they already hold.
 */
package com.dralatix.conference.attendees.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.parker17.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * Attendee rows (name, then company) over a cursor of the attendees table; the cursor needs an
 * "_id" column. The caller owns and closes the cursor.
 */
public class AttendeesWidgetCursorAdapter extends CursorAdapter {

    protected QMStyleSheet styleSheet;
    protected AttendeeDAO mAttendeeDAO;

    public AttendeesWidgetCursorAdapter(Context context, Cursor cursor, QMQuickEvent qmQuickEvent,
                                        QMStyleSheet styleSheet, AttendeeDAO attendeeDAO) {
        // Flags 0 registers no content observer, so the adapter does not refresh itself when the
        // table changes; the caller swaps the cursor.
        super(context, cursor, 0);
        this.styleSheet = styleSheet;
        mAttendeeDAO = attendeeDAO;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated against the parent for its layout params but not attached (false), as the list
        // attaches rows itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.qm_attendee_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // getPosition() is the row the adapter has already moved to for this view.
        QMAttendee attendee = mAttendeeDAO.init(cursor, cursor.getPosition());
        bindAttendeeRow(view, attendee, styleSheet);
        // The attendee is not kept past this call, so it is invalidated right after the row is
        // filled.
        attendee.invalidate();
    }

    /**
     * Fills a qm_attendee_row view: the attendee's full name, and the company when there is one.
     */
    public static void bindAttendeeRow(View row, QMAttendee attendee, QMStyleSheet styleSheet) {
        TextView nameTextView = (TextView) row.findViewById(R.id.attendeeNameTextView);
        TextView companyTextView = (TextView) row.findViewById(R.id.attendeeCompanyTextView);
        // Null names become empty, and trim drops the joining space when one part is missing:
        // first "Ann" and last null give "Ann".
        String firstName = attendee.getFirstName() == null ? "" : attendee.getFirstName();
        String lastName = attendee.getLastName() == null ? "" : attendee.getLastName();
        nameTextView.setText((firstName + " " + lastName).trim());
        nameTextView.setTextColor(styleSheet.getTitleColor());
        companyTextView.setText(attendee.getCompany());
        companyTextView.setTextColor(styleSheet.getSubtitleColor());
        // The company text is set even when empty, but the view is hidden for null or "" so no
        // blank line shows.
        companyTextView.setVisibility(TextUtils.isEmpty(attendee.getCompany()) ? View.GONE : View.VISIBLE);
    }
}
