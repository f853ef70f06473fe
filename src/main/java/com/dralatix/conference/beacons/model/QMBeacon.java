package com.dralatix.conference.beacons.model;

import com.dralatix.core.database.QMObject;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * A row of the beacons table: an iBeacon (uuid, major, minor) placed at the conference.
 */
public class QMBeacon extends QMObject {

    public static final String TABLE = "beacons";
    public static final String NAME = "name";
    public static final String UUID = "uuid";
    public static final String MAJOR = "major";
    public static final String MINOR = "minor";
    public static final String DETECTION_RANGE = "detectionRange";

    public QMBeacon(QMQuickEvent quickEvent) {
        super(quickEvent);
    }

    public String getBeaconId() {
        return getObjectId();
    }

    public String getName() {
        return mValues.getAsString(NAME);
    }

    public String getUuid() {
        return mValues.getAsString(UUID);
    }

    /**
     * The distance in metres within which the beacon's links take effect.
     */
    public double getDetectionRange() {
        return mValues.getAsDouble(DETECTION_RANGE);
    }

    @Override
    public String getTableName() {
        return TABLE;
    }
}
