/*
 * Reads the event's beacons: all of them as a cursor, one by cursor position, or one by id.
 */
package com.dralatix.conference.beacons.dao;

import android.database.Cursor;

import com.dralatix.conference.beacons.model.QMBeacon;
import com.dralatix.core.database.QMObject;
import com.dralatix.quickstart.configuration.QMQuickEvent;

public class BeaconDAO {

    private final QMQuickEvent mQuickEvent;

    public BeaconDAO(QMQuickEvent qmQuickEvent) {
        mQuickEvent = qmQuickEvent;
    }

    /**
     * All beacons.
     */
    public Cursor getListingData() {
        // Null columns select every column; ordering by id keeps the listing order the same
        // between calls.
        return mQuickEvent.getDatabase().query(QMBeacon.TABLE, null, null, null, null, null, QMObject.ID);
    }

    public QMBeacon init(Cursor cursor, int position) {
        QMBeacon beacon = new QMBeacon(mQuickEvent);
        beacon.load(cursor, position);
        return beacon;
    }

    public QMBeacon getBeaconFromId(String beaconId) {
        QMBeacon beacon = new QMBeacon(mQuickEvent);
        // The id is a bound argument; the beacon is returned even when no row matches.
        beacon.loadWhere(QMObject.ID + " = ?", beaconId);
        return beacon;
    }
}
