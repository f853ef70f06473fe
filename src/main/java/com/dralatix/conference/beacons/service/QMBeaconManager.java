/*
 * Runs beacon detection on top of the AltBeacon library and turns detected beacons into
 * notifications. `start` checks Bluetooth and location, sets scan timing and the parser, and
 * binds; `onBeaconServiceConnect` then registers this object as notifier and monitors one region
 * per stored beacon, and entering a region starts ranging. Each ranged beacon is matched to its
 * entity links, and the resulting `BeaconEvent`s are cached in `mFoundBeacons` by Bluetooth
 * address; events call back `onBeaconRangeChange` to notify. Check-in alerts from the event bus
 * build notifications whose action intents return through the inner receiver, which also stops or
 * restarts scanning when Bluetooth or location changes. `start` must run before the other calls,
 * since it sets `mContext`.
 */
package com.dralatix.conference.beacons.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dralatix.conference.beacons.BeaconsComponent;
import com.dralatix.conference.beacons.QMBeaconsComponent;
import com.dralatix.conference.beacons.event.QMBeaconCheckInAlert;
import com.dralatix.conference.beacons.event.QMBeaconCheckinFinishEvent;
import com.dralatix.conference.beacons.event.QMBeaconUpdateRegionsEvent;
import com.dralatix.conference.beacons.model.BeaconAvailability;
import com.dralatix.conference.beacons.model.DetectionRange;
import com.dralatix.conference.beacons.model.QMBeacon;
import com.dralatix.conference.beacons.model.QMBeaconEntityLink;
import com.dralatix.conference.beacons.model.QMMyBeaconEntityLink;
import com.dralatix.conference.sessioncheckin.QMSessionCheckInComponent;
import com.dralatix.conference.sessioncheckin.model.CheckInStatus;
import com.dralatix.core.conference.navigation.QMComponentNavigator;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.NotificationView;
import com.dralatix.parker17.R;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.logging.LogManager;
import org.altbeacon.beacon.logging.Loggers;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

/**
 * One instance receives the library's monitor and range callbacks, acts as the binding consumer,
 * and is added as range handler to every event it creates.
 */
public final class QMBeaconManager implements MonitorNotifier, RangeNotifier, BeaconConsumer, BeaconEvent.BeaconRangeChangeEvent {

    private static final String TAG = "BeaconManager";
    /**
     * Layout in the library's layout syntax: a matcher field, three identifier fields and a power
     * field; `handleBeacon` looks up links by those three identifiers through `getId1` to
     * `getId3`.
     */
    private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    /**
     * Foreground scanning alternates 1.1 s of scanning with 1.1 s of pause; background uses 10 s
     * of each, so detection is slower but uses less battery once `setBackgroundMode(true)` is set.
     */
    private static final long SCAN_PERIOD_FG = 1100;                        // 1.1 seconds
    private static final long BETWEEN_SCAN_PERIOD_FG = 1100;                // 1.1 seconds
    private static final long SCAN_PERIOD_BG = 10000;                       // 10 seconds
    private static final long BETWEEN_SCAN_PERIOD_BG = 10000;               // 10 seconds
    static final long NOTIFICATION_DELAY = 15000;                           // 15 seconds in milliseconds

    BeaconManager mBeaconManager;
    BackgroundPowerSaver mBackgroundPowerSaver;
    /**
     * Regions currently monitored; null until the first `startMonitoringBeaconRegions`, replaced
     * on each restart, and read by `stopMonitoringBeaconRegions` to undo them.
     */
    List<Region> mCurrentRegions;
    final QMBeaconsComponent qmBeaconsComponent;
    /**
     * Cache of events per Bluetooth address, holding one event per entity link of that beacon.
     * Library callbacks and the receiver both use it, hence the synchronized map. Once an address
     * is present, `handleCachedBeacon` skips all database lookups for it until `stop` or a region
     * update clears the map.
     */
    final Map<String, Set<BeaconEvent>> mFoundBeacons;
    QMSessionCheckInComponent qmSessionCheckInComponent;
    QMQuickEvent qmQuickEvent;
    NotificationManager mNotificationManager;


