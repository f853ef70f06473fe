package com.dralatix.qmactivity.detailwidget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.ArrayList;

/**
 * A details list: each row is one section's view. A section builds its view the first time its
 * row is shown and keeps it, so rows are never recycled into other sections.
 */
public class QMWidgetAdapter extends QMArrayViewHolderAdapter2<QMWidgetSectionInterface> {

    public QMWidgetAdapter(Context context, QMQuickEvent qmQuickEvent, ArrayList<QMWidgetSectionInterface> sections) {
        super(context, sections);
    }

    @Override
    public int getItemViewType(int position) {
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QMWidgetSectionInterface section = getItem(position);
        if (section.getView() == null) {
            section.createView();
            section.setupView(section.getView());
            section.bindView();
        }
        return section.getView();
    }
}
