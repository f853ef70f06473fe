/*
 * Robolectric tests for QMBeaconManager, its startup flow and its helper types. startServer writes
 * two sessions around the current time to a file, serves them once per class and points
 * SERVER_URL_PROPERTY at that server. setUp then takes the current event, resets device state and
 * AltBeacon's monitored regions, and seeds one beacon with two photo links. Tests call the
 * manager's AltBeacon callbacks directly through range, fire notification intents as broadcasts,
 * and poll the server's recorded analytics with await because reports arrive asynchronously.
 */
package com.dralatix.conference.beacons.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.beacons.QMBeaconsComponent;
import com.dralatix.conference.beacons.event.QMBeaconCheckinFinishEvent;
import com.dralatix.conference.beacons.event.QMBeaconUpdateRegionsEvent;
import com.dralatix.conference.beacons.model.DetectionRange;
import com.dralatix.conference.gallery.view.details.GalleryDetailsFragment;
import com.dralatix.conference.start.startupevents.StartupRunner;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.parker17.R;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.stubs.ConferenceServerStandIn;
import com.squareup.otto.Subscribe;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

/**
 * Beacons against the server stand-in. The beacons are stand-ins too: the test hands AltBeacon
 * Beacon objects (distance = -rssi / 10 metres) to the manager's callbacks. BeaconEvent is
 * instrumented so that its clock is Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dralatix.conference.beacons.service.BeaconEvent")
public class QMBeaconManagerTest {

    /**
     * UUID is the region's and every ranged beacon's first identifier; each ranged beacon reports
     * ADDRESS, the key used by getCachedBeaconNotification.
     */
    static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6", ADDRESS = "00:11:22:33:44:55";
    /**
     * Shared by all tests; reported reads its recorded events.
     */
    static ConferenceServerStandIn sServer;
    Application app;
    QMQuickEvent event;
    QMBeaconsComponent component;
    QMBeaconManager manager;
    /**
     * Matches beacon row b1 by id and UUID; AltBeacon compares regions by unique id, so the
     * contains checks depend on "b1" alone.
     */
    final Region region = new Region("b1", Identifier.parse(UUID), null, null);

    @BeforeClass
    public static void startServer() throws Exception {
        // Epoch seconds; both sessions run from an hour ago to an hour ahead, so now lies inside
        // each, with check-in codes 4321 and 8765.
        long now = System.currentTimeMillis() / 1000;
        File sessions = File.createTempFile("sessions", ".json");
        Files.write(sessions.toPath(), ("{\"sessions\":[{\"id\":\"s-1\",\"title\":\"Talk\",\"start\":" + (now - 3600) + ",\"end\":" + (now + 3600)
                + ",\"code\":\"4321\"},{\"id\":\"s-2\",\"title\":\"Lab\",\"start\":" + (now - 3600) + ",\"end\":" + (now + 3600) + ",\"code\":\"8765\"}]}").getBytes());
        // The port actually used is read back with getPort to build the URL.
        sServer = new ConferenceServerStandIn(0, sessions);
        sServer.start();
        // Set before setUp first asks for the event, so an event built from the settings uses this
        // address instead of the settings' one.
        System.setProperty(QMQuickEvent.SERVER_URL_PROPERTY, "http://127.0.0.1:" + sServer.getPort());
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
        // Cleared so later test classes get the settings' server address again.
        System.clearProperty(QMQuickEvent.SERVER_URL_PROPERTY);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        event = QMMultiEventManager.getInstance().getCurrentQuickEvent();
        // Found by key in the live component map, the same instance each manager is built with.
        component = (QMBeaconsComponent) event.getQMComponentsByKey().get(QMBeaconsComponent.getComponentKey());
        // Every test starts with BLE present and Bluetooth and location on; tests that need
        // otherwise call setDevice again.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        setDevice(true, true);
        // Distance becomes -rssi / 10 in integer division, so range(1.0) with rssi -10 gives 1
        // metre and range(8.0) with rssi -80 gives 8.
        Beacon.setDistanceCalculator((txPower, rssi) -> -rssi / 10);
        BeaconManager library = BeaconManager.getInstanceForApplication(app);
        // The BeaconManager is one per application, so regions left by an earlier test are dropped
        // and monitored() shows only this test's.
        for (Region r : library.getMonitoredRegions()) library.stopMonitoringBeaconsInRegion(r);
        // Beacon b1 (major 1, minor 2, 3 metres) matches the ids "1" and "2" that range uses.
        insert("beacons", "id", "b1", "name", "Hall", "uuid", UUID, "major", 1, "minor", 2, "detectionRange", 3.0);
        insert("photos", "id", "p1", "caption", "Poster one");
        insert("photos", "id", "p2", "caption", "Poster two");
        // Two links from b1 give two notifications on one entry, titled by the photos' captions.
        insert("beaconEntityLinks", "id", "l1", "beaconId", "b1", "entityName", "Gallery", "entityId", "p1");
        insert("beaconEntityLinks", "id", "l2", "beaconId", "b1", "entityName", "Gallery", "entityId", "p2");
    }

    @After
    public void tearDown() {
        // QMEventBus is a shared instance; a manager left registered would also get later tests'
        // events.
        if (manager != null) QMEventBus.getInstance().unregister(manager);
        event.getDatabase().close();
    }

    @Test
    public void startEventWithPermissionStartsScanningAndStoresTheFlag() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        StartupRunner runner = Robolectric.buildActivity(StartupRunner.class).setup().get();
        // Runs work posted to the main thread so the permission path and the flag write finish
        // before the asserts.
        ShadowLooper.idleMainLooper();
        assertTrue(event.getEventSharedPreferences().getBooleanValue("notifiedBeaconAvailability"));
        assertTrue(monitored().contains(region));
        // No activity for result is started: with Bluetooth and location on, the availability
        // screen is not needed.
        assertNull(shadowOf(runner).getNextStartedActivityForResult());
        assertTrue(shadowOf(runner).getContentView() instanceof ListView);
    }

    @Test
    public void startEventWithBluetoothOffLaunchesTheAvailabilityScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Bluetooth off before startup makes it ask for Bluetooth and leave the flag unset.
        setDevice(false, true);
        StartupRunner runner = Robolectric.buildActivity(StartupRunner.class).setup().get();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(runner).getNextStartedActivityForResult().intent.getAction());
        assertFalse(event.getEventSharedPreferences().getBooleanValue("notifiedBeaconAvailability"));
        // With Bluetooth back on but location off, the availability intent switches to the
        // location settings.
        setDevice(true, false);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, component.getAvailabilityViewForStartUpEvent(app).getAction());
    }

    @Test
    public void startEventDeniedStoresTheFlagAndStartsNothing() {
        StartupRunner runner = Robolectric.buildActivity(StartupRunner.class).setup().get();
        // No permission was granted in this test, so startup requested it; answering with its
        // request code and DENIED still stores the flag but monitors nothing.
        int requestCode = shadowOf(runner).getLastRequestedPermission().requestCode;
        runner.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(event.getEventSharedPreferences().getBooleanValue("notifiedBeaconAvailability"));
        assertFalse(monitored().contains(region));
        assertTrue(shadowOf(runner).getContentView() instanceof ListView);
    }

    @Test
    public void enteringTheRangePostsOneNotificationPerLinkAndYesOpensItsOwnPhoto() throws Exception {
        start();
        manager.didEnterRegion(region);
        assertTrue(BeaconManager.getInstanceForApplication(app).getRangedRegions().contains(region));
        // 8 m is outside b1's 3 m range, so nothing is posted; 1 m is inside and posts one
        // notification per link.
        range(8.0);
        assertEquals(0, notifications().size());
        range(1.0);
        assertEquals(2, notifications().size());

        Notification first = notification("Poster one");
        assertNotNull(notification("Poster two"));
        // Sending the saved content intent acts as tapping the notification: it opens p1's gallery
        // details, cancels that one notification and reports YesButton for p1.
        app.sendBroadcast(shadowOf(first.contentIntent).getSavedIntent());
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("p1", opened.getStringExtra(GalleryDetailsFragment.BUNDLE_KEY_PHOTO_ID));
        assertEquals(1, notifications().size());
        await(() -> reported("YesButton", "p1"));
    }

    @Test
    public void noIsReportedAndDontShowAgainIsStoredAndHonoured() throws Exception {
        start();
        range(1.0);
        // The delete intent, as on dismissing, shows the follow-up toast and reports NoButton for
        // p1.
        app.sendBroadcast(shadowOf(notification("Poster one").deleteIntent).getSavedIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.LABEL_BEACON_PHOTO_FOLLOW_UP), ShadowToast.getTextOfLatestToast());
        Notification second = notification("Poster two");
        // Inflates the expanded view and clicks its positive button, which stores a link record
        // for attendee att-1 and link l2 and reports DontShowAgainButton for p2.
        second.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.notificationPositiveButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(component.getMyBeaconEntityLinkDAO().getMyBeaconEntityLink("att-1", "l2").exists());
        await(() -> reported("NoButton", "p1") && reported("DontShowAgainButton", "p2"));

        // A second beacon row; the update event makes the manager monitor region b2 as well.
        insert("beacons", "id", "b2", "name", "Door", "uuid", UUID, "major", 7, "minor", 8, "detectionRange", 1.0);
        QMEventBus.getInstance().post(new QMBeaconUpdateRegionsEvent());
        assertTrue(monitored().contains(new Region("b2", null, null, null)));
        // Ranging b1 again posts only Poster one, because l2 is muted by the stored record.
        range(1.0);
        assertEquals(1, notifications().size());
        assertNotNull(notification("Poster one"));
    }

    @Test
    public void aSessionLinkSubmitsItsCodeAndTheConfirmNotificationChecksInOrCancels() throws Exception {
        // Photo links are removed so only the two session links notify.
        event.getDatabase().delete("beaconEntityLinks", null, null);
        // Session rows whose check-in codes equal the server's sessions, so submitting a code can
        // succeed.
        insert("events", "id", "s-1", "title", "Talk", "eventDate", "2017-05-01", "startTime", "09:00", "endTime", "10:00", "checkInCode", "4321");
        insert("events", "id", "s-2", "title", "Lab", "eventDate", "2017-05-01", "startTime", "09:00", "endTime", "10:00", "checkInCode", "8765");
        insert("beaconEntityLinks", "id", "l3", "beaconId", "b1", "entityName", "Session Check-In", "entityId", "s-1");
        insert("beaconEntityLinks", "id", "l4", "beaconId", "b1", "entityName", "Session Check-In", "entityId", "s-2");
        List<QMBeaconCheckinFinishEvent> finished = new ArrayList<>();
        // Collects QMBeaconCheckinFinishEvent posts from the bus; unregistered at the end of the
        // test.
        Object subscriber = new Object() {
            @Subscribe public void on(QMBeaconCheckinFinishEvent e) { finished.add(e); }
        };
        QMEventBus.getInstance().register(subscriber);
        start();
        range(1.0);
        await(() -> notifications().size() == 2);

        // l3's content intent submits s-1's code, posting one finish event and reporting
        // CheckInButton; l4's delete intent then reports CancelButton for s-2.
        app.sendBroadcast(shadowOf(linked("l3").contentIntent).getSavedIntent());
        await(() -> finished.size() == 1 && reported("CheckInButton", "s-1"));
        app.sendBroadcast(shadowOf(linked("l4").deleteIntent).getSavedIntent());
        await(() -> reported("CancelButton", "s-2"));
        QMEventBus.getInstance().unregister(subscriber);
    }

    @Test
    public void bluetoothAndLocationSwitchesStartAndStopTheManager() throws Exception {
        setDevice(true, false);
        manager = new QMBeaconManager(component);
        // With location off, start throws BeaconManagerException.
        assertThrows(BeaconManagerException.class, () -> manager.start(app));
        setDevice(true, true);
        // setDevice runs before each broadcast so the device state agrees with it; location coming
        // on shows ALERT_LOCATION_ENABLED and starts monitoring.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.ALERT_LOCATION_ENABLED), ShadowToast.getTextOfLatestToast());
        assertTrue(monitored().contains(region));

        setDevice(false, true);
        // STATE_OFF stops monitoring with ALERT_BEACON_DISABLED; the STATE_ON broadcast below
        // restarts it with ALERT_BEACON_ENABLED.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.ALERT_BEACON_DISABLED), ShadowToast.getTextOfLatestToast());
        assertFalse(monitored().contains(region));

        setDevice(true, true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.ALERT_BEACON_ENABLED), ShadowToast.getTextOfLatestToast());
        assertTrue(monitored().contains(region));
    }

    @Test
    public void detectionRangesParseMetresAndCountOnlyEntries() {
        // parse takes metres: 2 gives NEAR, and -1 gives UNKNOWN.
        assertEquals(DetectionRange.NEAR, DetectionRange.parse(2));
        assertEquals(DetectionRange.UNKNOWN, DetectionRange.parse(-1));
        DetectionRange near = DetectionRange.NEAR;
        // These calls fix isEntering for NEAR case by case, e.g. (null, NEAR) counts as an entry
        // but (null, UNKNOWN) does not.
        assertTrue(near.isEntering(null, DetectionRange.NEAR));
        assertTrue(near.isEntering(DetectionRange.FAR, DetectionRange.IMMEDIATE));
        assertTrue(near.isEntering(DetectionRange.UNKNOWN, DetectionRange.NEAR));
        assertFalse(near.isEntering(DetectionRange.NEAR, DetectionRange.IMMEDIATE));
        assertFalse(near.isEntering(DetectionRange.IMMEDIATE, DetectionRange.FAR));
        assertFalse(near.isEntering(null, DetectionRange.UNKNOWN));
        assertTrue(near.isEntering(DetectionRange.NEAR, DetectionRange.NEAR));
    }

    @Test
    public void snoozeLastsFifteenSecondsPerUnitAndMuteUntilNotified() {
        BeaconEvent beaconEvent = new BeaconEvent(null, null, null);
        // 2 units of 15 s each make 30000 ms: still ignored at 29999 ms, no longer ignored at
        // 30000.
        beaconEvent.setIgnoreTemporarily(2);
        ShadowSystemClock.advanceBy(Duration.ofMillis(29999));
        assertTrue(beaconEvent.isIgnored());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertFalse(beaconEvent.isIgnored());
        // Permanent muting holds whatever the clock says.
        beaconEvent.setIgnorePermanently(true);
        assertTrue(beaconEvent.isIgnored());
    }

    @Test
    public void anExpiredBeaconInTheSameRangeNotifiesAgain() throws Exception {
        start();
        range(1.0);
        // After dismissing, ranging 5 minutes later posts nothing; after 10 minutes and 1 ms in
        // total the cached event has expired, and ranging at the same distance posts it again.
        app.sendBroadcast(shadowOf(notification("Poster one").deleteIntent).getSavedIntent());
        ShadowLooper.idleMainLooper();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        range(1.0);
        assertNull(notification("Poster one"));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5).plusMillis(1));
        range(1.0);
        assertNotNull(notification("Poster one"));
    }

    @Test
    public void cachedEventsAreFoundByAddressAndLink() throws Exception {
        start();
        range(1.0);
        // Cached events are keyed by Bluetooth address and link id; a different address or an
        // unknown link gives null.
        assertEquals("l2", manager.getCachedBeaconNotification(ADDRESS, "l2").getBeaconEntityLinkId());
        assertNull(manager.getCachedBeaconNotification("66:55:44:33:22:11", "l1"));
        assertNull(manager.getCachedBeaconNotification(ADDRESS, "l9"));
    }

    /**
     * A fresh manager per test; tearDown unregisters it from the bus.
     */
    void start() throws BeaconManagerException {
        manager = new QMBeaconManager(component);
        manager.start(app);
    }

    void range(double metres) {
        // rssi is -metres * 10 cast to int, e.g. 1.0 gives -10; the ids match beacon row b1, and
        // txPower is not used by the distance calculator set in setUp.
        Beacon beacon = new Beacon.Builder().setId1(UUID).setId2("1").setId3("2").setRssi((int) (-metres * 10))
                .setTxPower(-59).setBluetoothAddress(ADDRESS).build();
        manager.didRangeBeaconsInRegion(Collections.singletonList(beacon), region);
    }

    /**
     * Sets the Robolectric Bluetooth and location state that the manager and startup read.
     */
    void setDevice(boolean bluetooth, boolean location) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(location);
    }

    Collection<Region> monitored() {
        return BeaconManager.getInstanceForApplication(app).getMonitoredRegions();
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    Notification notification(String title) {
        for (Notification n : notifications()) {
            // Inflates each content view to read its title; returns the first match, or null when
            // none matches.
            TextView view = n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notificationTitle);
            if (title.equals(view.getText().toString())) return n;
        }
        return null;
    }

    Notification linked(String link) {
        for (Notification n : notifications()) {
            // Matches on the content intent's beaconEntityId extra, compared here with a link id.
            if (link.equals(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("beaconEntityId"))) return n;
        }
        return null;
    }

    void insert(String table, Object... columns) {
        ContentValues values = new ContentValues();
        // Arguments come in name/value pairs; every value is stored as text, e.g. detectionRange
        // 3.0 as "3.0".
        for (int i = 0; i < columns.length; i += 2) values.put((String) columns[i], String.valueOf(columns[i + 1]));
        // insertOrThrow, so a failed insert fails the test at once.
        event.getDatabase().insertOrThrow(table, null, values);
    }

    static boolean reported(String action, String objectId) {
        for (Object e : sServer.getEvents()) {
            // Each recorded event is a map holding an EventSource map; a match needs
            // TargetComponent "Beacons" plus the given SourceElement and TargetObjectId.
            Map<?, ?> source = (Map<?, ?>) ((Map<?, ?>) e).get("EventSource");
            if ("Beacons".equals(source.get("TargetComponent")) && action.equals(source.get("SourceElement"))
                    && objectId.equals(source.get("TargetObjectId"))) return true;
        }
        return false;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds, running main-thread work each round,
        // then asserts the condition once more.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
