package com.dralatix.qmactivity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMMultiEventManager;

/**
 * Base of the app's dialog fragments: once the activity exists, mContext and the event's style
 * sheet are filled and initUI() runs. Subclasses inflate mView in onCreateView.
 */
public abstract class QMDialogFragment extends DialogFragment {

    protected View mView;
    protected Context mContext;
    private QMStyleSheet mStyleSheet;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        mStyleSheet = QMMultiEventManager.getInstance().getCurrentQuickEvent().getStyleSheet();
        initUI();
    }

    protected void initUI() {
    }

    protected void setupFragment(View view) {
    }

    protected void bindContents() {
    }

    public QMStyleSheet getStyleSheet() {
        return mStyleSheet;
    }
}
