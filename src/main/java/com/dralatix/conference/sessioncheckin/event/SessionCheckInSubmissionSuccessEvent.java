package com.dralatix.conference.sessioncheckin.event;

import android.content.Context;

/**
 * Posted on the event bus after every successful session check-in.
 */
public class SessionCheckInSubmissionSuccessEvent {

    private final Context mContext;

    public SessionCheckInSubmissionSuccessEvent(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
