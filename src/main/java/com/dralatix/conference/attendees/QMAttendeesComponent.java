/*
 * Component for the event's attendees: it builds one AttendeeDAO over the event when constructed
 * and hands that same DAO out, so callers share it instead of making their own.
 */
package com.dralatix.conference.attendees;

import android.content.Context;

import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.core.dagger.Injector;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * The event's attendees, read from the attendees table.
 */
public class QMAttendeesComponent extends QMComponentBase {

    /**
     * Returned by the static getComponentKey, so the key is known without an instance.
     */
    private static final String COMPONENT_KEY = "attendees";

    private final AttendeeDAO mAttendeeDAO;

    public QMAttendeesComponent(Context applicationContext, QMQuickEvent qmQuickEvent, Injector injector) {
        super(applicationContext, qmQuickEvent, injector);
        mAttendeeDAO = new AttendeeDAO(qmQuickEvent);
    }

    public static String getComponentKey() {
        return COMPONENT_KEY;
    }

    public AttendeeDAO getQPAttendeeDAO() {
        return mAttendeeDAO;
    }
}
