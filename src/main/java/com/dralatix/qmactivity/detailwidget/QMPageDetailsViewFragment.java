/*
 * Detail page that lays out a list of widgets inside a plain container instead of a list view.
 * initUI sets up, styles and binds the fragment, then creates, sets up, styles and binds each
 * widget from getWidgets before adding it to activityMain. refresh clears that container and
 * repeats the whole pass. When the theme is transparent, the style sheet's background image is
 * loaded and tinted behind the page.
 */
package com.dralatix.qmactivity.detailwidget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.core.database.QMObject;
import com.dralatix.core.tools.file.QMFileManager;
import com.dralatix.core.tools.file.QMFileManagerCore;
import com.dralatix.parker17.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.utility.BitmapDrawableUtility;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public abstract class QMPageDetailsViewFragment extends QMFragment {


    protected QMDetailViewFragmentHelper mDetailViewFragmentHelper;
    protected QMObject mDetailObject;

    protected void initUI() {
        super.initUI();
        setupFragment(mView);
        styleViews();
        bindContents();
        final ViewGroup parentView = (ViewGroup ) getView().findViewById(R.id.activityMain);
        // createView receives this inflater together with the parent container for each widget.
        mLayoutInflater = LayoutInflater.from(mContext);
        final List<QMWidget> widgets = getWidgets();
        for (QMWidget widget : widgets){
            widget.createView(parentView, mLayoutInflater);
            View convertView = widget.getView();

            widget.setupView(convertView);
            widget.styleView();
            widget.bindView(convertView);

            parentView.addView(convertView);
        }
    }

    @Override
    public void refresh() {
        ViewGroup parentView = (ViewGroup ) getView().findViewById(R.id.activityMain);
        // Removing the old views first keeps a refresh from stacking a second copy of every
        // widget.
        parentView.removeAllViews();
        initUI();
    }
    
    @Override
    public void onDestroy() {
        if (mDetailObject != null) {
            mDetailObject.invalidate();
        }
        super.onDestroy();
    }

    /**
     * Returns the widgets to show on the page; each one is added to the
     * main layout in order.
     */
    protected abstract List<QMWidget> getWidgets();

    // UI SECTION
    @Override
    protected void styleViews() {
    	// With a non-transparent theme or no style sheet, the layout keeps its own background.
    	if(styleSheet != null && styleSheet.isThemeTransparent()){
	        QMFileManager fileManager = new QMFileManagerCore(mContext);
	        String imagePath = fileManager.getCompleteFilePath(qmContext, QMFileManager.LOCAL_STORAGE_FOLDER_TYPE.Artifacts,
	                styleSheet.getMainBackground());
	        qmQuickEvent.getQPicContext().with(mContext)
	                .load(imagePath)
	                .into(getBackgroundQPicTarget());
    	}
    }

    @Override
    protected Target getBackgroundQPicTarget() {
        // The target is cached in mTarget and reused. Picasso holds targets only weakly, so this
        // field keeps the target from being collected before the image arrives.
        if (mTarget == null) {
            mTarget = new Target() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    // The loaded bitmap is wrapped, tinted with the transparent background filter
                    // colour and set as the root view's background.
                    Drawable blurredBackgroundDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
                    BitmapDrawableUtility.styleDrawable(blurredBackgroundDrawable,
                            getResources().getColor(R.color.info_booth_transparent_background_filter));
                    mView.setBackgroundDrawable(blurredBackgroundDrawable);
                }

                // Failures and the loading placeholder are ignored, so the background stays as it
                // was.
                @Override
                public void onBitmapFailed(Drawable drawable) {}

                @Override
                public void onPrepareLoad(Drawable drawable) {}
            };
        }
        return mTarget;
    }
    
    @Override
    protected boolean providesOptionsMenu() {
        return true;
    }

    protected int getFragmentLayout() {
        return R.layout.qm_page_detail_fragment;
    }
     
}
