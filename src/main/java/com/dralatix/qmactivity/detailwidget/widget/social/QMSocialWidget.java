/*
 * Shows a like and comment bar on a detail screen and turns taps on it into social actions. The
 * constructor takes the social status object from widgetInterface once. createView inflates the
 * data-binding layout and tags its root with a view holder. setupView reads that tag to find the
 * two buttons, styleView tints them, and bindView pushes the status object, colors, flags, like
 * label and localized descriptions into the binding. likeAction changes the like state locally and
 * then asks qmSocialComponent to send it, while the other actions start activities built by
 * qmSocialComponent and pass a ResultReceiver that reports new counts back into the same status
 * object.
 */
package com.dralatix.qmactivity.detailwidget.widget.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.Observable;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.social.QMSocialComponent;
import com.dralatix.conference.social.binding.QMGeneralSocialStatusBinding;
import com.dralatix.conference.social.model.QMSocialStatusObject;
import com.dralatix.conference.social.service.QMSocialNetworkHelper;
import com.dralatix.conference.social.widgetInterface.QMSocialWidgetInterface;
import com.dralatix.core.QMContext;
import com.dralatix.core.pattern.observer.QMObservableContainer;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.BindingViewHolder;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.parker17.R;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;

public class QMSocialWidget extends QMWidget implements QMObservableContainer {

    protected QMGeneralSocialStatusBinding qmSocialStatusBinding;

    /**
     * Boxed flags handed straight to the binding; isAbleToSeeWhoLikes is also unboxed in
     * updateLikeText, so it must be non-null by then.
     */
    private Boolean isAbleToSeeWhoLikes = false;
    private Boolean isAbleToSeeComments = false;
    /**
     * mIsCommentsEnabled can be forced to false by bindView for the Exhibitors component, and it
     * stays false for any later bind.
     */
    private boolean mIsLikesEnabled;
    private boolean mIsCommentsEnabled;

    /**
     * Null until setupView finds it in the view holder; styleView tints both buttons, so setupView
     * has to run before styleView.
     */
    private ImageView mLikeBtn;

    private ImageView mCommentBtn;
    
    private QMSocialStatusObject mSocialStatusObject;
    private QMSocialComponent qmSocialComponent;
    private QMSocialWidgetInterface widgetInterface;

    private int mTextColor;
    private int mBackgroundColor;

    private static final int INTENT_LIKE = 700;
    
