/*
 * Carries out the app's server calls over HttpURLConnection on a pool of background threads.
 * callREST and callRPCMethodName queue work on the executor and post the outcome to the main
 * thread's handler, while callRESTSynchronous runs the same exchange on the caller's thread. REST
 * calls build a query URL in sendREST and RPC calls serialize their body; both end in send. send
 * adds the default headers from getRequestHeaders, writes the JSON body, and turns an HTTP 4xx/5xx
 * answer into a NetworkManagerException through getServerException.
 */
package com.dralatix.core.networking;

import android.os.Handler;
import android.os.Looper;

import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.networking.retrofit.QPRESTRequestResponse;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The event's network manager over HttpURLConnection. Every request carries the session token,
 * the attendee id and the app id in its headers; headers passed by the caller are added over them.
 */
public class QMNetworkManager implements NetworkManagerInterface {

    /**
     * Used both for opening the connection and for each read, so a server that goes silent fails
     * the call after about 15 seconds instead of holding the worker thread.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final QMQuickEvent mQuickEvent;
    /**
     * Callbacks are posted here so they run on the main thread, whichever worker finished the
     * request.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts a thread per concurrent request and reuses idle ones; the threads are daemons named
     * after this class, so they do not keep the JVM from exiting and are easy to spot in thread
     * dumps.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "QMNetworkManager");
        thread.setDaemon(true);
        return thread;
    });

    public QMNetworkManager(QMQuickEvent qmQuickEvent) {
        mQuickEvent = qmQuickEvent;
    }

    @Override
    public void callREST(final RESTMethod method, final String baseUrl, final String componentUrl, final NetworkContext networkContext, final Object body,
                         final HashMap<String, String> headers, final Map<String, String> params, final NetworkRESTCompletionCallback callback) {
        // When sendREST returns, response is set; when it throws a NetworkManagerException, error
        // is set. The callback then gets body and response on success, or nulls and the exception
        // on failure.
        mExecutor.execute(() -> {
            QPRESTRequestResponse response = null;
            NetworkManagerException error = null;
            try {
                response = sendREST(method, baseUrl, componentUrl, networkContext, body, headers, params);
            } catch (NetworkManagerException e) {
                error = e;
            }
            // Copied into final locals so the lambda posted to the main thread can capture them.
            final QPRESTRequestResponse finalResponse = response;
            final NetworkManagerException finalError = error;
            mMainHandler.post(() -> callback.done(finalResponse != null ? finalResponse.getBody() : null, finalResponse, finalError));
        });
    }

    @Override
    public String callRESTSynchronous(RESTMethod method, String baseUrl, String componentUrl, NetworkContext networkContext, Object body,
                                      HashMap<String, String> headers, Map<String, String> params) throws NetworkManagerException {
        // Runs the whole exchange on the calling thread and blocks it; a failure is thrown here
        // rather than delivered to a callback.
        return sendREST(method, baseUrl, componentUrl, networkContext, body, headers, params).getBody();
    }

    @Override
    public void callRPCMethodName(final String url, final NetworkContext networkContext, final QPJsonRequestBody requestBody,
                                  final HashMap<String, String> headers, final NetworkCompletionCallback callback) {
        mExecutor.execute(() -> {
            QPRESTRequestResponse response = null;
            NetworkManagerException error = null;
            try {
                // The log uses requestBody's toString, which hides redacted params, while toJson
                // below sends their real values.
                QL.with(mQuickEvent.getQMContext(), this).d("RPC " + url + " " + requestBody);
                response = send("POST", url, networkContext, requestBody.toJson(), headers);
            } catch (NetworkManagerException e) {
                error = e;
            }
            final QPRESTRequestResponse finalResponse = response;
            final NetworkManagerException finalError = error;
            // RPC callbacks get the response headers as well as the body; both are null on
            // failure.
            mMainHandler.post(() -> callback.done(finalResponse != null ? finalResponse.getHeaders() : null,
                    finalResponse != null ? finalResponse.getBody() : null, finalError));
        });
    }

    private QPRESTRequestResponse sendREST(RESTMethod method, String baseUrl, String componentUrl, NetworkContext networkContext, Object body,
                                           HashMap<String, String> headers, Map<String, String> params) throws NetworkManagerException {
        // A null componentUrl counts as empty, so baseUrl alone is requested.
        StringBuilder url = new StringBuilder(baseUrl).append(componentUrl != null ? componentUrl : "");
        try {
            if (params != null) {
                // The first param is joined with '?' and the rest with '&', each key and value
                // URL-encoded; base "items" with {q: "a b", page: "2"} can give
                // items?q=a+b&page=2, in the map's iteration order.
                char separator = '?';
                for (Map.Entry<String, String> param : params.entrySet()) {
                    url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    separator = '&';
                }
            }
        } catch (IOException e) {
            // URLEncoder declares UnsupportedEncodingException, an IOException, so it is wrapped
            // like any other request failure.
            throw new NetworkManagerException(e.getMessage(), e);
        }
        QL.with(mQuickEvent.getQMContext(), this).d(method + " " + url);
        // A non-null body goes through JSONObject.wrap, which turns maps and lists into JSON
        // objects and arrays.
        return send(method.name(), url.toString(), networkContext, body != null ? JSONObject.wrap(body).toString() : null, headers);
    }

    /**
     * One HTTP exchange. A 4xx/5xx answer becomes a NetworkManagerException carrying the server's
     * "error" text and its "params" JSON; an answer that isn't such JSON is the response data as is.
     */
    private QPRESTRequestResponse send(String method, String url, NetworkContext networkContext, String body,
                                       HashMap<String, String> headers) throws NetworkManagerException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Caches only when the context asks; cacheRequired is a Boolean, so a null value
            // counts as false.
            connection.setUseCaches(networkContext != null && Boolean.TRUE.equals(networkContext.cacheRequired));
            for (Map.Entry<String, String> header : getRequestHeaders(networkContext, headers).entrySet()) {
                // Headers whose value is null are left off the request; because caller headers
                // replace the defaults, passing a default header's name with null removes it.
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                // Output mode and Content-Type are set only when there is a body, and before
                // getOutputStream, which starts the request.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            // getResponseCode completes the exchange; for codes of 400 and above the body is in
            // the error stream, since getInputStream would throw.
            int status = connection.getResponseCode();
            String text = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (status >= 400) {
                // NetworkManagerException is not an IOException, so this one passes the catch
                // below and reaches the caller as getServerException built it.
                throw getServerException(status, text);
            }
            HashMap<String, String> responseHeaders = new HashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // getHeaderFields puts the status line under a null key; that entry is skipped,
                // and only the first value of a repeated header is kept.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    responseHeaders.put(header.getKey(), header.getValue().get(0));
                }
            }
            return new QPRESTRequestResponse(responseHeaders, text);
        } catch (IOException e) {
            // Connection, timeout and read failures all end here, with the method and URL in the
            // message and the I/O error as cause.
            throw new NetworkManagerException(method + " " + url + " failed: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, after the body has been read.
                connection.disconnect();
            }
        }
    }

    private HashMap<String, String> getRequestHeaders(NetworkContext networkContext, HashMap<String, String> headers) {
        QMUserManager userManager = mQuickEvent.getQMUserManager();
        HashMap<String, String> requestHeaders = new HashMap<>();
        // The token always comes from the user manager; attendee and app id come from the context
        // when it has them and otherwise fall back to the user manager and the event.
        requestHeaders.put(HEADER_SESSION_TOKEN, userManager.getUserAuthenticationToken());
        requestHeaders.put(HEADER_ATTENDEE_ID, networkContext != null && networkContext.attendeeId != null
                ? networkContext.attendeeId : userManager.getUserAttendeeId());
        requestHeaders.put(HEADER_APP_ID, networkContext != null && networkContext.getAppId() != null
                ? networkContext.getAppId() : mQuickEvent.getAppId());
        if (headers != null) {
            requestHeaders.putAll(headers);
        }
        return requestHeaders;
    }

    private static NetworkManagerException getServerException(int status, String text) {
        String responseData = text;
        Object[] params = null;
        try {
            // Example: status 404 with {"error":"Not found","params":{"id":"7"}} gives response
            // data "Not found", params holding the string {"id":"7"} and message "HTTP 404: Not
            // found"; text that is not a JSON object throws here and stays the response data.
            JSONObject error = new JSONObject(text);
            // Without an "error" key the whole text is kept.
            responseData = error.optString("error", text);
            if (error.has("params")) {
                params = new Object[]{error.get("params").toString()};
            }
        } catch (Exception e) {
            // Not the server's JSON error: the text itself is the response data.
        }
        return new NetworkManagerException("HTTP " + status + ": " + responseData, responseData, params);
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when the error response has no body; that reads as an
        // empty string.
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies until the stream reports its end, then decodes all bytes at once as UTF-8, so
            // a multi-byte character split across two buffers stays intact.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
