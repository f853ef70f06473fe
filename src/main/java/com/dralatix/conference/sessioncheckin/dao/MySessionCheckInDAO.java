/*
 * Reads and writes an attendee's session check-ins in the local database of the event given at
 * construction. A join query lists the event rows the attendee checked in to. init builds a
 * check-in object, either loaded by event and attendee or blank. replaceCheckIns swaps all of one
 * attendee's rows for a server-supplied list inside one transaction.
 */
package com.dralatix.conference.sessioncheckin.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.sessioncheckin.model.QMMySessionCheckIn;
import com.dralatix.core.database.QMObject;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.List;

public class MySessionCheckInDAO {

    private final QMQuickEvent mQuickEvent;

    public MySessionCheckInDAO(QMQuickEvent qmQuickEvent) {
        mQuickEvent = qmQuickEvent;
    }

    /**
     * The events rows the attendee has checked in to, by date and start time.
     */
    public Cursor getMySessionCheckedInEvents(String attendeeId) {
        // The inner join keeps only events that have a check-in row for this attendee. The caller
        // owns the returned cursor and must close it.
        return mQuickEvent.getDatabase().rawQuery(
                "SELECT e.* FROM " + QMEvent.TABLE + " e JOIN " + QMMySessionCheckIn.TABLE + " c"
                        + " ON c." + QMMySessionCheckIn.EVENT_ID + " = e." + QMObject.ID
                        + " WHERE c." + QMMySessionCheckIn.ATTENDEE_ID + " = ?"
                        + " ORDER BY e." + QMEvent.EVENT_DATE + ", e." + QMEvent.START_TIME,
                new String[]{attendeeId});
    }

    public QMMySessionCheckIn init(String eventId, String attendeeId) {
        QMMySessionCheckIn checkIn = init();
        // Both columns must match, so this finds one attendee's check-in to the event even when
        // other attendees checked in to the same event.
        checkIn.loadWhere(QMMySessionCheckIn.EVENT_ID + " = ? AND " + QMMySessionCheckIn.ATTENDEE_ID + " = ?",
                eventId, attendeeId);
        return checkIn;
    }

    /**
     * A new check-in, not stored until saved.
     */
    public QMMySessionCheckIn init() {
        return new QMMySessionCheckIn(mQuickEvent);
    }

    /**
     * Replaces the attendee's stored check-ins with the given events (the check-ins the server
     * holds for the attendee).
     */
    public void replaceCheckIns(String attendeeId, List<String> eventIds) {
        SQLiteDatabase db = mQuickEvent.getDatabase();
        db.beginTransaction();
        try {
            // Deleting first makes the given list authoritative: events missing from eventIds lose
            // their check-in, and an empty list clears all of the attendee's rows.
            db.delete(QMMySessionCheckIn.TABLE, QMMySessionCheckIn.ATTENDEE_ID + " = ?", new String[]{attendeeId});
            for (String eventId : eventIds) {
                QMMySessionCheckIn checkIn = init();
                // The id is the event id followed by the attendee id, so event "e7" and attendee
                // "a3" give "e7a3". A duplicate event id in the list yields the same id twice.
                checkIn.setMySessionCheckInId(eventId + attendeeId);
                checkIn.setEventObjectId(eventId);
                checkIn.setAttendeeId(attendeeId);
                checkIn.save();
            }
            // Without this call endTransaction rolls back, so a save that throws leaves the
            // attendee's old check-ins in place.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
