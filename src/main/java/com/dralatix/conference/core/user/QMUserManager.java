package com.dralatix.conference.core.user;

/**
 * The signed-in attendee. Sign-in itself is not part of this app: the attendee id and session token
 * come from the settings file ("user"), which stands in for it.
 */
public class QMUserManager {

    private final String mAttendeeId;
    private final String mToken;

    public QMUserManager(String attendeeId, String token) {
        mAttendeeId = attendeeId;
        mToken = token;
    }

    public String getUserAttendeeId() {
        return mAttendeeId;
    }

    public String getUserAuthenticationToken() {
        return mToken;
    }

    public boolean getUserLoggedIn() {
        return mAttendeeId != null && !mAttendeeId.isEmpty() && mToken != null && !mToken.isEmpty();
    }
}
