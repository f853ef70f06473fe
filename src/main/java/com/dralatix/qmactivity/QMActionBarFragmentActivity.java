package com.dralatix.qmactivity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.dralatix.core.QMContext;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * Base of the app's screens: onCreate finds the component named by the "component_id" extra;
 * subclasses set their layout, then call setupActivity, bindContents and styleViews. Up finishes
 * the screen.
 */
public abstract class QMActionBarFragmentActivity extends FragmentActivity {

    protected QMContext qmContext;
    protected QMComponentBase qmComponent;

    protected abstract void bindContents();

    protected abstract void styleViews();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMQuickEvent qmQuickEvent = QMMultiEventManager.getInstance().getCurrentQuickEvent();
        qmContext = qmQuickEvent.getQMContext();
        qmComponent = QMFragment.findComponent(getIntent().getExtras(), qmQuickEvent);
    }

    /**
     * Titles the screen from the "activity_title" extra and shows Up in the action bar.
     */
    protected void setupActivity() {
        String title = getIntent().getStringExtra("activity_title");
        if (title != null) {
            setTitle(title);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Refreshes every fragment of the screen.
     */
    public void refresh() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof QMFragment) {
                ((QMFragment) fragment).refresh();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean shouldReportScreenIsActiveAnalytics() {
        return true;
    }
}
