/*
 * Immutable event recording a failed attempt to allocate storage for a file's content, with the
 * error reason, the storage slot, the file, its declared size and the uploader. Instances come
 * only from the static now factory, which stamps the current time and unwraps the slot, file and
 * user ids into raw UUIDs, while the event id comes from the field initialiser.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileContentAllocationFailed implements FileContentEvent {
    @NonNull
    UUID                     eventId  = UUID.randomUUID();
    @NonNull
    UniformPreciseTime       when;
    @NonNull
    FileContentAllocationError error;
    @NonNull
    UUID                     atStorageSlotId;
    @NonNull
    UUID                     fileIdUsedForName;
    @NonNull
    FileSize fileSize;
    @NonNull
    UUID     bySharerId;

    /**
     * Every argument must be non-null: the id getters are called directly on the slot, file and
     * uploader, and the generated constructor rejects a null error or size.
     */
    public static FileContentAllocationFailed now(FileContentAllocationError error, FileContentStorageSlotId storageSlotId, FileId forFile, FileSize fileSize, SecutransferUserId uploader)
    {
        return new FileContentAllocationFailed(UniformPreciseTime.now(),
                                               error,
                                               storageSlotId.getId(),
                                               forFile.getId(),
                                               fileSize,
                                               uploader.getId());
    }
}
