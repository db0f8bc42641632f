/*
 * Event for a dataroom soft deletion that also acts as a ParentSoftDeleted notice for its
 * contents. One DataroomDTO, holding id, name, original path and UUID path, answers the dataroom
 * id, deleted item and parent queries, while the trigger built from the acting user supplies the
 * deletion id.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.dataroom.domain.commons.model.ItemDTO;
import com.dravanix.dataroom.domain.commons.model.ParentDTO;
import com.dravanix.dataroom.domain.commons.model.ParentSoftDeleted;
import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.dataroomcontent.model.DeletionByActorTrigger;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class DataroomSoftDeleted implements DataroomEvent, ParentSoftDeleted {

    /**
     * Initialized final field, so it is excluded from the private constructor and is random per
     * instance.
     */
    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    DataroomDTO dataroomDTO;

    @NonNull
    DeletionByActorTrigger trigger;

    public static DataroomSoftDeleted triggeredByActor(DataroomId dataroomId, FileSystemCompatibleName dataroomName,
                                                       DataroomContentPath originalPath,
                                                       DataroomContentPath originalUuidPath, UserActor actor) {
        // Both paths share the DataroomContentPath type, so passing originalPath and
        // originalUuidPath in swapped order would compile without complaint.
        DataroomDTO dto = DataroomDTO.from(dataroomId, dataroomName, originalPath, originalUuidPath);
        return new DataroomSoftDeleted(UniformPreciseTime.now(), dto, DeletionByActorTrigger.newCascade(actor));
    }

    @Override
    public UUID getDataroomId() {
        // Derived from the DTO rather than stored separately, so it always matches the deleted
        // item's id.
        return dataroomDTO.dataroomId().getId();
    }

    @Override
    public ItemDTO getDeletedItem() {
        return dataroomDTO;
    }

    @Override
    public DeletionId getDeletionId() {
        return trigger.getDeletionId();
    }

    @Override
    public ParentDTO getParentDto() {
        // The same DTO object serves as deleted item and parent, so both views always describe one
        // dataroom.
        return dataroomDTO;
    }

}
