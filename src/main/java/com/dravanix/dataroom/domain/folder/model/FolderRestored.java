/*
 * Records that a folder was brought back from deletion as an immutable event. It carries the
 * dataroom and folder UUIDs, the folder's original name and the name it was restored under, its
 * new path, the parent it now sits in, and the restore trigger. The private constructor leaves
 * now() as the only way to create one, so every instance gets a fresh random event id and the
 * current time.
 */
package com.dravanix.dataroom.domain.folder.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.dataroomcontent.model.RestoreTrigger;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FolderRestored implements FolderEvent {

    @NonNull UUID eventId;
    @NonNull UniformPreciseTime when;
    @NonNull UUID dataroomId;
    @NonNull UUID folderId;
    @NonNull FileSystemCompatibleName originalFolderName;
    @NonNull FileSystemCompatibleName restoredWithFolderName;
    @NonNull DataroomContentPath newPath;
    @NonNull ParentId restoredInParentId;
    @NonNull RestoreTrigger restoredTrigger;

    /**
     * Unwraps the typed dataroom and folder ids into raw UUIDs before construction, so a null for
     * either fails here; a null for any other argument is rejected by the Lombok non-null check.
     */
    public static FolderRestored now(DataroomId dataroomId, FolderId folderId, FileSystemCompatibleName originalFolderName, FileSystemCompatibleName restoredWithFolderName, DataroomContentPath newPath, ParentId parentId, RestoreTrigger restoreTrigger) {
        return new FolderRestored(
                UUID.randomUUID(),
                UniformPreciseTime.now(),
                dataroomId.getId(),
                folderId.getId(),
                originalFolderName,
                restoredWithFolderName,
                newPath,
                parentId,
                restoreTrigger);
    }

    public boolean isDirectlyTriggeredByActor() {
        return restoredTrigger.isDirectlyTriggeredByActor();
    }
}
