/*
 * Shows an alert whose texts, id and caller data all live in the fragment's arguments bundle, so
 * the framework can rebuild the same dialog after the activity is recreated. newInstance packs
 * these values and onCreateDialog unpacks them into an AlertDialog. Each button click looks up the
 * target fragment at that moment and passes it the dialog id and the caller's args.
 */
package com.dralatix.qmactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * An alert with a title, a message and one or two buttons. A button hands the dialog id and the
 * args bundle to the target fragment's {@link AlertDialogFragmentListener}.
 */
public class QMAlertDialogFragment extends DialogFragment {

    public static final String TAG = "QMAlertDialogFragment";

    private static final String DIALOG_ID = "dialogId";
    private static final String ARGS = "args";
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String POSITIVE = "positive";
    private static final String NEGATIVE = "negative";

    /**
     * Title, args and the negative button may be null; without a negative text the alert has
     * one button.
     */
    public static QMAlertDialogFragment newInstance(int dialogId, Bundle args, String title,
                                                    String message, String positiveButton,
                                                    String negativeButton) {
        QMAlertDialogFragment fragment = new QMAlertDialogFragment();
        Bundle bundle = new Bundle();
        // dialogId lets a target fragment with several alerts tell which one was answered; args
        // come back to it unchanged.
        bundle.putInt(DIALOG_ID, dialogId);
        bundle.putBundle(ARGS, args);
        bundle.putString(TITLE, title);
        bundle.putString(MESSAGE, message);
        bundle.putString(POSITIVE, positiveButton);
        bundle.putString(NEGATIVE, negativeButton);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle bundle = getArguments();
        // Reads from getArguments, not savedInstanceState, because newInstance stored everything
        // there.
        final int dialogId = bundle.getInt(DIALOG_ID);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(bundle.getString(TITLE))
                .setMessage(bundle.getString(MESSAGE))
                .setPositiveButton(bundle.getString(POSITIVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is looked up on each click rather than once, so a target
                        // restored after recreation is found; without a listening target the click
                        // only closes the dialog.
                        AlertDialogFragmentListener listener = getListener();
                        if (listener != null) {
                            listener.onPositiveButtonClicked(dialogId, bundle.getBundle(ARGS));
                        }
                    }
                });
        // A null negative text means no negative button at all, giving a one-button alert.
        if (bundle.getString(NEGATIVE) != null) {
            builder.setNegativeButton(bundle.getString(NEGATIVE), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialogFragmentListener listener = getListener();
                    if (listener != null) {
                        listener.onNegativeButtonClicked(dialogId, bundle.getBundle(ARGS));
                    }
                }
            });
        }
        return builder.create();
    }

    private AlertDialogFragmentListener getListener() {
        Fragment target = getTargetFragment();
        // Null when no target fragment was set or it does not implement the listener.
        return target instanceof AlertDialogFragmentListener ? (AlertDialogFragmentListener) target : null;
    }
}
