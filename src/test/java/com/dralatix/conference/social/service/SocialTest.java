/*
 * Tests likes, who-liked lists, comments and stickers, the comment post screen, status caching and
 * polling through the app's social component and helpers, against a ConferenceServerStandIn
 * started once per class on a free port. Server data is seeded with post(), which submits like and
 * comment events as a given attendee to the event's analytics URL; tests then read it back through
 * social() or freshHelper() and drive screens with Robolectric. The public static helpers and the
 * static server are shared with GalleryDetailsTest. Asynchronous callbacks are awaited by polling
 * the main looper, and screens that send counts back do so through a ResultReceiver that stores
 * the bundle in mResult.
 */
package com.dralatix.conference.social.service;

import static com.dralatix.common.QMBundleKeys.SOCIAL_COMMENT_RECEIVER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.os.ResultReceiver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.*;
import android.widget.*;

import com.dralatix.conference.social.QMSocialComponent;
import com.dralatix.conference.social.loader.*;
import com.dralatix.conference.social.model.*;
import com.dralatix.conference.social.service.QMSocialNetworkHelper.SocialAction;
import com.dralatix.conference.social.view.*;
import com.dralatix.parker17.R;
import com.dralatix.qmactivity.*;
import com.dralatix.qmactivity.detailwidget.widget.social.QMSocialWidget;
import com.dralatix.quickstart.configuration.*;
import com.dralatix.quickstart.localization.L;
import com.dralatix.stubs.ConferenceServerStandIn;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Consumer;

