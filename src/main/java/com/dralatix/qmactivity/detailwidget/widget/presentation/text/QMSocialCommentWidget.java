/*
 * Renders one social comment and its actions. bindView resolves the author's name through the
 * attendee DAO and picks text or sticker by asking QMEmojiSticker whether the comment text names
 * one. It shows Edit and Delete, or Flag, by comparing the comment's attendee id with the
 * signed-in user's. Each button goes through the social component found in the event's component
 * map: Edit starts its comment post screen, Delete and Flag send only when ActivityUtility reports
 * the device online, and a successful flag posts a comments update event on the event bus.
 */
package com.dralatix.qmactivity.detailwidget.widget.presentation.text;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.social.QMSocialComponent;
import com.dralatix.conference.social.event.QMSocialCommentsUpdateEvent;
import com.dralatix.conference.social.model.QMEmojiSticker;
import com.dralatix.conference.social.model.QMSocialCommentObject;
import com.dralatix.conference.social.service.QMSocialNetworkHelper;
import com.dralatix.core.QMContext;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.parker17.R;
import com.dralatix.qmactivity.detailwidget.widget.QMWidget;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

/**
 * One comment: its author's name, then its text or, for a sticker comment, the sticker image. The
 * signed-in attendee's own comment has Edit (opens the comment post screen with the text and id)
 * and Delete; anyone else's has Flag.
 */
public class QMSocialCommentWidget extends QMWidget {

    /**
     * Supplies both the signed-in user's attendee id and the component map the actions look up.
     */
    private final QMQuickEvent qmQuickEvent;
    private final QMSocialCommentObject mComment;
    private final AttendeeDAO mAttendeeDAO;

    /**
     * Child views cached by setupView; styleView and bindView assume it has run.
     */
    private TextView mAuthorTextView;
    private TextView mCommentTextView;
    private ImageView mStickerImageView;
    private View mEditButton;
    private View mDeleteButton;
    private View mFlagButton;

    /**
     * attendeeDAO may be null (no attendees component): the author's name is then left out.
     */
    public QMSocialCommentWidget(Context context, QMContext qmContext, QMStyleSheet styleSheet,
                                 QMQuickEvent qmQuickEvent, QMSocialCommentObject comment, AttendeeDAO attendeeDAO) {
        // An empty content description means the base setupView leaves the view's description
        // untouched.
        super(context, qmContext, styleSheet, "");
        this.qmQuickEvent = qmQuickEvent;
        mComment = comment;
        mAttendeeDAO = attendeeDAO;
    }

    @Override
    protected int getLayout() {
        return R.layout.qm_social_comment_widget;
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        mAuthorTextView = (TextView) viewHolder.get(R.id.commentAuthorTextView);
        mCommentTextView = (TextView) viewHolder.get(R.id.commentTextView);
        mStickerImageView = (ImageView) viewHolder.get(R.id.commentStickerImageView);
        mEditButton = viewHolder.get(R.id.commentEditButton);
        mDeleteButton = viewHolder.get(R.id.commentDeleteButton);
        mFlagButton = viewHolder.get(R.id.commentFlagButton);
    }

    @Override
    public void styleView() {
        super.styleView();
        mAuthorTextView.setTextColor(styleSheet.getTitleColor());
        mCommentTextView.setTextColor(styleSheet.getSubtitleColor());
    }

