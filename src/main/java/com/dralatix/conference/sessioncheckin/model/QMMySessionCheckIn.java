/*
 * Holds one attendee-to-event check-in as a row object. Its setters write the id, event and
 * attendee columns into the inherited value map, which a later save stores.
 */
package com.dralatix.conference.sessioncheckin.model;

import com.dralatix.core.database.QMObject;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * A row of the mySessionCheckIns table: an attendee checked in to an event (session).
 */
public class QMMySessionCheckIn extends QMObject {

    public static final String TABLE = "mySessionCheckIns";
    public static final String EVENT_ID = "eventId";
    public static final String ATTENDEE_ID = "attendeeId";

    public QMMySessionCheckIn(QMQuickEvent quickEvent) {
        super(quickEvent);
    }

    public void setMySessionCheckInId(String mySessionCheckInId) {
        // Writes the shared ID column, which MySessionCheckInDAO.replaceCheckIns fills with the
        // event id followed by the attendee id.
        mValues.put(ID, mySessionCheckInId);
    }

    public void setEventObjectId(String eventId) {
        mValues.put(EVENT_ID, eventId);
    }

    public void setAttendeeId(String attendeeId) {
        mValues.put(ATTENDEE_ID, attendeeId);
    }

    @Override
    public String getTableName() {
        return TABLE;
    }
}
