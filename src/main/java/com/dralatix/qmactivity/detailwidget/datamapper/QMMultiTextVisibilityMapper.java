package com.dralatix.qmactivity.detailwidget.datamapper;

import java.util.Hashtable;

/**
 * Which of a multi-text widget's views ("Text1", "Text2", ...) are shown. A key never set is shown.
 */
public class QMMultiTextVisibilityMapper {

    private final Hashtable<String, Boolean> mVisibility = new Hashtable<String, Boolean>();

    public void setVisibility(String key, boolean visible) {
        mVisibility.put(key, visible);
    }

    public boolean isVisible(String key) {
        Boolean visible = mVisibility.get(key);
        return visible == null || visible;
    }
}
