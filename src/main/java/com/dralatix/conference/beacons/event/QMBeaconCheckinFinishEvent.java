/*
 * Wraps the Intent of a finished beacon check-in. The constructor swaps a null Intent for an empty
 * one, so the field starts out non-null.
 */
package com.dralatix.conference.beacons.event;

import android.content.Intent;

public class QMBeaconCheckinFinishEvent {

    Intent intent;

    public QMBeaconCheckinFinishEvent(Intent intent) {
        if (intent != null) {
            this.intent = intent;
        } else {
            this.intent = new Intent();
        }
    }

    public Intent getIntent() {
        return intent;
    }
}
