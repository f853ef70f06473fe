package com.dralatix.qmactivity.detailwidget.section;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dralatix.qmactivity.detailwidget.widget.QMWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * The widgets added, stacked top to bottom in a vertical LinearLayout in the order they were
 * added.
 */
public class QMWidgetSection implements QMWidgetSectionInterface {

    protected Context mContext;
    protected final List<QMWidget> mWidgets = new ArrayList<>();
    protected LinearLayout mView;

    public QMWidgetSection(Context context) {
        mContext = context;
    }

    @Override
    public void addWidget(QMWidget widget) {
        mWidgets.add(widget);
    }

    /**
     * Builds the section's layout and each widget's view in it.
     */
    @Override
    public void createView() {
        mView = new LinearLayout(mContext);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (QMWidget widget : mWidgets) {
            widget.createView(mView, inflater);
            mView.addView(widget.getView());
        }
    }

    @Override
    public View getView() {
        return mView;
    }

    /**
     * Sets up and styles each widget's view.
     */
    @Override
    public void setupView(View view) {
        for (QMWidget widget : mWidgets) {
            widget.setupView(widget.getView());
            widget.styleView();
        }
    }

    @Override
    public void bindView() {
        for (QMWidget widget : mWidgets) {
            widget.bindView(widget.getView());
        }
    }
}
