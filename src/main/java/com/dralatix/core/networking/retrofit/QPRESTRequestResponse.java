/*
 * Holds a successful exchange as QMNetworkManager builds it: one value per response header name
 * and the body text, passed unchanged to callbacks.
 */
package com.dralatix.core.networking.retrofit;

import java.util.HashMap;

/**
 * A successful HTTP response: its headers and body.
 */
public class QPRESTRequestResponse {

    private final HashMap<String, String> mHeaders;
    private final String mBody;

    public QPRESTRequestResponse(HashMap<String, String> headers, String body) {
        mHeaders = headers;
        mBody = body;
    }

    public HashMap<String, String> getHeaders() {
        return mHeaders;
    }

    public String getBody() {
        return mBody;
    }
}
