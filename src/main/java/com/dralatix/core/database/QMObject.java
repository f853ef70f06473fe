package com.dralatix.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.BaseObservable;

import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.io.File;

/**
 * A row of one of the event's tables. The row's columns are held in a ContentValues map that
 * load(...) fills from a cursor and save() writes back. Every table keys its rows by the column "id".
 */
public abstract class QMObject extends BaseObservable {

    public static final String ID = "id";

    protected QMQuickEvent mQuickEvent;
    protected ContentValues mValues = new ContentValues();
    private boolean mExists;

    public QMObject() {
    }

    public QMObject(QMQuickEvent quickEvent) {
        mQuickEvent = quickEvent;
    }

    public abstract String getTableName();

    /**
     * The file name of the event's database.
     */
    public String getDbName() {
        return new File(mQuickEvent.getDatabase().getPath()).getName();
    }

    /**
     * Reads the cursor's row at the given position; when there is no such row, exists() stays false.
     */
    public void load(Cursor cursor, int position) {
        if (cursor.moveToPosition(position)) {
            DatabaseUtils.cursorRowToContentValues(cursor, mValues);
            mExists = true;
        }
    }

    /**
     * Reads the first row of this object's table that matches the selection.
     */
    public void loadWhere(String selection, String... selectionArgs) {
        try (Cursor cursor = mQuickEvent.getDatabase().query(getTableName(), null, selection, selectionArgs,
                null, null, null, "1")) {
            load(cursor, 0);
        }
    }

    public String getObjectId() {
        return mValues.getAsString(ID);
    }

    public boolean exists() {
        return mExists;
    }

    /**
     * Inserts the row, replacing a stored row with the same key.
     */
    public void save() {
        mQuickEvent.getDatabase().insertWithOnConflict(getTableName(), null, mValues, SQLiteDatabase.CONFLICT_REPLACE);
        mExists = true;
    }

    /**
     * Drops the values read or set; the object no longer stands for a row.
     */
    public void invalidate() {
        mValues.clear();
        mExists = false;
    }
}
