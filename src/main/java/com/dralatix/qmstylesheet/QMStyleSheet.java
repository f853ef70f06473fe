/*
 * Wraps the style JSON object and answers each colour, size or flag with the settings value or a
 * built-in default, read afresh on every call. A null object is replaced by an empty one, so every
 * getter then returns its default.
 */
package com.dralatix.qmstylesheet;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * The event's colours and sizes, read from the "styleSheet" object of the settings file.
 */
public class QMStyleSheet {

    private final JSONObject mStyle;

    public QMStyleSheet(JSONObject style) {
        mStyle = style == null ? new JSONObject() : style;
    }

    /**
     * Color.parseColor takes forms such as "#RRGGBB" and throws IllegalArgumentException for text
     * it can't parse, so a bad settings value fails at the getter call, not at construction.
     */
    private int color(String key, String fallback) {
        return Color.parseColor(mStyle.optString(key, fallback));
    }

    public int getTitleColor() {
        return color("titleColor", "#212121");
    }

    public int getSubtitleColor() {
        return color("subtitleColor", "#616161");
    }

    public int getHeaderBarColor() {
        return color("headerBarColor", "#1565C0");
    }

    public int getHeaderTitleColor() {
        return color("headerTitleColor", "#FFFFFF");
    }

    public int getBackgroundColor() {
        return color("backgroundColor", "#FFFFFF");
    }

    public int getPhotoViewBackgroundColor() {
        return color("photoViewBackgroundColor", "#000000");
    }

    public float getDefaultTextSize() {
        // A missing or non-numeric value gives 14.
        return (float) mStyle.optDouble("defaultTextSize", 14);
    }

    public boolean isThemeTransparent() {
        return mStyle.optBoolean("themeTransparent", false);
    }

    /**
     * File name of the main background image in the Artifacts folder, or null.
     */
    public String getMainBackground() {
        // An empty string counts as absent, so both a missing key and "" give null.
        String background = mStyle.optString("mainBackground", "");
        return background.isEmpty() ? null : background;
    }
}
