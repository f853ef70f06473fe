/*
 * A fragment whose newInstance factory attaches the given bundle as arguments only when it is
 * non-null; its layout id is 0 and styleViews does nothing.
 */
package com.dralatix.conference.social.view;

import android.os.Bundle;

import com.dralatix.qmactivity.QMFragment;

public class QMCommentsEmojiFragment extends QMFragment {

    public static QMCommentsEmojiFragment newInstance(Bundle bundle) {
        QMCommentsEmojiFragment frag = new QMCommentsEmojiFragment();
        if (bundle != null) {
            frag.setArguments(bundle);
        }
        return frag;
    }

    @Override
    protected int getFragmentLayout() {
        return 0;
    }

    @Override
    protected void styleViews() {

    }

}
