/*
 * Turns folder restore and soft-delete events into activity log entries. Both handlers are marked
 * @DataroomAsync. Each one resolves the event's dataroom to get its current name and builds an
 * ActivityLogRequest, which it hands to ActivityLogService. If the dataroom no longer exists, the
 * handler logs this and uses Dataroom.DELETED_NAME instead. The handlers share only the injected
 * repository and service, and neither depends on the other running first.
 */
package com.dravanix.dataroom.domain.folder.activity.infrastructure;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.activity.application.ActivityLogRequest;
import com.dravanix.dataroom.domain.activity.application.ActivityLogRequestType;
import com.dravanix.dataroom.domain.activity.application.ActivityLogService;
import com.dravanix.dataroom.domain.activity.application.ContentApiType;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.folder.model.FolderRestored;
import com.dravanix.dataroom.domain.folder.model.FolderSoftDeleted;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
@Log4j2
@AllArgsConstructor
public class FolderEventListener {

    private final Datarooms datarooms;
    private final ActivityLogService activityLogService;

    /**
     * Spring picks the listener by parameter type, so this overload receives only FolderRestored
     * events. The entry uses the restored name and the new path. Who triggered it, the trace and
     * the trigger type all come from the event's restore trigger.
     */
    @DataroomAsync
    @EventListener
    public void handleFolderEvent(final FolderRestored folderRestored) {
        var dataroomId = DataroomId.from(folderRestored.getDataroomId());

        Optional<Dataroom> dataroom = datarooms.findBy(dataroomId);
        // A missing dataroom does not stop recording: the entry is still stored, only with the
        // placeholder name, so the restore stays in the activity history.
        if (dataroom.isEmpty()) {
            log.info(
                    "Recording restore of folder with id {} with a placeholder dataroom name, its dataroom with id {} is gone",
                    folderRestored.getFolderId(),
                    dataroomId.getId()
            );
        }

        // This is recorded as an ITEM_RESTORED user activity of content type FOLDER; the last two
        // arguments are always null for folders.
        var activityLogRequest = ActivityLogRequest.userActivityFrom(
                dataroomId,
                dataroom.map(Dataroom::getName).orElse(Dataroom.DELETED_NAME),
                folderRestored.getFolderId(),
                folderRestored.getRestoredWithFolderName(),
                folderRestored.getNewPath(),
                ContentApiType.FOLDER,
                folderRestored.getWhen(),
                folderRestored.getRestoredTrigger().getTriggeredBy(),
                ActivityLogRequestType.ITEM_RESTORED,
                folderRestored.getRestoredTrigger().getTrace(),
                folderRestored.getRestoredTrigger().getActivityTriggerType(),
                null,
                null
        );

        activityLogService.storeActivity(activityLogRequest);
    }

    /**
     * Handles only FolderSoftDeleted events. It takes the name and original path from the event's
     * folder, builds the entry with softDeletion instead of userActivityFrom, and passes the whole
     * trigger plus its trace separately.
     */
    @DataroomAsync
    @EventListener
    public void handleFolderEvent(final FolderSoftDeleted folderSoftDeleted) {
        var dataroomId = DataroomId.from(folderSoftDeleted.getDataroomId());

        Optional<Dataroom> dataroom = datarooms.findBy(dataroomId);
        // As with restores, a dataroom that is already gone only changes the name recorded; the
        // soft deletion is still logged.
        if (dataroom.isEmpty()) {
            log.info(
                    "Recording soft deletion of folder with id {} with a placeholder dataroom name, its dataroom with id {} is gone",
                    folderSoftDeleted.getFolderId(),
                    dataroomId.getId()
            );
        }

        var activityLogRequest = ActivityLogRequest.softDeletion(
                dataroomId,
                dataroom.map(Dataroom::getName).orElse(Dataroom.DELETED_NAME),
                folderSoftDeleted.getFolderId(),
                folderSoftDeleted.getFolder().name(),
                folderSoftDeleted.getFolder().originalPath(),
                ContentApiType.FOLDER,
                folderSoftDeleted.getWhen(),
                folderSoftDeleted.getTrigger(),
                folderSoftDeleted.getTrigger().getTrace(),
                null,
                null
        );

        activityLogService.storeActivity(activityLogRequest);
    }
}
