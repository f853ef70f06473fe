/*
 * Construction sets the global localer, reads the whole settings asset into memory, parses it as
 * JSON and builds the current event from it, then publishes itself as the static instance. Any
 * read or parse failure becomes an IllegalStateException, and the instance is then not published.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;

import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Holds the app's events; the current one is built from assets/settings.json.
 */
public class QMMultiEventManager {

    private static QMMultiEventManager sInstance;

    private final QMQuickEvent mCurrentQuickEvent;

    public QMMultiEventManager(Context context) {
        Localer localer = new Localer(context.getApplicationContext());
        L.setLocaler(localer);
        try (InputStream in = context.getAssets().open("settings.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; each chunk of up to
            // 4096 bytes is copied as it is read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 only after the whole file is in, so a multi-byte
            // character split across two chunks still decodes correctly.
            mCurrentQuickEvent = new QMQuickEvent(context, new JSONObject(out.toString("UTF-8")), localer);
        } catch (Exception e) {
            throw new IllegalStateException("The settings file can't be read", e);
        }
        // Set last, after the event is built, so getInstance returns null until a constructor call
        // has finished.
        sInstance = this;
    }

    public static QMMultiEventManager getInstance() {
        return sInstance;
    }

    public QMQuickEvent getCurrentQuickEvent() {
        return mCurrentQuickEvent;
    }
}
