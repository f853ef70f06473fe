package com.dralatix.conference.social.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatix.conference.social.SocialServerTest;
import com.dralatix.conference.social.loader.*;
import com.dralatix.conference.social.model.QMSocialCommentObject;
import com.dralatix.conference.social.model.QMSocialStatusObject;
import com.dralatix.conference.social.service.QMSocialNetworkHelper.SocialAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.concurrent.Callable;

/** J6: social status fetching, its cache and pending comment actions, the scheduler and the loader. */
@RunWith(RobolectricTestRunner.class)
public class SocialStatusTest extends SocialServerTest {

    @Test
    public void statusesComeFromTheServerAndAFailedRequestGivesNull() throws Exception {
        post("att-2", like("p-s") + "," + comment("p-s", "c-s", "Hi"));
        Got<HashMap<String, QMSocialStatusObject>> got = new Got<>();
        social().getSocialStatusForObjects("Gallery", new String[]{"p-s"}, got);
        QMSocialStatusObject status = got.await().get("p-s");
        assertEquals("1 false 1", status.getLikeCount() + " " + status.getLikeStatus() + " " + status.getCommentCount());
        assertTrue(social().hasSuccessfullyRetrievedSocialObjects());

        Got<HashMap<String, QMSocialStatusObject>> failed = new Got<>();
        social().getSocialStatusForObjects("Other", new String[]{"x"}, failed);
        assertNull(failed.await());
        assertNotNull(failed.mError);
        assertFalse(social().hasSuccessfullyRetrievedSocialObjects());
    }

    @Test
    public void synchronousFetchServesTheCacheUnder20SecondsOrOfflineAndRefetchesAfter() throws Exception {
        post("att-2", like("p-sync"));
        QMSocialNetworkHelperImpl helper = freshHelper();
        Callable<Integer> likes = () -> helper.getSocialStatusForObjectsSynchronously(social(), "Gallery", new String[]{"p-sync"}).get("p-sync").getLikeCount();
        assertEquals(1, (int) likes.call());
        post("att-3", like("p-sync"));
        assertEquals(1, (int) likes.call());
        helper.REQUEST_TIME_STAMP.put("Gallery", String.valueOf(System.currentTimeMillis() - 17000));
        assertEquals(1, (int) likes.call());
        helper.REQUEST_TIME_STAMP.put("Gallery", String.valueOf(System.currentTimeMillis() - 21000));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(1, (int) likes.call());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        assertEquals(2, (int) likes.call());
    }

    @Test
    public void pendingCommentActionsMergeIntoFetchesAndShiftTheCountUntilCounted() throws Exception {
        post("att-2", comment("p-e", "c-e", "Original") + "," + comment("p-d", "c-d", "Gone") + "," + comment("p-d", "c-d2", "Stays"));
        QMSocialNetworkHelperImpl helper = freshHelper();
        // The server refuses both (another attendee's comments): only the pending actions change what the fetches give.
        Got<Boolean> edit = new Got<>();
        Got<Boolean> delete = new Got<>();
        helper.commentThisObject("Gallery", "p-e", comment("p-e", "c-e"), SocialAction.Edit, edit);
        helper.commentThisObject("Gallery", "p-d", comment("p-d", "c-d"), SocialAction.Delete, delete);
        assertFalse(edit.await() || delete.await());
        assertEquals("Edited", helper.getSocialCommentsForObjectSynchronously("Gallery", "p-e", 0, 100).get("c-e").getComment());
        assertEquals("[c-d2]", helper.getSocialCommentsForObjectSynchronously("Gallery", "p-d", 0, 100).keySet().toString());
        assertEquals(1, commentCount(helper, "p-d"));
        helper.updateCachedCommentStatus("Gallery", "p-d");
        assertEquals(2, commentCount(helper, "p-d"));
    }

    @Test
    public void schedulerPollsTheStatusesUntilStopped() throws Exception {
        post("att-2", like("p-poll"));
        QMSocialNetworkScheduler scheduler = new QMSocialNetworkScheduler(social());
        scheduler.startScheduler("Gallery");
        until(() -> social().getCacheForComponent("Gallery").containsKey("p-poll"));
        scheduler.stopScheduler();
        assertEquals(1, social().getCacheForComponent("Gallery").get("p-poll").getLikeCount());
    }

    @Test
    public void listLoaderDeliversTheStatusesOfItsProvidersComponent() throws Exception {
        post("att-2", like("p-load"));
        QMSocialListLoaderProvider provider = (QMSocialListLoaderProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{QMSocialListLoaderProvider.class}, (proxy, method, args) ->
                        method.getName().equals("getSocialComponent") ? social() : method.getName().equals("getTargetComponentName") ? "Gallery" : null);
        QMSocialListLoader loader = new QMSocialListLoader(RuntimeEnvironment.getApplication(), new QMSocialListLoaderHelper(provider), provider);
        Got<HashMap<String, QMSocialStatusObject>> got = new Got<>();
        loader.registerListener(0, (l, data) -> got.done(data, null));
        loader.startLoading();
        assertEquals(1, got.await().get("p-load").getLikeCount());
    }

    private static int commentCount(QMSocialNetworkHelperImpl helper, String id) throws Exception {
        Got<HashMap<String, QMSocialStatusObject>> got = new Got<>();
        helper.getSocialStatusForObjects(social(), "Gallery", new String[]{id}, got);
        return got.await().get(id).getCommentCount();
    }

    private static QMSocialCommentObject comment(String photoId, String commentId) {
        QMSocialCommentObject comment = new QMSocialCommentObject();
        comment.setId(commentId);
        comment.setComment("Edited");
        comment.setTargetId(photoId);
        comment.setTargetComponent("Gallery");
        return comment;
    }
}
