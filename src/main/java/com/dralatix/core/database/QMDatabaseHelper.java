/*
 * SQLiteOpenHelper at schema version 1 that, when the database is first created, runs each
 * statement from the asset schema.sql.
 */
package com.dralatix.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the event's database and creates its tables from the schema in assets/schema.sql.
 */
public class QMDatabaseHelper extends SQLiteOpenHelper {

    private final Context mContext;

    public QMDatabaseHelper(Context context, String dbName) {
        super(context, dbName, null, 1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Statements are split on semicolons; blank pieces, such as the one after the final
        // semicolon, are skipped because execSQL runs a single statement.
        for (String statement : readSchema().split(";")) {
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private String readSchema() {
        try (InputStream in = mContext.getAssets().open("schema.sql")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the asset in 4 KB chunks until read reports no more bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A missing or unreadable schema makes onCreate fail with an unchecked exception.
            throw new IllegalStateException("schema.sql missing from assets", e);
        }
    }
}
