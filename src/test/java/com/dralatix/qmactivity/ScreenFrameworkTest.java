package com.dralatix.qmactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenFrameworkTest {

    public static class Target extends Fragment implements AlertDialogFragmentListener {
        String mGot;

        public void onPositiveButtonClicked(int dialogId, Bundle data) {
            mGot = "ok " + dialogId + " " + data.getString("k");
        }

        public void onNegativeButtonClicked(int dialogId, Bundle data) {
            mGot = "cancel " + dialogId + " " + data.getString("k");
        }
    }

    static AlertDialog alert(FragmentActivity host, Fragment target, String negative) {
        Bundle args = new Bundle();
        args.putString("k", "v");
        QMAlertDialogFragment alert = QMAlertDialogFragment.newInstance(7, args, "Title", "Message", "OK", negative);
        alert.setTargetFragment(target, 7);
        alert.show(host.getSupportFragmentManager(), QMAlertDialogFragment.TAG);
        host.getSupportFragmentManager().executePendingTransactions();
        return (AlertDialog) alert.getDialog();
    }

    @Test
    public void alertButtonsComeBackToTheTargetWithTheDialogIdAndArgs() {
        FragmentActivity host = DetailScreensTest.host();
        Target target = DetailScreensTest.show(host, new Target());
        alert(host, target, "Cancel").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel 7 v", target.mGot);

        AlertDialog oneButton = alert(host, target, null);
        assertEquals(View.GONE, oneButton.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        oneButton.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ok 7 v", target.mGot);
    }
}
