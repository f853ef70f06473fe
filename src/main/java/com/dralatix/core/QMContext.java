package com.dralatix.core;

import android.content.Context;

/**
 * The application-wide context of one event: it carries the application Context that loggers,
 * widgets and file lookups need.
 */
public class QMContext {

    private final Context mContext;

    public QMContext(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return mContext;
    }
}
