package com.dralatix.qmactivity.detailwidget.widget.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.core.QMContext;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.parker17.R;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.localization.Localer;

/**
 * Shows an adapter's rows under an optional title. Expanded, every row is laid out in a vertical
 * LinearLayout (for a widget that is itself a row of a details list) and laid out again when the
 * adapter's data changes; otherwise the rows scroll in a ListView.
 */
public class QMBaseListWidget<T extends ListAdapter> extends QMWidget {

    protected T mAdapter;
    protected Localer mLocaler;
    protected String mTitle;
    protected boolean mExpanded;

    private TextView mTitleTextView;
    private LinearLayout mRowsLayout;
    private ListView mListView;
    private DataSetObserver mRowsObserver;

    public QMBaseListWidget(Context context, QMContext qmContext, T adapter, QMStyleSheet styleSheet,
                            Localer localer, String title, String contentDescription, boolean expanded) {
        super(context, qmContext, styleSheet, contentDescription);
        mAdapter = adapter;
        mLocaler = localer;
        mTitle = title;
        mExpanded = expanded;
    }

    @Override
    protected int getLayout() {
        return R.layout.qm_base_list_widget;
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        mTitleTextView = (TextView) viewHolder.get(R.id.baseListTitle);
        mRowsLayout = (LinearLayout) viewHolder.get(R.id.baseListRows);
        mListView = (ListView) viewHolder.get(R.id.baseListView);
    }

    @Override
    public void styleView() {
        super.styleView();
        mTitleTextView.setTextColor(styleSheet.getTitleColor());
    }

    @Override
    public void bindView(View view) {
        mTitleTextView.setText(mTitle);
        mTitleTextView.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
        mRowsLayout.setVisibility(mExpanded ? View.VISIBLE : View.GONE);
        mListView.setVisibility(mExpanded ? View.GONE : View.VISIBLE);
        if (mExpanded) {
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
        } else {
            mListView.setAdapter(mAdapter);
        }
    }

    private void layOutRows() {
        mRowsLayout.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mRowsLayout.addView(mAdapter.getView(i, null, mRowsLayout));
        }
    }
}
