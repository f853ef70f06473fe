/*
 * Tests the session check-in widget screen, with a new ConferenceServerStandIn started on one
 * fixed port before each test and stopped after it. The server serves the sessions JSON written
 * once in sessions(), with codes and open/close windows in epoch seconds relative to class start,
 * while setUp puts matching rows (titles, codes, locations) in the app's events table. component()
 * reconfigures the shared sessionCheckIn component's sync and codeType fields by reflection;
 * open() then shows it in WidgetDetailsFragmentActivity, whose list holds the header (position 0),
 * the inputs (1) and the checked-in list (2). The test subscribes to the event bus and counts
 * submission successes in mSuccesses.
 */
package com.dralatix.conference.sessioncheckin.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.sessioncheckin.QMSessionCheckInComponent;
import com.dralatix.conference.sessioncheckin.event.SessionCheckInSubmissionSuccessEvent;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.parker17.R;
import com.dralatix.qmactivity.WidgetDetailsFragmentActivity;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.stubs.ConferenceServerStandIn;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.Callable;

/** The session check-in screen against a fresh server stand-in per test (one port), with sessions in the app's database. */
@RunWith(RobolectricTestRunner.class)
public class SessionCheckInScreenTest {

    /**
     * Chosen free once for the class; the server URL property is fixed to it, so every per-test
     * server has to bind this same port.
     */
    private static int sPort;
    /**
     * Temp JSON file with the server's session list, read by each server that setUp creates.
     */
    private static File sSessions;
    private ConferenceServerStandIn mServer;
    /**
     * Counts SessionCheckInSubmissionSuccessEvent posts; JUnit makes a new instance for each test,
     * so it starts at 0 every time.
     */
    private int mSuccesses;

    @BeforeClass
    public static void sessions() throws Exception {
        // Binding port 0 and closing the socket yields a port that was free at that moment, which
        // the per-test servers then reuse.
        try (ServerSocket socket = new ServerSocket(0)) {
            sPort = socket.getLocalPort();
        }
        // The URL property has to be set before Robolectric creates the application that reads it.
        System.setProperty(QMQuickEvent.SERVER_URL_PROPERTY, "http://127.0.0.1:" + sPort);
        // n is now in seconds. s-open runs from an hour ago to an hour ahead; s-other from 30
        // minutes ago to two hours ahead, overlapping s-open; s-closed and s-gone ended two hours
        // ago; s-later opens in two hours.
        long n = System.currentTimeMillis() / 1000;
        Object[][] sessions = {{"s-open", "1234", n - 3600, n + 3600}, {"s-other", "5678", n - 1800, n + 7200},
                {"s-closed", "1111", n - 9000, n - 7200}, {"s-later", "9999", n + 7200, n + 9000}, {"s-gone", "2222", n - 9000, n - 7200}};
        StringJoiner json = new StringJoiner(",", "{\"sessions\":[", "]}");
        for (Object[] session : sessions) {
            // The Object[] is passed as the varargs array, so its four elements fill id, code,
            // start and end in that order.
            json.add(String.format("{\"id\":\"%s\",\"code\":\"%s\",\"start\":%d,\"end\":%d}", session));
        }
        sSessions = File.createTempFile("sessions", ".json");
        sSessions.deleteOnExit();
        Files.write(sSessions.toPath(), json.toString().getBytes());
    }

    @AfterClass
    public static void clear() {
        System.clearProperty(QMQuickEvent.SERVER_URL_PROPERTY);
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server instance on the shared port.
        mServer = new ConferenceServerStandIn(sPort, sSessions);
        mServer.start();
        // s-gone is left out here: it exists only on the server, so code 2222 leads to the refresh
        // alert.
        insertEvent("s-open", "Keynote", "1234", "Hall A");
        insertEvent("s-other", "Workshop", "5678", "Room 2");
        insertEvent("s-closed", "Breakfast", "1111", null);
        insertEvent("s-later", "Party", "9999", null);
        // Registered after the server and rows are ready, and unregistered in tearDown before the
        // server stops.
        QMEventBus.getInstance().register(this);
    }

