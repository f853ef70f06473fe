package com.dralatix.qmactivity.detailwidget;

import com.dralatix.core.database.QMObject;

/**
 * A detail helper that also says whether its screen has an options menu and gives the object
 * for an id.
 */
public abstract class QMDetailViewFragmentHelper2 extends QMDetailViewFragmentHelper {

    public abstract boolean hasOptionsMenu();

    public abstract QMObject getQMObject(long id);
}
