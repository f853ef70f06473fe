/*
 * Binds the gallery_photo layout: the caption text view plus the like and comment bar from
 * QMSocialStatusBinding. Each setter stores its value and calls rebind, and executeBindings
 * recomputes everything from the current fields, so the setters may be called in any order. Clicks
 * on the bar go to the detail fragment's like and comment handlers.
 */
package com.dralatix.conference.social.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.conference.gallery.QMGalleryComponent;
import com.dralatix.conference.gallery.view.details.GalleryDetailsFragment;
import com.dralatix.conference.social.QMSocialComponent;
import com.dralatix.parker17.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.BitmapDrawableUtility;

/**
 * Binding of gallery_photo for GalleryDetailsFragment. The like / comment bar shows only once the
 * fragment, the status object and the gallery component are set, each half as the social
 * component enables photo likes / photo comments: the like button (state), the like count ("2
 * Likes"), the comment button and the comment count, all kept up with the status object. The style
 * sheet colours the caption and the bar.
 */
public class QMGalleryDetailsSocialStatusBinding extends QMSocialStatusBinding {

    private final TextView mPhotoCaptionTextView;

    private GalleryDetailsFragment mGalleryDetailsFragment;
    private QMGalleryComponent mGalleryComponent;
    private QMStyleSheet mStyleSheet;

    private QMGalleryDetailsSocialStatusBinding(View root) {
        super(root);
        // The caption view is looked up before executeBindings runs, because executeBindings
        // colours it.
        mPhotoCaptionTextView = (TextView) root.findViewById(R.id.photoCaptionTextView);
        // Runs once with the fragment, component and style sheet still null, so the bar is first
        // bound with likes and comments both disabled.
        executeBindings();
    }

    public static QMGalleryDetailsSocialStatusBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return new QMGalleryDetailsSocialStatusBinding(inflateLayout(inflater, R.layout.gallery_photo, root, attachToRoot));
    }

    public void setGalleryDetailsFragment(GalleryDetailsFragment galleryDetailsFragment) {
        mGalleryDetailsFragment = galleryDetailsFragment;
        rebind();
    }

    public void setGalleryComponent(QMGalleryComponent galleryComponent) {
        mGalleryComponent = galleryComponent;
        rebind();
    }

    public void setStyleSheet(QMStyleSheet styleSheet) {
        mStyleSheet = styleSheet;
        rebind();
    }

    @Override
    void onBarClick(View v) {
        // Clicks that arrive before a fragment is set are dropped.
        if (mGalleryDetailsFragment == null) {
            return;
        }
        if (v == mLikeButton) {
            mGalleryDetailsFragment.onClickLikeButton(v);
        } else if (v == mLikeCountLabel) {
            mGalleryDetailsFragment.onClickLikeLabel(v);
        } else if (v == mCommentButton) {
            mGalleryDetailsFragment.onClickCommentButton(v);
        } else if (v == mCommentCountLabel) {
            mGalleryDetailsFragment.onClickCommentLabel(v);
        }
    }

    @Override
    void executeBindings() {
        QMSocialComponent socialComponent = null;
        // The social component is looked up by key only when all three fields are set. If any is
        // missing, or no component is registered under that key, both halves stay disabled.
        if (mGalleryDetailsFragment != null && mSocialStatus != null && mGalleryComponent != null) {
            socialComponent = (QMSocialComponent) mGalleryComponent.getQMQuickEvent().getQMComponentsByKey()
                    .get(QMSocialComponent.getComponentKey());
        }
        boolean likesEnabled = socialComponent != null && socialComponent.isPhotoLikesEnabled();
        boolean commentsEnabled = socialComponent != null && socialComponent.isPhotoCommentsEnabled();
        bindBarVisibility(likesEnabled, commentsEnabled);

        if (mSocialStatus != null) {
            int likeCount = mSocialStatus.getLikeCount();
            bindLikeButton(mSocialStatus.getLikeStatus());
            // Picks the singular label for exactly one like and the plural otherwise: 1 gives
            // LABEL_LIKE, while 0 or 2 give LABEL_LIKES. The count is passed in as text.
            mLikeCountLabel.setText(L.getString(likeCount == 1 ? L.LABEL_LIKE : L.LABEL_LIKES, String.valueOf(likeCount)));
            mCommentCountLabel.setText(getCommentCountText(mSocialStatus.getCommentCount()));
        }

        // Without a style sheet the views keep their current colours.
        if (mStyleSheet != null) {
            // The header title colour is shared by the caption, both count labels and both button
            // images.
            int textColor = mStyleSheet.getHeaderTitleColor();
            mPhotoCaptionTextView.setTextColor(textColor);
            mLikeCountLabel.setTextColor(textColor);
            mCommentCountLabel.setTextColor(textColor);
            BitmapDrawableUtility.styleImageView(mLikeButton, textColor);
            BitmapDrawableUtility.styleImageView(mCommentButton, textColor);
            // The bar itself takes the header bar colour instead.
            mPhotoSocialActions.setBackgroundColor(mStyleSheet.getHeaderBarColor());
        }
    }
}
