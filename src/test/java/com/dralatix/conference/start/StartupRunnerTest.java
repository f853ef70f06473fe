/*
 * Checks under Robolectric that the startup activity shows a one-entry list and that tapping the
 * entry starts the widget details activity. The test first pins the current event's configured
 * component keys. It then grants coarse location and turns on Bluetooth, the BLE system feature
 * and the GPS provider. Only after that does it build the activity and drain the main looper, so
 * the list is read once setup work has finished.
 */
package com.dralatix.conference.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.dralatix.conference.start.startupevents.StartupRunner;
import com.dralatix.qmactivity.WidgetDetailsFragmentActivity;
import com.dralatix.quickstart.configuration.QMMultiEventManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupRunnerTest {

    @Test
    public void startCreatesTheConfiguredComponentsAndTheLauncherOpensTheTappedOne() {
        Application app = RuntimeEnvironment.getApplication();
        // The keys are compared in their map order, so a change in the event's configuration fails
        // here before the list assertions run.
        assertEquals("[attendees, gallery, social, sessionCheckIn, beacons]",
                QMMultiEventManager.getInstance().getCurrentQuickEvent().getQMComponentsByKey().keySet().toString());

        // The permission and the three device settings are put in place before the activity is
        // built, so they already hold while its setup runs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        StartupRunner runner = Robolectric.buildActivity(StartupRunner.class).setup().get();
        // Idling runs work that setup posted to the main looper, so the list is filled before it
        // is counted.
        shadowOf(Looper.getMainLooper()).idle();

        // Of the five configured components, the list holds only the Session Check-In entry.
        ListView list = (ListView) shadowOf(runner).getContentView();
        assertEquals(1, list.getCount());
        assertEquals("Session Check-In", list.getItemAtPosition(0));
        // performItemClick returns true only when an item click listener handled the click, and
        // the intent that listener started is then taken from the activity's queue.
        assertTrue(shadowOf(list).performItemClick(0));
        Intent opened = shadowOf(runner).getNextStartedActivity();
        assertEquals(WidgetDetailsFragmentActivity.class.getName(), opened.getComponent().getClassName());
    }
}