    @After
    public void tearDown() {
        QMEventBus.getInstance().unregister(this);
        mServer.stop();
    }

    @Subscribe
    public void onSuccess(SessionCheckInSubmissionSuccessEvent event) {
        mSuccesses++;
    }

    @Test
    public void serverCheckInsAreListedUnderTheHeaderAndBothInputs() throws Exception {
        // The check-in is recorded on the server before the screen opens, so the list section must
        // pick it up when it loads.
        checkInOnServer("1234");
        Activity screen = open(component("true", "PIN_OR_QR"));
        until(() -> text(section(screen, 2)).contains("Keynote"));
        assertTrue(text(section(screen, 2)).contains("Hall A"));
        assertEquals(L.getString(L.LABEL_SESSION_CHECK_IN_HEADER), text(section(screen, 0)).trim());
        // With PIN_OR_QR, the PIN field, the "or" label and the scan button are all shown.
        assertEquals("[true, true, true]", inputsShown(section(screen, 1)));
    }

    @Test
    public void scannedCodeIsConfirmedThenCheckedInWithForceAndListed() throws Exception {
        Activity screen = open(component("true", "PIN_OR_QR"));
        // The scan button starts the scanner for result; the code comes back in the SCAN_RESULT
        // extra.
        section(screen, 1).findViewById(R.id.widgetPinScanButton).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1234"));
        AlertDialog confirm = alert(L.ALERT_CHECK_IN_TITLE);
        // The confirm message is the title, two more lines (the second a time range) and the
        // location, joined by CRLF.
        assertTrue(shadowOf(confirm).getMessage().toString().matches("Keynote\r\n.+\r\n.+ - .+\r\nHall A"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Success shows a toast naming the session and posts exactly one success event before the
        // list updates.
        until(() -> "Checked in to Keynote".equals(toast()));
        assertEquals(1, mSuccesses);
        until(() -> text(section(screen, 2)).contains("Keynote"));
    }

    @Test
    public void codeOverlappingACheckInAsksToSwitchAndOkSwitches() throws Exception {
        checkInOnServer("1234");
        Activity screen = open(component("true", "PIN"));
        until(() -> text(section(screen, 2)).contains("Keynote"));
        // 5678 (s-other) overlaps the open check-in to s-open, so the screen asks to switch
        // instead of checking in.
        submit(screen, "5678");
        AlertDialog confirm = alert(L.LABEL_SWITCH_SESSIONS_ALERT_TITLE);
        assertTrue(shadowOf(confirm).getMessage().toString().contains("\r\nWorkshop\r\n"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After OK, the list holds Workshop only, so the earlier check-in was replaced.
        until(() -> text(section(screen, 2)).contains("Workshop") && !text(section(screen, 2)).contains("Keynote"));
    }

    @Test
    public void shortCodesRefusalsOfflineAndAFailedFetchGiveTheirToastOrAlert() throws Exception {
        checkInOnServer("1234");
        Activity screen = open(component("true", "PIN_OR_QR"));
        // A three-digit code is turned down at once without a server round trip, hence
        // assertEquals without until.
        submit(screen, "123");
        assertEquals(L.getString(L.ALERT_EMPTY_CODE_SUBMIT), toast());
        // 0000 matches no session, 1234 is already checked in, 9999 has not opened yet, 1111 has
        // closed, and 2222 is known to the server but has no local event row.
        submit(screen, "0000");
        until(() -> L.getString(L.ALERT_INVALID_CODE).equals(toast()));
        submit(screen, "1234");
        until(() -> L.getString(L.ALERT_DUPLICATE_CHECK_IN_MESSAGE).equals(toast()));
        submit(screen, "9999");
        assertTrue(shadowOf(alert(L.ALERT_CHECK_IN_NOT_OPENED_TITLE)).getMessage().toString().startsWith("Check-in for Party opens at "));
        submit(screen, "1111");
        assertEquals("Check-in for Breakfast is closed.", shadowOf(alert(L.ALERT_CHECK_IN_CLOSED_TITLE)).getMessage().toString());
        submit(screen, "2222");
        assertEquals(L.getString(L.ALERT_CHECK_IN_REFRESH_MESSAGE), shadowOf(alert(L.ALERT_CHECK_IN_REFRESH_TITLE)).getMessage().toString());

        // With the server stopped, fetching check-ins through a helper of a freshly configured
        // component shows the connection error toast.
        mServer.stop();
        ((SessionCheckInViewFragmentHelper) component("true", "PIN_OR_QR").getDetailFragmentInterface()).getCheckInsFromWS();
        until(() -> L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE).equals(toast()));

        // With no active network, the submit fails at once with the no-connection toast, and no
        // success event was posted during the whole test.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit(screen, "5678");
        assertEquals(L.getString(L.ALERT_NO_CONNECTION_MESSAGE), toast());
        assertEquals(0, mSuccesses);
    }

    @Test
    public void withSyncOffCodesAreCheckedAndSavedLocallyAndListed() throws Exception {
        // With sync "false", the list starts empty and shows its empty-state title.
        Activity screen = open(component("false", "QR"));
        assertEquals(View.VISIBLE, section(screen, 2).findViewById(R.id.widgetListEmpty).getVisibility());
        assertEquals(L.getString(L.LABEL_EMPTY_SESSION_CHECK_IN_TITLE), text(section(screen, 2).findViewById(R.id.widgetListEmptyTitle)));
        submit(screen, "0000");
        assertEquals(L.getString(L.ALERT_INVALID_CODE), toast());
        // The local path checks in synchronously: the toast and the success event are there
        // without polling.
        submit(screen, "1234");
        assertEquals("Checked in to Keynote", toast());
        assertEquals(1, mSuccesses);
        until(() -> text(section(screen, 2)).contains("Keynote"));
        assertEquals(View.GONE, section(screen, 2).findViewById(R.id.widgetListEmpty).getVisibility());
        submit(screen, "1234");
        assertEquals(L.getString(L.ALERT_DUPLICATE_CHECK_IN_MESSAGE), toast());
        // The duplicate is refused, and mySessionCheckIns still holds the single row.
        assertEquals(1, DatabaseUtils.queryNumEntries(event().getDatabase(), "mySessionCheckIns"));
    }

    @Test
    public void codeTypeDecidesHeaderAndInputs_noCodeTypeCountsAsPinOrQr() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Each case is {codeType, header label key, inputs shown}; a null codeType is left out of
        // the fields and counts as PIN_OR_QR.
        String[][] cases = {{"PIN", L.LABEL_SESSION_CHECK_IN_HEADER_PIN, "[true, false, false]"},
                {"QR", L.LABEL_SESSION_CHECK_IN_HEADER_QR, "[false, false, true]"},
                {null, L.LABEL_SESSION_CHECK_IN_HEADER, "[true, true, true]"}};
        for (String[] c : cases) {
            // Sections are built directly by the helper and rendered without an activity, so no
            // screen needs to be opened per case.
            List<QMWidgetSectionInterface> sections = helper(component("false", c[0]))
                    .getWidgetSections(app, event().getStyleSheet(), null, null);
            assertEquals(L.getString(c[1]), text(render(sections.get(0))).trim());
            assertEquals(c[2], inputsShown(render(sections.get(1))));
        }
    }

    /**
     * A new helper wired to the given component and its event DAO, used to build the widget
     * sections.
     */
    private static SessionCheckInViewFragmentHelper helper(QMSessionCheckInComponent component) {
        return new SessionCheckInViewFragmentHelper(RuntimeEnvironment.getApplication(), event(), component, component.getEventDAO());
    }

    private static QMQuickEvent event() {
        return QMMultiEventManager.getInstance().getCurrentQuickEvent();
    }

    /**
     * configure is not public on QMComponentBase, so it is invoked by reflection with the
     * component's own id and name plus the new fields. The shared component is changed in place,
     * so the last call decides the behaviour of any screen opened afterwards.
     */
    private static QMSessionCheckInComponent component(String sync, String codeType) throws Exception {
        QMSessionCheckInComponent component = (QMSessionCheckInComponent) event().getQMComponentsByKey().get("sessionCheckIn");
        Map<String, String> fields = new HashMap<>();
        fields.put("sync", sync);
        if (codeType != null) {
            fields.put("codeType", codeType);
        }
        Method configure = QMComponentBase.class.getDeclaredMethod("configure", String.class, String.class, Map.class);
        configure.setAccessible(true);
        configure.invoke(component, component.getComponentId(), component.getName(), fields);
        return component;
    }

    private static Activity open(QMSessionCheckInComponent component) throws Exception {
        Activity screen = Robolectric.buildActivity(WidgetDetailsFragmentActivity.class,
                component.getMainViewIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Waits until the adapter has at least three rows, because section() returns null before
        // then.
        until(() -> section(screen, 2) != null);
        return screen;
    }

    private void checkInOnServer(String code) throws Exception {
        final String[] id = new String[1];
        // Configures sync on with the default code type and submits; the callback puts the event
        // id in id[0], and the loop waits until it is set.
        component("true", null).validateAndSendSessionCheckIn((eventId, e) -> id[0] = eventId, code, true);
        until(() -> id[0] != null);
    }

    /** Types the code in the PIN field and presses the keyboard's done key. */
    private static void submit(Activity screen, String code) {
        // The done editor action triggers the submit; idling the main looper runs whatever it
        // posted.
        EditText pin = section(screen, 1).findViewById(R.id.widgetPinText);
        pin.setText(code);
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog alert(String titleKey) throws Exception {
        // getLatestAlertDialog keeps the last dialog shown, so the title check skips earlier
        // dialogs until one with the expected localized title appears.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && L.getString(titleKey).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static View section(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.list);
        // Asks the adapter for a fresh view at the position instead of the on-screen child; null
        // when the adapter is missing or has too few rows.
        return list.getAdapter() == null || list.getAdapter().getCount() <= position ? null : list.getAdapter().getView(position, null, list);
    }

    private static View render(QMWidgetSectionInterface section) {
        // Runs the section's create, setup and bind steps in order, the same order as on the
        // screen.
        section.createView();
        section.setupView(section.getView());
        section.bindView();
        return section.getView();
    }

    /** [PIN field, "or" label, scan button] shown. */
    private static String inputsShown(View view) {
        // Yields for example "[true, false, false]" for PIN, where only the PIN field is VISIBLE.
        int[] ids = {R.id.widgetPinText, R.id.widgetPinOrLabel, R.id.widgetPinScanButton};
        boolean[] shown = new boolean[3];
        for (int i = 0; i < 3; i++) {
            shown[i] = view.findViewById(ids[i]).getVisibility() == View.VISIBLE;
        }
        return Arrays.toString(shown);
    }

    /**
     * Collects the text of visible TextViews depth-first, each child followed by a newline; hidden
     * TextViews give "", while ViewGroup visibility is not checked. A header section gives for
     * example "Header\n", hence the trim in the header checks.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i))).append('\n');
        }
        return text.toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Polls every 5 ms for up to 10 s, idling the main looper each round so posted callbacks run;
     * it fails with "timed out" when time runs out.
     */
    private static void until(Callable<Boolean> check) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !check.call(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void insertEvent(String id, String title, String code, String location) {
        ContentValues values = new ContentValues();
        // Every row shares the same date and times; a null location is stored as NULL.
        String[] pairs = {"id", id, "title", title, "eventDate", "2026-05-01", "startTime", "09:00", "endTime", "10:00",
                "location", location, "checkInCode", code};
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        // insertOrThrow throws on a constraint failure, so a clash with an existing id stops
        // setUp.
        event().getDatabase().insertOrThrow("events", null, values);
    }
}
