/*
 * Holds the text keys and static look-ups that go through one shared Localer. setLocaler must run
 * before any getString, since both look-ups use sLocaler without a null check. Each constant's
 * value equals its own name, which is what Localer matches against string resource names.
 */
package com.dralatix.quickstart.localization;

import android.content.Context;

/**
 * The keys of the localized texts (each the name of a string resource) and static look-ups over
 * the Localer that the application sets.
 */
public class L {

    /**
     * Process-wide; a later setLocaler call replaces it for every caller.
     */
    private static Localer sLocaler;

    /**
     * A key with no string resource of that name comes back from getString(key) unchanged, so a
     * missing ALERT_APPLICATION_ERROR resource shows the text "ALERT_APPLICATION_ERROR".
     */
    public static final String ALERT_APPLICATION_ERROR = "ALERT_APPLICATION_ERROR";
    public static final String ALERT_BEACON_DISABLED = "ALERT_BEACON_DISABLED";
    public static final String ALERT_BEACON_ENABLED = "ALERT_BEACON_ENABLED";
    public static final String ALERT_CHECK_IN_CLOSED_MESSAGE = "ALERT_CHECK_IN_CLOSED_MESSAGE";
    public static final String ALERT_CHECK_IN_CLOSED_TITLE = "ALERT_CHECK_IN_CLOSED_TITLE";
    public static final String ALERT_CHECK_IN_NOT_OPENED_MESSAGE = "ALERT_CHECK_IN_NOT_OPENED_MESSAGE";
    public static final String ALERT_CHECK_IN_NOT_OPENED_TITLE = "ALERT_CHECK_IN_NOT_OPENED_TITLE";
    public static final String ALERT_CHECK_IN_REFRESH_MESSAGE = "ALERT_CHECK_IN_REFRESH_MESSAGE";
    public static final String ALERT_CHECK_IN_REFRESH_TITLE = "ALERT_CHECK_IN_REFRESH_TITLE";
    public static final String ALERT_CHECK_IN_TITLE = "ALERT_CHECK_IN_TITLE";
    public static final String ALERT_COMMENT_CLOSE_WITHOUT_SAVING_MESSAGE = "ALERT_COMMENT_CLOSE_WITHOUT_SAVING_MESSAGE";
    public static final String ALERT_COMMENT_EMPTY_MESSAGE = "ALERT_COMMENT_EMPTY_MESSAGE";
    public static final String ALERT_CONNECTION_ERROR_MESSAGE = "ALERT_CONNECTION_ERROR_MESSAGE";
    public static final String ALERT_DUPLICATE_CHECK_IN_MESSAGE = "ALERT_DUPLICATE_CHECK_IN_MESSAGE";
    public static final String ALERT_EMPTY_CODE_SUBMIT = "ALERT_EMPTY_CODE_SUBMIT";
    public static final String ALERT_INVALID_CODE = "ALERT_INVALID_CODE";
    public static final String ALERT_LOCATION_DISABLED = "ALERT_LOCATION_DISABLED";
    public static final String ALERT_LOCATION_ENABLED = "ALERT_LOCATION_ENABLED";
    public static final String ALERT_NO_CONNECTION_MESSAGE = "ALERT_NO_CONNECTION_MESSAGE";
    /**
     * Changing a constant's value needs the matching string resource renamed too, else the raw key
     * is shown.
     */
    public static final String BUTTON_CANCEL = "BUTTON_CANCEL";
    public static final String BUTTON_CHECK_IN = "BUTTON_CHECK_IN";
    public static final String BUTTON_DONT_SHOW_AGAIN = "BUTTON_DONT_SHOW_AGAIN";
    public static final String BUTTON_LIKE = "BUTTON_LIKE";
    public static final String BUTTON_OK = "BUTTON_OK";
    public static final String BUTTON_SCAN_QR = "BUTTON_SCAN_QR";
    public static final String BUTTON_YES_CHECK_IN = "BUTTON_YES_CHECK_IN";
    public static final String LABEL_CHECKED_IN = "LABEL_CHECKED_IN";
    public static final String LABEL_EMPTY_SESSION_CHECK_IN_TITLE = "LABEL_EMPTY_SESSION_CHECK_IN_TITLE";
    public static final String LABEL_GAME_YOU = "LABEL_GAME_YOU";
    public static final String LABEL_LIKE = "LABEL_LIKE";
    public static final String LABEL_LIKES = "LABEL_LIKES";
    public static final String LABEL_OR = "LABEL_OR";
    public static final String LABEL_PHOTO_SHARE = "LABEL_PHOTO_SHARE";
    public static final String LABEL_SESSION_CHECK_IN_HEADER = "LABEL_SESSION_CHECK_IN_HEADER";
    public static final String LABEL_SESSION_CHECK_IN_HEADER_PIN = "LABEL_SESSION_CHECK_IN_HEADER_PIN";
    public static final String LABEL_SESSION_CHECK_IN_HEADER_QR = "LABEL_SESSION_CHECK_IN_HEADER_QR";
    public static final String LABEL_SWITCH_SESSIONS_ALERT_MESSAGE = "LABEL_SWITCH_SESSIONS_ALERT_MESSAGE";
    public static final String LABEL_SWITCH_SESSIONS_ALERT_TITLE = "LABEL_SWITCH_SESSIONS_ALERT_TITLE";
    public static final String LABEL_TITLE_COMMENT = "LABEL_TITLE_COMMENT";
    public static final String LABEL_TITLE_COMMENTS = "LABEL_TITLE_COMMENTS";
    public static final String LABEL_TITLE_LIKES = "LABEL_TITLE_LIKES";
    public static final String LABEL_TYPE_A_COMMENT = "LABEL_TYPE_A_COMMENT";

    public static void setLocaler(Localer localer) {
        sLocaler = localer;
    }

    public static String getString(String key) {
        // Throws NullPointerException if setLocaler has not run yet.
        return sLocaler.getString(key);
    }

    /**
     * The text with {0} filled from value; a key without a text gives value itself.
     */
    public static String getString(String key, String value) {
        // findString is checked first because Localer.getString(key, args) would format the key
        // itself when the resource is missing; here the caller's value is returned instead.
        String text = sLocaler.findString(key);
        // Example: a resource text "{0} likes" with value "12" gives "12 likes" through
        // MessageFormat; with no resource the result is just "12".
        return text == null ? value : sLocaler.getString(key, value);
    }
}
