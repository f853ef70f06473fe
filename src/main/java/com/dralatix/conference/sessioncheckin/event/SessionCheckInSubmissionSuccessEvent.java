package com.dralatix.conference.sessioncheckin.event;

import android.content.Context;

/**
 * Posted on the event bus after every successful session check-in.
 */
public class SessionCheckInSubmissionSuccessEvent {

    public SessionCheckInSubmissionSuccessEvent(Context context) {
    }
}
