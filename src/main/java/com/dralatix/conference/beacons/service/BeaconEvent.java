package com.dralatix.conference.beacons.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dralatix.conference.beacons.model.DetectionRange;
import com.dralatix.core.view.NotificationView;
import com.dralatix.quickstart.localization.L;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * Equality, hashing and ordering depend only on beaconEntityLinkId, so two events with the same
 * link id count as one in sets and maps.
 */
public class BeaconEvent implements Comparable<BeaconEvent> {

    /**
     * 1000 * 60 * 5 = 300000 ms counted from lastSeen. Past that, the next measurement fires a
     * range change even if the range is the same.
     */
    private static final int EXPIRE_TIME = 1000 * 60 * 5; // Expire after 5 minutes

    public interface BeaconRangeChangeEvent {
        void onBeaconRangeChange(BeaconEvent beaconEvent, DetectionRange oldRange, DetectionRange newRange);
    }

    private String beaconId;
    private String bluetoothAddress;
    // The entityId is the beaconEntityLinkId
    private String beaconEntityLinkId;
    private String attendeeId;
    private String targetObjectId;
    private String followUpMessage;
    private DetectionRange detectionRange;
    private final Intent entityIntent;
    private final String notificationTitle;
    private final String notificationMessage;
    // Unique ID that can be shared with Android notification
    private int notificationId;
    // Keeps track of the last range from which we were notified from the last time we got a beacon measurement
    private DetectionRange lastMeasuredDetectionRange;
    // Used to permanently ignore notification
    private boolean ignored;
    // Used to temporarily ignore notification
    private long delayedNotificationTime;
    // Keeps track of last time we measured the beacon.  We use this to determine if the beacon went out of range temporarily
    private long lastSeen;
    // The collection of BeaconRangeChangeEvent handlers
    private Set<BeaconRangeChangeEvent> mRangeEventHandlers;

