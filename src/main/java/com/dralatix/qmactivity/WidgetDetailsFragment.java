/*
 * Takes its detail helper from the component and gives the helper this fragment. It sends the
 * check-in helper two things: a scanned QR code, submitted as the check-in code, and the OK of its
 * alert dialog. With any other helper these results are dropped.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.sessioncheckin.view.SessionCheckInViewFragmentHelper;
import com.dralatix.qmactivity.detailwidget.QMDetailViewFragmentHelper;
import com.dralatix.qmactivity.detailwidget.QMDetailsViewFragment;

/**
 * A detail screen driven by its component's helper (getDetailFragmentInterface()). The helper's
 * sections load off the main thread. The check-in helper's QR button opens an external scanner,
 * whose result is submitted as the code, and its alert's OK comes back here.
 */
public class WidgetDetailsFragment extends QMDetailsViewFragment
        implements ButtonActionProvider, AlertDialogFragmentListener {

    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
    /**
     * Matched in onActivityResult so that only the result of this scan request is read as a code.
     */
    static final int REQUEST_SCAN = 600;

    public QMDetailViewFragmentHelper getHelper() {
        return mDetailViewFragmentHelper;
    }

    @Override
    protected void initData() {
        super.initData();
        // QMFragment.onActivityCreated runs initData before initUI, so the helper and its fragment
        // link are in place before any UI step uses them.
        mDetailViewFragmentHelper = qmComponent.getDetailFragmentInterface();
        mDetailViewFragmentHelper.setFragment(this);
    }

    @Override
    public void onButtonClicked() {
        startActivityForResult(new Intent(ACTION_SCAN), REQUEST_SCAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, a result with no Intent, or a helper other than the check-in one is
        // ignored. Otherwise the scanned text goes to the submit callback as the code, with null
        // for the callback's other arguments.
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK && data != null
                && mDetailViewFragmentHelper instanceof SessionCheckInViewFragmentHelper) {
            ((SessionCheckInViewFragmentHelper) mDetailViewFragmentHelper).getSubmitCallback(null)
                    .done(data.getStringExtra(EXTRA_SCAN_RESULT), null);
        }
    }

    @Override
    public void onPositiveButtonClicked(int dialogId, Bundle data) {
        // Only the check-in helper gets the alert's OK with its dialog id and data; the negative
        // button does nothing for any helper.
        if (mDetailViewFragmentHelper instanceof SessionCheckInViewFragmentHelper) {
            ((SessionCheckInViewFragmentHelper) mDetailViewFragmentHelper)
                    .onAlertDialogOkButtonClicked(dialogId, data);
        }
    }

    @Override
    public void onNegativeButtonClicked(int dialogId, Bundle data) {
    }
}
