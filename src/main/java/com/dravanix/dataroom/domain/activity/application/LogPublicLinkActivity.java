/*
 * Turns a public-link create or delete event into an activity-log entry by resolving the names the
 * entry needs. The dataroom name comes from Datarooms, the folder name from Folders when the link
 * targets a folder, and the content name path from DataroomContentPathResolver. Both public
 * methods funnel into writeActivity and differ only in the ActivityLogRequestType. Missing
 * dataroom or folder records fall back to placeholder names, so an entry is still written after
 * the target is gone.
 */
package com.dravanix.dataroom.domain.activity.application;

import com.dravanix.dataroom.domain.commons.model.ActivityTriggerType;
import com.dravanix.dataroom.domain.commons.model.Trace;
import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPathResolver;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

/**
 * Writes public-link creation and deletion events into the activity log.
 *
 * <p>A failed write is not rethrown; it is logged at error level together with the
 * {@code eventId}.
 */
@Service
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Log4j2
public class LogPublicLinkActivity {

    Datarooms datarooms;
    Folders folders;
    DataroomContentPathResolver pathResolver;
    ActivityLogService activityLogService;

    public void logCreation(UUID eventId, ParentId target, UserActor createdBy, UniformPreciseTime when) {
        writeActivity(ActivityLogRequestType.PUBLIC_LINK_CREATED, eventId, target, createdBy, when);
    }

    public void logDeletion(UUID eventId, ParentId target, UserActor deletedBy, UniformPreciseTime when) {
        writeActivity(ActivityLogRequestType.PUBLIC_LINK_DELETED, eventId, target, deletedBy, when);
    }

    /**
     * Every failure is caught, whether a lookup exception, the IllegalStateException from
     * contentOf or a failed save, so none propagates to the caller of logCreation or logDeletion.
     */
    private void writeActivity(ActivityLogRequestType type,
                               UUID eventId,
                               ParentId target,
                               UserActor actor,
                               UniformPreciseTime when) {
        try {
            DataroomId inDataroomId = target.getInDataroomId();
            // Fetched once and reused by contentOf when the target is the dataroom itself, so both
            // name fields then hold the same value.
            FileSystemCompatibleName name = dataroomNameOf(inDataroomId);
            LoggedContent content = contentOf(target, name);

            // Uses the caller's timestamp, a fresh trace and the EXPLICIT trigger. previousValue
            // and newValue stay null because a public-link event carries no value change.
            activityLogService.storeActivity(ActivityLogRequest.userActivityFrom(inDataroomId,
                    name,
                    content.id(),
                    content.name(),
                    pathResolver.resolvePathPairFor(target).namePath(),
                    content.type(),
                    when,
                    actor,
                    type,
                    Trace.newTrace(),
                    ActivityTriggerType.EXPLICIT,
                    null,
                    null));
        } catch (Exception e) {
            log.error("Could not record {} for event {}, target {}",
                    type,
                    eventId,
                    target.getRawParentId().getId(),
                    e);
        }
    }

    /**
     * Returns Dataroom.DELETED_NAME when the dataroom no longer exists, logging at info level
     * instead of failing.
     */
    private FileSystemCompatibleName dataroomNameOf(DataroomId dataroomId) {
        return datarooms.findBy(dataroomId)
                .map(Dataroom::getName)
                .orElseGet(() -> {
                    log.info("Using a placeholder SecuRoom name, SecuRoom with id {} is gone", dataroomId.getId());
                    return Dataroom.DELETED_NAME;
                });
    }

    /**
     * Folder targets are checked first: the FolderId's UUID becomes the content id, and a missing
     * folder yields Folder.DELETED_NAME. A dataroom target uses the dataroom's UUID and the name
     * already resolved. Any other target throws, and writeActivity catches and logs that.
     */
    private LoggedContent contentOf(ParentId target, FileSystemCompatibleName dataroomName) {
        if (target.isFolder()) {
            FolderId folder = target.getFolder();
            FileSystemCompatibleName name = folders.findBy(folder)
                    .map(Folder::getName)
                    .orElseGet(() -> {
                        log.info("Using a placeholder folder name, folder with id {} is gone", folder.getId());
                        return Folder.DELETED_NAME;
                    });
            return new LoggedContent(folder.getId(), name, ContentApiType.FOLDER);
        }
        if (target.isDataroom()) {
            return new LoggedContent(target.getDataroom().getId(), dataroomName, ContentApiType.DATAROOM);
        }
        throw new IllegalStateException("Public link target is neither a SecuRoom nor a folder");
    }

    private record LoggedContent(UUID id, FileSystemCompatibleName name, ContentApiType type) {
    }
}
