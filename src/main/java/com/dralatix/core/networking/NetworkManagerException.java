package com.dralatix.core.networking;

/**
 * A failed request. For an error answered by the server, getResponseData() is the server's error
 * text and getParams()[0] the JSON text of its parameters (null when it sent none). When the server
 * could not be reached, both are null and the cause is the I/O error.
 */
public class NetworkManagerException extends Exception {

    private final String mResponseData;
    private final Object[] mParams;

    public NetworkManagerException(String message, Throwable cause) {
        super(message != null ? message : "Network request failed", cause);
        mResponseData = null;
        mParams = null;
    }

    public NetworkManagerException(String message, String responseData, Object[] params) {
        super(message != null ? message : "Network request failed");
        mResponseData = responseData;
        mParams = params;
    }

    public String getResponseData() {
        return mResponseData;
    }

    public Object[] getParams() {
        return mParams;
    }
}
