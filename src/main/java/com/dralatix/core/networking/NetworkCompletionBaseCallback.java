package com.dralatix.core.networking;

import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.core.tools.log.QL;

import java.util.HashMap;

/**
 * Base of the app's RPC callbacks. Subclasses call super.done(...) first; it returns true when it
 * has handled the failure itself. Sign-in is not part of this app (the user comes from the
 * settings), so there is no expired session to renew: every failure is logged and left to the
 * subclass.
 */
public class NetworkCompletionBaseCallback implements NetworkCompletionCallback {

    protected final QMUserManager mUserManager;

    public NetworkCompletionBaseCallback(QMUserManager userManager) {
        mUserManager = userManager;
    }

    @Override
    public boolean done(HashMap<String, String> headers, String result, NetworkManagerException e) {
        if (e != null) {
            QL.with(null, this).w("Request for " + mUserManager.getUserAttendeeId() + " failed: " + e.getMessage());
        }
        return false;
    }
}