    @Override
    public void bindView(View view) {
        String author = getAuthorName();
        mAuthorTextView.setText(author);
        // An author with neither a first nor a last name comes back as "", and the line is hidden
        // rather than left blank.
        mAuthorTextView.setVisibility(TextUtils.isEmpty(author) ? View.GONE : View.VISIBLE);

        // The comment text doubles as the sticker key: when getEnum maps it to a sticker, the
        // image replaces the text. Both branches set both visibilities, so a recycled view does
        // not keep the other mode.
        QMEmojiSticker sticker = QMEmojiSticker.getEnum(mComment.getComment());
        if (sticker != null) {
            mStickerImageView.setImageResource(sticker.getImageDrawable());
            mStickerImageView.setVisibility(View.VISIBLE);
            mCommentTextView.setVisibility(View.GONE);
        } else {
            mCommentTextView.setText(mComment.getComment());
            mCommentTextView.setVisibility(View.VISIBLE);
            mStickerImageView.setVisibility(View.GONE);
        }

        // TextUtils.equals counts two nulls as equal, so a comment with no attendee id counts as
        // the user's own when no attendee id is signed in either.
        boolean ownComment = TextUtils.equals(mComment.getAttendeeId(),
                qmQuickEvent.getQMUserManager().getUserAttendeeId());
        mEditButton.setVisibility(ownComment ? View.VISIBLE : View.GONE);
        mDeleteButton.setVisibility(ownComment ? View.VISIBLE : View.GONE);
        mFlagButton.setVisibility(ownComment ? View.GONE : View.VISIBLE);

        // Listeners are replaced on each bind, so a rebound view acts on this widget's comment.
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAction(v);
            }
        });
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAction(v);
            }
        });
        mFlagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flagAction(v);
            }
        });
    }

    private String getAuthorName() {
        if (mAttendeeDAO == null) {
            return "";
        }
        // The DAO hands back an attendee object that may not exist; invalidate is called either
        // way before the name is returned.
        QMAttendee attendee = mAttendeeDAO.init(mComment.getAttendeeId());
        String name = attendee.exists() ? joinName(attendee.getFirstName(), attendee.getLastName()) : "";
        attendee.invalidate();
        return name;
    }

    private static String joinName(String firstName, String lastName) {
        // Missing parts become "" and trim drops the joining space: ("Ann", null) gives "Ann", and
        // (null, null) gives "".
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    private QMSocialComponent getSocialComponent() {
        // Casts whatever the map holds under the social component key; every action assumes it is
        // there.
        return (QMSocialComponent) qmQuickEvent.getQMComponentsByKey().get(QMSocialComponent.getComponentKey());
    }

    private void editAction(View view) {
        QMSocialComponent socialComponent = getSocialComponent();
        // The target's current comment count is read from its status object and passed to the post
        // screen along with the comment's text and id.
        int commentCount = socialComponent.getSocialStatusObjectForResource(mComment.getTargetComponent(),
                mComment.getTargetId()).getCommentCount();
        Intent intent = socialComponent.getCommentPostIntent(view.getContext(), mComment.getTargetComponent(),
                mComment.getTargetId(), mComment.getComment(), mComment.getStringId(), commentCount);
        view.getContext().startActivity(intent);
    }

    /**
     * The component's default callback then reloads the comment lists.
     */
    private void deleteAction(View view) {
        // When isOnlineForAction is false, nothing is sent from here.
        if (ActivityUtility.isOnlineForAction(view.getContext())) {
            getSocialComponent().comment(mComment, QMSocialNetworkHelper.SocialAction.Delete, null);
        }
    }

    private void flagAction(final View view) {
        if (ActivityUtility.isOnlineForAction(view.getContext())) {
            // The callback gets a Boolean that may be null; Boolean.TRUE.equals treats null and
            // false alike as failure.
            getSocialComponent().flag(mComment, QMSocialNetworkHelper.SocialAction.modFlag, new QMCallback<Boolean>() {
                @Override
                public void done(Boolean success, Exception e) {
                    // Only a successful flag posts the update event; both outcomes show a toast,
                    // the flagged message on success and the localized connection error otherwise.
                    if (Boolean.TRUE.equals(success)) QMEventBus.getInstance().post(new QMSocialCommentsUpdateEvent());
                    ActivityUtility.showSmartToastMessage(view.getContext(), Boolean.TRUE.equals(success)
                            ? view.getContext().getString(R.string.social_comment_flagged)
                            : L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE));
                }
            });
        }
    }
}
