package com.dralatix.conference.beacons.model;

import com.dralatix.core.database.QMObject;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * A row of the myBeaconEntityLinks table: the attendee chose "don't show again" for the beacon
 * entity link whose id this row carries.
 */
public class QMMyBeaconEntityLink extends QMObject {

    public static final String TABLE = "myBeaconEntityLinks";
    public static final String ATTENDEE_ID = "attendeeId";
    public static final String TIMESTAMP = "timestamp";

    public QMMyBeaconEntityLink(QMQuickEvent quickEvent) {
        super(quickEvent);
    }

    public void setMyBeaconEntityLinksId(String beaconEntityLinkId) {
        mValues.put(ID, beaconEntityLinkId);
    }

    public void setAttendeeId(String attendeeId) {
        mValues.put(ATTENDEE_ID, attendeeId);
    }

    /**
     * Seconds since the epoch.
     */
    public void setTimestamp(int timestamp) {
        mValues.put(TIMESTAMP, timestamp);
    }

    @Override
    public String getTableName() {
        return TABLE;
    }
}
