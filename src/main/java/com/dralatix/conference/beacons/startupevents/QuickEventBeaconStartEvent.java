/*
 * Runs as a startup step only when the current event has a beacons component. It asks for coarse
 * location permission and starts the beacon service once permission is granted. start only issues
 * the request, and the callback records the result in permissionChecked and in the event
 * preference notifiedBeaconAvailability. shouldWaitForResult reads both to decide whether the
 * startup runner must keep waiting.
 */
package com.dralatix.conference.beacons.startupevents;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dralatix.conference.beacons.QMBeaconsComponent;
import com.dralatix.conference.beacons.service.BeaconManagerException;
import com.dralatix.conference.start.startupevents.QMStartupEventBase;
import com.dralatix.conference.start.startupevents.StartupRunner;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.RuntimePermissionUtility;

public class QuickEventBeaconStartEvent extends QMStartupEventBase {

    /**
     * Stays null until the permission callback runs, then holds whether permission was granted.
     */
    private Boolean permissionChecked = null;
    /**
     * Returned by getName as this step's name.
     */
    public static final String STARTUP_NAME = "beaconServiceAvailability";
    static final String TAG = QuickEventBeaconStartEvent.class.getName();

    public QuickEventBeaconStartEvent(Context context, QMMultiEventManager multiEventManager, StartupRunner startupRunner) {
        super(context, multiEventManager, startupRunner);
    }

    @Override
    public String getName() {
        return STARTUP_NAME;
    }

    /**
     * Example: granted and started gives flag true and permissionChecked true, so no wait. Denied
     * gives flag true and permissionChecked false, so no wait. Granted but startService throwing
     * leaves the flag unchanged, so waiting continues while it is false.
     */
    @Override
    public boolean shouldWaitForResult() {
        return (permissionChecked == null || !getMultiEventManager().getCurrentQuickEvent().getEventSharedPreferences().getBooleanValue("notifiedBeaconAvailability"));
    }

    @Override
    public boolean shouldStart() {
        boolean shouldStart = false;
        final QMQuickEvent currentQuickEvent = getMultiEventManager().getCurrentQuickEvent();
        // Skipped when there is no current event, or when that event has no component under the
        // beacons key.
        if (currentQuickEvent != null) {
            final QMBeaconsComponent beaconComponent = (QMBeaconsComponent)currentQuickEvent.getQMComponentsByKey().get(QMBeaconsComponent.getComponentKey());
            if (beaconComponent != null) {
                shouldStart = true;
            }
        } else {
            Log.w(TAG, "Beacon check skipped because current QuickEvent was not found.");
        }
        return shouldStart;
    }

    @Override
    public boolean start() {
        // Returns false only when there is no current event. True means the permission request was
        // issued, not that permission was granted or the service started.
        boolean success = false;
        final QMQuickEvent currentQuickEvent = getMultiEventManager().getCurrentQuickEvent();
        if (currentQuickEvent != null) {
            // COARSE_LOCATION permission needs to be granted in order to start beacon services.
            final QMBeaconsComponent beaconComponent = (QMBeaconsComponent)currentQuickEvent.getQMComponentsByKey().get(QMBeaconsComponent.getComponentKey());
            RuntimePermissionUtility.requestIfNeeded(getContext(),
                                currentQuickEvent.getLocaler(),
                                "android.permission.ACCESS_COARSE_LOCATION",
                                new QMCallback<Boolean>() {
                                    @Override
                                    public void done(Boolean granted, Exception error) {
                                        if (granted != null && granted) {
                                            // The flag is written only after startService returns,
                                            // so a BeaconManagerException leaves it unchanged.
                                            try {
                                                beaconComponent.startService(getContext());
                                                getMultiEventManager().getCurrentQuickEvent().getEventSharedPreferences().setBooleanValue("notifiedBeaconAvailability", true);
                                            } catch (BeaconManagerException e) {
                                                // The availability screen opens only while the flag
                                                // is still false, and this step's id goes with the
                                                // request.
                                                if (!getMultiEventManager().getCurrentQuickEvent().getEventSharedPreferences().getBooleanValue("notifiedBeaconAvailability")) {
                                                    Intent availableIntent = beaconComponent.getAvailabilityViewForStartUpEvent(getContext());
                                                    getStartupRunner().startStartupActivityForResult(availableIntent, getId());
                                                }
                                            }
                                        } else {
                                            // A denied or null result still sets the flag, so
                                            // shouldWaitForResult stops waiting once
                                            // permissionChecked is assigned.
                                            getMultiEventManager().getCurrentQuickEvent().getEventSharedPreferences().setBooleanValue("notifiedBeaconAvailability", true);
                                        }
                                        // Assigned last, so shouldWaitForResult sees a non-null
                                        // value only after the flag has been written. A null
                                        // result counts as denied.
                                        permissionChecked = granted != null && granted;
                                    }
                                });
            success = true;
        }
        return success;
    }

}
