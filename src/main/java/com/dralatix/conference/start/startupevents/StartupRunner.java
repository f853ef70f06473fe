/*
 * Launcher activity that runs its startup steps in order, then lists the current event's
 * components that offer a main view intent. The step index and two flags keep the progress, so
 * onActivityResult and onRequestPermissionsResult can re-enter runStartupEvents and resume the
 * same step without starting it twice.
 */
package com.dralatix.conference.start.startupevents;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dralatix.conference.beacons.startupevents.QuickEventBeaconStartEvent;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.utility.RuntimePermissionUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: runs the startup events one after another, then lists the components that give a
 * main screen and opens the one tapped.
 */
public class StartupRunner extends FragmentActivity {

    private final List<QMStartupEventBase> mStartupEvents = new ArrayList<>();
    private final List<QMComponentBase> mMainComponents = new ArrayList<>();
    /**
     * Index of the step in progress; both flags describe only that step, and nextEvent resets them
     * together.
     */
    private int mCurrent;
    private boolean mCurrentStarted;
    private boolean mCurrentAnswered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMMultiEventManager manager = QMMultiEventManager.getInstance();
        mStartupEvents.add(new QuickEventBeaconStartEvent(this, manager, this));
        runStartupEvents();
    }

    /**
     * Runs the events from the current one on; returns while one waits for its result.
     */
    void runStartupEvents() {
        while (mCurrent < mStartupEvents.size()) {
            QMStartupEventBase event = mStartupEvents.get(mCurrent);
            if (!mCurrentStarted) {
                mCurrentStarted = true;
                // A step that should not start, or whose start() returns false, is skipped without
                // waiting.
                if (!event.shouldStart() || !event.start()) {
                    nextEvent();
                    continue;
                }
            }
            // Returning keeps mCurrent in place; onActivityResult for this step sets the answered
            // flag and calls back in.
            if (event.shouldWaitForResult() && !mCurrentAnswered) {
                return;
            }
            nextEvent();
        }
        showMainComponents();
    }

    private void nextEvent() {
        mCurrent++;
        mCurrentStarted = false;
        mCurrentAnswered = false;
    }

    public void startStartupActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a request code equal to the current step's id counts, so a step that waits for an
        // activity must pass its getId() as the request code.
        if (mCurrent < mStartupEvents.size() && mStartupEvents.get(mCurrent).getId() == requestCode) {
            mCurrentAnswered = true;
            runStartupEvents();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RuntimePermissionUtility.onRequestPermissionsResult(requestCode, grantResults);
        // Leaves the answered flag unchanged; whether the current step moves on depends on its
        // shouldWaitForResult() at this point.
        runStartupEvents();
    }

    private void showMainComponents() {
        List<String> names = new ArrayList<>();
        for (QMComponentBase component : QMMultiEventManager.getInstance().getCurrentQuickEvent().getQMComponentsByKey().values()) {
            // Both lists are filled in the same order, so a list position maps straight to its
            // component.
            if (component.getMainViewIntent(this) != null) {
                mMainComponents.add(component);
                names.add(component.getName());
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(mMainComponents.get(position).getMainViewIntent(StartupRunner.this));
            }
        });
        setContentView(list);
    }
}
