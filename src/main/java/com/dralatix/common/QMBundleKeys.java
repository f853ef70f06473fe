/*
 * Shared key strings for a social comment's content, id and receiver in a bundle.
 */
package com.dralatix.common;

public class QMBundleKeys {
    public static final String SOCIAL_COMMENT_CONTENT = "socialCommentContent";
    public static final String SOCIAL_COMMENT_ID = "socialCommentId";
    public static final String SOCIAL_COMMENT_RECEIVER = "socialCommentReceiver";
}
