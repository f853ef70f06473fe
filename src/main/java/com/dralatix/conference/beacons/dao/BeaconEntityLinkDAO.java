/*
 * Finds the entity links of a detected beacon by joining links to beacons on the beacon id, and
 * loads a link from a cursor row.
 */
package com.dralatix.conference.beacons.dao;

import android.database.Cursor;

import com.dralatix.conference.beacons.model.QMBeacon;
import com.dralatix.conference.beacons.model.QMBeaconEntityLink;
import com.dralatix.core.database.QMObject;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import org.altbeacon.beacon.Identifier;

public class BeaconEntityLinkDAO {

    private final QMQuickEvent mQuickEvent;

    public BeaconEntityLinkDAO(QMQuickEvent qmQuickEvent) {
        mQuickEvent = qmQuickEvent;
    }

    /**
     * The links of the beacons whose uuid (in any case), major and minor are the given identifiers.
     */
    public Cursor getBeaconEntitiesForIdentifiers(Identifier id1, Identifier id2, Identifier id3) {
        // Only link columns (l.*) come back, so each row loads straight into a QMBeaconEntityLink.
        // COLLATE NOCASE makes the uuid match ignore case ("ABC" matches "abc"), while major and
        // minor must match exactly. The three identifiers are bound as their toString text.
        // Ordering by link id fixes the order when one beacon has several links.
        return mQuickEvent.getDatabase().rawQuery(
                "SELECT l.* FROM " + QMBeaconEntityLink.TABLE + " l JOIN " + QMBeacon.TABLE + " b"
                        + " ON l." + QMBeaconEntityLink.BEACON_ID + " = b." + QMObject.ID
                        + " WHERE b." + QMBeacon.UUID + " = ? COLLATE NOCASE"
                        + " AND b." + QMBeacon.MAJOR + " = ? AND b." + QMBeacon.MINOR + " = ?"
                        + " ORDER BY l." + QMObject.ID,
                new String[]{id1.toString(), id2.toString(), id3.toString()});
    }

    public QMBeaconEntityLink init(Cursor cursor, int position) {
        QMBeaconEntityLink link = new QMBeaconEntityLink(mQuickEvent);
        link.load(cursor, position);
        return link;
    }
}
