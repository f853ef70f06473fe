package com.dralatix.conference.social.event;

/**
 * Posted on the event bus when a comment action (add, edit, delete, flag) has completed, so the
 * comment lists reload.
 */
public class QMSocialCommentsUpdateEvent {
}
