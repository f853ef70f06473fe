package com.dralatix.conference.beacons.dao;

import com.dralatix.conference.beacons.model.QMMyBeaconEntityLink;
import com.dralatix.core.database.QMObject;
import com.dralatix.quickstart.configuration.QMQuickEvent;

public class MyBeaconEntityLinkDAO {

    private final QMQuickEvent mQuickEvent;

    public MyBeaconEntityLinkDAO(QMQuickEvent qmQuickEvent) {
        mQuickEvent = qmQuickEvent;
    }

    /**
     * The attendee's "don't show again" row for the link; exists() is false when none is stored.
     */
    public QMMyBeaconEntityLink getMyBeaconEntityLink(String attendeeId, String beaconEntityLinkId) {
        QMMyBeaconEntityLink myLink = new QMMyBeaconEntityLink(mQuickEvent);
        myLink.loadWhere(QMObject.ID + " = ? AND " + QMMyBeaconEntityLink.ATTENDEE_ID + " = ?",
                beaconEntityLinkId, attendeeId);
        return myLink;
    }
}
