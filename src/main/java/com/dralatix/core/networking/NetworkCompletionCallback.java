package com.dralatix.core.networking;

import java.util.HashMap;

/**
 * Result of an RPC call: the response headers and body, or the failure. Returns whether the
 * callback dealt with the outcome.
 */
public interface NetworkCompletionCallback {

    boolean done(HashMap<String, String> headers, String result, NetworkManagerException e);
}
