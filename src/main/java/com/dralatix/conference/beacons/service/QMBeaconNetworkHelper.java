package com.dralatix.conference.beacons.service;

/**
 * Names reported to the analytics server for the user's answers to beacon notifications.
 */
public class QMBeaconNetworkHelper {

    public enum BeaconAction {DontShowAgainButton, CheckInButton, YesButton, CancelButton, NoButton}
}
