/*
 * Empty class with no fields or methods; its instances carry only their type.
 */
package com.dralatix.conference.social.event;

public class QMSocialLoaderGoAheadEvent {
}
