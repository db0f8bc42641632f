/*
 * Event recording that a file was restored, with its name, its parent and what triggered the
 * restore. The private constructor is reached only through now(), which stamps when with the
 * current time while restoredAt comes from the caller, so the two may differ.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroomcontent.model.RestoreTrigger;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileRestored implements FileEvent {

    /**
     * Being initialized, it is excluded from the generated constructor, and every event carries a
     * fresh random id.
     */
    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID fileId;

    @NonNull
    UniformPreciseTime restoredAt;

    @NonNull
    FileSystemCompatibleName fileName;

    @NonNull
    RestoreTrigger restoredTrigger;

    @NonNull
    ParentId parentId;

    public static FileRestored now(FileId fileId,
                                   UniformPreciseTime restoredAt,
                                   FileSystemCompatibleName fileName,
                                   RestoreTrigger restoreTrigger,
                                   ParentId parentId) {
        return new FileRestored(UniformPreciseTime.now(), fileId.getId(), restoredAt, fileName, restoreTrigger, parentId);
    }

    /**
     * Delegates to the stored RestoreTrigger.
     */
    public boolean isDirectlyTriggeredByActor() {
        return restoredTrigger.isDirectlyTriggeredByActor();
    }

}
