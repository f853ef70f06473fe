/*
 * Loads sessions from the events table by id, by check-in code, or every row of a cursor into a
 * list.
 */
package com.dralatix.conference.events.dao;

import android.database.Cursor;

import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.core.database.QMObject;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.ArrayList;

public class EventDAO {

    private final QMQuickEvent mQuickEvent;

    public EventDAO(QMQuickEvent qmQuickEvent) {
        mQuickEvent = qmQuickEvent;
    }

    public QMEvent init(String eventId) {
        QMEvent event = new QMEvent(mQuickEvent);
        event.loadWhere(QMObject.ID + " = ?", eventId);
        return event;
    }

    public QMEvent getEventWithCheckInCode(String code) {
        QMEvent event = new QMEvent(mQuickEvent);
        // The code is matched by exact equality through a bound argument.
        event.loadWhere(QMEvent.CHECK_IN_CODE + " = ?", code);
        return event;
    }

    /**
     * One event per row of a cursor over events rows; the cursor stays open.
     */
    public ArrayList<QMEvent> convertToList(Cursor cursor) {
        ArrayList<QMEvent> events = new ArrayList<>();
        // Walks rows by index through load(cursor, i), so a cursor of 3 rows yields events for
        // positions 0, 1 and 2, and an empty cursor gives an empty list.
        for (int i = 0; i < cursor.getCount(); i++) {
            QMEvent event = new QMEvent(mQuickEvent);
            event.load(cursor, i);
            events.add(event);
        }
        return events;
    }
}
