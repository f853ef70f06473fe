package com.dralatix.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;

/**
 * Toasts, the connection state, the main thread, and intents for other apps.
 */
public class ActivityUtility {

    /**
     * Texts at least this long stay on screen for the long toast time.
     */
    private static final int SMART_TOAST_LONG_TEXT_LENGTH = 40;

    public static boolean isRunningDebugMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void showLongToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showShortToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows nothing for a null or empty text; a long text stays up for the long toast time.
     */
    public static void showSmartToastMessage(Context context, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context, message,
                message.length() >= SMART_TOAST_LONG_TEXT_LENGTH ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs the runnable on the main thread: at once when called there, else posted to it. Any
     * Context will do.
     */
    public static void runOnUiThread(Context context, Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Whether a user action that needs the network can go ahead; when offline, the user is told so.
     */
    public static boolean isOnlineForAction(Context context) {
        boolean online = isOnline(context);
        if (!online) {
            showMissingInternetToast(context);
        }
        return online;
    }

    public static void showMissingInternetToast(Context context) {
        showSmartToastMessage(context, new Localer(context).getString(L.ALERT_NO_CONNECTION_MESSAGE));
    }

    public static Intent getEmailComposerIntent(Context context, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    public static void dialNumber(Context context, Uri phoneUri) {
        startActivity(context, new Intent(Intent.ACTION_DIAL, phoneUri));
    }

    public static void openInDeviceBrowser(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Starts another app's activity; when no installed app handles the intent, nothing happens.
     */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("ActivityUtility", "No app handles " + intent.getData());
        }
    }
}
