package com.dralatix.conference.beacons;

import android.content.Context;

import com.dralatix.conference.beacons.service.BeaconEvent;
import com.dralatix.core.conference.navigation.QMComponentNavigator;

/**
 * A component whose entities beacons can be linked to (a beacon entity link names the component
 * and one of its entity ids).
 */
public interface BeaconsComponent {

    /**
     * The event a beacon linked to the entity raises: a plain BeaconEvent (entity intent, title,
     * message, target object id and follow-up message set) or a SessionCheckInEvent.
     */
    BeaconEvent getBeaconEvent(Context context, QMBeaconsComponent beaconsComponent, String entityId, QMComponentNavigator navigator);
}
