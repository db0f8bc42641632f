/*
 * Immutable event recording that cleanup of a file's chunked content was requested because a chunk
 * upload failed. It keeps the file's size, the chunk offset and the failure event. Instances come
 * only from now(), because the constructor is private.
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
public class ChunkedFileContentCleanUpRequestedDueToUploadError implements ChunkedFileContentEvent {

    @NonNull UUID eventId = UUID.randomUUID();
    @NonNull UniformPreciseTime when;
    @NonNull UUID fileIdUsedForName;

    @NonNull FileSize fileSize;
    @NonNull ChunkOffset chunkOffset;
    @NonNull FileContentChunkUploadFailed errorEvent;

    public static ChunkedFileContentCleanUpRequestedDueToUploadError now(FileId forFile,
                                                                         FileSize fileSize,
                                                                         ChunkOffset chunkOffset,
                                                                         FileContentChunkUploadFailed errorEvent) {
        return new ChunkedFileContentCleanUpRequestedDueToUploadError(
                UniformPreciseTime.now(),
                forFile.getId(),
                fileSize,
                chunkOffset,
                errorEvent);
    }

}
