/*
 * Immutable description of one stored chunk of a file's content, giving its size, offset and
 * storage slot, which can be turned into a deletion event.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeletableFileContentChunk implements FileContentChunk {
    @NonNull
    FileId                   fileIdUsedForName;
    @NonNull
    ChunkSize                ofSize;
    @NonNull
    ChunkOffset              withOffset;
    @NonNull
    FileContentStorageSlotId atStorageSlotId;

    /**
     * Only way to build an instance, since the all-args constructor is private; every argument is
     * required, and a null one makes the generated null check throw.
     */
    public static DeletableFileContentChunk from(FileId forFile, ChunkSize chunkSize, ChunkOffset chunkOffset,
                                                 FileContentStorageSlotId storageSlotId)
    {
        return new DeletableFileContentChunk(forFile,
                                             chunkSize,
                                             chunkOffset,
                                             storageSlotId);
    }


    /**
     * Leaves this object unchanged and removes nothing itself; it only builds a
     * FileContentChunkDeleted event, stamped now, from the same file id, size, offset and storage
     * slot.
     */
    public FileContentChunkDeleted delete()
    {
        return FileContentChunkDeleted.now(fileIdUsedForName,
                                           ofSize,
                                           withOffset,
                                           atStorageSlotId);
    }
}
