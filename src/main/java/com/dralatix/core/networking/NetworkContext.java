package com.dralatix.core.networking;

import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * Who a request is made for: the app and the attendee (sent in the headers), and whether a cached
 * response may answer it.
 */
public class NetworkContext {

    public Boolean cacheRequired = false;
    public String attendeeId;

    private final String mAppId;

    /**
     * A request made for the event's app and its signed-in attendee.
     */
    public NetworkContext(QMQuickEvent quickEvent) {
        mAppId = quickEvent.getAppId();
        attendeeId = quickEvent.getQMUserManager().getUserAttendeeId();
    }

    public String getAppId() {
        return mAppId;
    }
}
