/*
 * A beacon event that submits a check-in PIN instead of posting a notification. getExtras adds the
 * PIN to the base beacon extras. notify hands the PIN, with an ACTION_BEACON_CHECKIN intent, to
 * the manager's session check-in component.
 */
package com.dralatix.conference.beacons.service;

import android.content.Intent;
import android.os.Bundle;

public class SessionCheckInEvent extends BeaconEvent {

    String pin;

    public SessionCheckInEvent(String pin) {
        // The base notification fields stay null, since this notify never builds a notification.
        super(null, null, null);
        this.pin = pin;
    }

    public String getPin() {
        return pin;
    }

    @Override
    public Bundle getExtras() {
        Bundle extras = super.getExtras();
        extras.putString(QMBeaconManager.EXTRA_BEACON_CHECKIN_CODE, getPin());
        return extras;
    }

    @Override
    public boolean notify(QMBeaconManager manager, boolean inRange) {
        boolean notified = false;
        // Returns false and submits nothing when the event is out of range or the manager has no
        // check-in component.
        if (manager.qmSessionCheckInComponent != null && inRange) {
            Intent intent = manager.createIntent(QMBeaconManager.ACTION_BEACON_CHECKIN, this);
            this.setIgnoreTemporarily(0);
            this.setIgnorePermanently(false);
            manager.qmSessionCheckInComponent.submitPin(getPin(), intent);
            notified = true;
        }
        return notified;
    }
}
