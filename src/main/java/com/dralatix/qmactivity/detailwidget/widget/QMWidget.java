package com.dralatix.qmactivity.detailwidget.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.core.QMContext;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.qmstylesheet.QMStyleSheet;

/**
 * Base of the widgets a detail screen is built from. A widget may be created off the main thread
 * (helpers build them while loading); its view is made later on the main thread, in this order
 * (QMWidgetSection, QMPageDetailsViewFragment):
 * <ol>
 * <li>{@link #createView(ViewGroup, LayoutInflater)} inflates {@link #getLayout()} without
 * attaching it to the parent, remembers it ({@link #getView()}) and returns it;</li>
 * <li>{@link #setupView(View)} gives the view a {@link ViewHolder} as its tag (from
 * {@link #createWidgetViewHolder()}) unless it already has one, and sets the content
 * description; subclasses call super, then look up their child views;</li>
 * <li>{@link #styleView()} applies colours and sizes (nothing here);</li>
 * <li>{@link #bindView(View)} puts the data into the views.</li>
 * </ol>
 * A subclass that inflates its view some other way calls {@link #updateView(View)} with it;
 * {@link #updateView(View)} also hands the widget a recycled row view instead of createView. The
 * constructor's Context may be null: createView then takes the view's.
 */
public abstract class QMWidget {

    protected Context mContext;
    protected QMContext qmContext;
    protected QMStyleSheet styleSheet;
    protected String mContentDescription;
    protected View mView;

    public QMWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet, String contentDescription) {
        mContext = context;
        this.qmContext = qmContext;
        this.styleSheet = styleSheet;
        mContentDescription = contentDescription;
    }

    /**
     * The layout createView inflates.
     */
    protected abstract int getLayout();

    public View createView(ViewGroup parent, LayoutInflater inflater) {
        updateView(inflater.inflate(getLayout(), parent, false));
        if (mContext == null) {
            mContext = mView.getContext();
        }
        return mView;
    }

    /**
     * Makes view the widget's view.
     */
    public void updateView(View view) {
        mView = view;
    }

    /**
     * The holder setupView stores as the view's tag; the base one looks children up on demand.
     */
    public ViewHolder createWidgetViewHolder() {
        return new ViewHolder();
    }

    public void setupView(View view) {
        if (!(view.getTag() instanceof ViewHolder)) {
            ViewHolder viewHolder = createWidgetViewHolder();
            viewHolder.putParent(view);
            view.setTag(viewHolder);
        }
        if (!TextUtils.isEmpty(mContentDescription)) {
            view.setContentDescription(mContentDescription);
        }
    }

    public void styleView() {
    }

    public abstract void bindView(View view);

    public View getView() {
        return mView;
    }
}
