/*
 * Event recording that a file's chunked content must be cleaned up after a chunk allocation
 * failed. It carries the file size, the largest chunk offset and the failure event itself.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ChunkedFileContentCleanUpRequestedDueToAllocationError implements ChunkedFileContentEvent {
    @NonNull
    UUID eventId = UUID.randomUUID();
    @NonNull
    UniformPreciseTime when;
    @NonNull
    UUID fileIdUsedForName;
    @NonNull
    FileSize fileSize;
    @NonNull
    ChunkOffset maximalChunkOffset;
    @NonNull
    FileContentChunkAllocationFailed errorEvent;

    /**
     * Stamps the current time and keeps only the raw UUID of the file id, stored as
     * fileIdUsedForName.
     */
    public static ChunkedFileContentCleanUpRequestedDueToAllocationError now(FileId forFile, FileSize fileSize, ChunkOffset maximalChunkOffset, FileContentChunkAllocationFailed errorEvent) {
        return new ChunkedFileContentCleanUpRequestedDueToAllocationError(UniformPreciseTime.now(), forFile.getId(), fileSize, maximalChunkOffset, errorEvent);
    }
}
