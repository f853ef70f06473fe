/*
 * Model of a single comment with its text, author attendee id and time, plus the target component
 * and target id it belongs to. Every string field starts as "", so getters return non-null values
 * unless a setter was given null. Only setComment and setTime call notifyChange; the other setters
 * change fields without notifying observers. It maps to no database table or database, since both
 * names return null.
 */
package com.dralatix.conference.social.model;

import android.databinding.Bindable;

import com.dralatix.core.database.QMObject;

/**
 * JSON Response
 * {"comment":"...","attendeeId":"...","time":"..."}
 */
public class QMSocialCommentObject extends QMObject {

    /**
     * Keys used when reading or writing the comment JSON.
     */
    public static final String COMMENT_OBJECT_ID = "id";
    public static final String COMMENT = "comment";
    public static final String COMMENT_ATTENDEE_ID = "attendeeId";
    public static final String COMMENT_TIME = "time";

    // ID received from server identifying this comment
    private String id = "";
    private String comment = "";
    private String attendeeId = "";
    private String time = "";

    /**
     * The target fields are not among the JSON keys and are filled in by callers.
     */
    private String targetComponent = "";
    private String targetId = "";

    /**
     * Returns the server id, "" until setId is called.
     */
    public String getStringId() {
        return id;
    }

    @Bindable
    public String getComment() {
        return comment;
    }

    public String getAttendeeId() {
        return attendeeId;
    }

    @Bindable
    public String getTime() {
        return time;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetComponent() {
        return targetComponent;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setComment(String comment) {
        this.comment = comment;
        notifyChange();
    }

    public void setAttendeeId(String attendeeId) {
        this.attendeeId = attendeeId;
    }

    public void setTime(String time) {
        this.time = time;
        notifyChange();
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetComponent(String targetComponent) {
        this.targetComponent = targetComponent;
    }

    @Override
    public String getTableName() {
        return null;
    }

    @Override
    public String getDbName() {
        return null;
    }
}
