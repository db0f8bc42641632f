/*
 * Carries one activity-log entry to ActivityLogService: which dataroom content was affected, when,
 * by whom, and how its value changed. The static factories fill in the content type, the timestamp
 * or the actor, so callers pass only what varies. The classification factories stamp the current
 * time and fix the content type. userActivityFrom takes every value explicitly. softDeletion
 * derives actor and trigger from a DeletionTrigger. ActivityLogRequestToActivity later turns the
 * record into a domain Activity.
 */
package com.dravanix.dataroom.domain.activity.application;

import com.dravanix.dataroom.domain.commons.model.ActivityTriggerType;
import com.dravanix.dataroom.domain.commons.model.Trace;
import com.dravanix.dataroom.domain.commons.model.actor.Actor;
import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.dataroomcontent.model.DeletionTrigger;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.NonNull;

public record ActivityLogRequest(@NonNull DataroomId dataroomId,
                                 @NonNull FileSystemCompatibleName dataroomName,
                                 @NonNull UUID contentId,
                                 @NonNull FileSystemCompatibleName contentName,
                                 @NonNull DataroomContentPath contentPath,
                                 @NonNull ContentApiType contentApiType,
                                 @NonNull UniformPreciseTime when,
                                 @NonNull Actor actor,
                                 @NonNull ActivityLogRequestType activityLogRequestType,
                                 @NonNull Trace trace,
                                 @NonNull ActivityTriggerType activityTriggerType,
                                 String previousValue,
                                 String newValue) {

    /**
     * Builds a FILE entry timestamped at call time rather than at the moment the change happened,
     * and value becomes newValue. eventType is passed through as given, so any
     * ActivityLogRequestType is accepted.
     */
    public static ActivityLogRequest fileClassification(DataroomId dataroomId,
                                                        FileSystemCompatibleName dataroomName,
                                                        UUID contentId,
                                                        FileSystemCompatibleName contentName,
                                                        DataroomContentPath contentPath,
                                                        ActivityLogRequestType eventType,
                                                        UserActor userActor,
                                                        Trace trace,
                                                        ActivityTriggerType activityTriggerType,
                                                        String previousValue,
                                                        String value) {
        // Delegates with the content type fixed to FILE, reordering the arguments to the helper's
        // signature, which takes the content type before the event type.
        return now(dataroomId,
                dataroomName,
                contentId,
                contentName,
                contentPath,
                ContentApiType.FILE,
                eventType,
                userActor,
                trace,
                activityTriggerType,
                previousValue,
                value);
    }

    /**
     * Same as fileClassification but fixes the content type to FOLDER; triggerType and value go
     * into activityTriggerType and newValue.
     */
    public static ActivityLogRequest folderClassification(DataroomId dataroomId,
                                                          FileSystemCompatibleName dataroomName,
                                                          UUID contentId,
                                                          FileSystemCompatibleName contentName,
                                                          DataroomContentPath contentPath,
                                                          ActivityLogRequestType eventType,
                                                          UserActor userActor,
                                                          Trace trace,
                                                          ActivityTriggerType triggerType,
                                                          String previousValue,
                                                          String value) {
        return now(dataroomId,
                dataroomName,
                contentId,
                contentName,
                contentPath,
                ContentApiType.FOLDER,
                eventType,
                userActor,
                trace,
                triggerType,
                previousValue,
                value);
    }

    /**
     * Shared by both classification factories. The UserActor is widened to Actor, and eventType
     * comes before the actor here but after it in the constructor call.
     */
    private static ActivityLogRequest now(DataroomId dataroomId,
                                          FileSystemCompatibleName dataroomName,
                                          UUID contentId,
                                          FileSystemCompatibleName contentName,
                                          DataroomContentPath contentPath,
                                          ContentApiType contentApiType,
                                          ActivityLogRequestType eventType,
                                          UserActor userActor,
                                          Trace trace,
                                          ActivityTriggerType triggerType,
                                          String previousValue,
                                          String value) {
        // UniformPreciseTime.now() is read here, so two requests built one after another can carry
        // different timestamps even for a single user action.
        return new ActivityLogRequest(dataroomId,
                dataroomName,
                contentId,
                contentName,
                contentPath,
                contentApiType,
                UniformPreciseTime.now(),
                userActor,
                eventType,
                trace,
                triggerType,
                previousValue,
                value);
    }

    /**
     * Unlike the classification factories, the caller supplies both the content type and the
     * timestamp, which lets it record when the event actually occurred. LogPublicLinkActivity uses
     * this for public-link entries.
     */
    public static ActivityLogRequest userActivityFrom(DataroomId dataroomId,
                                                      FileSystemCompatibleName dataroomName,
                                                      UUID contentId,
                                                      FileSystemCompatibleName contentName,
                                                      DataroomContentPath contentPath,
                                                      ContentApiType contentApiType,
                                                      UniformPreciseTime when,
                                                      UserActor userActor,
                                                      ActivityLogRequestType eventType,
                                                      Trace trace,
                                                      ActivityTriggerType triggerType,
                                                      String previousValue,
                                                      String value) {
        return new ActivityLogRequest(dataroomId,
                dataroomName,
                contentId,
                contentName,
                contentPath,
                contentApiType,
                when,
                userActor,
                eventType,
                trace,
                triggerType,
                previousValue,
                value);
    }

    /**
     * Always records ITEM_SOFT_DELETED and takes the actor and trigger type from the
     * DeletionTrigger. A null deletionTrigger throws NullPointerException on getActor() before the
     * record's own null checks run.
     */
    public static ActivityLogRequest softDeletion(DataroomId dataroomId,
                                                  FileSystemCompatibleName dataroomName,
                                                  UUID contentId,
                                                  FileSystemCompatibleName contentName,
                                                  DataroomContentPath contentPath,
                                                  ContentApiType contentApiType,
                                                  UniformPreciseTime when,
                                                  DeletionTrigger deletionTrigger,
                                                  Trace trace,
                                                  String previousValue,
                                                  String value) {
        // Both the actor and the trigger type are read from the same trigger object, so they
        // describe the same deletion.
        return new ActivityLogRequest(dataroomId,
                dataroomName,
                contentId,
                contentName,
                contentPath,
                contentApiType,
                when,
                deletionTrigger.getActor(),
                ActivityLogRequestType.ITEM_SOFT_DELETED,
                trace,
                deletionTrigger.getActivityTriggerType(),
                previousValue,
                value);
    }
}
