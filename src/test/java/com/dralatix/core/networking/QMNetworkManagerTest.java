/*
 * Checks that a REST call to a port where nothing listens ends in the completion callback with a
 * null result and an exception that carries a message, delivered on the main looper. The test
 * takes an ephemeral port from a ServerSocket and closes it before the call. Because delivery goes
 * through the main looper, the test keeps idling it until the callback sets mDone or ten seconds
 * pass.
 */
package com.dralatix.core.networking;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dralatix.core.networking.retrofit.QPRESTRequestResponse;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;

/** The app's network manager when the server can't be reached (the jobs' tests use it against the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class QMNetworkManagerTest {

    /**
     * The callback sets this and the polling loop reads it. volatile keeps the loop's read current
     * whichever thread does the write.
     */
    private volatile boolean mDone;
    private String mResult;
    private NetworkManagerException mError;
    private boolean mOnMainThread;

    @Test
    public void stoppedServerGivesTheCallbackAnExceptionOnTheMainThread() throws Exception {
        int port;
        // Port 0 makes the system pick a free port, and try-with-resources closes the socket
        // before the call, so connections to that port are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        QMQuickEvent event = QMMultiEventManager.getInstance().getCurrentQuickEvent();
        new QMNetworkManager(event).callREST(NetworkManagerInterface.RESTMethod.GET, "http://127.0.0.1:" + port + "/rest/", "comments/photo/p1",
                null, null, null, null, new NetworkRESTCompletionBaseCallback(event.getQMUserManager()) {
                    @Override
                    public boolean done(String result, QPRESTRequestResponse response, NetworkManagerException e) {
                        mResult = result;
                        mError = e;
                        // This is true only when the callback runs on the main looper, which the
                        // last assertion requires.
                        mOnMainThread = Looper.myLooper() == Looper.getMainLooper();
                        mDone = true;
                        // The base class's own handling still runs, and its return value is passed
                        // back.
                        return super.done(result, response, e);
                    }
                });
        long deadline = System.currentTimeMillis() + 10000;
        while (!mDone) {
            assertTrue("no callback within 10 s", System.currentTimeMillis() < deadline);
            // Each pass idles the main looper so that a callback posted to it can run, and the
            // short sleep leaves time for the request to fail.
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertNull(mResult);
        assertNotNull(mError.getMessage());
        assertTrue(mOnMainThread);
    }
}
