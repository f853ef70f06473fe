package com.dralatix.qmactivity;

import android.os.Bundle;

/**
 * Receives the buttons of a {@link QMAlertDialogFragment}; implemented by its target fragment.
 */
public interface AlertDialogFragmentListener {

    void onPositiveButtonClicked(int dialogId, Bundle data);

    void onNegativeButtonClicked(int dialogId, Bundle data);
}
