package com.dralatix.conference.social;

import static com.dralatix.common.QMBundleKeys.SOCIAL_COMMENT_RECEIVER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.os.ResultReceiver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.*;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.social.model.QMEmojiSticker;
import com.dralatix.conference.social.view.*;
import com.dralatix.parker17.R;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.dralatix.qmactivity.WidgetDetailsFragmentActivity;
import com.dralatix.qmactivity.detailwidget.widget.social.QMSocialWidget;
import com.dralatix.quickstart.localization.L;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J2-J5 through the screens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest extends SocialServerTest {

    private Bundle mResult;

    @Test
    public void likeChangesCountAndLabelAtOnceAndTheServerKeepsIt() throws Exception {
        post("att-2", like("p-like"));
        Got<Object> fetched = new Got<>();
        social().getSocialStatusForObjects("Gallery", new String[]{"p-like"}, (map, e) -> fetched.done(map, e));
        fetched.await();
        View widget = widget("p-like");
        assertEquals("1 Like", text(widget, R.id.likeCountLabel));
        widget.findViewById(R.id.likeButton).performClick();
        assertEquals("You + 1 Like", text(widget, R.id.likeCountLabel));
        until(() -> social().getWhoLikesSynchronously("Gallery", "p-like").contains("att-1"));
        widget.findViewById(R.id.likeButton).performClick();
        assertEquals("1 Like", text(widget, R.id.likeCountLabel));
        until(() -> !social().getWhoLikesSynchronously("Gallery", "p-like").contains("att-1"));
    }

    @Test
    public void likeLabelsAndNoLikeBeforeAStatusFetch() {
        Object[][] cases = {{true, 3, "You + 2 Likes"}, {true, 2, "You + 1 Like"}, {true, 1, "You"}, {false, 1, "1 Like"}, {false, 0, "0 Likes"}};
        for (Object[] c : cases) {
            social().getSocialStatusObjectForResource("Gallery", "p-label").setLikeStatus((Boolean) c[0]);
            social().getSocialStatusObjectForResource("Gallery", "p-label").setLikeCount((Integer) c[1]);
            assertEquals(c[2], text(widget("p-label"), R.id.likeCountLabel));
        }
        widget("p-label").findViewById(R.id.likeButton).performClick();
        assertEquals(L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE), ShadowToast.getTextOfLatestToast());
        assertEquals(0, social().getSocialStatusObjectForResource("Gallery", "p-label").getLikeCount());
    }

    @Test
    public void whoLikedListsOtherPublishedLikersCountsTheUserAndSendsTheCountBack() throws Exception {
        insert("attendees", "id", "att-1");
        insert("attendees", "id", "att-2");
        insert("attendees", "id", "att-3", "publish", "0");
        post("att-1", like("p-who"));
        post("att-2", like("p-who"));
        post("att-3", like("p-who"));
        Intent intent = receiving(social().getWhoLikesIntent(RuntimeEnvironment.getApplication(), "Gallery", "p-who", 0, false, 0));
        ActivityController<QMStandardListFragmentActivity> controller = Robolectric.buildActivity(QMStandardListFragmentActivity.class, intent).setup();
        FragmentActivity screen = controller.get();
        ListView list = listOf(screen, 1);
        insert("attendees", "id", "att-4");
        post("att-4", like("p-who"));
        ((SwipeRefreshLayout.OnRefreshListener) content(screen)).onRefresh();
        until(() -> list.getAdapter().getCount() == 2);
        controller.pause();
        assertEquals(4, mResult.getInt("socialStatusLikeCount"));

        WidgetDetailsFragmentActivity details = details(intent);
        until(() -> ((QMWhoLikesDetailsViewFragmentHelper) social().getDetailFragmentInterface()).getCount() == 4);
        mResult = null;
        details.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(4, mResult.getInt("socialStatusLikeCount"));
    }

    @Test
    public void failedWhoLikedRequestLeavesTheListEmpty() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(QMStandardListFragmentActivity.class,
                social().getWhoLikesIntent(RuntimeEnvironment.getApplication(), "Other", "x", 0, false, 0)).setup().get();
        Got<Object> likers = new Got<>();
        social().getWhoLikes("Other", "x", (ids, e) -> likers.done(ids, e));
        assertNull(likers.await());
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void commentsListAndDetailsShowTheNewest100WithAuthorsAndStickersAndCountAll() throws Exception {
        insert("attendees", "id", "att-2", "firstName", "Bea", "lastName", "Two");
        StringBuilder comments = new StringBuilder(comment("p-com", "c0", "Oldest"));
        for (int i = 1; i < 100; i++) {
            comments.append(',').append(comment("p-com", "c" + i, i == 99 ? "Newest text" : "Text"));
        }
        post("att-2", comments + "," + comment("p-com", "c100", QMEmojiSticker.QM_STICKERS_WOW.getText()));
        Intent intent = receiving(social().getCommentsListViewIntent(RuntimeEnvironment.getApplication(), "Gallery", "p-com", 0, false, 0));
        ActivityController<QMStandardListFragmentActivity> controller = Robolectric.buildActivity(QMStandardListFragmentActivity.class, intent).setup();
        ListView list = listOf(controller.get(), 100);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.commentStickerImageView).getVisibility());
        assertEquals("Bea Two", text(row(list, 1), R.id.commentAuthorTextView));
        assertEquals("Newest text", text(row(list, 1), R.id.commentTextView));
        controller.pause();
        assertEquals(101, mResult.getInt("socialStatusCommentCount"));

        WidgetDetailsFragmentActivity details = details(intent);
        until(() -> ((QMCommentsViewFragmentHelper) social().getDetailFragmentInterface()).getCommentCount() == 100);
        details.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(100, mResult.getInt("socialStatusCommentCount"));
    }

    @Test
    public void writtenCommentOrStickerReachesTheServerAndTheCountComesBack() throws Exception {
        QMSocialCommentPostFragment post = postScreen();
        MenuItem send = sendItem(post);
        ((EditText) post.getView().findViewById(R.id.comment_content)).setText("Nice photo");
        post.onOptionsItemSelected(send);
        assertEquals(3, mResult.getInt("socialStatusCommentCount"));
        assertTrue(post.getActivity().isFinishing());

        post = postScreen();
        post.getView().findViewById(R.id.emojiSelectionButton).performClick();
        ShadowLooper.idleMainLooper();
        ((GridView) post.getFragmentManager().findFragmentByTag(QMStickerDialogFragment.TAG).getView()).performItemClick(null, 1, 1);
        until(() -> serverComments("p-post").equals("[QM_YEAH_0002, Nice photo]"));
    }

    @Test
    public void sendNeeds1To320CharactersBlankTextToastsAndChangedTextWarnsBeforeLeaving() throws Exception {
        QMSocialCommentPostFragment post = postScreen();
        MenuItem send = sendItem(post);
        EditText text = post.getView().findViewById(R.id.comment_content);
        String[][] cases = {{"a".repeat(320), "0", "true"}, {"a".repeat(321), "-1", "false"}, {"", "320", "false"}, {"   ", "317", "true"}};
        for (String[] c : cases) {
            text.setText(c[0]);
            assertEquals(c[1], text(post.getView(), R.id.charactersLeftTextView));
            assertEquals(Boolean.parseBoolean(c[2]), send.isEnabled());
        }
        post.onOptionsItemSelected(send);
        assertEquals(L.getString(L.ALERT_COMMENT_EMPTY_MESSAGE), ShadowToast.getTextOfLatestToast());
        text.setText("draft");
        post.getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        post.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        ShadowLooper.idleMainLooper();
        assertFalse(post.getActivity().isFinishing());
        DialogFragment warning = (DialogFragment) post.getFragmentManager().findFragmentByTag(QMAlertDialogFragment.TAG);
        ((AlertDialog) warning.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(post.getActivity().isFinishing());
    }

    @Test
    public void ownCommentIsEditedAndDeletedFromItsRowAnotherIsFlaggedAndTheListReloads() throws Exception {
        post("att-1", comment("p-rows", "c-own", "Mine"));
        post("att-2", comment("p-rows", "c-other", "Theirs"));
        FragmentActivity screen = Robolectric.buildActivity(QMStandardListFragmentActivity.class,
                social().getCommentsListViewIntent(RuntimeEnvironment.getApplication(), "Gallery", "p-rows", 0, false, 0)).setup().get();
        ListView list = listOf(screen, 2);
        row(list, 1).findViewById(R.id.commentEditButton).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals("c-own", edit.getStringExtra(QMBundleKeys.SOCIAL_COMMENT_ID));
        QMSocialCommentPostFragment post = (QMSocialCommentPostFragment) content(Robolectric.buildActivity(QMSocialCommentPostActivity.class, edit).setup().get());
        EditText text = post.getView().findViewById(R.id.comment_content);
        assertEquals("Mine", text.getText().toString());
        text.setText("Mine, edited");
        post.onOptionsItemSelected(sendItem(post));
        until(() -> serverComments("p-rows").equals("[Theirs, Mine, edited]"));

        row(list, 0).findViewById(R.id.commentFlagButton).performClick();
        until(() -> sServer.getFlags().toString().contains("c-other"));
        row(list, 1).findViewById(R.id.commentDeleteButton).performClick();
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals("[Theirs]", serverComments("p-rows"));
    }

    private static View widget(String photoId) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        QMSocialWidget widget = new QMSocialWidget(activity, event().getQMContext(), event().getStyleSheet(), 0, 0, social(),
                new QMWhoLikesDetailsViewFragmentHelper(event(), "Gallery", photoId, 0, false, 0), "", false, false, true, true);
        View view = widget.createView(new FrameLayout(activity), activity.getLayoutInflater());
        widget.setupView(view);
        widget.bindView(view);
        return view;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static ListView listOf(FragmentActivity screen, int rows) throws Exception {
        ListView list = screen.findViewById(R.id.list);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static Fragment content(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static WidgetDetailsFragmentActivity details(Intent intent) {
        return Robolectric.buildActivity(WidgetDetailsFragmentActivity.class,
                new Intent(intent).setClass(RuntimeEnvironment.getApplication(), WidgetDetailsFragmentActivity.class)).setup().get();
    }

    private QMSocialCommentPostFragment postScreen() {
        Intent intent = receiving(social().getCommentPostIntent(RuntimeEnvironment.getApplication(), "Gallery", "p-post", "", "", 2));
        return (QMSocialCommentPostFragment) content(Robolectric.buildActivity(QMSocialCommentPostActivity.class, intent).setup().get());
    }

    private static MenuItem sendItem(QMSocialCommentPostFragment post) {
        RoboMenu menu = new RoboMenu(post.getContext());
        post.onCreateOptionsMenu(menu, post.getActivity().getMenuInflater());
        return menu.findItem(R.id.send);
    }

    private Intent receiving(Intent intent) {
        return intent.putExtra(SOCIAL_COMMENT_RECEIVER, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                mResult = resultData;
            }
        });
    }
}
