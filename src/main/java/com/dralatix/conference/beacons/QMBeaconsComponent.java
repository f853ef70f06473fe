package com.dralatix.conference.beacons;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.dralatix.conference.beacons.dao.BeaconDAO;
import com.dralatix.conference.beacons.dao.BeaconEntityLinkDAO;
import com.dralatix.conference.beacons.dao.MyBeaconEntityLinkDAO;
import com.dralatix.conference.beacons.model.BeaconAvailability;
import com.dralatix.conference.beacons.model.BeaconAvailability.BtState;
import com.dralatix.conference.beacons.model.QMBeacon;
import com.dralatix.conference.beacons.service.BeaconManagerException;
import com.dralatix.conference.beacons.service.QMBeaconManager;
import com.dralatix.conference.beacons.service.QMBeaconNetworkHelper;
import com.dralatix.conference.social.model.QMSocialEvent;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.networking.NetworkCompletionBaseCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Beacons: scans for the beacons of the beacons table (through one QMBeaconManager) and reports
 * the user's answers to beacon notifications to the analytics server.
 */
public class QMBeaconsComponent extends QMComponentBase {

    static final String TARGET_COMPONENT = "Beacons";

    @Inject
    NetworkManagerInterface networkManager;

    private final BeaconDAO mBeaconDAO;
    private final BeaconEntityLinkDAO mBeaconEntityLinkDAO;
    private final MyBeaconEntityLinkDAO mMyBeaconEntityLinkDAO;
    QMBeaconManager mBeaconManager;

    public QMBeaconsComponent(Context applicationContext, QMQuickEvent qmQuickEvent, Injector injector) {
        super(applicationContext, qmQuickEvent, injector);
        mBeaconDAO = new BeaconDAO(qmQuickEvent);
        mBeaconEntityLinkDAO = new BeaconEntityLinkDAO(qmQuickEvent);
        mMyBeaconEntityLinkDAO = new MyBeaconEntityLinkDAO(qmQuickEvent);
    }

    public static String getComponentKey() {
        return "beacons";
    }

    @Override
    public void setup(Context applicationContext) {
        getInjector().inject(this);
    }

    /**
     * Starts scanning with this component's one manager, bound to the application context so that
     * it outlives the screen that starts it. Throws when Bluetooth or location is off or Bluetooth
     * low energy is missing; the manager then still listens for them being switched on.
     */
    public void startService(Context context) throws BeaconManagerException {
        if (mBeaconManager == null) {
            mBeaconManager = new QMBeaconManager(this);
        }
        mBeaconManager.start(context.getApplicationContext());
    }

    /**
     * The system screen that turns on what scanning lacks: Bluetooth when it is off, else the
     * location settings.
     */
    public Intent getAvailabilityViewForStartUpEvent(Context context) {
        if (checkAvailability(context).bluetooth == BtState.Unavailable) {
            return new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        }
        return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    public BeaconAvailability checkAvailability(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BtState bluetooth;
        if (adapter == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            bluetooth = BtState.Unsupported;
        } else if (!adapter.isEnabled()) {
            bluetooth = BtState.Unavailable;
        } else {
            bluetooth = BtState.Available;
        }
        return new BeaconAvailability(bluetooth, isLocationAvailable(context));
    }

    public boolean isLocationAvailable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return locationManager.isLocationEnabled();
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public BeaconDAO getBeaconDAO() {
        return mBeaconDAO;
    }

    public BeaconEntityLinkDAO getBeaconEntityLinkDAO() {
        return mBeaconEntityLinkDAO;
    }

    public MyBeaconEntityLinkDAO getMyBeaconEntityLinkDAO() {
        return mMyBeaconEntityLinkDAO;
    }

    /**
     * The answer to a notification about a linked entity (yes, no, don't show again).
     */
    public void reportDocumentNotification(String targetObjectId, QMBeacon beacon, QMBeaconNetworkHelper.BeaconAction action) {
        report("DocumentNotification", targetObjectId, beacon, action);
    }

    /**
     * The answer to a session check-in notification (check in, cancel).
     */
    public void reportCheckinNotification(String targetObjectId, QMBeacon beacon, QMBeaconNetworkHelper.BeaconAction action) {
        report("CheckInNotification", targetObjectId, beacon, action);
    }

    /**
     * Sends one analytics event ("submitEvent" with the app id and a list holding the event), built
     * as the social component builds its events; the beacon's id goes in the extended data.
     */
    private void report(String notification, String targetObjectId, QMBeacon beacon, QMBeaconNetworkHelper.BeaconAction action) {
        QMQuickEvent quickEvent = getQMQuickEvent();
        QMSocialEvent parts = new QMSocialEvent(quickEvent);
        Map<String, Object> baseEvent = parts.getBaseEvent(QMSocialEvent.CategoryValue.Social);
        baseEvent.put("Category", TARGET_COMPONENT);

        HashMap<String, Map> event = new HashMap<>();
        event.put("BaseEvent", baseEvent);
        event.put("EventSource", parts.getEventSource(TARGET_COMPONENT, targetObjectId, action.name()));
        event.put("EventCondition", parts.getEventCondition("Click"));
        event.put("ExtendedData", parts.getExtendedData(notification, "String", beacon.getBeaconId()));
        ArrayList<HashMap> events = new ArrayList<>();
        events.add(event);

        QPJsonRequestBody requestBody = new QPJsonRequestBody.Builder("submitEvent")
                .add(quickEvent.getAppId())
                .add(events)
                .build();
        networkManager.callRPCMethodName(quickEvent.getAnalyticsUrl(), new NetworkContext(quickEvent), requestBody, null,
                new NetworkCompletionBaseCallback(quickEvent.getQMUserManager()));
    }
}
