/*
 * Converts an ActivityLogRequest into the domain Activity that ActivityLogService persists. It
 * copies most fields unchanged and translates the two application-layer enums into their model
 * counterparts, ContentType and ActivityLogType.
 */
package com.dravanix.dataroom.domain.activity.application;

import com.dravanix.dataroom.domain.activity.model.Activity;
import com.dravanix.dataroom.domain.activity.model.ActivityLogType;
import com.dravanix.dataroom.domain.activity.model.ContentType;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Holds only static helpers, and the private constructor keeps it from being instantiated.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
class ActivityLogRequestToActivity {

    /**
     * Argument order must match Activity.from's parameters; previousValue and newValue may be null
     * and are passed through as they are.
     */
    static Activity parse(ActivityLogRequest activityLogRequest) {
        return Activity.from(activityLogRequest.dataroomId(),
                activityLogRequest.dataroomName(),
                activityLogRequest.contentId(),
                activityLogRequest.contentName(),
                activityLogRequest.contentPath(),
                parseContentApiTypeToApiType(activityLogRequest.contentApiType()),
                activityLogRequest.when(),
                activityLogRequest.actor(),
                parseActivityLogRequestType(activityLogRequest.activityLogRequestType()),
                activityLogRequest.trace(),
                activityLogRequest.activityTriggerType(),
                activityLogRequest.previousValue(),
                activityLogRequest.newValue()
        );
    }

    private static ContentType parseContentApiTypeToApiType(ContentApiType contentApiType) {
        // A switch expression over an enum with no default must be exhaustive, so adding a
        // ContentApiType constant breaks compilation here until it is mapped. A null argument
        // throws NullPointerException.
        return switch (contentApiType) {
            case FILE -> ContentType.FILE;
            case FOLDER -> ContentType.FOLDER;
            case DATAROOM -> ContentType.DATAROOM;
        };
    }

    private static ActivityLogType parseActivityLogRequestType(ActivityLogRequestType activityLogRequestType) {
        // Maps each constant to the one with the same name, for example STATUS_REMOVED to
        // ActivityLogType.STATUS_REMOVED. A new ActivityLogRequestType constant likewise needs a
        // case before this compiles.
        return switch (activityLogRequestType) {
            case CLASSIFICATION_SET -> ActivityLogType.CLASSIFICATION_SET;
            case CLASSIFICATION_CHANGED -> ActivityLogType.CLASSIFICATION_CHANGED;
            case CLASSIFICATION_DELETED -> ActivityLogType.CLASSIFICATION_DELETED;
            case STATUS_SET -> ActivityLogType.STATUS_SET;
            case STATUS_CHANGED -> ActivityLogType.STATUS_CHANGED;
            case STATUS_REMOVED -> ActivityLogType.STATUS_REMOVED;
            case ITEM_RESTORED -> ActivityLogType.ITEM_RESTORED;
            case ITEM_SOFT_DELETED -> ActivityLogType.ITEM_SOFT_DELETED;
            case PUBLIC_LINK_CREATED -> ActivityLogType.PUBLIC_LINK_CREATED;
            case PUBLIC_LINK_DELETED -> ActivityLogType.PUBLIC_LINK_DELETED;
        };
    }
}
