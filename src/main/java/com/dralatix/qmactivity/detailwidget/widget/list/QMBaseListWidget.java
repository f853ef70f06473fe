package com.dralatix.qmactivity.detailwidget.widget.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.dralatix.core.QMContext;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.parker17.R;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.localization.Localer;

/**
 * Lays out every row of an adapter in a vertical LinearLayout (the widget is itself a row of a
 * details list) and lays them out again when the adapter's data changes.
 */
public class QMBaseListWidget<T extends ListAdapter> extends QMWidget {

    protected T mAdapter;

    private LinearLayout mRowsLayout;
    private DataSetObserver mRowsObserver;

    /**
     * localer, title and expanded are unused (the callers pass their localer, "" and true).
     */
    public QMBaseListWidget(Context context, QMContext qmContext, T adapter, QMStyleSheet styleSheet,
                            Localer localer, String title, String contentDescription, boolean expanded) {
        super(context, qmContext, styleSheet, contentDescription);
        mAdapter = adapter;
    }

    @Override
    protected int getLayout() {
        return R.layout.qm_base_list_widget;
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        mRowsLayout = (LinearLayout) ((ViewHolder) view.getTag()).get(R.id.baseListRows);
    }

    @Override
    public void bindView(View view) {
        layOutRows();
        if (mRowsObserver == null) {
            mRowsObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    layOutRows();
                }

                @Override
                public void onInvalidated() {
                    layOutRows();
                }
            };
            mAdapter.registerDataSetObserver(mRowsObserver);
        }
    }

    private void layOutRows() {
        mRowsLayout.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mRowsLayout.addView(mAdapter.getView(i, null, mRowsLayout));
        }
    }
}
