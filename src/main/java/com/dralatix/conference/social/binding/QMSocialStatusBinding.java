package com.dralatix.conference.social.binding;

import android.databinding.BaseObservable;
import android.databinding.Observable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference.social.model.QMSocialStatusObject;
import com.dralatix.parker17.R;

import java.lang.ref.WeakReference;

/**
 * Base of the hand-written bindings of the like / comment bars (there is no binding compiler). A
 * binding holds its variables, applies them all to the views in executeBindings(), and applies
 * them again after every setter, after notifyChange(), and when the bound QMSocialStatusObject
 * reports a change of one of the property ids it notifies. Views are only touched on the main
 * thread: a change from another thread is posted there.
 */
public abstract class QMSocialStatusBinding extends BaseObservable {

    /**
     * The property ids QMSocialStatusObject notifies: all properties, commentCount, likeCount and
     * likeStatus.
     */
    static final int BR_ALL = 0;
    static final int BR_COMMENT_COUNT = 4;
    static final int BR_LIKE_COUNT = 13;
    static final int BR_LIKE_STATUS = 15;

    /**
     * Image alpha of the like button while the resource is not liked (liked: fully opaque).
     */
    static final int NOT_LIKED_ALPHA = 90;

    protected final View mRoot;
    protected QMSocialStatusObject mSocialStatus;

    /**
     * The like / comment bar, the same ids in both layouts.
     */
    final View mPhotoSocialActions;
    final View mLikesLayout;
    final View mCommentsLayout;
    final ImageView mLikeButton;
    final TextView mLikeCountLabel;
    final ImageView mCommentButton;
    final TextView mCommentCountLabel;

    private final StatusListener mStatusListener = new StatusListener(this);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRebind = new Runnable() {
        @Override
        public void run() {
            executeBindings();
        }
    };

    QMSocialStatusBinding(View root) {
        mRoot = root;
        mPhotoSocialActions = root.findViewById(R.id.photoSocialActions);
        mLikesLayout = root.findViewById(R.id.likesLayout);
        mCommentsLayout = root.findViewById(R.id.commentsLayout);
        mLikeButton = (ImageView) root.findViewById(R.id.likeButton);
        mLikeCountLabel = (TextView) root.findViewById(R.id.likeCountLabel);
        mCommentButton = (ImageView) root.findViewById(R.id.commentButton);
        mCommentCountLabel = (TextView) root.findViewById(R.id.commentCountLabel);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBarClick(v);
            }
        };
        mLikeButton.setOnClickListener(clickListener);
        mLikeCountLabel.setOnClickListener(clickListener);
        mCommentButton.setOnClickListener(clickListener);
        mCommentCountLabel.setOnClickListener(clickListener);
    }

    /**
     * Inflates layout; when attached to root, the inflated view is root's last child.
     */
    static View inflateLayout(LayoutInflater inflater, int layout, ViewGroup root, boolean attachToRoot) {
        View view = inflater.inflate(layout, root, attachToRoot);
        return attachToRoot ? root.getChildAt(root.getChildCount() - 1) : view;
    }

    public View getRoot() {
        return mRoot;
    }

    /**
     * Also re-applies every variable to the views.
     */
    @Override
    public void notifyChange() {
        super.notifyChange();
        rebind();
    }

    /**
     * Moves the change listener from the previous status object to this one.
     */
    public void setSocialStatus(QMSocialStatusObject socialStatus) {
        if (mSocialStatus != null) {
            mSocialStatus.removeOnPropertyChangedCallback(mStatusListener);
        }
        mSocialStatus = socialStatus;
        if (socialStatus != null) {
            socialStatus.addOnPropertyChangedCallback(mStatusListener);
        }
        rebind();
    }

    void rebind() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            executeBindings();
        } else {
            mMainHandler.post(mRebind);
        }
    }

    /**
     * Applies every variable to the views.
     */
    abstract void executeBindings();

    /**
     * A tap on the like button, the like count, the comment button or the comment count.
     */
    abstract void onBarClick(View v);

    /**
     * Shows the like half and the comment half as enabled, the bar when either is.
     */
    void bindBarVisibility(boolean likesEnabled, boolean commentsEnabled) {
        mPhotoSocialActions.setVisibility(likesEnabled || commentsEnabled ? View.VISIBLE : View.GONE);
        mLikesLayout.setVisibility(likesEnabled ? View.VISIBLE : View.GONE);
        mCommentsLayout.setVisibility(commentsEnabled ? View.VISIBLE : View.GONE);
    }

    void bindLikeButton(boolean liked) {
        mLikeButton.setSelected(liked);
        mLikeButton.setImageAlpha(liked ? 255 : NOT_LIKED_ALPHA);
    }

    /**
     * "1 Comment", "3 Comments".
     */
    String getCommentCountText(int commentCount) {
        return mRoot.getResources().getQuantityString(R.plurals.social_comment_count, commentCount, commentCount);
    }

    /**
     * Holds the binding weakly, as generated bindings do, so a long-lived status object does not
     * keep dead views; it removes itself once the binding is gone.
     */
    private static class StatusListener extends Observable.OnPropertyChangedCallback {

        private final WeakReference<QMSocialStatusBinding> mBinding;

        StatusListener(QMSocialStatusBinding binding) {
            mBinding = new WeakReference<>(binding);
        }

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            QMSocialStatusBinding binding = mBinding.get();
            if (binding == null) {
                sender.removeOnPropertyChangedCallback(this);
            } else if (propertyId == BR_ALL || propertyId == BR_COMMENT_COUNT
                    || propertyId == BR_LIKE_COUNT || propertyId == BR_LIKE_STATUS) {
                binding.rebind();
            }
        }
    }
}