    /**
     * Creates a new instance of a beacon event
     *
     * @param entityIntent an intent used to jump into an entity from notification
     * @param notificationTitle the title of the notification
     * @param notificationMessage the message of the notification
     */
    public BeaconEvent(Intent entityIntent, String notificationTitle, String notificationMessage) {
        this.entityIntent = entityIntent;
        this.notificationTitle = notificationTitle;
        this.notificationMessage = notificationMessage;
        this.notificationId = 0;
        this.lastMeasuredDetectionRange = null; // Guaranteed to trigger a change
        this.ignored = false;
        this.delayedNotificationTime = 0;
        // A new event is not expired until five minutes pass without a measurement.
        this.lastSeen = System.currentTimeMillis();
        this.mRangeEventHandlers = new HashSet<>();
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public String getBeaconId() {
        return beaconId;
    }

    public String getBeaconEntityLinkId() {
        return beaconEntityLinkId;
    }

    public DetectionRange getDetectionRange() {
        return detectionRange;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public int createNotificationId() {
        // 0 means no id yet. Once created, the id is reused until clearNotificationId, so repeated
        // notify calls replace the same Android notification.
        if (notificationId == 0) {
            // Create random unique order ID for this notification since we could have several notifications going
            notificationId = new Random().nextInt(Integer.MAX_VALUE - 1000) + 1000; // Use a positive number of at least 1000
        }
        return notificationId;
    }

    public void clearNotificationId() {
        this.notificationId = 0; // reset ID so it will be created again later
    }

    public String getAttendeeId() {
        return attendeeId;
    }

    public String getTargetObjectId() {
        return targetObjectId;
    }

    public Intent getEntityIntent() {
        return this.entityIntent;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public Bundle getExtras() {
        Bundle extra = new Bundle();
        // Values are null when the matching setter was never called.
        extra.putString(QMBeaconManager.EXTRA_BEACON_ADDRESS, this.getBluetoothAddress());
        extra.putString(QMBeaconManager.EXTRA_BEACON_ENTITY_ID, this.getBeaconEntityLinkId());
        extra.putString(QMBeaconManager.EXTRA_BEACON_ID, this.getBeaconId());
        return extra;
    }

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public void setBeaconEntityLinkId(String beaconEntityLinkId) {
        this.beaconEntityLinkId = beaconEntityLinkId;
    }

    public void setAttendeeId(String attendeeId) {
        this.attendeeId = attendeeId;
    }

    public void setTargetObjectId(String objectId) {
        this.targetObjectId = objectId;
    }

    public void setFollowUpMessage(String message) {
        followUpMessage = message;
    }

    public String getFollowUpMessage() {
        return followUpMessage;
    }

    public void setDetectionRange(DetectionRange detectionRange) {
        this.detectionRange = detectionRange;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    /**
     * Register an event handler for being notified when beacon distance ranges change
     * @param handler the event handler to register
     */
    public void addRangeHandler(BeaconRangeChangeEvent handler) {
        this.mRangeEventHandlers.add(handler);
    }

    /**
     * Unregister an event handler from being notified when beacon distance ranges change
     * @param handler the event handler to unregister
     */
    public void removeRangeHandler(BeaconRangeChangeEvent handler) {
        this.mRangeEventHandlers.remove(handler);
    }

    /**
     * Called when a beacon has moved to within a different range, triggers event handlers
     * @param oldRange the old range
     * @param newRange the newly updated range
     */
    protected void onRangeChanged(DetectionRange oldRange, DetectionRange newRange) {
        // HashSet gives no defined order for handlers. Adding or removing a handler from inside a
        // callback throws ConcurrentModificationException.
        for (BeaconRangeChangeEvent evt : mRangeEventHandlers) {
            evt.onBeaconRangeChange(this, oldRange, newRange);
        }
        // oldRange is null on the first measurement, so that first change is not logged.
        if (oldRange != null) {
            Log.d("BeaconRange", "*** Range changed from " + oldRange.name() + " to " + newRange.name() + " for " + beaconEntityLinkId);
        }
    }

    /**
     * Called when a beacon distance is updated
     * @param distance the beacon distance
     */
    public void updateDistance(double distance) {
        DetectionRange newDetectionRange = DetectionRange.parse(distance);

        // Expiry is tested before lastSeen is refreshed. A beacon unseen for over five minutes
        // therefore re-fires with its old range as a fresh entry.
        if (newDetectionRange != lastMeasuredDetectionRange || isExpired()) {
            // Trigger range changed event handler
            onRangeChanged(lastMeasuredDetectionRange, newDetectionRange);
        }

        // Both are updated on every call, whether or not handlers fired.
        lastMeasuredDetectionRange = newDetectionRange;
        lastSeen = System.currentTimeMillis();
    }

    /**
     * Returns True if notification expired based on EXPIRE_TIME
     * @return if the notification expired based on some amount of time
     */
    public boolean isExpired() {
        // Strictly greater: exactly EXPIRE_TIME after lastSeen is not yet expired.
        return System.currentTimeMillis() > lastSeen + EXPIRE_TIME;
    }

    /**
     * Returns if this beacon will be ignored at this time (it could be ignored if it is muted or if it was temporarily suppressed by the user)
     * @return whether or not this beacon is being ignored at this time
     */
    public boolean isIgnored() {
        // The snooze lapses on its own once the clock passes delayedNotificationTime. A value of 0
        // never suppresses.
        return ignored || (delayedNotificationTime > System.currentTimeMillis());
    }

    /**
     * Permanently ignore this beacon, useful when beacon is muted
     * @param ignore If true, the beacon is permanently ignored, and if false, the beacon is not ignored
     */
    public void setIgnorePermanently(boolean ignore) {
        this.ignored = ignore;
    }

    /**
     * Temporarily ignore this beacon, this "snooze" notification when in this beacon's range
     * @param intervalsToIgnore The number of 15 second intervals to ignore this beacon
     */
    public void setIgnoreTemporarily(int intervalsToIgnore) {
        // The count is in 15-second units. For example, 4 gives 60000 ms, one minute. Zero or a
        // negative value clears the snooze. NOTIFICATION_DELAY is a long, so large counts don't
        // overflow int.
        if (intervalsToIgnore > 0) {
            this.delayedNotificationTime = System.currentTimeMillis() + (QMBeaconManager.NOTIFICATION_DELAY * intervalsToIgnore);
        } else {
            this.delayedNotificationTime = 0;
        }
    }

    @Override
    public int compareTo(BeaconEvent beaconEvent) {
        // Throws NullPointerException if either link id is null.
        return this.beaconEntityLinkId.compareTo(beaconEvent.beaconEntityLinkId);
    }

    @Override
    public boolean equals(Object o){
        // Without a link id, falls back to identity equality, matching hashCode.
        if (o instanceof BeaconEvent && this.beaconEntityLinkId != null) {
            BeaconEvent other = (BeaconEvent)o;
            return this.beaconEntityLinkId.equals(other.beaconEntityLinkId);
        } else {
            return super.equals(o);
        }
    }

    // Must stay consistent with equals
    @Override
    public int hashCode() {
        return (this.beaconEntityLinkId == null) ? super.hashCode() : this.beaconEntityLinkId.hashCode();
    }

    public boolean notify(QMBeaconManager manager, boolean inRange) {
        boolean notified = false;
        // Returns false and shows nothing when the manager, its event or its context is missing.
        if (manager != null && manager.qmQuickEvent != null && manager.mContext != null) {
            Intent yesActionIntent = manager.createIntent(QMBeaconManager.ACTION_BEACON_YES, this);
            yesActionIntent.putExtra(QMBeaconManager.EXTRA_BEACON_INTENT, this.getEntityIntent());
            // Each action's request code adds the event's hash, as QMBeaconManager does, so every
            // notification keeps its own extras; FLAG_UPDATE_CURRENT refreshes them on a repost.
            PendingIntent yesActionPendingIntent = PendingIntent.getBroadcast(manager.mContext, QMBeaconManager.BROADCAST_BEACON_YES + hashCode(), yesActionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent ignoreActionIntent = manager.createIntent(QMBeaconManager.ACTION_BEACON_IGNORE, this);
            PendingIntent ignoreActionPendingIntent = PendingIntent.getBroadcast(manager.mContext, QMBeaconManager.BROADCAST_BEACON_IGNORE + hashCode(), ignoreActionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent noActionIntent = manager.createIntent(QMBeaconManager.ACTION_BEACON_NO, this);
            PendingIntent noActionPendingIntent = PendingIntent.getBroadcast(manager.mContext, QMBeaconManager.BROADCAST_BEACON_NO + hashCode(), noActionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = manager.buildDefaultNotification();

            builder.setContentIntent(yesActionPendingIntent);
            // Tapping sends the yes broadcast and dismissing sends the no broadcast. The ignore
            // broadcast is reachable only from the button in the expanded view.
            builder.setDeleteIntent(noActionPendingIntent);

            // Customize view for default state
            NotificationView contentView = new NotificationView.Builder(manager.mContext)
                    .setMessage(getNotificationMessage())
                    .setTitle(getNotificationTitle()).build();
            builder.setCustomContentView(contentView);

            // Expanded and heads-up views share the same layout
            NotificationView bigContentView = new NotificationView.BigBuilder(manager.mContext)
                    .setPositiveAction(ignoreActionPendingIntent,
                            manager.qmQuickEvent.getLocaler().getString(L.BUTTON_DONT_SHOW_AGAIN))
                    .setMessage(getNotificationMessage())
                    .setTitle(getNotificationTitle()).build();
            builder.setCustomBigContentView(bigContentView);
            builder.setCustomHeadsUpContentView(bigContentView);

            // Showing a notification clears both the snooze and the permanent mute.
            this.setIgnoreTemporarily(0);
            this.setIgnorePermanently(false);

            int notificationID = this.createNotificationId(); // always use a different notification ID so we can overlay multiple beacon notifications
            manager.mNotificationManager.notify(notificationID, builder.build());
            notified = true;
        }

        return notified;
    }

}
