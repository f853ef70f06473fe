/*
 * Exercises the gallery photo details screen under Robolectric against the local
 * ConferenceServerStandIn that SocialTest starts, reusing SocialTest's static helpers for database
 * rows, server posts, polling and text lookup. Each test writes photo rows into the current
 * event's database and builds an intent through the gallery component's getDetailIntent. It then
 * opens GalleryDetailsFragmentActivity and drives its menu, photo taps and social buttons. The
 * server is started once for the class, so likes and comments posted in one test stay on it for
 * the others, and each test keeps to its own photo ids so counts do not mix.
 */
package com.dralatix.conference.gallery;

import static com.dralatix.conference.social.service.SocialTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.os.ResultReceiver;
import android.view.View;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.gallery.view.details.GalleryDetailsFragmentActivity;
import com.dralatix.conference.social.service.SocialTest;
import com.dralatix.parker17.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import java.io.*;
import java.util.concurrent.TimeUnit;

import uk.co.senab.photoview.PhotoView;

/** The photo details screen, against the stand-in (SocialTest's). */
@RunWith(RobolectricTestRunner.class)
public class GalleryDetailsTest {

    /**
     * Delegates to SocialTest.startServer, which sets the server URL system property before
     * Robolectric creates the application for the first test.
     */
    @BeforeClass
    public static void start() throws Exception {
        SocialTest.startServer();
    }

    /**
     * Stops the shared server and clears the URL property so later test classes do not see this
     * port.
     */
    @AfterClass
    public static void stop() {
        SocialTest.stopServer();
    }

    @Test
    public void loadedPhotoShowsCaptionIsSavedSharedTapTogglesBar() throws Exception {
        // The large image URL points to a local PNG file written by png(), so the image loads
        // without any network.
        insert("photos", "id", "p-big", "caption", "Keynote", "largeImageUrl", png());
        GalleryDetailsFragmentActivity screen = open(intent("p-big"));
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        // onPrepareOptionsMenu is re-run on every poll because the share item only turns visible
        // once the image has loaded; the && runs findItem only after prepare returns true.
        until(() -> screen.onPrepareOptionsMenu(menu) && menu.findItem(R.id.sharePhoto).isVisible());
        assertEquals("Keynote", text(root(screen), R.id.photoCaptionTextView));
        // The progress bar being GONE confirms that the load has finished and not merely started.
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());

        // Save goes through the content resolver; the shadow records each insert, and the first
        // one must target a URI under the external images content URI.
        screen.onOptionsItemSelected(menu.findItem(R.id.savePhoto));
        assertTrue(shadowOf(screen.getContentResolver()).getInsertStatements().get(0).getUri().toString()
                .startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        screen.onOptionsItemSelected(menu.findItem(R.id.sharePhoto));
        // Share starts a chooser for result, and the real send intent travels inside it as the
        // EXTRA_INTENT parcelable.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is a file copy of the image, located through the path of the
        // EXTRA_STREAM Uri.
        File copy = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(share.getType().equals("image/*") && copy.exists());
        // Returning RESULT_OK from the chooser makes the screen delete that temporary copy, which
        // the next assertion checks.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(copy.exists());

        PhotoView photo = screen.findViewById(R.id.picture);
        // A tap hides the action bar and a second tap shows it again; idling the main looper for
        // one second lets any delayed show or hide run before each check.
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(screen.getActionBar().isShowing());
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(screen.getActionBar().isShowing());
    }

