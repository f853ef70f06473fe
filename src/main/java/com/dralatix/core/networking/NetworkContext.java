package com.dralatix.core.networking;

/**
 * Who a request is made for: the app and the attendee (sent in the headers), and whether a cached
 * response may answer it.
 */
public class NetworkContext {

    public Boolean cacheRequired = false;
    public String attendeeId;

    private String mAppId;

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }
}
