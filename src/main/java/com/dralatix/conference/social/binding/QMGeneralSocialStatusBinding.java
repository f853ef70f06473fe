/*
 * Binds the qm_social_widget layout for a social widget. Every setter stores one value and calls
 * rebind, and executeBindings repaints the whole bar from the stored fields, so the order of
 * setter calls does not matter. Bar clicks go to the widget's like, who-likes, comment and
 * comments-list actions; the two label actions fire only when their permission is TRUE.
 */
package com.dralatix.conference.social.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.parker17.R;
import com.dralatix.qmactivity.detailwidget.widget.social.QMSocialWidget;

/**
 * Binding of qm_social_widget for QMSocialWidget. The like half shows when likes are enabled: the
 * like button (its state from the status object) and the like label (likeLabelText); the comment
 * half when comments are enabled: the comment button and the comment count. The labels open the
 * who-likes and comments lists only when the user is able to see them.
 */
public class QMGeneralSocialStatusBinding extends QMSocialStatusBinding {

    private QMSocialWidget mSocialWidget;
    /**
     * The colours stay 0, a fully transparent colour, until set, and executeBindings applies
     * whatever value is stored.
     */
    private int mTextColor;
    private int mBackgroundColor;
    /**
     * These are boxed Booleans, so null behaves like FALSE: only Boolean.TRUE makes a label
     * clickable or lets its click through.
     */
    private Boolean mIsAbleToSeeWhoLikes;
    private Boolean mIsAbleToSeeComments;
    /**
     * Plain booleans start false, so both halves are bound as disabled until their setters run.
     */
    private boolean mIsLikesEnabled;
    private boolean mIsCommentsEnabled;
    private String mLikeLabelText;
    private String mLikeButtonContentDescription;
    private String mCommentButtonContentDescription;

    private QMGeneralSocialStatusBinding(View root) {
        super(root);
        // Runs once before any setter, binding the defaults: no status object, null texts and zero
        // colours.
        executeBindings();
    }

    public static QMGeneralSocialStatusBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return new QMGeneralSocialStatusBinding(inflateLayout(inflater, R.layout.qm_social_widget, root, attachToRoot));
    }

    public void setSocialWidget(QMSocialWidget socialWidget) {
        mSocialWidget = socialWidget;
        rebind();
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        rebind();
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        rebind();
    }

    public void setIsAbleToSeeWhoLikes(Boolean isAbleToSeeWhoLikes) {
        mIsAbleToSeeWhoLikes = isAbleToSeeWhoLikes;
        rebind();
    }

    public void setIsAbleToSeeComments(Boolean isAbleToSeeComments) {
        mIsAbleToSeeComments = isAbleToSeeComments;
        rebind();
    }

    public void setIsLikesEnabled(boolean isLikesEnabled) {
        mIsLikesEnabled = isLikesEnabled;
        rebind();
    }

    public void setIsCommentsEnabled(boolean isCommentsEnabled) {
        mIsCommentsEnabled = isCommentsEnabled;
        rebind();
    }

    public void setLikeLabelText(String likeLabelText) {
        mLikeLabelText = likeLabelText;
        rebind();
    }

    public void setLikeButtonContentDescription(String likeButtonContentDescription) {
        mLikeButtonContentDescription = likeButtonContentDescription;
        rebind();
    }

    public void setCommentButtonContentDescription(String commentButtonContentDescription) {
        mCommentButtonContentDescription = commentButtonContentDescription;
        rebind();
    }

    @Override
    void onBarClick(View v) {
        if (mSocialWidget == null) {
            return;
        }
        if (v == mLikeButton) {
            mSocialWidget.likeAction(v);
        } else if (v == mLikeCountLabel && Boolean.TRUE.equals(mIsAbleToSeeWhoLikes)) {
            mSocialWidget.whoLikesAction(v);
        } else if (v == mCommentButton) {
            mSocialWidget.commentAction(v);
        } else if (v == mCommentCountLabel && Boolean.TRUE.equals(mIsAbleToSeeComments)) {
            mSocialWidget.commentsListAction(v);
        }
    }

    @Override
    void executeBindings() {
        // Paints the whole root view, not just the bar, with the stored background colour.
        mRoot.setBackgroundColor(mBackgroundColor);
        bindBarVisibility(mIsLikesEnabled, mIsCommentsEnabled);

        // Without a status object the like button is bound as not liked.
        bindLikeButton(mSocialStatus != null && mSocialStatus.getLikeStatus());
        mLikeButton.setContentDescription(mLikeButtonContentDescription);
        mLikeCountLabel.setText(mLikeLabelText);
        mLikeCountLabel.setTextColor(mTextColor);
        // The like label is clickable only when who-likes permission is TRUE.
        mLikeCountLabel.setClickable(Boolean.TRUE.equals(mIsAbleToSeeWhoLikes));

        mCommentButton.setContentDescription(mCommentButtonContentDescription);
        // Without a status object the comment count text is cleared to null.
        mCommentCountLabel.setText(mSocialStatus == null ? null : getCommentCountText(mSocialStatus.getCommentCount()));
        mCommentCountLabel.setTextColor(mTextColor);
        mCommentCountLabel.setClickable(Boolean.TRUE.equals(mIsAbleToSeeComments));
    }
}
