package com.dralatix.conference.social.widgetInterface;

import com.dralatix.conference.social.model.QMSocialStatusObject;

/**
 * The screen that hosts a social widget: it names the target component and hands over the status
 * object the widget shows and changes.
 */
public interface QMSocialWidgetInterface {

    /**
     * "Gallery", "Events", "Speakers" or "Exhibitors"; never null.
     */
    String getTargetComponentName();

    QMSocialStatusObject getSocialStatusObject();

    /**
     * Called after a like reached the server; may run off the main thread.
     */
    void updateView();
}
