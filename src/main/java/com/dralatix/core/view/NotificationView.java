/*
 * Fills notification layouts held as RemoteViews from builder values kept until build(). The plain
 * builder writes title and message into the collapsed layout. The big builder writes them into the
 * expanded layout and then sets up its positive and negative buttons. Both layouts go through
 * setTexts, so they must share the title and message view ids.
 */
package com.dralatix.core.view;

import android.app.PendingIntent;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.dralatix.parker17.R;

/**
 * A notification's own view. {@link Builder} makes the collapsed one (title and message),
 * {@link BigBuilder} the expanded and heads-up one (title, message and one or two buttons, each
 * firing its PendingIntent). The setters may be called in any order.
 */
public class NotificationView extends RemoteViews {

    private NotificationView(Context context, int layout) {
        // RemoteViews are inflated later by the notification system, so the layout is named by
        // this app's package name and resource id.
        super(context.getPackageName(), layout);
    }

    private void setTexts(String title, String message) {
        setTextViewText(R.id.notificationTitle, title);
        setTextViewText(R.id.notificationMessage, message);
    }

    private void setButton(int buttonId, PendingIntent action, String label) {
        // Visibility is set in both branches so each button's state is decided here; a null action
        // hides the button and its label is ignored.
        if (action == null) {
            setViewVisibility(buttonId, View.GONE);
        } else {
            setViewVisibility(buttonId, View.VISIBLE);
            setTextViewText(buttonId, label);
            // Tapping the button fires the PendingIntent on behalf of the app that created it.
            setOnClickPendingIntent(buttonId, action);
        }
    }

    public static class Builder {

        private final Context mContext;
        private String mTitle;
        private String mMessage;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public NotificationView build() {
            NotificationView view = new NotificationView(mContext, R.layout.notification_view);
            // A title or message left unset is passed on as null.
            view.setTexts(mTitle, mMessage);
            return view;
        }
    }

    /**
     * A button without an action is hidden.
     */
    public static class BigBuilder {

        private final Context mContext;
        private String mTitle;
        private String mMessage;
        private PendingIntent mPositiveAction;
        private String mPositiveLabel;
        private PendingIntent mNegativeAction;
        private String mNegativeLabel;

        public BigBuilder(Context context) {
            mContext = context;
        }

        public BigBuilder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public BigBuilder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public BigBuilder setPositiveAction(PendingIntent action, String label) {
            mPositiveAction = action;
            mPositiveLabel = label;
            return this;
        }

        public BigBuilder setNegativeAction(PendingIntent action, String label) {
            mNegativeAction = action;
            mNegativeLabel = label;
            return this;
        }

        public NotificationView build() {
            NotificationView view = new NotificationView(mContext, R.layout.notification_view_big);
            view.setTexts(mTitle, mMessage);
            // Each button is set up on its own, so a negative action without a positive one gives
            // a single negative button.
            view.setButton(R.id.notificationPositiveButton, mPositiveAction, mPositiveLabel);
            view.setButton(R.id.notificationNegativeButton, mNegativeAction, mNegativeLabel);
            return view;
        }
    }
}
