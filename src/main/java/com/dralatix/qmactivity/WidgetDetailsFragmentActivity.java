/*
 * Hosts one detail fragment from qmComponent and, when the up button is pressed, reports a comment
 * or like count from that fragment's helper through a ResultReceiver taken from the fragment's
 * arguments. onCreate sets the layout, then runs setup, bind and style in that order. While
 * resumed, the activity listens on the event bus and refreshes when a social loader event arrives.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.ResultReceiver;
import android.view.MenuItem;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.social.event.QMSocialLoaderGoAheadEvent;
import com.dralatix.conference.social.view.QMCommentsViewFragmentHelper;
import com.dralatix.conference.social.view.QMWhoLikesDetailsViewFragmentHelper;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.parker17.R;
import com.dralatix.qmactivity.detailwidget.QMDetailViewFragmentHelper;
import com.squareup.otto.Subscribe;

public class WidgetDetailsFragmentActivity extends QMToolbarFragmentActivity {

    /**
     * The fragment in R.id.content, either restored or newly created; null when qmComponent
     * supplies none.
     */
    private Fragment frag;
    /**
     * Set only when the fragment arguments hold a receiver under the social comment key; otherwise
     * it stays null and no result is sent.
     */
    private ResultReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_fragment_activity_basic);
        setupActivity();
        bindContents();
        styleViews();
    }

    @Override
    public boolean shouldReportScreenIsActiveAnalytics() {
        return false;
    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected void bindContents() {
        // A null fragment only logs a warning, and the activity stays empty. When the activity is
        // recreated, the fragment manager has already restored the fragment, which is kept.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content);
        this.frag = restored != null ? restored : qmComponent.getDetailFragment(this, null);
        if (frag != null) {
            Bundle args = frag.getArguments();
            if (args != null
                    && args.containsKey(QMBundleKeys.SOCIAL_COMMENT_RECEIVER)) {
                mReceiver = args.getParcelable(QMBundleKeys.SOCIAL_COMMENT_RECEIVER);
            }
            // Adding only a new fragment keeps a restored one from being placed in the container
            // twice.
            if (restored == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.content, frag).commit();
            }

        } else {
            QL.with(qmContext, this).w(
                    "WidgetDetailsFragmentActivity does not have a details fragment.");
        }
    }

    @Subscribe
    public void onRefreshActivity(QMSocialLoaderGoAheadEvent event) {
        // Runs only while resumed, because the bus registration lasts from onResume to onPause.
        refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle resultData;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (frag instanceof WidgetDetailsFragment) {
                    WidgetDetailsFragment qmFragment = (WidgetDetailsFragment) frag;
                    QMDetailViewFragmentHelper helper = qmFragment.getHelper();
                    if (helper != null && mReceiver != null) {
                        resultData = new Bundle();
                        // One count at most goes in: comments for a comments helper, likes for a
                        // who-likes helper; any other helper sends an empty bundle with RESULT_OK.
                        if (helper instanceof QMCommentsViewFragmentHelper) {
                            resultData.putInt(
                            		"socialStatusCommentCount",
                                    ((QMCommentsViewFragmentHelper) helper)
                                            .getCommentCount());
                        } else if (helper instanceof QMWhoLikesDetailsViewFragmentHelper) {
                            resultData.putInt(
                            		"socialStatusLikeCount",
                                    ((QMWhoLikesDetailsViewFragmentHelper) helper)
                                            .getCount());
                        }

                        mReceiver.send(Activity.RESULT_OK, resultData);
                    }
                }
            // The home case falls into default, which only leaves the switch; super still handles
            // the item after the receiver has been notified.
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        QMEventBus.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        QMEventBus.getInstance().unregister(this);
    }
}
