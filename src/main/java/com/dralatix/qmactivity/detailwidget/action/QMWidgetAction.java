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

    /**
     * Both arguments are unused (the callers pass their context and null).
     */
    public QMWidgetAction(Context context, Object data) {
    }

    public abstract void click(View view, W widget);
}
