package com.dralatix.core;

import android.content.Context;

/**
 * The application-wide context of one event, handed to loggers, widgets and file look-ups.
 */
public class QMContext {

    private final Context mContext;

    public QMContext(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
