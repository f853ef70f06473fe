/*
 * Lets the user write a new text comment, edit an existing one, or send an emoji sticker, with a
 * 320-character limit. initData reads the target, any previous comment and its id, the prior
 * comment count and a result receiver from the arguments. initUI fills the screen from them. A
 * text watcher keeps the remaining-character counter, the send item's enabled flag and the sticker
 * button in step with the text. Sending builds the shared comment object and passes it to the
 * social component as an add or an edit. It then reports the new count through the receiver and
 * leaves the screen. The back and home paths first check for unsaved changes and may show a
 * discard dialog whose positive button leaves.
 */
package com.dralatix.conference.social.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.social.QMSocialComponent;
import com.dralatix.conference.social.model.QMEmojiSticker;
import com.dralatix.conference.social.model.QMSocialCommentObject;
import com.dralatix.conference.social.service.QMSocialNetworkHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.parker17.R;
import com.dralatix.qmactivity.AlertDialogFragmentListener;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.UUID;

public class QMSocialCommentPostFragment extends QMFragment
        implements AlertDialogFragmentListener, QMStickerDialogFragment.QMStickerSelectionListener {

    /**
     * The counter shows this limit minus the text length, so it goes negative once the text is
     * longer.
     */
    private static final int MAX_COMMENT_LENGTH = 320;

    private TextView mCharactersLeftTextView;
    private EditText mCommentEditText;
    private ImageView mEmojiBtn;
    private MenuItem sendOption;
    /**
     * Held so that onPrepareOptionsMenu can reapply the send state when the menu is rebuilt; it is
     * false until the watcher sees text within the limit.
     */
    private boolean shouldBeEnabled;
    private QMSocialComponent qmSocialComponent;

    private String targetComponentName;
    private String objectId;
    /**
     * Drives the initial field content, the discard check and the sticker preselection.
     */
    private String previousComment;
    private ResultReceiver receiver;
    private String existingCommentId; //the comment id that should be used when editing an existing comment

    /**
     * Request codes set on the dialogs' target fragment; onPositiveButtonClicked does not check
     * which dialog reported.
     */
    private static final int DIALOG_ALERT_WARNING_DISCARD = 331;
    private static final int DIALOG_STICKER = 333;

    private int mCharRemaining;
    /**
     * The base for the count sent back to the receiver after a successful send.
     */
    private int previousCommentCount;

    /**
     * Reused for every send; setUpCommentObject overwrites its id, text, author, target component
     * and target id each time.
     */
    private final QMSocialCommentObject commentObject = new QMSocialCommentObject();

    public QMSocialCommentPostFragment(){
        mCharRemaining = MAX_COMMENT_LENGTH;
        shouldBeEnabled = false;
    }

    public static QMSocialCommentPostFragment newInstance(Bundle extras) {
        QMSocialCommentPostFragment frag = new QMSocialCommentPostFragment();
        if (extras != null) {
            frag.setArguments(extras);
        }
        return frag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        styleViews();
        bindContents();
    }

    @Override
    protected void initData() {
        super.initData();
        qmSocialComponent = (QMSocialComponent)qmQuickEvent.getQMComponentsByKey().get(QMSocialComponent.getComponentKey());

        //read the fragment arguments
        Bundle bundle = getArguments();

        // getArguments() is dereferenced here, so the fragment must be created with non-null
        // extras.
        objectId = bundle.getString("ID");
        targetComponentName = bundle.getString("component_name");
        previousComment  = bundle.getString(QMBundleKeys.SOCIAL_COMMENT_CONTENT);
        existingCommentId = bundle.getString(QMBundleKeys.SOCIAL_COMMENT_ID);
        // Bundle.getInt yields 0 when the key is absent, so a missing count starts from 0.
        previousCommentCount = bundle.getInt("socialStatusCommentCount");
        // May be null; submitComment checks it before sending.
        receiver = bundle.getParcelable(QMBundleKeys.SOCIAL_COMMENT_RECEIVER);
    }

    @Override
    protected void initUI() {
        mCommentEditText = (EditText) mView.findViewById(R.id.comment_content);
        mCharactersLeftTextView = (TextView) mView.findViewById(R.id.charactersLeftTextView);
        mEmojiBtn = (ImageView) mView.findViewById(R.id.emojiSelectionButton);

        //no previous comment, show the hint and the full character count
        if (TextUtility.isEmpty(previousComment)) {
            mCommentEditText.setHint(localer.getString(L.LABEL_TYPE_A_COMMENT));
            mCharactersLeftTextView.setText(String.valueOf(MAX_COMMENT_LENGTH));
        } else if (QMEmojiSticker.isTextASticker(previousComment)) {
            //if this is a sticker, open the dialog
            mCommentEditText.setText("");
            // Passing false makes the dialog non-cancelable, so the user cannot dismiss it without
            // choosing a sticker.
            launchStickerSelectionDialog(false);
        } else {
            mCommentEditText.setText(previousComment);
            mCommentEditText.setSelection(previousComment.length());
            //monitoring the characters length in edittext
            mCharactersLeftTextView.setText(String.valueOf(MAX_COMMENT_LENGTH - previousComment.length()));
        }
    }

    @Override
    protected void bindContents() {
        super.bindContents();

        mCommentEditText.addTextChangedListener(getTextChangedListener());
        mEmojiBtn.setOnClickListener(getEmojis());

        // Sets the initial sticker button state from whether stickers are allowed;
        // toggleStickerButtonVisibility also hides it for edits.
        toggleStickerButtonVisibility(qmSocialComponent.allowQMEmojiStickers());
    }

    @Override
    protected void styleViews() {
        TextUtility.setTextStyle(mCommentEditText, styleSheet.getDefaultTextSize(), Color.GRAY, Typeface.NORMAL);
        // Transparent themes get a fixed dark gray counter instead of the style sheet's subtitle
        // color.
        if (styleSheet.isThemeTransparent()) {
            TextUtility.setTextStyle(mCharactersLeftTextView, styleSheet.getDefaultTextSize(), Color.DKGRAY, Typeface.NORMAL);
        } else {
            TextUtility.setTextStyle(mCharactersLeftTextView, styleSheet.getDefaultTextSize(), styleSheet.getSubtitleColor(), Typeface.NORMAL);
        }
        TextUtility.setHintTextColor(mCommentEditText, Color.LTGRAY);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.comment_post;
    }

    @Override
    protected boolean providesOptionsMenu() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_send, menu);
        // The item is only made visible here; its enabled state comes from shouldBeEnabled in
        // onPrepareOptionsMenu and the watcher.
        sendOption = menu.findItem(R.id.send);
        sendOption.setVisible(true);
        updateOptionsMenuTitle(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean wasHandled = true;
        switch (item.getItemId()) {
            case android.R.id.home :
                //Back was pressed, so we check to see if we need to warn about unsaved data
                if (!checkAndShowCommentDiscardWarning()) {
                    requestReturnToPreviousState();
                }
                break;
            case R.id.send :
                // The object must be rebuilt from the current text before submitComment reads it.
                setUpCommentObject();
                submitComment();
                break;
            default :
                wasHandled = super.onOptionsItemSelected(item);
                break;
        }
        return wasHandled;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){
        //Search for the send item...

        for(int i=0; i<menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if(item.getItemId() == R.id.send) {
                sendOption = item;
                sendOption.setEnabled(shouldBeEnabled);
                break; //Once we have it we can stop to save cpu cycles
            }
        }
    }

    private TextWatcher getTextChangedListener(){
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed from the whole text each time, not from the change counts; for
                // example, 325 characters gives -5.
                mCharRemaining = MAX_COMMENT_LENGTH - mCommentEditText.getText().toString().length();
                mCharactersLeftTextView.setText(String.valueOf(mCharRemaining));

                //The button is enabled only if there is some text within the length limit
                if(mCharRemaining < 0 || mCharRemaining == MAX_COMMENT_LENGTH) {
                    mCharactersLeftTextView.setTextColor(Color.RED);
                    shouldBeEnabled = false;
                    //no text or too much text, display the sticker button
                    toggleStickerButtonVisibility(true);
                } else {
                    mCharactersLeftTextView.setTextColor(Color.BLACK);
                    shouldBeEnabled = true;
                    //if the user has entered 1 or more characters, then the sticker button is not visible
                    toggleStickerButtonVisibility(false);
                }

                // sendOption is null until the options menu has been created.
                if(sendOption != null) {
                    sendOption.setEnabled(shouldBeEnabled);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    private View.OnClickListener getEmojis(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QL.with(qmContext, this).i("click emoji");
                // Opened from the button, the dialog is cancelable, unlike the one opened for
                // editing an existing sticker.
                launchStickerSelectionDialog(true);
            }
        };
    }



    private void setUpCommentObject() {
        // A new comment gets a random UUID; an edit keeps its existing id, so the social component
        // can match it.
        commentObject.setId(TextUtility.isEmpty(existingCommentId) ? generateCommentId() : existingCommentId);
        // The text is trimmed, so whitespace-only input becomes empty and submitComment shows the
        // empty-comment toast.
        commentObject.setComment(mCommentEditText.getText().toString().trim());
        commentObject.setAttendeeId(qmQuickEvent.getQMUserManager().getUserAttendeeId());
        commentObject.setTargetComponent(targetComponentName);
        commentObject.setTargetId(objectId);
    }

    private void submitComment() {
        if (TextUtility.isEmpty(commentObject.getComment())) {
            ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.ALERT_COMMENT_EMPTY_MESSAGE));
        } else {
            // When isOnlineForAction returns false, nothing is sent and no result is reported.
            if (ActivityUtility.isOnlineForAction(mContext)) {
                // For example, a prior count of 4 becomes 5 for a new comment and stays 4 for an
                // edit.
                int newCommentCount = previousCommentCount;
                if (TextUtility.isEmpty(existingCommentId)) {
                    //if there is no existing comment id, then this is a new comment, so increase count; an edit keeps the count the same
                    newCommentCount += 1;
                }

                // Add or Edit is chosen by the same existing-id test used for the count.
                qmSocialComponent.comment(commentObject, (TextUtility.isEmpty(existingCommentId)) ? QMSocialNetworkHelper.SocialAction.Add : QMSocialNetworkHelper.SocialAction.Edit, null);

                if (receiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("socialStatusCommentCount", newCommentCount);
                    // The count goes back under the same key initData read it from.
                    receiver.send(Activity.RESULT_OK, bundle);
                }
                // Offline, the screen stays open with the text, so the user can send it again.
                requestReturnToPreviousState();
            }
        }
    }

    /**
     * Returns true when the dialog was shown, telling both the home item and the activity's back
     * key to keep the screen open.
     */
    protected boolean checkAndShowCommentDiscardWarning() {
        boolean isWarningShown = false;
        if (shouldShowCommentDiscardWarning()) {
            showCommentDiscardWarning();
            isWarningShown = true;
        }
        return isWarningShown;
    }

    private boolean shouldShowCommentDiscardWarning() {
        boolean shouldShow = false;

        // For a new comment any typed text warns. For an edit, text differing from the previous
        // comment warns: a previous "hi" left as "hi" does not warn, but a previous sticker always
        // does because the field was cleared.
        if ((mCommentEditText.getText().length() != 0) && (TextUtility.isEmpty(previousComment))) {
            //User has typed text and there was no previous text
            shouldShow = true;
        } else if (!TextUtility.isEmpty(previousComment) && !TextUtils.equals(mCommentEditText.getText(), previousComment)) {
            //The comment was changed (from the saved comment)
            shouldShow = true;
        }

        return shouldShow;
    }

    private void showCommentDiscardWarning() {
        String alertMsg = localer.getString(L.ALERT_COMMENT_CLOSE_WITHOUT_SAVING_MESSAGE);
        QMAlertDialogFragment alertDialogFragment = QMAlertDialogFragment.newInstance(
                DIALOG_ALERT_WARNING_DISCARD,
                null,
                null,
                alertMsg,
                localer.getString(L.BUTTON_OK),
                localer.getString(L.BUTTON_CANCEL));
        // Setting the target fragment routes the dialog's button clicks to this fragment's
        // listener methods.
        alertDialogFragment.setTargetFragment(this, DIALOG_ALERT_WARNING_DISCARD);
        alertDialogFragment.show(getFragmentManager(), QMAlertDialogFragment.TAG);
    }

    /**
     * builds a new comment id
     */
    private String generateCommentId()
    {
        return UUID.randomUUID().toString();
    }//end generateCommentId

    @Override
    public void onPositiveButtonClicked(int dialogId, Bundle data) {
        // Leaves the screen without saving whichever dialog id is reported.
        mQMFragmentManager.requestReturnToPreviousState();
    }

    @Override
    public void onNegativeButtonClicked(int dialogId, Bundle data) {
        //nothing to do here
    }


    protected void toggleStickerButtonVisibility(boolean visible) {
        // Checks run in order: stickers disabled always hide the button, then an edit always hides
        // it, and only after that does the visible flag apply.
        if (!qmSocialComponent.allowQMEmojiStickers()) {
            //don't allow the user to select emojis, hide the emoji button
            TextUtility.setViewVisibility(mEmojiBtn, View.GONE);
        } else if (!TextUtility.isEmpty(existingCommentId)) {
            //if this is a comment edit, then they can't use emojis
            TextUtility.setViewVisibility(mEmojiBtn, View.GONE);
        } else {
            //allow the user to select a sticker on the comment edit dialog
            TextUtility.setViewVisibility(mEmojiBtn, (visible ? View.VISIBLE : View.GONE));
        }
    }

    protected void launchStickerSelectionDialog(boolean cancelable) {
        ArrayList<QMEmojiSticker> stickersList = QMEmojiSticker.toArray();
        QMStickerDialogFragment qmStickerButtonFragment = QMStickerDialogFragment.newInstance(qmQuickEvent, stickersList);

        // When an existing sticker is being edited, its position in the list is preselected;
        // List.indexOf gives -1 if it is absent.
        if (QMEmojiSticker.isTextASticker(previousComment)) {
            QMEmojiSticker previousSticker = QMEmojiSticker.getEnum(previousComment);
            int selectedSticker = stickersList.indexOf(previousSticker);
            qmStickerButtonFragment.setSelectedIndex(selectedSticker);
        }

        qmStickerButtonFragment.setTargetFragment(this, DIALOG_STICKER);
        qmStickerButtonFragment.setCancelable(cancelable);
        qmStickerButtonFragment.show(getFragmentManager(), QMStickerDialogFragment.TAG);
    }

    @Override
    public void onStickerSelected(QMEmojiSticker sticker) {
        // Builds the object from the current fields, then replaces the text with the sticker's
        // text, so any typed text is not sent. When the sticker dialog was opened for an existing
        // sticker comment, the existing id makes this an edit.
        setUpCommentObject();
        commentObject.setComment(sticker.getText());
        submitComment();
    }

}
