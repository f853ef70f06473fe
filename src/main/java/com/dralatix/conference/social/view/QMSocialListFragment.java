/*
 * Base list screen for one social item's likes or comments. The arguments name the target
 * component and object id, and the social component's status object for that pair feeds two
 * things: a header of like and comment buttons, and the counts reported when the screen pauses.
 * Each finished load rebuilds the header from scratch. Pull-to-refresh calls onRefresh, which is
 * empty here for subclasses to fill. An optional ResultReceiver passed in the arguments receives
 * the like and comment counts in onPause.
 */
package com.dralatix.conference.social.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.activityfeed.adapter.QMSwipeRefreshListener;
import com.dralatix.conference.social.QMSocialComponent;
import com.dralatix.conference.social.model.QMSocialStatusObject;
import com.dralatix.conference.social.widgetInterface.QMSocialWidgetInterface;
import com.dralatix.parker17.R;
import com.dralatix.qmactivity.QMStandardListFragment;
import com.dralatix.qmactivity.detailwidget.adapter.QMWidgetListAdapter;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSection;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.qmactivity.detailwidget.widget.presentation.text.QMSocialCommentWidget;
import com.dralatix.qmactivity.detailwidget.widget.social.QMSocialWidget;
import com.dralatix.ui.widget.QMSwipeRefreshLayout;
import com.dralatix.utility.BitmapDrawableUtility;

import java.util.ArrayList;

public class QMSocialListFragment extends QMStandardListFragment<QMWidgetListAdapter<QMSocialCommentWidget>, ArrayList> implements SwipeRefreshLayout.OnRefreshListener,QMSwipeRefreshListener, QMSocialWidgetInterface {

	/**
	 * Optional; when it is absent, nothing is reported on pause.
	 */
	private ResultReceiver mReceiver;
	protected QMSocialComponent mSocialComponent;
	protected String mTargetComponent;
    protected String mTargetObjectId;
    protected QMSocialStatusObject mStatusObject;
    protected QMSwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView mLikeBtn;
    private ImageView mCommentBtn;

    @Override
    protected void initData() {
        mSocialComponent = (QMSocialComponent) qmComponent;

        // Read before super.initData and before the status lookup below, which passes these two
        // values to the social component.
        mTargetComponent = getArguments().getString("component_name");
        mTargetObjectId = getArguments().getString("ID");

        super.initData();
        mStatusObject = getSocialStatusObject();
        mSwipeRefreshLayout = (QMSwipeRefreshLayout)mView.findViewById(R.id.swipe_container);
        // The fragment registers itself both as the refresh listener and as the swipe listener.
        mSwipeRefreshLayout.setOnRefreshListener(this, this);
        Bundle args = getArguments();
		if (args != null && args.containsKey(QMBundleKeys.SOCIAL_COMMENT_RECEIVER)) {
			mReceiver = args.getParcelable(QMBundleKeys.SOCIAL_COMMENT_RECEIVER);
		}
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        mLikeBtn = (ImageView)mView.findViewById(R.id.likeButton);
        mCommentBtn = (ImageView)mView.findViewById(R.id.commentButton);
    }

    @Override
    protected void styleViews() {
        mSwipeRefreshLayout.setColorSchemeColors(
                styleSheet.getTitleColor(),
                styleSheet.getSubtitleColor(),
                styleSheet.getHeaderBarColor(),
                styleSheet.getHeaderTitleColor()
                );
        // The two buttons come from bindContents and are tinted with the stylesheet's title
        // colour.
        BitmapDrawableUtility.styleImageView(mLikeBtn, styleSheet.getTitleColor());
        BitmapDrawableUtility.styleImageView(mCommentBtn, styleSheet.getTitleColor());
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.list_view_swipe_refresh_social_header;
    }

    @Override
    public void onRefresh() {
    }

	@Override
	protected void onLoaderFinish(ArrayList arrayList) {
		super.onLoaderFinish(arrayList);
		ViewGroup headerView = (ViewGroup)mView.findViewById(R.id.header);

        QMWidgetSectionInterface headerSection = new QMWidgetSection(mContext);
        // Passing this as the widget interface lets the widget read the target and its status
        // through getTargetComponentName and getSocialStatusObject. The likes and comments flags
        // come from the social component's settings for the target component.
        QMSocialWidget socialWidget = new QMSocialWidget(mContext, qmContext, styleSheet, styleSheet.getTitleColor(), styleSheet.getBackgroundColor(),
                mSocialComponent, this, "", false, false, mSocialComponent.isLikesEnabledForComponent(mTargetComponent), mSocialComponent.isCommentsEnabledForComponent(mTargetComponent));

        headerSection.addWidget(socialWidget);

        // Removing earlier children keeps a single header instead of one per finished load.
        headerView.removeAllViews();
		// The section is created, set up and bound in this order, then attached at full width and
		// content height.
		headerSection.createView();
		headerSection.setupView(headerSection.getView());
		headerSection.bindView();
		headerView.addView(headerSection.getView(), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		headerView.setVisibility(View.VISIBLE);
		
	}

    @Override
    protected void setSearchBindings(QMWidgetListAdapter<QMSocialCommentWidget> adapter) {
        // not searchable
    }

	@Override
	public String getTargetComponentName() {
		return mTargetComponent;
	}
	
	@Override
	public QMSocialStatusObject getSocialStatusObject() {
		// Looked up from the component on each call rather than taken from mStatusObject, so
		// callers get whatever the component holds for this pair at that moment.
		return mSocialComponent.getSocialStatusObjectForResource(
				mTargetComponent, mTargetObjectId);
	}

	@Override
	public void updateView() {
	}
	
	@Override
	protected void onHandlerLoaderComplete() {
		// Every completed load also stops the refresh spinner.
		super.onHandlerLoaderComplete();
		onActivitySwipeReset();
	}

    @Override
    public void onActivitySwipeRefreshing() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onActivitySwipeReset() {
        // Goes through runOnUiThread, unlike onActivitySwipeRefreshing, which sets the state
        // directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

	@Override
	public void onPause() {
		super.onPause();
        // The bundle is built on every pause but sent only when a receiver was supplied, with
        // RESULT_OK and the like and comment counts read at that moment.
        Bundle bundle = new Bundle();
        bundle.putInt("socialStatusLikeCount", getSocialStatusObject().getLikeCount());
        bundle.putInt("socialStatusCommentCount", getSocialStatusObject().getCommentCount());
		if (mReceiver != null) {
			mReceiver.send(Activity.RESULT_OK, bundle);
		}
	}
}
