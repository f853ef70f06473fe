package com.dralatix.conference.gallery.view.details;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dralatix.parker17.R;
import com.dralatix.qmactivity.QMToolbarFragmentActivity;

/**
 * Shows one photo (the "photoID" extra) in a GalleryDetailsFragment of the gallery component named
 * by the "component_id" extra. Once the photo has loaded, the menu offers Save and Share.
 */
public class GalleryDetailsFragmentActivity extends QMToolbarFragmentActivity {

    /**
     * The observer messages GalleryDetailsFragment.handleObserverMessage handles.
     */
    static final int MESSAGE_SAVE_PHOTO = 11;
    static final int MESSAGE_SHARE_PHOTO = 12;

    private GalleryDetailsFragment mFragment;
    private String mLoadedPhotoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_fragment_activity_basic);
        setupActivity();
        bindContents();
        styleViews();
    }

    @Override
    protected void bindContents() {
        mFragment = GalleryDetailsFragment.newInstance(getIntent().getStringExtra(GalleryDetailsFragment.BUNDLE_KEY_PHOTO_ID));
        // QMFragment finds its component through this argument.
        mFragment.getArguments().putString("component_id", getIntent().getStringExtra("component_id"));
        getSupportFragmentManager().beginTransaction().add(R.id.content, mFragment).commit();
    }

    @Override
    protected void styleViews() {
    }

    public void setActivityTitle(String title) {
        setTitle(title);
    }

    /**
     * Called when the photo's image has loaded; the menu, rebuilt next, then offers Save and Share.
     */
    public void markPhotoAsLoaded(String photoId) {
        mLoadedPhotoId = photoId;
    }

    public void showHideHeaderBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar.isShowing()) {
            actionBar.hide();
        } else {
            actionBar.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gallery_details, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.savePhoto).setVisible(mLoadedPhotoId != null);
        menu.findItem(R.id.sharePhoto).setVisible(mLoadedPhotoId != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.savePhoto:
                mFragment.handleObserverMessage(MESSAGE_SAVE_PHOTO, mLoadedPhotoId);
                return true;
            case R.id.sharePhoto:
                mFragment.handleObserverMessage(MESSAGE_SHARE_PHOTO, mLoadedPhotoId);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
