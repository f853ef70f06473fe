/*
 * Carries the parts of a check-in prompt: a title, a message, two button labels, an Intent and a
 * check-in status. All are set in the constructor and read back through getters.
 */
package com.dralatix.conference.beacons.event;

import android.content.Intent;

import com.dralatix.conference.sessioncheckin.model.CheckInStatus;

public class QMBeaconCheckInAlert {

    final String title;
    final String message;
    final String ok;
    final String cancel;
    final Intent intent;
    /**
     * Unlike the other fields, status is not final, so code in this package can reassign it after
     * construction.
     */
    CheckInStatus status;

    public QMBeaconCheckInAlert(CheckInStatus status, String title, String message, String ok, String cancel, Intent intent) {
        this.title = title;
        this.message = message;
        this.ok = ok;
        this.cancel = cancel;
        this.intent = intent;
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getOk() {
        return ok;
    }

    public String getCancel() {
        return cancel;
    }

    public Intent getIntent() {
        return intent;
    }

    public CheckInStatus getStatus() {
        return status;
    }
}
