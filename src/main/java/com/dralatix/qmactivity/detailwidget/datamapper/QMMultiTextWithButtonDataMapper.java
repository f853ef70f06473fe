package com.dralatix.qmactivity.detailwidget.datamapper;

import java.util.Hashtable;

/**
 * The texts of a multi-text widget with a button, by view key ("Text1", "Text2", ...).
 */
public class QMMultiTextWithButtonDataMapper {

    private final Hashtable<String, String> mData;

    /**
     * @param data the text of each key
     * @param textColors unused (the one caller passes null)
     * @param textSizes unused (the one caller passes null)
     */
    public QMMultiTextWithButtonDataMapper(Hashtable<String, String> data, Object textColors, Object textSizes) {
        mData = data;
    }

    /**
     * The key's text, or null when it has none.
     */
    public String getText(String key) {
        return mData.get(key);
    }
}
