package com.dralatix.qmactivity.detailwidget.section;

import android.view.View;

import com.dralatix.qmactivity.detailwidget.widget.QMWidget;

/**
 * A group of widgets shown as one block (one row of a details list). Its view is made on the main
 * thread in this order: createView, setupView(getView()), bindView.
 */
public interface QMWidgetSectionInterface {

    void addWidget(QMWidget widget);

    void createView();

    View getView();

    void setupView(View view);

    void bindView();
}
