/*
 * Reads and writes boolean flags in a private SharedPreferences file per event, named "event_"
 * followed by the app id.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences kept per event.
 */
public class QMEventPreferences {

    private final SharedPreferences mPreferences;

    public QMEventPreferences(Context context, String appId) {
        mPreferences = context.getSharedPreferences("event_" + appId, Context.MODE_PRIVATE);
    }

    public boolean getBooleanValue(String key) {
        // A missing key reads as false.
        return mPreferences.getBoolean(key, false);
    }

    public void setBooleanValue(String key, boolean value) {
        // apply writes to disk in the background; the new value is readable from this process at
        // once.
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