/** Like, who liked, comments, writing and status through the app's classes, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /**
     * Static, so GalleryDetailsTest reaches the same server through startServer and stopServer.
     */
    public static ConferenceServerStandIn sServer;
    /**
     * The error given to the most recent await callback; null when that call succeeded.
     */
    public static Exception sError;
    /**
     * The last bundle delivered to a receiver made by receiving().
     */
    private Bundle mResult;

    /** Before the app is created: the stand-in on a free port (GalleryDetailsTest uses it and these helpers too). */
    @BeforeClass
    public static void startServer() throws Exception {
        // The server also needs a sessions file, here with an empty list.
        File sessions = File.createTempFile("sessions", ".json");
        java.nio.file.Files.write(sessions.toPath(), "{\"sessions\":[]}".getBytes());
        // Port 0 lets the server pick a free port, which getPort reports for the URL.
        sServer = new ConferenceServerStandIn(0, sessions);
        sServer.start();
        System.setProperty(QMQuickEvent.SERVER_URL_PROPERTY, "http://127.0.0.1:" + sServer.getPort());
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
        System.clearProperty(QMQuickEvent.SERVER_URL_PROPERTY);
    }

    @Test
    public void likeChangesLabelAtOnceAndReachesTheServer() throws Exception {
        post("att-2", like("p-like"));
        // Fetching the status first fills the component's cache, which the widget reads.
        await(cb -> social().getSocialStatusForObjects("Gallery", new String[]{"p-like"}, cb));
        View widget = widget("p-like");
        assertEquals("1 Like", text(widget, R.id.likeCountLabel));
        widget.findViewById(R.id.likeButton).performClick();
        // The label changes at once on click; the server then records the like under att-1.
        assertEquals("You + 1 Like", text(widget, R.id.likeCountLabel));
        until(() -> social().getWhoLikesSynchronously("Gallery", "p-like").contains("att-1"));
        // A second click removes the like again, and the label goes back to the server's count.
        widget.findViewById(R.id.likeButton).performClick();
        assertEquals("1 Like", text(widget, R.id.likeCountLabel));
    }

    @Test
    public void likeLabelsAndAFailedStatusFetchAllowsNoLike() throws Exception {
        // Each case is {liked by the user, like count, label}; the count includes the user, so
        // liked with 3 gives "You + 2 Likes" and liked with 1 gives "You".
        Object[][] cases = {{true, 3, "You + 2 Likes"}, {true, 2, "You + 1 Like"}, {true, 1, "You"}, {false, 1, "1 Like"}, {false, 0, "0 Likes"}};
        QMSocialStatusObject status = social().getSocialStatusObjectForResource("Gallery", "p-label");
        for (Object[] c : cases) {
            // A new widget is built for every case, each reading the same cached status object
            // that is changed here.
            status.setLikeStatus((Boolean) c[0]);
            status.setLikeCount((Integer) c[1]);
            assertEquals(c[2], text(widget("p-label"), R.id.likeCountLabel));
        }
        // The fetch for component "Other" fails: the callback value is null, sError is set, and
        // the component reports no successful retrieval.
        assertNull(await(cb -> social().getSocialStatusForObjects("Other", new String[]{"x"}, cb)));
        assertNotNull(sError);
        assertFalse(social().hasSuccessfullyRetrievedSocialObjects());
        // After a failed status fetch, a like only shows the connection error toast, and the count
        // stays 0.
        widget("p-label").findViewById(R.id.likeButton).performClick();
        assertEquals(L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE), ShadowToast.getTextOfLatestToast());
        assertEquals(0, status.getLikeCount());
    }

    @Test
    public void whoLikedListsOthersCountsTheUserSendsCountBack() throws Exception {
        for (String attendee : new String[]{"att-1", "att-2", "att-3"}) {
            // att-3 has publish "0"; the list shows others only, so of att-1 to att-3 just att-2
            // is listed.
            insert("attendees", "id", attendee, "publish", attendee.equals("att-3") ? "0" : "1");
            post(attendee, like("p-who"));
        }
        Intent intent = receiving(social().getWhoLikesIntent(app(), "Gallery", "p-who", 0, false, 0));
        ActivityController<QMStandardListFragmentActivity> screen = listScreen(intent);
        ListView list = listOf(screen.get(), 1);
        // att-4 has no publish value and is listed after the refresh, making two rows.
        insert("attendees", "id", "att-4");
        post("att-4", like("p-who"));
        ((SwipeRefreshLayout.OnRefreshListener) content(screen.get())).onRefresh();
        until(() -> list.getAdapter().getCount() == 2);
        screen.pause();
        // Pausing the list screen sends the full like count, 4, including the user and the
        // unpublished attendee.
        assertEquals(4, mResult.getInt("socialStatusLikeCount"));
        upFromDetails(intent, () -> ((QMWhoLikesDetailsViewFragmentHelper) social().getDetailFragmentInterface()).getCount() == 4);
        assertEquals(4, mResult.getInt("socialStatusLikeCount"));

        // For component "Other", the list ends with 0 rows; awaiting the same fetch makes sure it
        // has failed before the count is checked.
        ListView failed = listOf(listScreen(social().getWhoLikesIntent(app(), "Other", "x", 0, false, 0)).get(), 0);
        await(cb -> social().getWhoLikes("Other", "x", cb));
        ShadowLooper.idleMainLooper();
        assertEquals(0, failed.getCount());
    }

    @Test
    public void commentsListShowsNewest100RowsAndCountsAll() throws Exception {
        insert("attendees", "id", "att-2", "firstName", "Bea", "lastName", "Two");
        List<String> comments = new ArrayList<>();
        // 101 comments, c0 to c100, with the last one's text being a code that its row shows as a
        // sticker image.
        for (int i = 0; i <= 100; i++) {
            comments.add(comment("p-com", "c" + i, i == 100 ? "QM_WOW_0002" : "Text " + i));
        }
        post("att-2", String.join(",", comments));
        Intent intent = receiving(social().getCommentsListViewIntent(app(), "Gallery", "p-com", 0, false, 0));
        ActivityController<QMStandardListFragmentActivity> screen = listScreen(intent);
        // The list holds 100 rows, newest first: row 0 is c100 and row 1 is "Text 99", with the
        // author name taken from the attendees row.
        ListView list = listOf(screen.get(), 100);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.commentStickerImageView).getVisibility());
        assertEquals("Bea Two: Text 99", text(row(list, 1), R.id.commentAuthorTextView) + ": " + text(row(list, 1), R.id.commentTextView));
        screen.pause();
        // Pausing the list sends the full count of 101, but the details screen, whose helper
        // counts 100 loaded comments, sends 100 on Up.
        assertEquals(101, mResult.getInt("socialStatusCommentCount"));
        upFromDetails(intent, () -> ((QMCommentsViewFragmentHelper) social().getDetailFragmentInterface()).getCommentCount() == 100);
        assertEquals(100, mResult.getInt("socialStatusCommentCount"));
    }

    @Test
    public void commentOrStickerWrittenThenEditedDeletedFlagged() throws Exception {
        post("att-2", comment("p-post", "c-other", "Theirs"));
        // The screen is given a count of 2; after a send, the count sent back is that count plus
        // one.
        QMSocialCommentPostFragment post = postScreen("p-post", 2);
        ((EditText) post.getView().findViewById(R.id.comment_content)).setText("Mine");
        post.onOptionsItemSelected(sendItem(post));
        assertEquals(3, mResult.getInt("socialStatusCommentCount"));
        assertTrue(post.getActivity().isFinishing());
        post = postScreen("p-post", 3);
        // The emoji button opens the sticker dialog, and clicking grid position 1 posts that
        // sticker as a comment.
        post.getView().findViewById(R.id.emojiSelectionButton).performClick();
        ShadowLooper.idleMainLooper();
        ((GridView) post.getFragmentManager().findFragmentByTag(QMStickerDialogFragment.TAG).getView()).performItemClick(null, 1, 1);
        until(() -> serverComments("p-post").equals("[QM_YEAH_0002, Mine, Theirs]"));

        FragmentActivity screen = listScreen(social().getCommentsListViewIntent(app(), "Gallery", "p-post", 0, false, 0)).get();
        ListView list = listOf(screen, 3);
        // Row 1 is the user's own "Mine"; its edit button opens the post screen prefilled with the
        // old text.
        row(list, 1).findViewById(R.id.commentEditButton).performClick();
        post = postScreen(shadowOf(screen).getNextStartedActivity());
        EditText text = post.getView().findViewById(R.id.comment_content);
        assertEquals("Mine", text.getText().toString());
        text.setText("Mine, edited");
        post.onOptionsItemSelected(sendItem(post));
        until(() -> serverComments("p-post").contains("Mine, edited"));
        until(() -> text(row(list, 1), R.id.commentTextView).equals("Mine, edited"));
        // Flagging row 2 (c-other, another attendee's comment) reaches the server's flag list, and
        // deleting row 1 drops the list to two rows.
        row(list, 2).findViewById(R.id.commentFlagButton).performClick();
        until(() -> sServer.getFlags().toString().contains("c-other"));
        row(list, 1).findViewById(R.id.commentDeleteButton).performClick();
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals("[QM_YEAH_0002, Theirs]", serverComments("p-post"));
    }

    @Test
    public void sendNeeds1To320CharsBlankToastsDraftWarns() throws Exception {
        QMSocialCommentPostFragment post = postScreen("p-rules", 0);
        MenuItem send = sendItem(post);
        EditText text = post.getView().findViewById(R.id.comment_content);
        // Each case is {text, counter label followed by send enabled}; the counter is 320 minus
        // the length, and send is enabled only for 1 to 320 characters, so three spaces still
        // enable it.
        String[][] cases = {{"a".repeat(320), "0true"}, {"a".repeat(321), "-1false"}, {"", "320false"}, {"   ", "317true"}};
        for (String[] c : cases) {
            text.setText(c[0]);
            assertEquals(c[1], text(post.getView(), R.id.charactersLeftTextView) + send.isEnabled());
        }
        // The field still holds the three spaces, so sending shows the empty-comment toast.
        post.onOptionsItemSelected(send);
        assertEquals(L.getString(L.ALERT_COMMENT_EMPTY_MESSAGE), ShadowToast.getTextOfLatestToast());
        text.setText("draft");
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setActiveNetworkInfo(null);
        // Without a network, the draft is not sent and the screen stays open.
        post.onOptionsItemSelected(send);
        assertEquals(L.getString(L.ALERT_NO_CONNECTION_MESSAGE), ShadowToast.getTextOfLatestToast());
        assertFalse(post.getActivity().isFinishing());
        ActivityController<QMSocialCommentPostActivity> recreated = Robolectric.buildActivity(QMSocialCommentPostActivity.class,
                post.getActivity().getIntent()).setup().recreate();
        // Recreating the post activity leaves exactly one fragment, so it is not added a second
        // time.
        assertEquals(1, recreated.get().getSupportFragmentManager().getFragments().size());
        // With a draft, Back and Up do not close the screen; the warning dialog's positive button
        // does.
        post.getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        post.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        ShadowLooper.idleMainLooper();
        assertFalse(post.getActivity().isFinishing());
        DialogFragment warning = (DialogFragment) post.getFragmentManager().findFragmentByTag(QMAlertDialogFragment.TAG);
        ((AlertDialog) warning.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(post.getActivity().isFinishing());
    }

    @Test
    public void syncFetchUsesTheCacheUnder20sThenRefetches() throws Exception {
        post("att-2", like("p-sync"));
        QMSocialNetworkHelperImpl helper = freshHelper();
        // Synchronous fetch through a fresh helper; its cache entry per component is dated in
        // requestTimeStamps.
        Callable<Integer> likes = () -> helper.getSocialStatusForObjectsSynchronously(social(), "Gallery", new String[]{"p-sync"}).get("p-sync").getLikeCount();
        assertEquals(1, (int) likes.call());
        post("att-3", like("p-sync"));
        // The second like is not seen while the cache entry is fresh: a stamp 17 s old still gives
        // 1, while one 21 s old forces a refetch that gives 2.
        assertEquals(1, (int) likes.call());
        helper.requestTimeStamps.put("Gallery", String.valueOf(System.currentTimeMillis() - 17000));
        assertEquals(1, (int) likes.call());
        helper.requestTimeStamps.put("Gallery", String.valueOf(System.currentTimeMillis() - 21000));
        assertEquals(2, (int) likes.call());
    }

    @Test
    public void pendingCommentsMergeAndShiftCountUntilCounted() throws Exception {
        post("att-2", comment("p-e", "c-e", "Original") + "," + comment("p-d", "c-d", "Gone") + "," + comment("p-d", "c-d2", "Stays"));
        QMSocialNetworkHelperImpl helper = freshHelper();
        // Both comments belong to att-2, so the edit and delete the app sends are refused by the
        // server.
        QMSocialCommentObject edited = helper.getSocialCommentsForObjectSynchronously("Gallery", "p-e", 0, 100).get("c-e");
        QMSocialCommentObject deleted = helper.getSocialCommentsForObjectSynchronously("Gallery", "p-d", 0, 100).get("c-d");
        edited.setComment("Edited");
        // The server refuses both (another attendee's comments): only the pending actions change the fetches.
        assertFalse(await(cb -> helper.commentThisObject("Gallery", "p-e", edited, SocialAction.Edit, cb)));
        assertFalse(await(cb -> helper.commentThisObject("Gallery", "p-d", deleted, SocialAction.Delete, cb)));
        // The refused edit and delete are still applied to later fetches: c-e reads "Edited" and
        // c-d is left out.
        assertEquals("Edited", helper.getSocialCommentsForObjectSynchronously("Gallery", "p-e", 0, 100).get("c-e").getComment());
        assertEquals("[c-d2]", helper.getSocialCommentsForObjectSynchronously("Gallery", "p-d", 0, 100).keySet().toString());
        // The status count for p-d is one below the server's 2 until updateCachedCommentStatus
        // runs for it.
        assertEquals(1, commentCount(helper));
        helper.updateCachedCommentStatus("Gallery", "p-d");
        assertEquals(2, commentCount(helper));
        // A component and object with no comments give an empty map.
        assertEquals(0, helper.getSocialCommentsForObjectSynchronously("Exhibitors", "x-1", 0, 100).size());
    }

    @Test
    public void schedulerPollsAndLoaderDeliversViaProvider() throws Exception {
        post("att-2", like("p-poll") + "," + like("p-load"));
        QMSocialNetworkScheduler scheduler = new QMSocialNetworkScheduler(social());
        // The scheduler polls for the component until stopped, filling social()'s cache for
        // "Gallery".
        scheduler.startScheduler("Gallery");
        until(() -> social().getCacheForComponent("Gallery").containsKey("p-poll"));
        scheduler.stopScheduler();
        assertEquals(1, social().getCacheForComponent("Gallery").get("p-poll").getLikeCount());

        // A dynamic proxy stands in for the provider interface: it answers getSocialComponent and
        // getTargetComponentName and returns null for every other method.
        QMSocialListLoaderProvider provider = (QMSocialListLoaderProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{QMSocialListLoaderProvider.class}, (proxy, method, args) ->
                        method.getName().equals("getSocialComponent") ? social() : method.getName().equals("getTargetComponentName") ? "Gallery" : null);
        QMSocialListLoader loader = new QMSocialListLoader(app(), new QMSocialListLoaderHelper(provider), provider);
        HashMap<String, QMSocialStatusObject> loaded = await(cb -> {
            // The listener is registered before startLoading so the first delivery is not missed.
            loader.registerListener(0, (l, data) -> cb.done(data, null));
            loader.startLoading();
        });
        assertEquals(1, loaded.get("p-load").getLikeCount());
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static QMQuickEvent event() {
        return QMMultiEventManager.getInstance().getCurrentQuickEvent();
    }

    public static QMSocialComponent social() {
        return (QMSocialComponent) event().getQMComponentsByKey().get("social");
    }

    /**
     * A new helper instance, injected by the event before use.
     */
    public static QMSocialNetworkHelperImpl freshHelper() {
        QMSocialNetworkHelperImpl helper = new QMSocialNetworkHelperImpl(event(), social(), app());
        event().inject(helper);
        return helper;
    }

    /** The comment texts the server keeps, newest first. */
    public static String serverComments(String photoId) {
        List<String> texts = new ArrayList<>();
        freshHelper().getSocialCommentsForObjectSynchronously("Gallery", photoId, 0, 100).values().forEach(c -> texts.add(c.getComment()));
        return texts.toString();
    }

    /** Runs the main looper (its clock going on) until the check holds, 10 s at most. */
    public static void until(Callable<Boolean> check) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !check.call(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
        }
    }

    /** Makes the call and waits for its callback: the value (the error in sError). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T await(Consumer<QMCallback> call) throws Exception {
        List<Object> done = new ArrayList<>();
        call.accept((value, e) -> {
            sError = e;
            done.add(value);
        });
        until(() -> !done.isEmpty());
        return (T) done.get(0);
    }

    /** Sends events to the stand-in as that attendee's app. */
    public static void post(String attendee, String events) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(event().getAnalyticsUrl()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("X-Attendee-Id", attendee);
        c.getOutputStream().write(("{\"method\":\"submitEvent\",\"params\":[\"parker17\",[" + events + "]]}").getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    public static String like(String photoId) {
        // A Flag event valued "Like" on a Gallery object.
        return event(photoId, "{\"Name\":\"Flag\",\"Value\":\"Like\"}");
    }

    public static String comment(String photoId, String id, String text) {
        // A Dictionary event that adds a comment with the given id and text.
        return event(photoId, "{\"Name\":\"Dictionary\",\"Value\":{\"CommentId\":\"" + id + "\",\"Comment\":\"" + text + "\",\"Action\":\"Add\"}}");
    }

    private static String event(String photoId, String extendedData) {
        return "{\"EventSource\":{\"TargetComponent\":\"Gallery\",\"TargetObjectId\":\"" + photoId + "\"},\"ExtendedData\":" + extendedData + "}";
    }

    /**
     * Takes alternating column and value strings; an odd count throws
     * ArrayIndexOutOfBoundsException at the last column.
     */
    public static void insert(String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        event().getDatabase().insertOrThrow(table, null, values);
    }

    /**
     * Unlike the session check-in test's text(), this reads the TextView whatever its visibility.
     */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int commentCount(QMSocialNetworkHelperImpl helper) throws Exception {
        HashMap<String, QMSocialStatusObject> statuses = await(cb -> helper.getSocialStatusForObjects(social(), "Gallery", new String[]{"p-d"}, cb));
        return statuses.get("p-d").getCommentCount();
    }

    /**
     * Builds a QMSocialWidget for a Gallery photo in a new bare Activity, running createView,
     * setupView and bindView in that order.
     */
    private static View widget(String photoId) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        QMSocialWidget widget = new QMSocialWidget(activity, event().getQMContext(), event().getStyleSheet(), 0, 0, social(),
                new QMWhoLikesDetailsViewFragmentHelper(event(), "Gallery", photoId, 0, false, 0), "", false, false, true, true);
        View view = widget.createView(new FrameLayout(activity), activity.getLayoutInflater());
        widget.setupView(view);
        widget.bindView(view);
        return view;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ListView listOf(FragmentActivity screen, int rows) throws Exception {
        ListView list = screen.findViewById(R.id.list);
        // Waits for exactly the given row count, not at least that many.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a fresh row view rather than the on-screen child.
        return list.getAdapter().getView(position, null, list);
    }

    private static Fragment content(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Opens the intent in WidgetDetailsFragmentActivity, waits for the load, then presses Up. */
    private void upFromDetails(Intent intent, Callable<Boolean> loaded) throws Exception {
        Activity details = open(WidgetDetailsFragmentActivity.class, new Intent(intent).setClass(app(), WidgetDetailsFragmentActivity.class));
        until(loaded);
        mResult = null;
        details.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    }

    private QMSocialCommentPostFragment postScreen(String photoId, int commentCount) {
        return postScreen(social().getCommentPostIntent(app(), "Gallery", photoId, "", "", commentCount));
    }

    private QMSocialCommentPostFragment postScreen(Intent intent) {
        return (QMSocialCommentPostFragment) content(open(QMSocialCommentPostActivity.class, receiving(intent)));
    }

    private static ActivityController<QMStandardListFragmentActivity> listScreen(Intent intent) {
        return Robolectric.buildActivity(QMStandardListFragmentActivity.class, intent).setup();
    }

    /**
     * The fragment inflates its menu into a RoboMenu; the same send item is checked for enabled
     * state as the text changes.
     */
    private static MenuItem sendItem(QMSocialCommentPostFragment post) {
        RoboMenu menu = new RoboMenu(post.getContext());
        post.onCreateOptionsMenu(menu, post.getActivity().getMenuInflater());
        return menu.findItem(R.id.send);
    }

    /**
     * With a null Handler, the ResultReceiver runs onReceiveResult directly on the sending thread,
     * so mResult is set before the sending call returns.
     */
    private Intent receiving(Intent intent) {
        return intent.putExtra(SOCIAL_COMMENT_RECEIVER, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                mResult = resultData;
            }
        });
    }
}
