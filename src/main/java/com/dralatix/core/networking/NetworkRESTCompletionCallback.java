package com.dralatix.core.networking;

import com.dralatix.core.networking.retrofit.QPRESTRequestResponse;

/**
 * Result of a REST call: the response body and the whole response, or the failure. Returns whether
 * the callback dealt with the outcome.
 */
public interface NetworkRESTCompletionCallback {

    boolean done(String result, QPRESTRequestResponse response, NetworkManagerException e);
}