    public QMSocialWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet,
                          int textColor, int backgroundColor, QMSocialComponent qmSocialComponent,
                          QMSocialWidgetInterface widgetInterface, String contentDescription,
                          Boolean isAbleToSeeWhoLikes, Boolean isAbleToSeeComments, boolean isLikesEnabled,
                          boolean isCommentsEnabled) {

        super(context, qmContext, styleSheet, contentDescription);

        this.qmSocialComponent = qmSocialComponent;
        this.widgetInterface = widgetInterface;

        mTextColor = textColor;
        mBackgroundColor = backgroundColor;
        this.isAbleToSeeWhoLikes = isAbleToSeeWhoLikes;
        this.isAbleToSeeComments = isAbleToSeeComments;
        mIsLikesEnabled = isLikesEnabled;
        mIsCommentsEnabled = isCommentsEnabled;
        // Fetched once here; every action and result receiver below reads and changes this same
        // reference.
        this.mSocialStatusObject = widgetInterface.getSocialStatusObject();
        this.mSocialStatusObject.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
            }
        });

    }

    @Override
    protected int getLayout() {
        return R.layout.qm_social_widget;
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        // With attachToRoot false the parent only supplies layout params, and the caller adds the
        // returned root itself.
        qmSocialStatusBinding = QMGeneralSocialStatusBinding.inflate(inflater, parent, false);
        updateView(qmSocialStatusBinding.getRoot());

        // When no context was supplied, the inflated view's context is used instead; the actions
        // below need it to show toasts and start activities.
        if (mContext == null) {
            mContext = mView.getContext();
        }
        ViewHolder viewHolder = createWidgetViewHolder();

        viewHolder.putParent(mView);
        if (viewHolder != null) {
            mView.setTag(viewHolder);
        }

        return qmSocialStatusBinding.getRoot();
    }

    /**
     * Create the viewHolder for this widget.
     */
    @Override
    public ViewHolder createWidgetViewHolder() {

//--------------- Data-Binding -----------------
        BindingViewHolder<QMGeneralSocialStatusBinding> viewHolder = new BindingViewHolder<>(qmSocialStatusBinding);
//----------------------------------------------

        viewHolder.putViewFromParent(this.getView(), R.id.likeButton);
        // Each id is looked up under the widget view and registered in the holder, so setupView
        // can fetch likeButton and commentButton from it.
        viewHolder.putViewFromParent(this.getView(), R.id.likeCountLabel);
        viewHolder.putViewFromParent(this.getView(), R.id.commentButton);
        viewHolder.putViewFromParent(this.getView(), R.id.commentCountLabel);
        viewHolder.putViewFromParent(this.getView(), R.id.photoSocialActions);
        viewHolder.putViewFromParent(this.getView(), R.id.likesLayout);
        viewHolder.putViewFromParent(this.getView(), R.id.commentsLayout);
        return viewHolder;
    }

    /**
     * Looks up the like and comment buttons from the view holder stored in the view's tag.
     *
     * @param parentView
     */
    @Override
    public void setupView(View parentView) {
        super.setupView(parentView);

        View view = getView();
        // The tag is set in createView; if it is missing, only an error is logged and both buttons
        // stay null.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        if (viewHolder == null) {
            QL.with(qmContext, this).e("ViewHolder should not be null at this point. Please " +
                    "verify createWidgetViewHolder() is implemented and correctly fills the viewHolder in this widget");
        } else {
            mLikeBtn = (ImageView) viewHolder.get(R.id.likeButton);
            mCommentBtn = (ImageView) viewHolder.get(R.id.commentButton);
        }
    }

    /**
     * Tints the like and comment buttons with the text color.
     */
    @Override
    public void styleView() {
        super.styleView();
        // Both icons take the same color as the text labels.
        BitmapDrawableUtility.styleImageView(mLikeBtn, mTextColor);
        BitmapDrawableUtility.styleImageView(mCommentBtn, mTextColor);

    }

    /**
     * Binds the social status and display settings to the layout.
     */
    @Override
    public void bindView(View v) {
        qmSocialStatusBinding.setSocialWidget(this);
        qmSocialStatusBinding.setSocialStatus(mSocialStatusObject);
        qmSocialStatusBinding.setTextColor(mTextColor);
        qmSocialStatusBinding.setBackgroundColor(mBackgroundColor);

        qmSocialStatusBinding.setIsAbleToSeeWhoLikes(isAbleToSeeWhoLikes);
        qmSocialStatusBinding.setIsAbleToSeeComments(isAbleToSeeComments);
        qmSocialStatusBinding.setIsLikesEnabled(mIsLikesEnabled);
        // getTargetComponentName must not be null here, since equals is called on it. The override
        // writes the field, so once the widget is bound for Exhibitors, comments stay disabled.
        if(widgetInterface.getTargetComponentName().equals("Exhibitors")) {
            // comments are disabled on the exhibitors detail screen
            mIsCommentsEnabled = false;
        }
        qmSocialStatusBinding.setIsCommentsEnabled(mIsCommentsEnabled);

        // The like label is computed in Java rather than in the layout, so every later count
        // change must call setLikeLabelText again, as likeAction and the receivers do.
        qmSocialStatusBinding.setLikeLabelText(updateLikeText());

        qmSocialStatusBinding.setLikeButtonContentDescription(qmSocialComponent.getQMQuickEvent().getLocaler().getString(L.BUTTON_LIKE));
        qmSocialStatusBinding.setCommentButtonContentDescription(qmSocialComponent.getQMQuickEvent().getLocaler().getString(L.LABEL_TITLE_COMMENT));

        // Makes every binding expression re-evaluate with the values set above.
        qmSocialStatusBinding.notifyChange();
    }

    public void likeAction(View view) {
        // Until the social objects have been retrieved successfully, a tap only shows a
        // connection-error toast.
        if (!qmSocialComponent.hasSuccessfullyRetrievedSocialObjects()) {
            ActivityUtility.showSmartToastMessage(mContext, L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE));
        } else {
            if (ActivityUtility.isOnlineForAction(mContext)) {
                // The toggle is applied locally first and the label is refreshed before the
                // request. For example, liked with 5 likes becomes unliked with 4, and unliked
                // with 5 becomes liked with 6.
                boolean isLiked = mSocialStatusObject.getLikeStatus();
                if (isLiked) {
                    mSocialStatusObject.setLikeCount(mSocialStatusObject.getLikeCount() - 1);
                    mSocialStatusObject.setLikeStatus(!isLiked);
                } else {
                    mSocialStatusObject.setLikeCount(mSocialStatusObject.getLikeCount() + 1);
                    mSocialStatusObject.setLikeStatus(!isLiked);
                }

                 qmSocialStatusBinding.setLikeLabelText(updateLikeText());

                // The action sent follows the new status, so the two examples above send UnLike
                // and Like. getQMCallback refreshes the detail view only on success.
                qmSocialComponent.whatDoYouThinkOfThisResource(widgetInterface.getTargetComponentName(),
                        mSocialStatusObject.getObjectId(),
                        mSocialStatusObject,
                        mSocialStatusObject.getLikeStatus() ?
                                QMSocialNetworkHelper.SocialAction.Like
                                : QMSocialNetworkHelper.SocialAction.UnLike, "", getQMCallback());
            }
        }
    }

    public void whoLikesAction(View view) {
        // Opens the list unless the only like is the user's own. Liked with a count of 1 does
        // nothing; liked with 2 or more, or any unliked state including a count of 0, opens it.
        if ((mSocialStatusObject.getLikeStatus() && mSocialStatusObject.getLikeCount() > 1)
                || (!mSocialStatusObject.getLikeStatus())) {
            final Intent whoLikesIntent = qmSocialComponent.getWhoLikesIntent(mContext, widgetInterface.getTargetComponentName(),
                    mSocialStatusObject.getObjectId(),
                    mSocialStatusObject.getLikeCount(),
                    mSocialStatusObject.getLikeStatus(),
                    mSocialStatusObject.getCommentCount());
            // getWhoLikesIntent may return null, and then nothing starts.
            if (whoLikesIntent != null) {
                // The receiver travels inside the intent, so the started activity can send a new
                // like count back to this widget.
                whoLikesIntent.putExtra(QMBundleKeys.SOCIAL_COMMENT_RECEIVER, new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // Results with another code, with no bundle, or without the like count key
                        // are ignored.
                        if (resultCode == Activity.RESULT_OK && resultData != null && resultData.containsKey("socialStatusLikeCount")) {
                            mSocialStatusObject.setLikeCount(resultData.getInt("socialStatusLikeCount"));
                            qmSocialStatusBinding.setLikeLabelText(updateLikeText());
                        }
                    }
                });

                mContext.startActivity(whoLikesIntent);
            }
        }
    }

    public void commentAction(View view) {
        if (!qmSocialComponent.hasSuccessfullyRetrievedSocialObjects()) {
            ActivityUtility.showSmartToastMessage(mContext, L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE));
        } else {
            final Intent commentPostIntent = qmSocialComponent.getCommentPostIntent(mContext, widgetInterface.getTargetComponentName(), mSocialStatusObject.getObjectId(), "", "", mSocialStatusObject.getCommentCount());
            if (commentPostIntent != null) {
                commentPostIntent.putExtra(QMBundleKeys.SOCIAL_COMMENT_RECEIVER, new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // Only the comment count changes here; the like label is left alone
                        // because this result carries no like count.
                        if (resultCode == Activity.RESULT_OK && resultData != null && resultData.containsKey("socialStatusCommentCount")) {
                            mSocialStatusObject.setCommentCount(resultData.getInt("socialStatusCommentCount"));
                            // After the count is stored, the component is asked to refresh its
                            // cached comment entry for this object.
                            qmSocialComponent.updateCachedCommentObject(widgetInterface.getTargetComponentName(), mSocialStatusObject.getObjectId());
                        }
                    }
                });
                mContext.startActivity(commentPostIntent);
            }
        }
    }

    public void commentsListAction(View view) {
        // Unlike likeAction and commentAction, this opens without checking that the social objects
        // were retrieved.
        final Intent commentsListIntent = qmSocialComponent.getCommentsListViewIntent(mContext, widgetInterface.getTargetComponentName(),
                mSocialStatusObject.getObjectId(),
                mSocialStatusObject.getLikeCount(),
                mSocialStatusObject.getLikeStatus(),
                mSocialStatusObject.getCommentCount());
        if (commentsListIntent != null) {
            commentsListIntent.putExtra(QMBundleKeys.SOCIAL_COMMENT_RECEIVER, new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // Each key is applied on its own, so a result may carry a comment count, a
                    // like count, both or neither; only a like count relabels.
                    if (resultCode == Activity.RESULT_OK && resultData != null) {
                        if (resultData.containsKey("socialStatusCommentCount")) {
                            mSocialStatusObject.setCommentCount(resultData.getInt("socialStatusCommentCount"));
                        }
                        if (resultData.containsKey("socialStatusLikeCount")) {
                            mSocialStatusObject.setLikeCount(resultData.getInt("socialStatusLikeCount"));
                            qmSocialStatusBinding.setLikeLabelText(updateLikeText());
                        }
                    }
                }
            });

            mContext.startActivity(commentsListIntent);
        }
    }

    private QMCallback<Boolean> getQMCallback() {
        return new QMCallback<Boolean>() {
            @Override
            public void done(Boolean isSuccess, Exception networkException) {
                // Only isSuccess decides; networkException is not read.
                if (isSuccess) {
                    widgetInterface.updateView();
                }
            }
        };
    }

    /**
     * Handles no observer messages and returns false for every message and data.
     */
    @Override
    public boolean handleObserverMessage(int message, String data) {
        return false;
    }

    // When the user cannot see who likes and has liked, the label starts with "You".
    private String updateLikeText() {
        String likeString;
        int likeCount = mSocialStatusObject.getLikeCount();
        // With isAbleToSeeWhoLikes false, a user who has liked sees their own like shown apart
        // from the others, as worked through in the branches below.
        if(!isAbleToSeeWhoLikes) {
            boolean isLiked = mSocialStatusObject.getLikeStatus();
            if(isLiked && likeCount > 1) {
                // Example: liked with 3 likes gives othersCount 2, so the label is You + the
                // plural label with 2. Liked with 2 gives othersCount 1 and the singular label.
                int othersCount = likeCount - 1;
                likeString = L.getString(L.LABEL_GAME_YOU, mContext.getString(R.string.LABEL_GAME_YOU)) + " + "
                        + (othersCount == 1 ?
                        L.getString(L.LABEL_LIKE, String.valueOf(othersCount))
                        : L.getString(L.LABEL_LIKES, String.valueOf(othersCount)));
            }
            else if(isLiked && likeCount == 1) {
                // Liked with a count of exactly 1 shows only the You label, with no number.
                likeString = L.getString(L.LABEL_GAME_YOU, mContext.getString(R.string.LABEL_GAME_YOU));
            }
            else {
                // Not liked: a count of 1 uses the singular label, and any other count, 0
                // included, uses the plural one.
                likeString = likeCount == 1 ?
                        L.getString(L.LABEL_LIKE, String.valueOf(likeCount))
                        : L.getString(L.LABEL_LIKES, String.valueOf(likeCount));
            }
        } else {
            // When the user may see who likes, the plain count is always shown, even when it
            // includes their own like.
            likeString = likeCount == 1 ?
                    L.getString(L.LABEL_LIKE, String.valueOf(likeCount))
                    : L.getString(L.LABEL_LIKES, String.valueOf(likeCount));
        }
        return likeString;
    }

}
