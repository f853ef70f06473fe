package com.dralatix.conference.beacons.event;

/**
 * Posted on QMEventBus when beacon or beacon link rows change: the running QMBeaconManager then
 * forgets the beacons it has seen and registers the regions again.
 */
public class QMBeaconUpdateRegionsEvent {
}
