package com.dralatix.conference.social.event;

/**
 * Posted on the event bus when the cached social statuses (likes, comment counts) have changed.
 */
public class QMSocialStatusUpdateEvent {
}