    /**
     * Intent extra keys that the receiver and the check-in handlers read back from notification
     * intents.
     */
    static final String EXTRA_BEACON_ADDRESS = "beaconBeaconAddress";
    static final String EXTRA_BEACON_ENTITY_ID = "beaconEntityId";
    static final String EXTRA_BEACON_INTENT = "beaconIntent";
    static final String EXTRA_BEACON_CHECKIN_CODE = "beaconCheckInCode";
    static final String EXTRA_BEACON_ID = "beaconId";
    static final String EXTRA_BEACON_SESSION = "beaconSession";

    /**
     * Request-code bases; each is summed with `event.hashCode()`, so that under
     * `FLAG_UPDATE_CURRENT` one event's pending intents do not replace another event's.
     */
    static final int BROADCAST_BEACON_IGNORE = 85497;
    static final int BROADCAST_BEACON_NO = 193884;
    static final int BROADCAST_BEACON_YES = 1293393;
    /**
     * Actions added to the receiver's filter and routed by `onReceive`.
     */
    static final String ACTION_BEACON_IGNORE = "com.dralatix.parker17.beacon.ignore";
    static final String ACTION_BEACON_NO = "com.dralatix.parker17.beacon.no";
    static final String ACTION_BEACON_YES = "com.dralatix.parker17.beacon.yes";
    static final String ACTION_BEACON_CHECKIN = "com.dralatix.parker17.beacon.checkin";

    final BeaconBroadcastReceiver mReceiver;
    /**
     * Guards against registering the receiver twice.
     */
    private boolean mReceiverRegistered;
    private boolean mBound;
    /**
     * Random per instance. `createIntent` stamps it on every beacon intent, and the receiver drops
     * beacon intents that do not carry this exact value.
     */
    final String mSessionToken = UUID.randomUUID().toString();
    Context mContext;

    @Inject QMComponentNavigator mComponentNavigator;

    public QMBeaconManager(QMBeaconsComponent component) throws BeaconManagerException {
        assert component != null;
        qmBeaconsComponent = component;
        mCurrentRegions = null;
        mBeaconManager = null;

        qmQuickEvent = qmBeaconsComponent.getQMQuickEvent();
        if (qmQuickEvent == null) {
            throw new BeaconManagerException("no quick event for proximity manager");
        }

        mFoundBeacons = Collections.synchronizedMap(new HashMap<String, Set<BeaconEvent>>());
        mReceiver = new BeaconBroadcastReceiver();
        qmQuickEvent.inject(this);
        qmSessionCheckInComponent = (QMSessionCheckInComponent) qmQuickEvent.getQMComponentsByKey().get(QMSessionCheckInComponent.getComponentKey());
    }

    /**
     * The receiver is registered before the availability checks. So even when this throws because
     * Bluetooth or location is off, the receiver is already listening and calls `start` again once
     * the service returns. The power saver is created only once, however often `start` runs.
     */
    public void start(Context context) throws BeaconManagerException {
        mContext = context;
        mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        registerBroadcastReceivers();

        if (mBackgroundPowerSaver == null) {
            mBackgroundPowerSaver = new BackgroundPowerSaver(mContext);
        }

        BeaconAvailability availability = qmBeaconsComponent.checkAvailability(mContext);

        // Only these two Bluetooth states abort; any other state continues to the location check.
        switch (availability.bluetooth) {
            case Unavailable:
                throw new BeaconManagerException("Bluetooth turned off");
            case Unsupported:
                throw new BeaconManagerException("Bluetooth low energy not available");
        }

        if (!availability.location) throw new BeaconManagerException("Location service turned off");

        // Returns the library's shared manager for the application, so settings below apply to
        // that single instance.
        mBeaconManager = BeaconManager.getInstanceForApplication(mContext);

        // Verbose library logging needs both the resource flag and a debug build; otherwise the
        // library logger is silenced.
        if (mContext.getResources().getBoolean(R.bool.beaconScanLogging) && ActivityUtility.isRunningDebugMode(mContext)) {
            LogManager.setLogger(Loggers.verboseLogger());
            LogManager.setVerboseLoggingEnabled(true);
        } else {
            LogManager.setLogger(Loggers.empty());
            LogManager.setVerboseLoggingEnabled(false);
        }
        mBeaconManager.setBackgroundBetweenScanPeriod(BETWEEN_SCAN_PERIOD_BG);
        mBeaconManager.setForegroundBetweenScanPeriod(BETWEEN_SCAN_PERIOD_FG);
        mBeaconManager.setBackgroundScanPeriod(SCAN_PERIOD_BG);
        mBeaconManager.setForegroundScanPeriod(SCAN_PERIOD_FG);
        mBeaconManager.getBeaconParsers().add(
                new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));
        // Binding makes the library call `bindService` on this consumer and later
        // `onBeaconServiceConnect`, where monitoring actually begins.
        mBeaconManager.bind(this);
        // Recorded here because `isScanning` relies on this flag rather than the library's own
        // bound state.
        mBound = true;

