/*
 * Adds an empty state to the base list widget. The base class lays out one row per adapter item in
 * its rows layout; this class adds a placeholder image and a title that are shown only when the
 * adapter has no items. setupView looks up the empty-state views after the base has found the rows
 * layout, and bindView first lets the base lay out rows and register its observer, then fills and
 * toggles the empty state.
 */
package com.dralatix.qmactivity.detailwidget.widget.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.core.QMContext;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.parker17.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.localization.Localer;

/**
 * An expanded list of the adapter's rows; when the adapter has none, a placeholder image with an
 * empty title instead.
 *
 * @param <T> the type of the adapter's items
 */
public class QMListWidgetWithBackground<T> extends QMBaseListWidget<ArrayAdapter<T>> {

    private final Drawable mPlaceholderDrawable;
    private final String mEmptyTitle;

    /**
     * Looked up in setupView; null until then.
     */
    private View mEmptyView;
    private ImageView mPlaceholderView;
    private TextView mEmptyTitleView;

    /**
     * emptyMessage and title are unused (the one caller passes null and "").
     */
    public QMListWidgetWithBackground(Context context, QMContext qmContext, ArrayAdapter<T> adapter, QMStyleSheet styleSheet,
                                      Localer localer, Drawable placeholderDrawable, String emptyTitle, String emptyMessage,
                                      String title, String contentDescription) {
        super(context, qmContext, adapter, styleSheet, localer, title, contentDescription, true);
        mPlaceholderDrawable = placeholderDrawable;
        mEmptyTitle = emptyTitle;
    }

    @Override
    protected int getLayout() {
        return R.layout.widget_list_with_background;
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        mEmptyView = viewHolder.get(R.id.widgetListEmpty);
        mPlaceholderView = (ImageView) viewHolder.get(R.id.widgetListPlaceholder);
        mEmptyTitleView = (TextView) viewHolder.get(R.id.widgetListEmptyTitle);
    }

    @Override
    public void styleView() {
        super.styleView();
        mEmptyTitleView.setTextColor(styleSheet.getTitleColor());
    }

    @Override
    public void bindView(View view) {
        // super.bindView lays out the rows and, the first time only, registers the data observer.
        super.bindView(view);
        mPlaceholderView.setImageDrawable(mPlaceholderDrawable);
        mEmptyTitleView.setText(mEmptyTitle);
        // Checked at bind time: with 0 items the empty view shows, with 3 it is gone. The base
        // class's data observer lays out rows only, so this visibility changes on the next
        // bindView.
        mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
