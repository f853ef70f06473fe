/*
 * Tests the web section fragment, the widget-details activity, and the page and dialog detail
 * fragments inside Robolectric activities. Shared helpers build a host activity, add a fragment to
 * its content container with commitNow, and poll the main looper until an asynchronous condition
 * holds. Logging widgets record each create, setup, style and bind step in mLog, so comparing mLog
 * with ORDER shows that each widget is fully built before the next one starts. Nested subclasses
 * feed these widgets in as a who-likes helper's sections, a page's widget list or a dialog's
 * sections.
 */
package com.dralatix.qmactivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.support.v4.app.*;
import android.support.v4.os.ResultReceiver;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.social.event.QMSocialLoaderGoAheadEvent;
import com.dralatix.conference.social.view.QMWhoLikesDetailsViewFragmentHelper;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.parker17.R;
import com.dralatix.qmactivity.detailwidget.*;
import com.dralatix.qmactivity.detailwidget.section.*;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.*;
import com.squareup.picasso.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.*;
import java.util.function.BooleanSupplier;

/** The web section, the detail screens and the test activity. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * This is the expected log for widgets A then B, where each goes through all four steps before
     * the next widget begins.
     */
    static final List<String> ORDER = Arrays.asList("create A", "setup A", "style A", "bind A",
            "create B", "setup B", "style B", "bind B");
    /**
     * JUnit creates a new instance for each test, so every test starts with an empty log.
     */
    final List<String> mLog = new ArrayList<>();

    static QMQuickEvent event() {
        return QMMultiEventManager.getInstance().getCurrentQuickEvent();
    }

    static FragmentActivity host() {
        return Robolectric.buildActivity(TestQMActionBarFragmentActivity.class).setup().get();
    }

    /**
     * commitNow runs the transaction at once, so the fragment's view exists when this returns.
     */
    static <F extends Fragment> F show(FragmentActivity host, F fragment) {
        host.getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Polls up to 500 times, 10 ms apart, which is about five seconds plus idling time, draining
     * the main looper on each pass. The final assert fails if the condition never became true.
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A widget showing its name that logs each step it is taken through. */
    QMWidget widget(final String name) {
        // The layout is simple_list_item_1, whose root view is a TextView, so bindView can cast
        // the view it receives directly.
        return new QMWidget(null, event().getQMContext(), event().getStyleSheet(), "") {
            protected int getLayout() {
                return android.R.layout.simple_list_item_1;
            }

            public View createView(ViewGroup parent, LayoutInflater inflater) {
                // create is logged before the base class inflates the view, and setup is logged
                // only after the base setup has run.
                mLog.add("create " + name);
                return super.createView(parent, inflater);
            }

            public void setupView(View view) {
                super.setupView(view);
                mLog.add("setup " + name);
            }

            public void styleView() {
                // super is not called here, so the base styling is skipped and only the log entry
                // is made.
                mLog.add("style " + name);
            }

            public void bindView(View view) {
                ((TextView) view).setText(name);
                mLog.add("bind " + name);
            }
        };
    }

    /**
     * Builds two sections, A and B, each holding one logging widget.
     */
    ArrayList<QMWidgetSectionInterface> sections(Context context) {
        ArrayList<QMWidgetSectionInterface> sections = new ArrayList<>();
        for (String name : new String[]{"A", "B"}) {
            QMWidgetSection section = new QMWidgetSection(context);
            section.addWidget(widget(name));
            sections.add(section);
        }
        return sections;
    }

    static String text(View view) {
        // Follows first children down until it reaches a TextView, so it reads a widget's text
        // whether the row is the TextView itself or wraps it. A ViewGroup with no children leads
        // to a NullPointerException.
        return view instanceof TextView ? ((TextView) view).getText().toString() : text(((ViewGroup) view).getChildAt(0));
    }

    @Test
    public void testActivityOpensWithTheBasicFragmentLayout() {
        FragmentActivity activity = host();
        // The content view's id is R.id.content, the container that show adds fragments to.
        assertEquals(R.id.content, shadowOf(activity).getContentView().getId());
    }

    @Test
    public void webSectionShowsItsHeaderAndPageAndHandsEveryTappedLinkToAnotherApp() {
        FragmentActivity host = host();
        Bundle args = new Bundle();
        args.putString(QMWebFragment.ARG_URL, "http://127.0.0.1/info.html");
        args.putString("activity_title", "About");
        QMWebSectionFragment section = show(host, QMWebSectionFragment.newInstance(args));
        TextView header = (TextView) section.getView().findViewById(R.id.qmWebViewHeaderSection);
        assertEquals("About", header.getText().toString());
        // The header takes the subtitle colour, and the default text size plus 3, from the event's
        // style sheet.
        assertEquals(event().getStyleSheet().getSubtitleColor(), header.getCurrentTextColor());
        assertEquals(event().getStyleSheet().getDefaultTextSize() + 3, header.getTextSize(), 0.01);
        WebView webView = (WebView) section.getView().findViewById(R.id.webView);
        assertEquals("http://127.0.0.1/info.html", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A mailto link becomes a SENDTO intent. The address goes into EXTRA_EMAIL as an array,
        // the subject into EXTRA_SUBJECT, and the URL-decoded body into EXTRA_TEXT, so See%20you
        // becomes "See you".
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:ann@example.com?subject=Hi&body=See%20you"));
        Intent mail = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"ann@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("See you", mail.getStringExtra(Intent.EXTRA_TEXT));
        // Each of the other schemes is passed on with its URL as the intent data: tel goes to
        // DIAL, while https and geo go to VIEW.
        String[][] cases = {{"tel:5551234", Intent.ACTION_DIAL}, {"https://example.org/a", Intent.ACTION_VIEW},
                {"geo:0,0?q=hall", Intent.ACTION_VIEW}};
        for (String[] c : cases) {
            assertTrue(client.shouldOverrideUrlLoading(webView, c[0]));
            Intent opened = shadowOf(host).getNextStartedActivity();
            assertEquals(c[1], opened.getAction());
            assertEquals(c[0], opened.getDataString());
        }
        // With activity checking on, an intent that no activity resolves can't be started. The
        // client still returns true, nothing is recorded as started, and the web view stays on its
        // page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "geo:0,0?q=hall"));
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("http://127.0.0.1/info.html", shadowOf(webView).getLastLoadedUrl());
    }

    /** A who-likes helper (so Up reports its count) whose sections are two logging widgets. */
    public class Helper extends QMWhoLikesDetailsViewFragmentHelper {
        /**
         * Counts calls to getWidgetSections, which is how many times the details screen rebuilt
         * its list.
         */
        int mBuilds;

        Helper() {
            super(event(), "Gallery", "photo-1", 0, false, 0);
        }

        @Override
        public ArrayList<QMWidgetSectionInterface> getWidgetSections(Context c, QMStyleSheet s, QMObject o, FragmentManager fm) {
            mBuilds++;
            return sections(c);
        }

        @Override
        public int getCount() {
            // This fixed count is what the Up action must send back as socialStatusLikeCount.
            return 4;
        }
    }

    public static class DetailComponent extends QMComponentBase {
        final QMDetailViewFragmentHelper mHelper;

        /**
         * Wraps the given helper in a component that answers to the id "detail" and hands that
         * helper out as its detail interface.
         */
        DetailComponent(QMDetailViewFragmentHelper helper) {
            super(RuntimeEnvironment.getApplication(), event(), null);
            mHelper = helper;
        }

        @Override
        public String getComponentId() {
            return "detail";
        }

        @Override
        public QMFragment getDetailFragment(Context activityContext, QMObject obj) {
            QMFragment fragment = new WidgetDetailsFragment();
            // The fragment receives the activity's intent extras, which include the component id
            // and the result receiver.
            fragment.setArguments(((Activity) activityContext).getIntent().getExtras());
            return fragment;
        }

        @Override
        public QMDetailViewFragmentHelper getDetailFragmentInterface() {
            return mHelper;
        }
    }

    @Test
    public void widgetDetailsShowTheHelpersSectionsRefreshOnTheGoAheadEventAndSendTheCountOnUp() throws Exception {
        final Helper helper = new Helper();
        // Putting the component under "detail" in the event's map is what the intent's
        // component_id extra looks up.
        event().getQMComponentsByKey().put("detail", new DetailComponent(helper));
        final Bundle[] sent = new Bundle[1];
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WidgetDetailsFragmentActivity.class)
                .putExtra("component_id", "detail")
                .putExtra(QMBundleKeys.SOCIAL_COMMENT_RECEIVER, new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        sent[0] = resultData;
                    }
                });
        ActivityController<WidgetDetailsFragmentActivity> controller =
                Robolectric.buildActivity(WidgetDetailsFragmentActivity.class, intent).setup();
        final ListView list = (ListView) controller.get().findViewById(R.id.list);
        // The sections load asynchronously, so the test waits until the adapter holds both rows.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("A", text(list.getAdapter().getView(0, null, list)));
        assertEquals("B", text(list.getAdapter().getView(1, null, list)));

        // The first item is kept so that the next wait can tell a rebuilt list by identity.
        final Object shown = list.getAdapter().getItem(0);
        QMEventBus.getInstance().post(new QMSocialLoaderGoAheadEvent());
        until(() -> list.getAdapter().getItem(0) != shown);
        assertEquals(2, list.getAdapter().getCount());
        // The go-ahead event posted while the activity is paused triggers no build, so there are 2
        // builds in all: the first load and the refresh.
        controller.pause();
        QMEventBus.getInstance().post(new QMSocialLoaderGoAheadEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, helper.mBuilds);

        controller.resume();
        controller.recreate();
        // After recreation the fragment manager holds exactly one fragment, so restoring does not
        // add a second copy.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        // Up sends the helper's count of 4 through the receiver and then finishes the activity.
        controller.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(4, sent[0].getInt("socialStatusLikeCount"));
        assertTrue(controller.get().isFinishing());
    }

    public static class Page extends QMPageDetailsViewFragment {
        List<QMWidget> mWidgets;

        @Override
        protected void initData() {
            try {
                // Sets a style sheet with themeTransparent on, which the background check at the
                // end of the page test depends on.
                styleSheet = new QMStyleSheet(new JSONObject("{\"themeTransparent\": true}"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Override
        protected List<QMWidget> getWidgets() {
            return mWidgets;
        }

        Target target() {
            // Exposes the protected background target so the test can deliver a bitmap by hand.
            return getBackgroundQPicTarget();
        }
    }

    @Test
    public void pageStacksItsWidgetsInOrderRebuildsOnRefreshAndTintsATransparentThemesBackground() {
        Page page = new Page();
        page.mWidgets = Arrays.asList(widget("A"), widget("B"));
        show(host(), page);
        ViewGroup main = (ViewGroup) page.getView().findViewById(R.id.activityMain);
        // The widgets are built one at a time in list order, as ORDER spells out.
        assertEquals(ORDER, mLog);
        assertEquals(2, main.getChildCount());
        assertEquals("A", text(main.getChildAt(0)));

        // refresh replaces the children instead of appending to them, so there are still two and B
        // is still second.
        page.refresh();
        assertEquals(2, main.getChildCount());
        assertEquals("B", text(main.getChildAt(1)));

        // With a transparent theme, the loaded bitmap becomes the view's background with a colour
        // filter applied.
        page.target().onBitmapLoaded(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.DISK);
        BitmapDrawable background = (BitmapDrawable) page.getView().getBackground();
        assertNotNull(background.getColorFilter());
    }

    public static class SectionsDialog extends QMDialogDetailsViewFragment {
        ArrayList<QMWidgetSectionInterface> mSections;

        @Override
        protected ArrayList<QMWidgetSectionInterface> getWidgetSections(Context context, QMStyleSheet styleSheet,
                                                                         QMObject detailObject, FragmentManager fragmentManager) {
            return mSections;
        }
    }

    @Test
    public void dialogStacksItsSectionsInOrder() {
        FragmentActivity host = host();
        SectionsDialog dialog = new SectionsDialog();
        dialog.mSections = sections(host);
        show(host, dialog);
        ViewGroup main = (ViewGroup) dialog.getView().findViewById(R.id.activityMain);
        // The dialog builds its sections in order, taking each widget through all four steps
        // before the next one starts.
        assertEquals(ORDER, mLog);
        assertEquals(2, main.getChildCount());
        assertEquals("B", text(main.getChildAt(1)));
    }
}