        QL.tag(qmQuickEvent.getQMContext(), TAG).i("Started Beacon Manager");
        // Needed for the `@Subscribe` handlers below to receive region-update and check-in events.
        QMEventBus.getInstance().register(this);
    }

    /**
     * Monitoring is stopped first, while the manager is still bound. Unbinding, clearing parsers
     * and leaving the bus happen only if `start` got as far as binding. The receiver is always
     * unregistered. Shown notifications are cancelled and the cache emptied, so a later start
     * rebuilds events from the database.
     */
    public void stop() {
        stopMonitoringBeaconRegions();

        if (isScanning()) {
            mBeaconManager.unbind(this);
            mBound = false;
            mBeaconManager.getBeaconParsers().clear();
            QMEventBus.getInstance().unregister(this);
            QL.tag(qmQuickEvent.getQMContext(), TAG).i("Stopped Beacon Manager");
        }
        // If the receiver was never registered, or `start` never set a context, the exception is
        // caught and logged rather than thrown.
        unregisterBroadcastReceiver();

        if (mNotificationManager != null) {
            for (Set<BeaconEvent> beacons : mFoundBeacons.values()) {
                for (BeaconEvent beacon : beacons) {
                    // A notification id above zero marks an event whose notification is currently
                    // shown.
                    if (beacon.getNotificationId() > 0) mNotificationManager.cancel(beacon.getNotificationId());
                }
            }

        }

        mFoundBeacons.clear();
    }

    public boolean isScanning() {
        // The library's isBound also needs a connected scanning service, which it never connects
        // when it uses scheduled scan jobs (Android 8 and later), so the bind is tracked here.
        return mBeaconManager != null && mBound;
    }

    private void registerBroadcastReceivers() {
        // start runs again from the receiver itself, which is then registered already.
        if (mReceiverRegistered) return;
        IntentFilter filter = new IntentFilter();

        // intents for notification actions
        filter.addAction(ACTION_BEACON_YES);
        filter.addAction(ACTION_BEACON_NO);
        filter.addAction(ACTION_BEACON_IGNORE);
        filter.addAction(ACTION_BEACON_CHECKIN);

        // intents for bluetooth/location
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);

        mContext.registerReceiver(mReceiver, filter);
        mReceiverRegistered = true;
    }

    private void unregisterBroadcastReceiver() {
        try {
            mContext.unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        } catch (Exception e) {
            QL.tag(qmQuickEvent.getQMContext(), TAG).e(e.getMessage(), e);
        }
    }

    /**
     * Does nothing before `start` has obtained the manager. Each call adds the notifiers again,
     * and it runs on every service connect.
     */
    void addBeaconNotifiers(MonitorNotifier monitor, RangeNotifier listener) {
        if (mBeaconManager != null) {
            mBeaconManager.addMonitorNotifier(monitor);
            mBeaconManager.addRangeNotifier(listener);
        }
    }

    @Override
    public void onBeaconServiceConnect() {
        addBeaconNotifiers(this, this);
        startMonitoringBeaconRegions();

        QL.tag(qmQuickEvent.getQMContext(), TAG).i("Beacon Manager Connected");
    }

    /**
     * Builds one region per beacon row, keyed by beacon id and matching the UUID alone. With the
     * second and third identifiers null, any values of those under that UUID fall in the region. A
     * row whose `init` or `parse` throws is logged and skipped. For example, three rows with one
     * bad UUID give two regions. The cursor is closed even if the DAO fails partway.
     */
    List<Region> getBeaconRegions() {

        List<Region> regions = new ArrayList<>();

        Cursor beacons = null;

        try {

            beacons = qmBeaconsComponent.getBeaconDAO().getListingData();

            for (int i = 0; i < beacons.getCount(); i++) {
                QMBeacon b = null;
                try {
                    b = qmBeaconsComponent.getBeaconDAO().init(beacons, i);
                    Region region = new Region(b.getBeaconId(), Identifier.parse(b.getUuid()), null, null);
                    regions.add(region);
                } catch (Exception e) {
                    QL.tag(qmQuickEvent.getQMContext(), TAG).e("error adding region for beacon " + (b != null ? b.getName() : null), e);
                }
            }
        } finally {
            if (beacons != null) beacons.close();
        }
        return regions;
    }

    /**
     * The list is cleared only when every stop succeeds; after a `RemoteException` the old regions
     * remain listed.
     */
    public void stopMonitoringBeaconRegions() {
        if (mCurrentRegions != null && mBeaconManager != null) {
            try {
                for (Region region : mCurrentRegions) {
                    mBeaconManager.stopMonitoringBeaconsInRegion(region);
                }
                mCurrentRegions.clear();
            } catch (RemoteException e) {
                QL.tag(qmQuickEvent.getQMContext(), TAG).e("Unable to unregister beacon ranges", e);
            }
        }
    }

    /**
     * Stops the previous set first, so a restart replaces the regions rather than adding to them.
     * The list is always rebuilt from the current database rows.
     */
    public void startMonitoringBeaconRegions() {
        if (mBeaconManager != null) {
            try {
                stopMonitoringBeaconRegions();
                mCurrentRegions = getBeaconRegions();
                for (Region region : mCurrentRegions) {
                    mBeaconManager.startMonitoringBeaconsInRegion(region);
                }
                QL.tag(qmQuickEvent.getQMContext(), TAG).d("Beacon Regions Registered");

            } catch (RemoteException e) {
                QL.tag(qmQuickEvent.getQMContext(), TAG).e("unable to register beacon ranges", e);
            }
        }
    }

    /**
     * Clearing the cache first makes the next ranging rebuild events against the updated links and
     * detection ranges.
     */
    @Subscribe
    public void onBeaconUpdateRegions(QMBeaconUpdateRegionsEvent e) {
        mFoundBeacons.clear();
        startMonitoringBeaconRegions();
    }

    /**
     * Switches the library between the foreground and background scan periods set in `start`.
     */
    public void setBackgroundMode(boolean enabled) {
        if (mBeaconManager != null) {
            mBeaconManager.setBackgroundMode(enabled);
        }
    }

    /**
     * Returns whatever context was passed to `start`, since the library binds its service through
     * this consumer.
     */
    @Override
    public Context getApplicationContext() {
        return mContext;
    }

    /**
     * Null connections are ignored, and unbind errors are logged rather than thrown into the
     * library.
     */
    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        if (serviceConnection != null) {
            try {
                mContext.unbindService(serviceConnection);
            } catch (Exception e) {
                QL.tag(qmQuickEvent.getQMContext(), TAG).e(e.getMessage(), e);
            }
        }
    }

    /**
     * Returns false for a null connection or when binding throws; otherwise it returns the
     * platform's result.
     */
    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int flags) {
        if (serviceConnection != null) {
            try {
                return mContext.bindService(intent, serviceConnection, flags);
            } catch (Exception e) {
                QL.tag(qmQuickEvent.getQMContext(), TAG).e(e.getMessage(), e);
            }
        }
        return false;
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {
    }

    /**
     * The attendee id is read once per callback. A failure for one beacon is logged and does not
     * stop the others in the same batch.
     */
    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        if (qmBeaconsComponent != null && qmQuickEvent != null) {
            String myAttendeeId = qmQuickEvent.getQMUserManager().getUserAttendeeId();
            for (Beacon b : beacons) {
                try {
                    handleBeacon(myAttendeeId, b);
                } catch (BeaconManagerException e) {
                    QL.tag(qmQuickEvent.getQMContext(), TAG).e(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Ranging, which supplies distances, runs only while the device is inside a monitored region.
     */
    @Override
    public void didEnterRegion(Region region) {
        if (mBeaconManager != null && region != null) {
            try {
                mBeaconManager.startRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                QL.tag(qmQuickEvent.getQMContext(), TAG).e("unable to start ranging beacons in region", e);
            }
        }
    }

    /**
     * Leaving the region stops ranging for it; monitoring continues so a later entry restarts it.
     */
    @Override
    public void didExitRegion(Region region) {
        if (mBeaconManager != null && region != null) {
            try {
                mBeaconManager.stopRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                QL.tag(qmQuickEvent.getQMContext(), TAG).e("unable to stop ranging beacons in region", e);
            }
        }
    }

    /**
     * Events reach this through `addRangeHandler(this)` in `createBeaconEvent`. A notification is
     * raised only when the event's own detection range reports the move from `previousRange` to
     * `currentRange` as entering.
     */
    @Override
    public void onBeaconRangeChange(BeaconEvent beacon, DetectionRange previousRange, DetectionRange currentRange) {
        if (beacon != null && beacon.getDetectionRange().isEntering(previousRange, currentRange)) {
            beacon.notify(this, true);
            QL.tag(qmQuickEvent.getQMContext(), TAG).i("Beacon Enter Event");
        }
    }

    /**
     *  If in cache, just update ranges.
     *
     * @param beacon
     * @return false if beacon was not in cache.  Continue processing.
     */
    boolean handleCachedBeacon(Beacon beacon) {
        // Updates distance only for events that are neither ignored nor already showing a
        // notification. It still returns true when every event was skipped, so an ignored or
        // notified beacon is never looked up again while cached.
        if (beacon != null && mFoundBeacons.containsKey(beacon.getBluetoothAddress())) {
            Set<BeaconEvent> events = mFoundBeacons.get(beacon.getBluetoothAddress());
            for (BeaconEvent e : events) {
                if (!e.isIgnored() && e.getNotificationId() <= 0) {
                    e.updateDistance(beacon.getDistance());
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * For an uncached beacon, every entity link matching its three identifiers is handled except
     * those the attendee ignored permanently. For example, a beacon linked to two entities, one of
     * them ignored, ends up with one cached event. Any failure, including a DAO error, is rethrown
     * wrapped, and `didRangeBeaconsInRegion` logs it.
     */
    void handleBeacon(String myAttendeeId, Beacon beacon) throws BeaconManagerException {
        if (qmBeaconsComponent != null && beacon != null) {

            if (handleCachedBeacon(beacon)) return;

            Cursor entities = null;
            try {
                entities = qmBeaconsComponent.getBeaconEntityLinkDAO().getBeaconEntitiesForIdentifiers(beacon.getId1(), beacon.getId2(), beacon.getId3());
                for (int i = 0; i < entities.getCount(); i++) {
                    QMBeaconEntityLink link = qmBeaconsComponent.getBeaconEntityLinkDAO().init(entities, i);
                    if (!isPermanentlyIgnoringBeacon(myAttendeeId, link.getBeaconEntityLinkId()))
                        handleBeaconEntity(myAttendeeId, beacon, link);
                }

            } catch (Exception e) {
                throw new BeaconManagerException(e);
            } finally {
                if (entities != null) entities.close();
            }
        }
    }

    /**
     * When `createBeaconEvent` returns null, nothing is cached, so the next ranging of that beacon
     * queries the database again. Errors are logged here so the remaining links of the same beacon
     * still get handled.
     */
    private void handleBeaconEntity(String myAttendeeId, Beacon beacon, QMBeaconEntityLink link) {
        try {
            BeaconEvent notification = createBeaconEvent(myAttendeeId, beacon, link);

            if (notification != null) {
                addBeaconEvent(notification);
                notification.updateDistance(beacon.getDistance());
                System.gc();
            }
        } catch (Exception e) {
            QL.tag(qmQuickEvent.getQMContext(), TAG).e(e.getMessage(), e);
        }
    }

    /**
     * An equal event is removed before adding, because `HashSet.add` keeps the existing element;
     * this way the newest event object replaces the older one.
     */
    private void addBeaconEvent(BeaconEvent event) {
        Set<BeaconEvent> events = null;
        if (mFoundBeacons.containsKey(event.getBluetoothAddress())) {
            events = mFoundBeacons.get(event.getBluetoothAddress());
        } else {
            events = Collections.synchronizedSet(new HashSet<BeaconEvent>());
            mFoundBeacons.put(event.getBluetoothAddress(), events);
        }
        if (events.contains(event)) events.remove(event);
        events.add(event);
    }

    /**
     * Returns null without error when a precondition fails, such as the event having no
     * components. It throws when the link's component is not a `BeaconsComponent` or gives no
     * event. The new event gets the beacon's address, attendee, ids and parsed detection range,
     * and this manager as its range handler. The loaded beacon record is invalidated even on
     * failure.
     */
    BeaconEvent createBeaconEvent(String attendeeId, Beacon beacon, QMBeaconEntityLink link) throws BeaconManagerException {
        BeaconEvent notification = null;
        QMBeacon linkBeacon = null;
        if (qmBeaconsComponent != null && link != null && qmQuickEvent != null && (qmQuickEvent.getQMComponentsByName().size() != 0)) {
            try {
                linkBeacon = qmBeaconsComponent.getBeaconDAO().getBeaconFromId(link.getBeaconId());
                DetectionRange rangeSettings = DetectionRange.parse(linkBeacon.getDetectionRange());
                if (!(qmQuickEvent.getQMComponentsByName().get(link.getEntityName()) instanceof BeaconsComponent)) {
                    throw new BeaconManagerException("component '" + link.getEntityName() + "' is not a beacon component");
                }
                BeaconsComponent component = (BeaconsComponent) qmQuickEvent.getQMComponentsByName().get(link.getEntityName());
                notification = component.getBeaconEvent(mContext, qmBeaconsComponent, link.getEntityId(), mComponentNavigator);

                if (notification == null) {
                    throw new BeaconManagerException(link.getEntityName() + " does not have an beacon event " + link.getEntityId());
                }
                notification.setBluetoothAddress(beacon.getBluetoothAddress());
                notification.setAttendeeId(attendeeId);
                notification.setBeaconId(link.getBeaconId());
                notification.setBeaconEntityLinkId(link.getBeaconEntityLinkId());
                notification.setDetectionRange(rangeSettings);
                notification.addRangeHandler(this);

            } finally {
                if (linkBeacon != null) linkBeacon.invalidate();
            }
        }
        return notification;
    }

    /**
     * An existing my-link row for this attendee and link means the attendee chose not to see it
     * again. An empty link id always counts as not ignored.
     */
    boolean isPermanentlyIgnoringBeacon(String attendeeId, String beaconLinkId) {
        boolean beaconIgnored = false;
        QMMyBeaconEntityLink myLink = null;
        if (qmQuickEvent != null && !TextUtils.isEmpty(beaconLinkId)) {
            try {
                myLink = qmBeaconsComponent.getMyBeaconEntityLinkDAO().getMyBeaconEntityLink(attendeeId, beaconLinkId);
                beaconIgnored = myLink.exists();

            } finally {
                if (myLink != null) myLink.invalidate();
            }
        }
        return beaconIgnored;
    }

    /**
     * Saves the row that `isPermanentlyIgnoringBeacon` later finds, with the timestamp in whole
     * seconds, and marks the cached event too. Save failures are logged, and the event is then not
     * marked.
     */
    void ignoreBeaconEvent(BeaconEvent event) {
        try {
            QMMyBeaconEntityLink myLink = qmBeaconsComponent.getMyBeaconEntityLinkDAO().getMyBeaconEntityLink(event.getAttendeeId(), event.getBeaconEntityLinkId());
            myLink.setAttendeeId(event.getAttendeeId());
            myLink.setMyBeaconEntityLinksId(event.getBeaconEntityLinkId());
            myLink.setTimestamp((int) (System.currentTimeMillis() / 1000));
            myLink.save();
            event.setIgnorePermanently(true);
        } catch (Exception e) {
            QL.tag(qmQuickEvent.getQMContext(), TAG).e("Unable to set beacon displayed", e);
        }
    }

    /**
     * Returns null when the address is not cached or no event there has this link id.
     */
    BeaconEvent getCachedBeaconNotification(String address, String beaconEntityLinkId) {
        if (mFoundBeacons.containsKey(address)) {
            Set<BeaconEvent> events = mFoundBeacons.get(address);
            // The ranging thread adds to this set meanwhile, so it is iterated under its own lock.
            synchronized (events) {
                for (BeaconEvent n : events) {
                    if (TextUtils.equals(n.getBeaconEntityLinkId(), beaconEntityLinkId)) return n;
                }
            }
        }
        return null;
    }

    /**
     * Shared base for check-in alerts: it cancels itself when tapped, has top priority and no
     * timestamp, is grouped under the beacons component key, stays on this device and alerts only
     * once when updated.
     */
    NotificationCompat.Builder buildDefaultNotification() {
        return new NotificationCompat.Builder(mContext)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setWhen(0)
                .setShowWhen(false)
                .setSmallIcon(R.drawable.icon_notification)
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setGroup(QMBeaconsComponent.getComponentKey())
                .setLocalOnly(true)
                .setOnlyAlertOnce(true);
    }

    /**
     * Marks the cached event only in memory, unlike `ignoreBeaconEvent`, so the mark lasts until
     * the cache is cleared.
     */
    @Subscribe
    public void onSessionCheckInSuccess(QMBeaconCheckinFinishEvent e) {
        String entityAddress = e.getIntent().getStringExtra(EXTRA_BEACON_ADDRESS);
        String entityId = e.getIntent().getStringExtra(EXTRA_BEACON_ENTITY_ID);

        BeaconEvent event = getCachedBeaconNotification(entityAddress, entityId);
        if (event != null) event.setIgnorePermanently(true);
    }


    /**
     * `ABANDON` shows nothing. `PROCEED` gives a tap action that broadcasts YES with a nested
     * check-in intent, plus positive and negative buttons. Any other status makes a tap behave
     * like dismissing.
     */
    @Subscribe
    public void onSessionCheckInAlert(QMBeaconCheckInAlert e) {
        if (e != null && e.getStatus() != CheckInStatus.ABANDON) {
            String entityAddress = e.getIntent().getStringExtra(EXTRA_BEACON_ADDRESS);
            String entityId = e.getIntent().getStringExtra(EXTRA_BEACON_ENTITY_ID);
            BeaconEvent event = getCachedBeaconNotification(entityAddress, entityId);

            if (event != null) {
                NotificationCompat.Builder builder = buildDefaultNotification();

                // handle dismiss notification
                Intent deleteIntent = createIntent(ACTION_BEACON_NO, event);
                PendingIntent pendingDismissIntent = PendingIntent.getBroadcast(mContext, BROADCAST_BEACON_NO + event.hashCode(), deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setDeleteIntent(pendingDismissIntent);

                if (e.getStatus() == CheckInStatus.PROCEED) {

                    // Created without an event, so it carries only the session token; the receiver
                    // recognises it by its action.
                    Intent checkin = createIntent(ACTION_BEACON_CHECKIN, null);
                    Intent yes = createIntent(ACTION_BEACON_YES, event);
                    yes.putExtra(EXTRA_BEACON_INTENT, checkin);

                    // handle main notification tap
                    PendingIntent pendingContentTap = PendingIntent.getBroadcast(mContext, BROADCAST_BEACON_YES + event.hashCode(), yes, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingContentTap);

                    // collapsed notification content
                    NotificationView expanded = new NotificationView.Builder(mContext)
                            .setMessage(e.getMessage())
                            .setTitle(e.getTitle())
                            .build();

                    builder.setCustomContentView(expanded);

                    // expanded and heads-up notification content
                    NotificationView content = new NotificationView.BigBuilder(mContext)
                            .setPositiveAction(pendingContentTap, e.getOk())
                            .setNegativeAction(pendingDismissIntent, e.getCancel())
                            .setTitle(e.getTitle())
                            .setMessage(e.getMessage())
                            .build();

                    builder.setCustomBigContentView(content);
                    builder.setCustomHeadsUpContentView(content);

                } else {
                    builder.setContentIntent(pendingDismissIntent);
                }
                // `stop` and the receiver cancel shown notifications through the event's
                // `getNotificationId`.
                mNotificationManager.notify(event.createNotificationId(), builder.build());
            }
        }
    }

    private void showAlertMessage(String message) {
        ActivityUtility.showLongToastMessage(mContext, message);
    }

    /**
     * Handles the Bluetooth and location state broadcasts as well as the notification actions this
     * class builds.
     */
    private class BeaconBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Location services turned on or off

            if (TextUtils.equals(action, LocationManager.PROVIDERS_CHANGED_ACTION)) {
                // Location turned on shows a message and restarts scanning. Location turned off
                // stops scanning.
                if (qmBeaconsComponent.isLocationAvailable(context)) {

                    showAlertMessage(qmQuickEvent.getLocaler().getString(L.ALERT_LOCATION_ENABLED));
                    try {
                        start(mContext);
                    } catch (BeaconManagerException e) {
                        QL.tag(qmQuickEvent.getQMContext(), qmBeaconsComponent.getName()).e(e.getMessage(), e);
                    }
                } else {
                    showAlertMessage(qmQuickEvent.getLocaler().getString(L.ALERT_LOCATION_DISABLED));
                    stop();
                    // stop unregisters this receiver; it stays registered to hear location return.
                    registerBroadcastReceivers();
                }
            } // Bluetooth is turned on or off
            else if (TextUtils.equals(action, BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // The default of -1 matches no case, and intermediate states such as turning on or
                // off are ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        showAlertMessage(qmQuickEvent.getLocaler().getString(L.ALERT_BEACON_DISABLED));
                        stop();
                        registerBroadcastReceivers();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        showAlertMessage(qmQuickEvent.getLocaler().getString(L.ALERT_BEACON_ENABLED));
                        try {
                            start(mContext);
                        } catch (BeaconManagerException e) {
                            QL.tag(qmQuickEvent.getQMContext(), qmBeaconsComponent.getName()).e(e.getMessage(), e);
                        }
                        break;
                }
            } // Other beacon intents
            else {
                // Beacon intents without this instance's token are dropped.
                if (!TextUtils.equals(mSessionToken, intent.getStringExtra(EXTRA_BEACON_SESSION))) {
                    return;
                }
                String address = intent.getStringExtra(EXTRA_BEACON_ADDRESS);
                String beaconEntityLinkId = intent.getStringExtra(EXTRA_BEACON_ENTITY_ID);
                String beaconId = intent.getStringExtra(EXTRA_BEACON_ID);

                BeaconEvent event = getCachedBeaconNotification(address, beaconEntityLinkId);
                if (event != null) {
                    // All three actions first cancel the notification, clear its id and set a
                    // temporary ignore, so the same event is not notified again right away.
                    if (event.getNotificationId() > 0)
                        mNotificationManager.cancel(event.getNotificationId());
                    event.clearNotificationId();
                    event.setIgnoreTemporarily(1);

                    // Loaded from the id extra for reporting and invalidated after the action is
                    // handled.
                    QMBeacon beacon = qmBeaconsComponent.getBeaconDAO().getBeaconFromId(beaconId);

                    // ignore
                    if (TextUtils.equals(action, ACTION_BEACON_IGNORE)) {

                        qmBeaconsComponent.reportDocumentNotification(event.getTargetObjectId(), beacon, QMBeaconNetworkHelper.BeaconAction.DontShowAgainButton);

                        ignoreBeaconEvent(event);
                        ActivityUtility.showSmartToastMessage(mContext, event.getFollowUpMessage());
                    } // yes
                    else if (TextUtils.equals(action, ACTION_BEACON_YES)) {
                        // The nested intent decides the outcome. A check-in intent reports and
                        // completes check-in with the code extra. Any other intent reports a yes
                        // and starts that intent as an activity.
                        Intent targetIntent = intent.getParcelableExtra(EXTRA_BEACON_INTENT);

                        if (TextUtils.equals(targetIntent.getAction(), ACTION_BEACON_CHECKIN)) {
                            qmBeaconsComponent.reportCheckinNotification(event.getTargetObjectId(), beacon, QMBeaconNetworkHelper.BeaconAction.CheckInButton);
                            String checkInCode = intent.getStringExtra(EXTRA_BEACON_CHECKIN_CODE);

                            if (qmSessionCheckInComponent != null) qmSessionCheckInComponent.finishCheckin(checkInCode, targetIntent);


                        } else {
                            qmBeaconsComponent.reportDocumentNotification(event.getTargetObjectId(), beacon, QMBeaconNetworkHelper.BeaconAction.YesButton);
                            mContext.startActivity(targetIntent);
                        }
                    } else if (TextUtils.equals(action, ACTION_BEACON_NO)) {
                        // Session check-in events report a cancel to the check-in endpoint; other
                        // events report a no for the document. Both then show the follow-up
                        // message.
                        if (event instanceof SessionCheckInEvent) {
                            qmBeaconsComponent.reportCheckinNotification(event.getTargetObjectId(), beacon, QMBeaconNetworkHelper.BeaconAction.CancelButton);
                            ActivityUtility.showSmartToastMessage(mContext, event.getFollowUpMessage());
                        } else {
                            qmBeaconsComponent.reportDocumentNotification(event.getTargetObjectId(), beacon, QMBeaconNetworkHelper.BeaconAction.NoButton);
                            ActivityUtility.showSmartToastMessage(mContext, event.getFollowUpMessage());
                        }
                    }
                    beacon.invalidate();
                }
            }
        }
    }

    /**
     * Copies the event's extras when an event is given, and always adds the session token that
     * `onReceive` requires.
     */
    Intent createIntent(String action, BeaconEvent event) {
        Intent i =  new Intent(action);
        if (event != null) {
            i.putExtras(event.getExtras());
        }
        i.putExtra(EXTRA_BEACON_SESSION, mSessionToken);
        return i;
    }
}
