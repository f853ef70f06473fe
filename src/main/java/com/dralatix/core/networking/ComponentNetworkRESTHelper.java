package com.dralatix.core.networking;

import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.HashMap;

/**
 * Base of a component's server access: the event's REST address and the headers that identify the
 * signed-in attendee. Each component names its own REST path.
 */
public abstract class ComponentNetworkRESTHelper {

    private final QMQuickEvent mQuickEvent;

    public ComponentNetworkRESTHelper(QMQuickEvent qmQuickEvent, QMComponentBase component) {
        mQuickEvent = qmQuickEvent;
    }

    public abstract String getRESTComponentPath();

    /**
     * The server's REST root; a component path is appended to it.
     */
    public String getFullComponentRESTURL() {
        return mQuickEvent.getServerUrl() + "/rest/";
    }

    public HashMap<String, String> getBaseQPHeaders() {
        QMUserManager userManager = mQuickEvent.getQMUserManager();
        HashMap<String, String> headers = new HashMap<>();
        headers.put(NetworkManagerInterface.HEADER_SESSION_TOKEN, userManager.getUserAuthenticationToken());
        headers.put(NetworkManagerInterface.HEADER_ATTENDEE_ID, userManager.getUserAttendeeId());
        headers.put(NetworkManagerInterface.HEADER_APP_ID, mQuickEvent.getAppId());
        return headers;
    }
}
