package com.dralatix.conference.sessioncheckin.model;

/**
 * Where a check-in stands: CHECK while a request is in flight, ABANDON when an error needs no
 * follow-up, PROCEED when the user may confirm and the code is resent with the check-in forced.
 */
public enum CheckInStatus {
    CHECK,
    ABANDON,
    PROCEED
}
