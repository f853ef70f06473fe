package com.dralatix.quickstart;

import android.app.Application;

import com.dralatix.quickstart.configuration.QMMultiEventManager;

/**
 * Creates the event and its components when the app starts.
 */
public class QMApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new QMMultiEventManager(this);
    }
}
