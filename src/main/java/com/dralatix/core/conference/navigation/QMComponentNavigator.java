package com.dralatix.core.conference.navigation;

import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * Finds the way into one of the event's components.
 */
public class QMComponentNavigator {

    private final QMQuickEvent mQuickEvent;

    public QMComponentNavigator(QMQuickEvent qmQuickEvent) {
        mQuickEvent = qmQuickEvent;
    }
}
