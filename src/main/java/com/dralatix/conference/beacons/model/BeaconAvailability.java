package com.dralatix.conference.beacons.model;

/**
 * What beacon scanning needs from the device: Bluetooth low energy switched on, and location on.
 */
public class BeaconAvailability {

    public enum BtState {Available, Unavailable, Unsupported}

    public BtState bluetooth;
    public boolean location;

    public BeaconAvailability(BtState bluetooth, boolean location) {
        this.bluetooth = bluetooth;
        this.location = location;
    }
}
