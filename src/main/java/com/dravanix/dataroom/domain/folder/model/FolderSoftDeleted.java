/*
 * Event raised when a folder is soft-deleted, wrapping a FolderDTO snapshot and the
 * DeletionTrigger that caused it. Its getters delegate to those two objects, so one instance
 * serves both as a FolderEvent and as a ParentSoftDeleted.
 */
package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.dataroom.domain.commons.model.ItemDTO;
import com.dravanix.dataroom.domain.commons.model.ParentDTO;
import com.dravanix.dataroom.domain.commons.model.ParentSoftDeleted;
import com.dravanix.dataroom.domain.commons.model.actor.Actor;
import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.dataroomcontent.model.DeletionTrigger;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FolderSoftDeleted implements FolderEvent, ParentSoftDeleted {

    /**
     * This final field has an initializer, so Lombok leaves it out of the generated constructor.
     * Each instance therefore gets its own random id, and the constructor takes only when, folder
     * and trigger, in that order.
     */
    @NonNull UUID eventId = UUID.randomUUID();
    @NonNull UniformPreciseTime when;
    @NonNull FolderDTO folder;
    @NonNull DeletionTrigger trigger;

    public static FolderSoftDeleted now(DeletionTrigger deletionTrigger, FolderDTO folder) {
        return new FolderSoftDeleted(UniformPreciseTime.now(), folder, deletionTrigger);
    }

    //FolderEvent delegate methods
    @Override public UUID getFolderId() {
        return folder.folderId();
    }

    @Override public UUID getDataroomId() {
        return folder.dataroomId().getId();
    }

    //ParentSoftDeleted delegate methods
    @Override public ItemDTO getDeletedItem() {
        return getFolder();
    }

    /**
     * Returns the same FolderDTO object as getDeletedItem, this time seen as a ParentDTO.
     */
    @Override public ParentDTO getParentDto() {
        return getFolder();
    }

    public DataroomContentPath getOriginalPath() {
        return folder.originalPath();
    }

    public DataroomContentPath getOriginalUuidPath() {
        return folder.originalUuidPath();
    }

    public Actor getActor() {
        return trigger.getActor();
    }

    @Override public DeletionId getDeletionId() {
        return trigger.getDeletionId();
    }

    public boolean isDirectlyTriggeredByActor() {
        return trigger.isDirectlyTriggeredByActor();
    }
}
