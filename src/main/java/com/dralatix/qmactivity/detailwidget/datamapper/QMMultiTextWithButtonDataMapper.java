package com.dralatix.qmactivity.detailwidget.datamapper;

import java.util.Hashtable;

/**
 * The texts of a multi-text widget with a button, by view key ("Text1", "Text2", ...), with
 * optional per-key text colours and sizes that replace the style sheet's.
 */
public class QMMultiTextWithButtonDataMapper {

    private final Hashtable<String, String> mData;
    private final Hashtable<String, Integer> mTextColors;
    private final Hashtable<String, Float> mTextSizes;

    /**
     * @param data the text of each key
     * @param textColors the colour of each key's text, or null for the style sheet's
     * @param textSizes the size (sp) of each key's text, or null for the style sheet's
     */
    public QMMultiTextWithButtonDataMapper(Hashtable<String, String> data, Hashtable<String, Integer> textColors,
                                           Hashtable<String, Float> textSizes) {
        mData = data;
        mTextColors = textColors;
        mTextSizes = textSizes;
    }

    /**
     * The key's text, or null when it has none.
     */
    public String getText(String key) {
        return mData == null ? null : mData.get(key);
    }

    public int getTextColor(String key, int defaultColor) {
        Integer color = mTextColors == null ? null : mTextColors.get(key);
        return color == null ? defaultColor : color;
    }

    public float getTextSize(String key, float defaultSize) {
        Float size = mTextSizes == null ? null : mTextSizes.get(key);
        return size == null ? defaultSize : size;
    }
}
