/*
 * Shows one gallery photo full-screen with its caption and, when a social component is present,
 * like and comment counts for it. The photo id travels in the fragment arguments; initData
 * resolves the gallery and social components and the shared status object, then initUI finds the
 * views, styles them and binds content in that order. bindContents loads the best available image
 * and connects the data-binding layout to this fragment, the status object and the gallery
 * component. The like and comment handlers update that one status object, and comment screens send
 * new counts back through a ResultReceiver. The host activity forwards save and share requests
 * through handleObserverMessage, and a shared temp file is deleted when the chooser returns.
 */
package com.dralatix.conference.gallery.view.details;

import android.app.Activity;
import android.content.Intent;
import android.databinding.Observable;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.gallery.QMGalleryComponent;
import com.dralatix.conference.gallery.model.QMPhoto;
import com.dralatix.conference.social.QMSocialComponent;
import com.dralatix.conference.social.binding.QMGalleryDetailsSocialStatusBinding;
import com.dralatix.conference.social.model.QMSocialStatusObject;
import com.dralatix.conference.social.service.QMSocialNetworkHelper;
import com.dralatix.core.pattern.observer.QMObservableContainer;
import com.dralatix.parker17.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

import java.io.File;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Implements QMObservableContainer so the host activity can pass save and share requests to the
 * fragment showing the photo.
 */
public class GalleryDetailsFragment extends QMFragment implements QMObservableContainer {
	
	/* image view */
	private PhotoView photoImageView;
	private TextView qPhotoUnavailableTextView;
	private TextView mCaptionTextView;
	private ProgressBar qProgressBar;
    private QPicQMContext mQPicContext;
    /**
     * Temp file written by the most recent share, kept so onActivityResult can delete it; each
     * share overwrites it.
     */
    private Uri lastSharedPhotoUri;
    
    /* values retrieved from intent */
    private String mPhotoId;
    /**
     * Stays null when no social component is registered; the click handlers below dereference it
     * without a null check, so they rely on the social component existing.
     */
    private QMSocialStatusObject mDetailsObject;
    
    /* components */
    private QMGalleryComponent qmGalleryComponent;
    private QMSocialComponent qmSocialComponent;
    private QMGalleryDetailsSocialStatusBinding socialStatusBinding;
    
    /* values used to identify the correct intent bundle values */
    public static final String BUNDLE_KEY_PHOTO_ID = "photoID";
    /**
     * Request code for the share chooser, matched in onActivityResult to clean up the temp file.
     */
    static final int INTENT_SHARE_PHOTO = 12345;

