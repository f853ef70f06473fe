package com.dralatix.quickstart.localization;

import java.util.Locale;

/**
 * The language the event's texts and dates are shown in: the device's.
 */
public class QMEventLocaleManager {

    public Locale getSelectedLanguage() {
        return Locale.getDefault();
    }
}
