package com.dralatix.qmactivity.detailwidget.action;

import android.content.Context;
import android.view.View;

/**
 * What a widget does when one of its views is tapped. The widget calls click with the tapped view
 * and itself.
 *
 * @param <W> the widget type the action is given
 */
public abstract class QMWidgetAction<W> {

    // Private, so anonymous subclasses keep seeing the fields of the class that creates them.
    private final Context mActionContext;
    private final Object mActionData;

    /**
     * @param context the context the action runs in
     * @param data the object the action is about, or null
     */
    public QMWidgetAction(Context context, Object data) {
        mActionContext = context;
        mActionData = data;
    }

    public abstract void click(View view, W widget);
}
