package com.dralatix.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.Localer;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for a runtime permission when it is not granted yet. The callback gets whether it is granted,
 * at once when it already is, else when the activity hands the answer to onRequestPermissionsResult.
 */
public class RuntimePermissionUtility {

    private static final Map<Integer, QMCallback<Boolean>> sPending = new HashMap<>();
    private static int sNextRequestCode = 700;

    public static void requestIfNeeded(Context context, Localer localer, String permission, QMCallback<Boolean> callback) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.done(Boolean.TRUE, null);
        } else if (context instanceof Activity) {
            int requestCode = sNextRequestCode++;
            sPending.put(requestCode, callback);
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
        } else {
            callback.done(Boolean.FALSE, null);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        QMCallback<Boolean> callback = sPending.remove(requestCode);
        if (callback != null) {
            callback.done(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, null);
        }
    }
}