    @Test
    public void branchesMediumImageNoImageMissingPhotoKillSwitchNoSocial() throws Exception {
        // p-med has only a medium image URL, and p-none has no image URL at all.
        insert("photos", "id", "p-med", "mediumImageUrl", png());
        insert("photos", "id", "p-none");
        GalleryDetailsFragmentActivity screen = open(intent("p-med"));
        PhotoView photo = screen.findViewById(R.id.picture);
        // A BitmapDrawable in the PhotoView means the medium image has been decoded and shown.
        until(() -> photo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        // Save stays hidden for a photo that has only a medium image.
        assertFalse(menu.findItem(R.id.savePhoto).isVisible());
        // With an image present, the unavailable label is INVISIBLE rather than GONE; for p-none
        // it becomes VISIBLE.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.photoUnavailableTextView).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.photoSocialActions).getVisibility());
        screen = open(intent("p-none"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.photoUnavailableTextView).getVisibility());

        // A literals row with this key and value "1" hides the social actions bar even for a photo
        // that exists.
        insert("literals", "key", "QMGalleryLikeKillSwitchKey", "value", "1");
        assertEquals(View.GONE, open(intent("p-none")).findViewById(R.id.photoSocialActions).getVisibility());
        // With the literals row cleared, removing the "social" component from the event's
        // component map also hides the social bar.
        event().getDatabase().delete("literals", null, null);
        event().getQMComponentsByKey().remove("social");
        assertEquals(View.GONE, open(intent("p-none")).findViewById(R.id.photoSocialActions).getVisibility());
        // The intent is built while the photo row still exists, because intent() loads the photo
        // through the DAO; the row is deleted afterwards, so the screen opens for a missing photo
        // and shows an empty title.
        Intent gone = intent("p-none");
        event().getDatabase().delete("photos", null, null);
        assertEquals("", open(gone).getTitle().toString());
    }

    @Test
    public void socialBarShowsServerCountsLikesOpensScreensCountsReturn() throws Exception {
        // att-2 posts one like and one comment, so the screen starts at "1 Like" and "1 Comment".
        post("att-2", like("p-soc") + "," + comment("p-soc", "c-soc", "Hi"));
        insert("photos", "id", "p-soc");
        GalleryDetailsFragmentActivity screen = open(intent("p-soc"));
        until(() -> text(root(screen), R.id.likeCountLabel).equals("1 Like"));
        assertEquals("1 Comment", text(root(screen), R.id.commentCountLabel));
        // The label changes at once on click, before the server answers; the server then lists
        // att-1, the attendee id the app posts under here.
        screen.findViewById(R.id.likeButton).performClick();
        assertEquals("2 Likes", text(root(screen), R.id.likeCountLabel));
        until(() -> social().getWhoLikesSynchronously("Gallery", "p-soc").contains("att-1"));

        // Each count label starts a list screen, told apart by its "fragmentTag" extra.
        screen.findViewById(R.id.likeCountLabel).performClick();
        assertEquals("whoLikedList", shadowOf(screen).getNextStartedActivity().getStringExtra("fragmentTag"));
        screen.findViewById(R.id.commentCountLabel).performClick();
        assertEquals("commentsList", shadowOf(screen).getNextStartedActivity().getStringExtra("fragmentTag"));
        // The comment button starts the post screen with a ResultReceiver; sending -1 (the value
        // of Activity.RESULT_OK) with socialStatusCommentCount 2 makes the screen relabel its
        // count.
        screen.findViewById(R.id.commentButton).performClick();
        Bundle count = new Bundle();
        count.putInt("socialStatusCommentCount", 2);
        ((ResultReceiver) shadowOf(screen).getNextStartedActivity().getParcelableExtra(QMBundleKeys.SOCIAL_COMMENT_RECEIVER)).send(-1, count);
        assertEquals("2 Comments", text(root(screen), R.id.commentCountLabel));
    }

    /**
     * setup() takes the activity through create, start, post-create, resume and visible, so views
     * and menus exist on return.
     */
    private static GalleryDetailsFragmentActivity open(Intent intent) {
        return Robolectric.buildActivity(GalleryDetailsFragmentActivity.class, intent).setup().get();
    }

    /**
     * The gallery component's DAO builds the photo object from the id, so the photo row must
     * already be in the database when this is called.
     */
    private static Intent intent(String photoId) {
        QMGalleryComponent gallery = (QMGalleryComponent) event().getQMComponentsByKey().get("gallery");
        return gallery.getDetailIntent(app(), gallery.getPhotoDAO().init(photoId));
    }

    /**
     * The decor view covers the whole window, so text lookups also reach views outside the content
     * area.
     */
    private static View root(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    private static String png() throws Exception {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }
}
