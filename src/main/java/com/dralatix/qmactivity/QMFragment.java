package com.dralatix.qmactivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.core.QMContext;
import com.dralatix.parker17.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.Localer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Base of the app's fragments. onCreateView inflates getFragmentLayout() into mView; once the
 * activity exists the event's fields and the component named by the "component_id" argument are
 * filled, then initData() and initUI() run. Subclasses decide when to call setupFragment,
 * styleViews and bindContents.
 */
public abstract class QMFragment extends Fragment {

    protected View mView;
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected QMQuickEvent qmQuickEvent;
    protected QMContext qmContext;
    protected QMStyleSheet styleSheet;
    protected Localer localer;
    protected QMComponentBase qmComponent;
    protected QMFragmentManager mQMFragmentManager = new QMFragmentManager(this);
    protected Target mTarget;

    protected abstract int getFragmentLayout();

    protected abstract void styleViews();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(providesOptionsMenu());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        mView = inflater.inflate(getFragmentLayout(), container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        qmQuickEvent = QMMultiEventManager.getInstance().getCurrentQuickEvent();
        qmContext = qmQuickEvent.getQMContext();
        styleSheet = qmQuickEvent.getStyleSheet();
        localer = qmQuickEvent.getLocaler();
        qmComponent = findComponent(getArguments(), qmQuickEvent);
        initData();
        initUI();
    }

    /**
     * The component whose id is the "component_id" argument, or null.
     */
    static QMComponentBase findComponent(Bundle args, QMQuickEvent quickEvent) {
        String componentId = args == null ? null : args.getString("component_id");
        if (componentId != null) {
            for (QMComponentBase component : quickEvent.getQMComponentsByKey().values()) {
                if (componentId.equals(component.getComponentId())) {
                    return component;
                }
            }
        }
        return null;
    }

    protected void initData() {
    }

    protected void initUI() {
    }

    protected void setupFragment(View view) {
    }

    protected void bindContents() {
    }

    protected boolean providesOptionsMenu() {
        return false;
    }

    /**
     * Reloads what the screen shows; subclasses that load data override it.
     */
    public void refresh() {
    }

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public void invalidateOptionsMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Shows the menu's item titles in the style sheet's header title colour.
     */
    protected void updateOptionsMenuTitle(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            SpannableString title = new SpannableString(item.getTitle());
            title.setSpan(new ForegroundColorSpan(styleSheet.getHeaderTitleColor()), 0, title.length(), 0);
            item.setTitle(title);
        }
    }

    public void requestReturnToPreviousState() {
        mQMFragmentManager.requestReturnToPreviousState();
    }

    /**
     * Shows or hides the layout's loadingProgressBar, when the layout has one.
     */
    public void setLoadingProgressBarVisible(boolean visible) {
        View progressBar = mView == null ? null : mView.findViewById(R.id.loadingProgressBar);
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The Picasso target that puts a loaded background image behind mView. It is kept in mTarget
     * because Picasso holds targets weakly.
     */
    protected Target getBackgroundQPicTarget() {
        if (mTarget == null) {
            mTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    mView.setBackground(new BitmapDrawable(getResources(), bitmap));
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
        }
        return mTarget;
    }

    public QMQuickEvent getQMQuickEvent() {
        return qmQuickEvent;
    }

    public QMStyleSheet getStyleSheet() {
        return styleSheet;
    }

    // Analytics hooks: what a screen reports when it becomes active.
    public boolean shouldReportFragmentIsActiveAnalytics() {
        return true;
    }

    protected String getAnalyticsViewKey() {
        return null;
    }

    public String[] getAnalyticsParams() {
        return null;
    }
}
