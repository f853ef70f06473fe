/*
 * Session row wrapper: column names for queries and getters over the loaded values, with the
 * session id taken from the object id.
 */
package com.dralatix.conference.events.model;

import com.dralatix.core.database.QMObject;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * A row of the events table: a session of the conference.
 */
public class QMEvent extends QMObject {

    public static final String TABLE = "events";
    public static final String TITLE = "title";
    /**
     * Date and times are stored as text; as the formats are zero-padded, comparing two such
     * strings orders them like the values they hold, e.g. "09:30" before "10:00".
     */
    public static final String EVENT_DATE = "eventDate";
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    public static final String LOCATION = "location";
    /**
     * EventDAO.getEventWithCheckInCode looks sessions up by this column.
     */
    public static final String CHECK_IN_CODE = "checkInCode";

    public QMEvent(QMQuickEvent quickEvent) {
        super(quickEvent);
    }

    /**
     * The session id is the row's object id, not a separate column.
     */
    public String getEventId() {
        return getObjectId();
    }

    public String getTitle() {
        return mValues.getAsString(TITLE);
    }

    /**
     * "yyyy-MM-dd".
     */
    public String getEventDate() {
        return mValues.getAsString(EVENT_DATE);
    }

    /**
     * "HH:mm".
     */
    public String getStartTime() {
        return mValues.getAsString(START_TIME);
    }

    /**
     * "HH:mm".
     */
    public String getEndTime() {
        return mValues.getAsString(END_TIME);
    }

    public String getLocation() {
        return mValues.getAsString(LOCATION);
    }

    public String getCheckInCode() {
        return mValues.getAsString(CHECK_IN_CODE);
    }

    @Override
    public String getTableName() {
        return TABLE;
    }
}
