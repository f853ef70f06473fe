/*
 * Attendee row wrapper: column-name constants shared with queries, plus getters that read the
 * values a load put into mValues.
 */
package com.dralatix.conference.attendees.model;

import com.dralatix.core.database.QMObject;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * A row of the attendees table.
 */
public class QMAttendee extends QMObject {

    public static final String TABLE = "attendees";
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String COMPANY = "company";
    public static final String PUBLISH = "publish";

    public QMAttendee(QMQuickEvent quickEvent) {
        super(quickEvent);
    }

    public String getFirstName() {
        return mValues.getAsString(FIRST_NAME);
    }

    public String getLastName() {
        return mValues.getAsString(LAST_NAME);
    }

    public String getCompany() {
        return mValues.getAsString(COMPANY);
    }

    /**
     * Whether the attendee may be shown to others (1 in the table).
     */
    public boolean getPublish() {
        // getAsBoolean gives null for a missing or unconvertible value, so TRUE.equals turns that
        // into false instead of failing on unboxing.
        return Boolean.TRUE.equals(mValues.getAsBoolean(PUBLISH));
    }

    @Override
    public String getTableName() {
        return TABLE;
    }
}
