package com.dralatix.core.database;

import android.database.Cursor;

import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * Reads the event's literals: named texts and switches (e.g. "QMGalleryLikeKillSwitchKey").
 */
public class LiteralDAO {

    public static final String TABLE = "literals";
    public static final String KEY = "key";
    public static final String VALUE = "value";

    private final QMQuickEvent mQuickEvent;

    public LiteralDAO(QMQuickEvent qmQuickEvent) {
        mQuickEvent = qmQuickEvent;
    }

    /**
     * The literal's value, or null when the event has no literal with that key.
     */
    public String getLiteralStringByKey(String key) {
        try (Cursor cursor = mQuickEvent.getDatabase().query(TABLE, new String[]{VALUE}, KEY + " = ?",
                new String[]{key}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
