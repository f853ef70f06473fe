package com.dralatix.conference.social.model;

import com.dralatix.conference.social.service.QMSocialNetworkHelper;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parts of an analytics event sent with "submitEvent": who and when (BaseEvent), what
 * was acted on (EventSource), how (EventCondition) and the action's data (ExtendedData). The
 * server applies likes and comments from EventSource and ExtendedData.
 */
public class QMSocialEvent {

    public enum CategoryValue {
        Social
    }

    private final QMQuickEvent mQuickEvent;

    public QMSocialEvent(QMQuickEvent qmQuickEvent) {
        mQuickEvent = qmQuickEvent;
    }

    public Map<String, Object> getBaseEvent(CategoryValue category) {
        Map<String, Object> baseEvent = new HashMap<>();
        baseEvent.put("Category", category.name());
        baseEvent.put("AppId", mQuickEvent.getAppId());
        baseEvent.put("AttendeeId", mQuickEvent.getQMUserManager().getUserAttendeeId());
        baseEvent.put("Timestamp", System.currentTimeMillis() / 1000);
        return baseEvent;
    }

    public Map<String, Object> getEventSource(String targetComponent, String targetObjectId, String sourceElement) {
        Map<String, Object> eventSource = new HashMap<>();
        eventSource.put("TargetComponent", targetComponent);
        eventSource.put("TargetObjectId", targetObjectId);
        eventSource.put("SourceElement", sourceElement);
        return eventSource;
    }

    public Map<String, Object> getEventCondition(String condition) {
        Map<String, Object> eventCondition = new HashMap<>();
        eventCondition.put("Condition", condition);
        return eventCondition;
    }

    public Map<String, Object> getExtendedData(String name, String type, Object value) {
        Map<String, Object> extendedData = new HashMap<>();
        extendedData.put("Name", name);
        extendedData.put("Type", type);
        extendedData.put("Value", value);
        return extendedData;
    }

    /**
     * The value is a dictionary of strings: the comment's id, its text and the action (Add, Edit,
     * Delete).
     */
    public Map<String, Object> getExtendedDataForComments(String name, String type, String commentId, String comment,
                                                          QMSocialNetworkHelper.SocialAction action) {
        Map<String, Object> value = new HashMap<>();
        value.put("CommentId", commentId);
        value.put("Comment", comment);
        value.put("Action", action.name());
        return getExtendedData(name, type, value);
    }
}
