package com.dralatix.quickstart.localization;

import android.content.Context;

import java.text.MessageFormat;

/**
 * Reads the localized texts. A key is the name of a string resource; an unknown key gives the key
 * itself.
 */
public class Localer {

    private final Context mContext;

    public Localer(Context context) {
        mContext = context;
    }

    public String getString(String key) {
        String text = findString(key);
        return text == null ? key : text;
    }

    /**
     * The text with its {0}, {1}, ... placeholders filled from args.
     */
    public String getString(String key, Object... args) {
        return MessageFormat.format(getString(key), args);
    }

    String findString(String key) {
        int id = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
        return id == 0 ? null : mContext.getString(id);
    }
}
