package com.dralatix.conference.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.dralatix.conference.social.model.QMSocialCommentObject;
import com.dralatix.conference.social.service.QMSocialNetworkHelperImpl;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.stubs.ConferenceServerStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The server stand-in on a free port, set before the apps are created; data put in as other attendees. */
public abstract class SocialServerTest {

    protected static ConferenceServerStandIn sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        File sessions = File.createTempFile("sessions", ".json");
        Files.write(sessions.toPath(), "{\"sessions\":[]}".getBytes());
        sServer = new ConferenceServerStandIn(0, sessions);
        sServer.start();
        System.setProperty(QMQuickEvent.SERVER_URL_PROPERTY, "http://127.0.0.1:" + sServer.getPort());
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
        System.clearProperty(QMQuickEvent.SERVER_URL_PROPERTY);
    }

    protected static QMQuickEvent event() {
        return QMMultiEventManager.getInstance().getCurrentQuickEvent();
    }

    protected static QMSocialComponent social() {
        return (QMSocialComponent) event().getQMComponentsByKey().get("social");
    }

    /** A new helper: nothing pending locally, so it fetches what the server keeps. */
    protected static QMSocialNetworkHelperImpl freshHelper() {
        QMSocialNetworkHelperImpl helper = new QMSocialNetworkHelperImpl(event(), social(), RuntimeEnvironment.getApplication());
        event().inject(helper);
        return helper;
    }

    /** The comment texts the server keeps, newest first. */
    protected static String serverComments(String photoId) {
        List<String> texts = new ArrayList<>();
        for (QMSocialCommentObject c : freshHelper().getSocialCommentsForObjectSynchronously("Gallery", photoId, 0, 100).values()) {
            texts.add(c.getComment());
        }
        return texts.toString();
    }

    /** Runs the main looper until the check holds (10 s at most). */
    protected static void until(Callable<Boolean> check) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !check.call(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Sends analytics events as that attendee's app does. */
    protected static void post(String attendee, String events) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(event().getAnalyticsUrl()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("X-Attendee-Id", attendee);
        c.getOutputStream().write(("{\"method\":\"submitEvent\",\"params\":[\"parker17\",[" + events + "]]}").getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    protected static String like(String photoId) {
        return event(photoId, "{\"Name\":\"Flag\",\"Value\":\"Like\"}");
    }

    protected static String comment(String photoId, String commentId, String text) {
        return event(photoId, "{\"Name\":\"Dictionary\",\"Value\":{\"CommentId\":\"" + commentId + "\",\"Comment\":\"" + text + "\",\"Action\":\"Add\"}}");
    }

    private static String event(String photoId, String extendedData) {
        return "{\"EventSource\":{\"TargetComponent\":\"Gallery\",\"TargetObjectId\":\"" + photoId + "\"},\"ExtendedData\":" + extendedData + "}";
    }

    protected static void insert(String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        event().getDatabase().insertOrThrow(table, null, values);
    }

    /** A callback that keeps what it was given. */
    public static class Got<T> implements QMCallback<T> {
        public volatile boolean mDone;
        public T mValue;
        public Exception mError;

        @Override
        public void done(T value, Exception e) {
            mValue = value;
            mError = e;
            mDone = true;
        }

        public T await() throws Exception {
            until(() -> mDone);
            return mValue;
        }
    }
}
