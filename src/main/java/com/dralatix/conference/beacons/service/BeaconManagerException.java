package com.dralatix.conference.beacons.service;

/**
 * Beacon scanning can't start or a beacon can't be handled: Bluetooth or location off, no
 * Bluetooth low energy, or a beacon link that leads nowhere.
 */
public class BeaconManagerException extends Exception {

    public BeaconManagerException(String message) {
        super(message);
    }

    public BeaconManagerException(Throwable cause) {
        super(cause);
    }
}
