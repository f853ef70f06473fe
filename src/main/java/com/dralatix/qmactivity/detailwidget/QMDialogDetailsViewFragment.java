/*
 * Dialog form of the detail screen: rather than using a list adapter, it builds each widget
 * section's view directly and appends it to the activityMain container of the page detail layout.
 * Subclasses supply the sections through getWidgetSections and set mDetailObject, which is
 * invalidated on destroy.
 */
package com.dralatix.qmactivity.detailwidget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.core.database.QMObject;
import com.dralatix.parker17.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.qmstylesheet.QMStyleSheet;

import java.util.ArrayList;
import java.util.List;

public abstract class QMDialogDetailsViewFragment extends QMDialogFragment {

    protected QMDetailViewFragmentHelper mDetailViewFragmentHelper;
    protected QMObject mDetailObject;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the fragment framework adds the
        // returned view itself.
        mView = inflater.inflate(getFragmentLayout(), container, false);
        return mView;
    }

    @Override
    protected void initUI() {
        super.initUI();
        setupFragment(mView);
        bindContents();
        // getView must already be non-null here, so initUI has to run after onCreateView.
        final ViewGroup parentView = (ViewGroup ) getView().findViewById(R.id.activityMain);
        final List<QMWidgetSectionInterface> widgets = getWidgetSections(mContext, getStyleSheet(), mDetailObject, getFragmentManager());
        // Each section creates its view before getView, setup and bind are called, and is added to
        // the container only after binding.
        for (QMWidgetSectionInterface widget : widgets){
            widget.createView();
            View convertView = widget.getView();
            widget.setupView(convertView);
            widget.bindView(); 
            parentView.addView(convertView);
        }
    }
    
    @Override
    public void onDestroy() {
        if (mDetailObject != null) {
            mDetailObject.invalidate();
        }
        super.onDestroy();
    }

    /**
     * Returns the sections to show for the detail object; each one is added
     * to the dialog's main layout in order.
     */
    protected abstract ArrayList<QMWidgetSectionInterface> getWidgetSections(Context context, QMStyleSheet styleSheet,
            QMObject detailObject, FragmentManager fragmentManager);

    protected int getFragmentLayout() {
        return R.layout.qm_page_detail_fragment;
    }
     
}
