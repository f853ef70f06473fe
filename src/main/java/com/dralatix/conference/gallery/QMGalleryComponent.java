package com.dralatix.conference.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dralatix.conference.beacons.BeaconsComponent;
import com.dralatix.conference.beacons.QMBeaconsComponent;
import com.dralatix.conference.beacons.service.BeaconEvent;
import com.dralatix.conference.gallery.dao.PhotoDAO;
import com.dralatix.conference.gallery.model.QMPhoto;
import com.dralatix.conference.gallery.view.details.GalleryDetailsFragment;
import com.dralatix.conference.gallery.view.details.GalleryDetailsFragmentActivity;
import com.dralatix.core.conference.navigation.QMComponentNavigator;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The event's photos: opens a photo's details, saves or shares its image, and turns a beacon
 * linked to a photo into a notification that opens it.
 */
public class QMGalleryComponent extends QMComponentBase implements BeaconsComponent {

    private static final String COMPONENT_KEY = "gallery";
    private static final String SOCIAL = "social";
    private static final String LABEL_BEACON_PHOTO_MESSAGE = "LABEL_BEACON_PHOTO_MESSAGE";
    private static final String LABEL_BEACON_PHOTO_FOLLOW_UP = "LABEL_BEACON_PHOTO_FOLLOW_UP";

    private final PhotoDAO mPhotoDAO;

    public QMGalleryComponent(Context applicationContext, QMQuickEvent qmQuickEvent, Injector injector) {
        super(applicationContext, qmQuickEvent, injector);
        mPhotoDAO = new PhotoDAO(qmQuickEvent);
    }

    public static String getComponentKey() {
        return COMPONENT_KEY;
    }

    public PhotoDAO getPhotoDAO() {
        return mPhotoDAO;
    }

    /**
     * True only when the "social" field is exactly "true".
     */
    public boolean isSocialEnabled() {
        return TextUtils.equals(getField(SOCIAL), "true");
    }

    /**
     * Opens the photo's details screen.
     */
    @Override
    public Intent getDetailIntent(Context activityContext, QMObject obj) {
        Intent intent = new Intent(activityContext, GalleryDetailsFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("activity_title", getName());
        intent.putExtra(GalleryDetailsFragment.BUNDLE_KEY_PHOTO_ID, obj.getObjectId());
        return intent;
    }

    /**
     * Inserts the image into the device's picture gallery; returns its address, or null when it was
     * not written.
     */
    public String savePhotoToDefaultDeviceGalleryDirectory(Context context, String title, Bitmap bitmap) {
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, title);
    }

    /**
     * Writes the image to a new file in the cache folder, for sharing; null when it can't be written.
     * The caller deletes the file when done.
     */
    public Uri savePhotoToTempGalleryDirectory(Context context, String title, Bitmap bitmap) {
        try {
            // Without external storage (null folder) the file goes to the temp folder, which on
            // Android is the app's cache folder.
            File file = File.createTempFile("photo", ".jpg", context.getExternalCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    file.delete();
                    return null;
                }
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        }
    }

    public Intent getShareIntent(Context context, Uri photoUri, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, photoUri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        return intent;
    }

    /**
     * The notification for a beacon linked to a photo: tapping it opens the photo's details. Null
     * when the photo is not stored.
     */
    @Override
    public BeaconEvent getBeaconEvent(Context context, QMBeaconsComponent beaconsComponent, String entityId, QMComponentNavigator navigator) {
        QMPhoto photo = mPhotoDAO.init(entityId);
        try {
            if (!photo.exists()) {
                return null;
            }
            Intent entityIntent = getDetailIntent(context, photo);
            // The notification's receiver starts it from outside an activity.
            entityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BeaconEvent event = new BeaconEvent(entityIntent, photo.getComment(), getLocaler().getString(LABEL_BEACON_PHOTO_MESSAGE));
            event.setTargetObjectId(entityId);
            event.setFollowUpMessage(getLocaler().getString(LABEL_BEACON_PHOTO_FOLLOW_UP));
            return event;
        } finally {
            photo.invalidate();
        }
    }
}
