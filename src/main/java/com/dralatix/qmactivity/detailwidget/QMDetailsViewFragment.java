/*
 * List fragment for detail screens whose loader asks the helper for widget sections and attaches
 * the adapter once loading ends. getLoaderContents dereferences mDetailViewFragmentHelper, so a
 * subclass must set it before the loader runs. initUI sets up, styles and binds views in that
 * order, and onDestroy releases the detail object and the helper's cursors and objects.
 */
package com.dralatix.qmactivity.detailwidget;

import android.widget.AdapterView;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.loader.helper.ArrayViewHolderListLoaderHelperImpl2;
import com.dralatix.core.loader.helper.ListAdapterLoaderHelper;
import com.dralatix.core.tools.file.QMFileManager;
import com.dralatix.core.tools.file.QMFileManagerCore;
import com.dralatix.parker17.R;
import com.dralatix.qmactivity.QMClassicListLoaderFragment2;
import com.dralatix.qmactivity.detailwidget.adapter.QMWidgetAdapter;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;

import java.util.ArrayList;

/**
 * Base list fragment for details screens. The list sections are built by
 * mDetailViewFragmentHelper for mDetailObject and shown through a {@link QMWidgetAdapter}.
 */
public abstract class QMDetailsViewFragment extends QMClassicListLoaderFragment2<QMArrayViewHolderAdapter2<QMWidgetSectionInterface>, ArrayList<QMWidgetSectionInterface>> {

	protected QMDetailViewFragmentHelper mDetailViewFragmentHelper;
	protected QMObject mDetailObject;

	protected void initUI() {
		super.initUI();
		setupFragment(mView);
		styleViews();
		bindContents();
	}

	@Override
	public void onDestroy() {
		// Both releases run before super.onDestroy, and each is null-checked because either field
		// may still be unset.
		if (mDetailObject != null) {
			mDetailObject.invalidate();
		}
		if (mDetailViewFragmentHelper != null) {
			mDetailViewFragmentHelper.closeCursors();
			mDetailViewFragmentHelper.closeObjects();
		}
		super.onDestroy();
	}

	/**
	 * Creates the adapter that shows the loaded widget sections.
	 */
	protected QMArrayViewHolderAdapter2<QMWidgetSectionInterface> createListAdapter(
			ArrayList<QMWidgetSectionInterface> sections) {
		return new QMWidgetAdapter(mContext, getQMQuickEvent(), sections);

	}

	@Override
	public ArrayList<QMWidgetSectionInterface> getLoaderContents() {
		return mDetailViewFragmentHelper
				.getWidgetSections(mContext, styleSheet, mDetailObject,
						getFragmentManager());
	}

	@Override
	protected void onLoaderFinish(ArrayList<QMWidgetSectionInterface> sections) {
		// The adapter is attached only on the first finished load; later loads leave the existing
		// list adapter in place.
		if (mListView.getAdapter() == null) {
			setListAdapter(mLoaderHelper.getAdapter());
		}
	}

	// UI SECTION
	@Override
	protected void styleViews() {
		// The style sheet's main background name is resolved to a local Artifacts path and loaded
		// into the base background target.
		QMFileManager fileManager = new QMFileManagerCore(mContext);
		String imagePath = fileManager.getCompleteFilePath(qmContext,
				QMFileManager.LOCAL_STORAGE_FOLDER_TYPE.Artifacts,
				styleSheet.getMainBackground());
		qmQuickEvent.getQPicContext().with(mContext)
				.load(imagePath)
				.into(getBackgroundQPicTarget());
	}

	@Override
	protected ListAdapterLoaderHelper<QMArrayViewHolderAdapter2<QMWidgetSectionInterface>, ArrayList<QMWidgetSectionInterface>> getLoaderHelper() {
		return new ArrayViewHolderListLoaderHelperImpl2<QMArrayViewHolderAdapter2<QMWidgetSectionInterface>, ArrayList<QMWidgetSectionInterface>>(
				true);
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		// Returning null leaves list rows without an item click listener.
		return null;
	}

	@Override
	protected boolean providesOptionsMenu() {
		return true;
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.qm_detail_fragment;
	}

	@Override
	protected String getAnalyticsViewKey() {
		return "details:primary";
	}
	
	@Override
	public String[] getAnalyticsParams(){
		// An empty string takes the id's place when no detail object is set, so the array always
		// holds exactly one element.
		return new String[]{ mDetailObject==null?"":mDetailObject.getObjectId() };
	}
}
