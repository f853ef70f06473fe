/*
 * Wraps a beaconEntityLinks row: getters read the beacon id, entity name and entity id from the
 * loaded values, and the link's own id is the object id.
 */
package com.dralatix.conference.beacons.model;

import com.dralatix.core.database.QMObject;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * A row of the beaconEntityLinks table: ties a beacon to an entity (entityId) of the component
 * named entityName.
 */
public class QMBeaconEntityLink extends QMObject {

    public static final String TABLE = "beaconEntityLinks";
    /**
     * Holds a beacon's object id; BeaconEntityLinkDAO joins on it.
     */
    public static final String BEACON_ID = "beaconId";
    public static final String ENTITY_NAME = "entityName";
    public static final String ENTITY_ID = "entityId";

    public QMBeaconEntityLink(QMQuickEvent quickEvent) {
        super(quickEvent);
    }

    /**
     * myBeaconEntityLinks rows reuse this id as their own id.
     */
    public String getBeaconEntityLinkId() {
        return getObjectId();
    }

    public String getBeaconId() {
        return mValues.getAsString(BEACON_ID);
    }

    public String getEntityName() {
        return mValues.getAsString(ENTITY_NAME);
    }

    public String getEntityId() {
        return mValues.getAsString(ENTITY_ID);
    }

    @Override
    public String getTableName() {
        return TABLE;
    }
}
