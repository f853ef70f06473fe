package com.dralatix.core.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dralatix.conference.social.QMSocialComponent;
import com.dralatix.conference.social.model.QMSocialCommentObject;
import com.dralatix.conference.social.model.QMSocialStatusObject;
import com.dralatix.conference.social.service.QMSocialNetworkHelper.SocialAction;
import com.dralatix.conference.social.service.QMSocialNetworkHelperImpl;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.networking.retrofit.QPRESTRequestResponse;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.stubs.ConferenceServerStandIn;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

/** The app's networking against the server stand-in, started on a free port. */
@RunWith(RobolectricTestRunner.class)
public class QMNetworkManagerTest {

    private static ConferenceServerStandIn sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        File sessions = File.createTempFile("sessions", ".json");
        sessions.deleteOnExit();
        Files.write(sessions.toPath(), ("{\"sessions\":[" + session("s-closed", "1111", now - 7200, now - 3600) + ","
                + session("s-a", "2222", now - 3600, now + 3600) + "," + session("s-b", "3333", now - 1800, now + 1800) + "]}")
                .getBytes(StandardCharsets.UTF_8));
        sServer = new ConferenceServerStandIn(0, sessions);
        sServer.start();
        System.setProperty(QMQuickEvent.SERVER_URL_PROPERTY, "http://127.0.0.1:" + sServer.getPort());
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
        System.clearProperty(QMQuickEvent.SERVER_URL_PROPERTY);
    }

    @Test
    public void likeSentByTheHelperIsLikedForThatAttendeeOnlyWithTheCount() throws Exception {
        QMSocialStatusObject status = new QMSocialStatusObject("p-like");
        status.setLikeStatus(true);
        Done<Boolean> sent = new Done<>();
        newHelper().whatDoYouThinkOfThisObject("Gallery", "p-like", status, SocialAction.Like, "", sent);
        assertEquals(Boolean.TRUE, sent.await().mValue);
        assertTrue(sent.mOnMainThread);

        Done<HashMap<String, QMSocialStatusObject>> fetched = new Done<>();
        newHelper().getSocialStatusForObjects(social(), "Gallery", new String[]{"p-like", "p-other"}, fetched);
        QMSocialStatusObject mine = fetched.await().mValue.get("p-like");
        assertTrue(mine.getLikeStatus());
        assertEquals(1, mine.getLikeCount());
        assertFalse(fetched.mValue.get("p-other").getLikeStatus());

        HashMap<String, String> otherAttendee = new HashMap<>();
        otherAttendee.put(NetworkManagerInterface.HEADER_ATTENDEE_ID, "att-2");
        String theirs = new QMNetworkManager(event()).callRESTSynchronous(NetworkManagerInterface.RESTMethod.GET,
                event().getServerUrl() + "/rest/", "socialData/photo/", null, null, otherAttendee, Collections.singletonMap("ids", "p-like"));
        JSONObject row = new JSONObject(theirs).getJSONArray("data").getJSONObject(0);
        assertEquals("0", row.getString("status"));
        assertEquals("1", row.getString("likesCount"));
    }

    @Test
    public void commentAddedEditedAndDeletedThroughTheHelperShowsInTheFetch() throws Exception {
        QMSocialCommentObject comment = new QMSocialCommentObject();
        comment.setId("c-1");
        comment.setComment("First");
        comment(comment, SocialAction.Add);
        QMSocialCommentObject fetched = newHelper().getSocialCommentsForObjectSynchronously("Gallery", "p-comment", 0, 100).get("c-1");
        assertEquals("First", fetched.getComment());
        assertEquals("att-1", fetched.getAttendeeId());

        comment.setComment("Edited");
        comment(comment, SocialAction.Edit);
        assertEquals("Edited", newHelper().getSocialCommentsForObjectSynchronously("Gallery", "p-comment", 0, 100).get("c-1").getComment());

        comment(comment, SocialAction.Delete);
        assertTrue(newHelper().getSocialCommentsForObjectSynchronously("Gallery", "p-comment", 0, 100).isEmpty());
    }

    @Test
    public void checkInErrorsReachTheCallbackWithTextAndEventIdAndForceChecksIn() throws Exception {
        assertCheckInRefused("1111", "Check-In closed", "s-closed");
        assertCheckInRefused("2222", "No Conflicts", "s-a");
        assertEquals("s-a", new JSONObject(checkIn("2222", true).mResult).getString("eventId"));
        assertCheckInRefused("3333", "Sessions conflict", "s-b");
        assertEquals("s-b", new JSONObject(checkIn("3333", true).mResult).getString("eventId"));

        String mine = new QMNetworkManager(event()).callRESTSynchronous(NetworkManagerInterface.RESTMethod.GET,
                event().getServerUrl() + "/rest/", "sessionCheckIns", null, null, null, null);
        assertEquals("{\"data\":[{\"eventId\":\"s-b\"}]}", mine);
    }

    @Test
    public void stoppedServerGivesTheCallbackAnException() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final Done<String> done = new Done<>();
        new QMNetworkManager(event()).callREST(NetworkManagerInterface.RESTMethod.GET, "http://127.0.0.1:" + port + "/rest/", "comments/photo/p1",
                null, null, null, null, new NetworkRESTCompletionBaseCallback(event().getQMUserManager()) {
                    @Override
                    public boolean done(String result, QPRESTRequestResponse response, NetworkManagerException e) {
                        done.done(result, e);
                        return super.done(result, response, e);
                    }
                });
        done.await();
        assertNull(done.mValue);
        assertTrue(done.mError instanceof NetworkManagerException);
        assertNotNull(done.mError.getMessage());
        assertTrue(done.mOnMainThread);
    }

    private void assertCheckInRefused(String code, String text, String eventId) throws Exception {
        NetworkManagerException e = checkIn(code, false).mError;
        assertEquals(text, e.getResponseData());
        assertEquals(eventId, new JSONObject(e.getParams()[0].toString()).getString("eventId"));
    }

    private RPCDone checkIn(String code, boolean force) throws InterruptedException {
        QMQuickEvent event = event();
        QPJsonRequestBody body = new QPJsonRequestBody.Builder("sessionCheckIn").add(event.getAppId())
                .add(event.getQMUserManager().getUserAuthenticationToken()).redact()
                .add(event.getQMUserManager().getUserAttendeeId()).add(code).add(force).build();
        RPCDone done = new RPCDone();
        new QMNetworkManager(event).callRPCMethodName(event.getRPCUrl("sessionCheckIn"), null, body, null, done);
        await(done);
        return done;
    }

    private void comment(QMSocialCommentObject comment, SocialAction action) throws InterruptedException {
        Done<Boolean> sent = new Done<>();
        newHelper().commentThisObject("Gallery", "p-comment", comment, action, sent);
        assertEquals(Boolean.TRUE, sent.await().mValue);
    }

    private static QMQuickEvent event() {
        return QMMultiEventManager.getInstance().getCurrentQuickEvent();
    }

    private static QMSocialComponent social() {
        return (QMSocialComponent) event().getQMComponentsByKey().get("social");
    }

    /** A fresh helper: no locally cached likes or comments, so fetches show what the server kept. */
    private static QMSocialNetworkHelperImpl newHelper() {
        QMSocialNetworkHelperImpl helper = new QMSocialNetworkHelperImpl(event(), social(), RuntimeEnvironment.getApplication());
        event().inject(helper);
        return helper;
    }

    private static String session(String id, String code, long start, long end) {
        return "{\"id\":\"" + id + "\",\"title\":\"" + id + "\",\"code\":\"" + code + "\",\"start\":" + start + ",\"end\":" + end + "}";
    }

    private static void await(Awaitable done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.isDone()) {
            assertTrue("no callback within 10 s", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    private interface Awaitable {
        boolean isDone();
    }

    private static class Done<T> implements QMCallback<T>, Awaitable {
        volatile boolean mDone;
        T mValue;
        Exception mError;
        boolean mOnMainThread;

        @Override
        public void done(T value, Exception e) {
            mValue = value;
            mError = e;
            mOnMainThread = Looper.myLooper() == Looper.getMainLooper();
            mDone = true;
        }

        @Override
        public boolean isDone() {
            return mDone;
        }

        Done<T> await() throws InterruptedException {
            QMNetworkManagerTest.await(this);
            return this;
        }
    }

    private static class RPCDone implements NetworkCompletionCallback, Awaitable {
        volatile boolean mDone;
        String mResult;
        NetworkManagerException mError;

        @Override
        public boolean done(HashMap<String, String> headers, String result, NetworkManagerException e) {
            mResult = result;
            mError = e;
            mDone = true;
            return true;
        }

        @Override
        public boolean isDone() {
            return mDone;
        }
    }
}
