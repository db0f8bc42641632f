/*
 * Immutable record of one event on dataroom content, created only through from() because the
 * constructor is private; Lombok's @Value makes the fields private and final and generates
 * getters, equals, hashCode and toString.
 */
package com.dravanix.dataroom.domain.activity.model;

import com.dravanix.dataroom.domain.commons.model.ActivityTriggerType;
import com.dravanix.dataroom.domain.commons.model.Trace;
import com.dravanix.dataroom.domain.commons.model.actor.Actor;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Activity {
    @NonNull DataroomId dataroomId;
    @NonNull FileSystemCompatibleName dataroomName;
    @NonNull UUID contentId;
    FileSystemCompatibleName contentName;
    DataroomContentPath contentPath;
    ContentType contentType;
    @NonNull UniformPreciseTime happenedAt;
    Actor actor;
    ActivityLogType eventType;
    String previousValue;
    String value;
    Trace trace;
    ActivityTriggerType activityTriggerType;

    /**
     * The parameters put trace and trigger type before previousValue and value, unlike the fields;
     * the constructor call below restores field order, and because both values are String,
     * swapping them there would still compile.
     */
    public static Activity from(DataroomId dataroomId,
                                FileSystemCompatibleName dataroomName,
                                UUID contentId,
                                FileSystemCompatibleName contentName,
                                DataroomContentPath contentPath,
                                ContentType contentType,
                                UniformPreciseTime happenedAt,
                                Actor actor,
                                ActivityLogType eventType,
                                Trace trace,
                                ActivityTriggerType activityTriggerType,
                                String previousValue,
                                String value) {
        return new Activity(dataroomId,
                dataroomName,
                contentId,
                contentName,
                contentPath,
                contentType,
                happenedAt,
                actor,
                eventType,
                previousValue,
                value,
                trace,
                activityTriggerType);
    }
}
