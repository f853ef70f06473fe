package com.dralatix.core.networking;

import com.dralatix.core.networking.retrofit.QPJsonRequestBody;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's access to its server. REST calls are GET baseUrl + componentUrl with the params as a
 * query; RPC calls POST {"method": name, "params": [...]} to a URL. The asynchronous calls run off
 * the main thread and deliver their callbacks on the main thread. A server error (HTTP 4xx/5xx with
 * {"error": text, "params": {...}}) reaches the caller as a NetworkManagerException.
 */
public interface NetworkManagerInterface {

    String HEADER_SESSION_TOKEN = "X-Session-Token";
    String HEADER_ATTENDEE_ID = "X-Attendee-Id";
    String HEADER_APP_ID = "X-App-Id";

    enum RESTMethod {
        GET
    }

    /**
     * body, when not null, is sent as JSON (maps and lists become objects and arrays).
     */
    void callREST(RESTMethod method, String baseUrl, String componentUrl, NetworkContext networkContext, Object body,
                  HashMap<String, String> headers, Map<String, String> params, NetworkRESTCompletionCallback callback);

    /**
     * Blocks until the server answers and returns the response body.
     */
    String callRESTSynchronous(RESTMethod method, String baseUrl, String componentUrl, NetworkContext networkContext, Object body,
                               HashMap<String, String> headers, Map<String, String> params) throws NetworkManagerException;

    void callRPCMethodName(String url, NetworkContext networkContext, QPJsonRequestBody requestBody, HashMap<String, String> headers,
                           NetworkCompletionCallback callback);
}
