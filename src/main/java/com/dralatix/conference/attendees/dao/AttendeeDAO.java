/*
 * Reads one event's attendees: one by id, one from a cursor position, or a cursor over a list of
 * ids.
 */
package com.dralatix.conference.attendees.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.core.database.QMObject;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.Collections;
import java.util.List;

public class AttendeeDAO {

    private final QMQuickEvent mQuickEvent;

    public AttendeeDAO(QMQuickEvent qmQuickEvent) {
        mQuickEvent = qmQuickEvent;
    }

    public QMAttendee init(String attendeeId) {
        QMAttendee attendee = new QMAttendee(mQuickEvent);
        // The id is a bound argument; the attendee is returned even when no row matches.
        attendee.loadWhere(QMObject.ID + " = ?", attendeeId);
        return attendee;
    }

    public QMAttendee init(Cursor cursor, int position) {
        QMAttendee attendee = new QMAttendee(mQuickEvent);
        attendee.load(cursor, position);
        return attendee;
    }

    /**
     * The attendees with the given ids, by last then first name. The rows carry "_id" (the row id)
     * for cursor adapters.
     */
    public Cursor getAttendeesInListOfIds(List<String> ids) {
        // One "?" per id, e.g. three ids give "?,?,?", so the ids are bound as arguments rather
        // than pasted into the SQL.
        String placeholders = TextUtils.join(",", Collections.nCopies(ids.size(), "?"));
        // "rowid AS _id" supplies the _id column CursorAdapter needs; "*" then adds every table
        // column.
        return mQuickEvent.getDatabase().query(QMAttendee.TABLE, new String[]{"rowid AS _id", "*"},
                QMObject.ID + " IN (" + placeholders + ")", ids.toArray(new String[0]),
                null, null, QMAttendee.LAST_NAME + ", " + QMAttendee.FIRST_NAME);
    }
}