    /**
     * Stores the id in the arguments so it survives fragment recreation; initData reads it back
     * under the same key.
     */
    public static GalleryDetailsFragment newInstance(String photoID) {

    	GalleryDetailsFragment frag = new GalleryDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_PHOTO_ID, photoID);
        frag.setArguments(bundle);
        return frag;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        // Inflated through the generated binding so the layout's expressions can reach this
        // fragment; attachToParent is false because the fragment manager adds the returned view.
        socialStatusBinding = QMGalleryDetailsSocialStatusBinding.inflate(inflater, container, false);
        mView = socialStatusBinding.getRoot();
        TextUtility.setViewVisibility(mView.findViewById(R.id.headerBarLayout), View.GONE);
        return mView;
    }
    
	
	@Override
	protected void initData() {
		super.initData();
		Bundle data = getArguments();
		// Assumes creation through newInstance; without arguments, data is null and this line
		// throws.
		mPhotoId = data.getString(BUNDLE_KEY_PHOTO_ID);
		qmGalleryComponent = (QMGalleryComponent) qmComponent;
		// Looked up by key in the event's component map and null when the event has no social
		// component, which is why bindContents and refreshSocialStatus test it.
		qmSocialComponent = (QMSocialComponent) qmQuickEvent.getQMComponentsByKey().get(QMSocialComponent.getComponentKey());
		
		if(qmSocialComponent != null) {
            // The "Gallery" resource type paired with the photo id identifies this photo in every
            // social call made by this class.
            mDetailsObject = qmSocialComponent.getSocialStatusObjectForResource("Gallery", mPhotoId);

            mDetailsObject.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {

                }
            });
        }
		mQPicContext = getQMQuickEvent().getQPicContext();
	}
	
	@Override
	protected void initUI() {
		super.initUI();
		// Views must be found before bindContents sets their visibility and contents.
		setupFragment(mView);
		styleViews();
		bindContents();
	}
	
	@Override
	protected void setupFragment(View view) {
		qProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		qPhotoUnavailableTextView = (TextView) view.findViewById(R.id.photoUnavailableTextView);
		mCaptionTextView = (TextView) view.findViewById(R.id.photoCaptionTextView);
		photoImageView = (PhotoView) view.findViewById(R.id.picture);
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		// exists() is false when no photo record matches the id; the else branch then only clears
		// the title.
		QMPhoto qPhoto = qmGalleryComponent.getPhotoDAO().init(mPhotoId);
		if (qPhoto.exists()) {
			qProgressBar.setVisibility(View.GONE);
			qPhotoUnavailableTextView.setVisibility(View.INVISIBLE);
			// The large URL is preferred and is the only load with the callback that marks the
			// photo loaded; a medium-only photo loads without it, and with neither URL the
			// unavailable text becomes visible.
			if (!TextUtils.isEmpty(qPhoto.getLargeImageUrl())) {
				mQPicContext.with(mContext).load(qPhoto.getLargeImageUrl()).placeholder(R.drawable.image_photo_placeholder).into(photoImageView, getLoadedCallback());
			} else {
				if (!TextUtils.isEmpty(qPhoto.getMediumImageUrl())) {
					mQPicContext.with(mContext).load(qPhoto.getMediumImageUrl()).placeholder(R.drawable.image_photo_placeholder).into(photoImageView);
				} else {
					qPhotoUnavailableTextView.setVisibility(View.VISIBLE);
				}
			}
			TextUtility.setText(mCaptionTextView, qPhoto.getComment());
			// Tapping the photo asks the activity to toggle its header bar.
			photoImageView.setOnPhotoTapListener(getFragmentOnClickListener());
		} else {
			GalleryDetailsFragmentActivity activity = (GalleryDetailsFragmentActivity)getActivity();
			activity.setActivityTitle("");
		}

        // The social row is bound only when all three hold: a social component exists, the gallery
        // has social enabled and the like kill switch is off; otherwise those binding variables
        // stay unset.
        if(qmSocialComponent != null && qmGalleryComponent.isSocialEnabled() && !isKillSwitchOn()) {
            socialStatusBinding.setGalleryDetailsFragment(this);
            socialStatusBinding.setSocialStatus(mDetailsObject);
            socialStatusBinding.setGalleryComponent(qmGalleryComponent);
            socialStatusBinding.notifyChange();
            // The locally cached counts are shown first; fresher values arrive asynchronously and
            // overwrite them.
            getLatestCountValues();
        }
        // The style sheet is set whether or not the social row was bound.
        socialStatusBinding.setStyleSheet(styleSheet);
        // The record is invalidated once its values have been read, as handleObserverMessage also
        // does.
        qPhoto.invalidate();
	}

    public void onClickLikeButton(View v) {
        // The like toggles only while online.
        if(ActivityUtility.isOnlineForAction(getContext())) {
            // The count and status change locally before the request is sent; for example liked
            // with 5 likes becomes 4 and unliked, and UnLike is then sent.
            boolean isLiked = mDetailsObject.getLikeStatus();
            if (isLiked) {
                mDetailsObject.setLikeCount(mDetailsObject.getLikeCount() - 1);
                mDetailsObject.setLikeStatus(!isLiked);
            } else {
                mDetailsObject.setLikeCount(mDetailsObject.getLikeCount() + 1);
                mDetailsObject.setLikeStatus(!isLiked);
            }

            // The action is chosen from the status just set, not the status before the tap.
            qmSocialComponent.whatDoYouThinkOfThisResource("Gallery", mPhotoId, mDetailsObject, mDetailsObject.getLikeStatus() ? QMSocialNetworkHelper.SocialAction.Like : QMSocialNetworkHelper.SocialAction.UnLike, "", null);
        }
    }

    public void onClickLikeLabel(View v) {
        // Skips the list only when the user's own like is the sole one: liked with count 1 does
        // nothing, liked with 2 opens it, and not liked always opens it, even at count 0.
        if((mDetailsObject.getLikeStatus() && mDetailsObject.getLikeCount() > 1) || !mDetailsObject.getLikeStatus()) {
            Intent intent = qmSocialComponent.getWhoLikesIntent(mContext, "Gallery", mPhotoId, mDetailsObject.getLikeCount(), mDetailsObject.getLikeStatus(), mDetailsObject.getCommentCount());
            if(intent != null) {
                startActivity(intent);
            }
        }
    }

    public void onClickCommentButton(View v) {
        // Posting is refused with a connection error toast until the social objects have been
        // retrieved successfully.
        if(!qmSocialComponent.hasSuccessfullyRetrievedSocialObjects()){
            ActivityUtility.showSmartToastMessage(mContext, L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE));
        } else {
            Intent intent = qmSocialComponent.getCommentPostIntent(mContext, "Gallery", mPhotoId, "", "", mDetailsObject.getCommentCount());
            if (intent != null) {
                // With a null handler, onReceiveResult runs on whatever thread sends the result.
                ResultReceiver resultReceiver = new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (resultCode == Activity.RESULT_OK && resultData != null && resultData.containsKey("socialStatusCommentCount")) {
                            mDetailsObject.setCommentCount(resultData.getInt("socialStatusCommentCount"));
                            qmSocialComponent.updateCachedCommentObject("Gallery", mDetailsObject.getObjectId());
                        }
                    }
                };
                intent.putExtra(QMBundleKeys.SOCIAL_COMMENT_RECEIVER, resultReceiver);
                startActivity(intent);
            }
        }
    }

    public void onClickCommentLabel(View v) {
        Intent intent = qmSocialComponent.getCommentsListViewIntent(mContext, "Gallery", mPhotoId, mDetailsObject.getLikeCount(), mDetailsObject.getLikeStatus(), mDetailsObject.getCommentCount());
        if (intent != null) {
            // Same result pattern as onClickCommentButton, but only the count is updated here and
            // the cache is left as is.
            ResultReceiver resultReceiver = new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == Activity.RESULT_OK && resultData != null && resultData.containsKey("socialStatusCommentCount")) {
                        mDetailsObject.setCommentCount(resultData.getInt("socialStatusCommentCount"));
                    }
                }
            };
            intent.putExtra(QMBundleKeys.SOCIAL_COMMENT_RECEIVER, resultReceiver);
            startActivity(intent);
        }
    }

	/**
	 * 
	 * @return to be executed when the image has finished loading
	 */
	private com.squareup.picasso.Callback getLoadedCallback() {
		// getActivity may be null if the load finishes after the fragment detaches, hence the
		// checks; invalidating the options menu lets the activity rebuild its items after a
		// success or an error.
		return new com.squareup.picasso.Callback() {
			@Override
			public void onSuccess() {
				GalleryDetailsFragmentActivity activity = (GalleryDetailsFragmentActivity)getActivity();
				if (activity != null) {
					activity.markPhotoAsLoaded(mPhotoId);
					activity.invalidateOptionsMenu();
				}
			}
			@Override
			public void onError() {
				GalleryDetailsFragmentActivity activity = (GalleryDetailsFragmentActivity)getActivity();
				if (activity != null) activity.invalidateOptionsMenu();
			}
		};
	}
	
	@Override
	protected void styleViews() {
		// Background colour comes from the style sheet, not the layout.
		mView.setBackgroundColor(styleSheet.getPhotoViewBackgroundColor());
	}
	
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.gallery_photo;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * 
	 * @return the click listener to be applied to the photo view fragment
	 */
	private PhotoViewAttacher.OnPhotoTapListener getFragmentOnClickListener() {
        return new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
            	GalleryDetailsFragmentActivity activity = (GalleryDetailsFragmentActivity)getActivity();
            	activity.showHideHeaderBar();
            }
		};
	}

	/**
	 * Handles save (11) and share (12) messages for the given photo
	 */
	@Override
	public boolean handleObserverMessage(int viewLabel, String photoId) {
		// Returns true only when the request was handled: save whenever the photo exists, share
		// only when the temp file was written.
		if (qmGalleryComponent != null && qmGalleryComponent.getPhotoDAO() != null) {
			QMPhoto photo = qmGalleryComponent.getPhotoDAO().init(photoId);
			if (photo.exists()) {
				// The drawing cache is only a fallback; a BitmapDrawable's own bitmap replaces it.
				photoImageView.buildDrawingCache();
				String photoTitle = photo.getComment();
				Bitmap bitmap = photoImageView.getDrawingCache();
				Drawable d = photoImageView.getDrawable();
				if (d instanceof BitmapDrawable) {
					bitmap = ((BitmapDrawable) d).getBitmap();
				}
				if (viewLabel == GalleryDetailsFragmentActivity.MESSAGE_SAVE_PHOTO) {
					qmGalleryComponent.savePhotoToDefaultDeviceGalleryDirectory(mContext, photoTitle, bitmap);
					photo.invalidate();
					return true;
				} else if (viewLabel == GalleryDetailsFragmentActivity.MESSAGE_SHARE_PHOTO) {
					// Kept so the temp file can be deleted after the chooser returns.
					lastSharedPhotoUri = qmGalleryComponent.savePhotoToTempGalleryDirectory(mContext, photoTitle, bitmap);
					if (lastSharedPhotoUri != null) {
						photo.invalidate();
						Intent shareIntent = qmGalleryComponent.getShareIntent(mContext, lastSharedPhotoUri, photoTitle);
						String chooserTitle = localer.getString(L.LABEL_PHOTO_SHARE);
					    Intent chooserIntent = Intent.createChooser(shareIntent, chooserTitle);
					    // Started for a result solely so onActivityResult can clean up the temp
					    // file.
					    startActivityForResult(chooserIntent, INTENT_SHARE_PHOTO);
					    return true;
					}
					
				}
			}
			// Reached when the photo is missing, the label matches neither message, or the temp
			// save returned null.
			photo.invalidate();
		}
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleanup runs for any result code, since a cancelled share leaves the temp file behind
		// too; the path is read straight from the URI.
		if (requestCode == INTENT_SHARE_PHOTO) {
			if (lastSharedPhotoUri != null) {
				File toBeDeleted = new File(lastSharedPhotoUri.getPath());
				if (toBeDeleted.exists()) {
					toBeDeleted.delete();
				}
			}
		}
	}

    private Boolean isKillSwitchOn(){
        // The kill switch is on only when the literal equals "1"; a missing literal or any other
        // value leaves it off.
        return TextUtils.equals(qmQuickEvent.getLiteralDAO().getLiteralStringByKey("QMGalleryLikeKillSwitchKey"), "1");
    }

    private void refreshSocialStatus() {
        // Gated on isPhotoLikesEnabled, unlike bindContents, which checks the gallery's
        // isSocialEnabled.
        if(qmSocialComponent != null && qmSocialComponent.isPhotoLikesEnabled() && !isKillSwitchOn()) {
            socialStatusBinding.notifyChange();
        }
    }

    private void getLatestCountValues() {
        String[] objectIds = {mPhotoId};
        // The callback copies counts for this id into the shared status object; the error argument
        // is ignored, and a returned map that lacks the id still triggers a refresh.
        qmSocialComponent.getSocialStatusForObjects("Gallery", objectIds, new QMCallback<HashMap<String, QMSocialStatusObject>>() {
            @Override
            public void done(HashMap<String, QMSocialStatusObject> statusObjects, Exception error) {
                if (statusObjects != null) {
                    QMSocialStatusObject returnObject = statusObjects.get(mPhotoId);
                    if (returnObject != null) {
                        mDetailsObject.setLikeCount(returnObject.getLikeCount());
                        mDetailsObject.setLikeStatus(returnObject.getLikeStatus());
                        mDetailsObject.setCommentCount(returnObject.getCommentCount());
                    }
                    refreshSocialStatus();
                }
            }
        });
    }
}
