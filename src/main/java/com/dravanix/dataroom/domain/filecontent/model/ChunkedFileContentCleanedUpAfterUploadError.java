/*
 * Immutable event recording that a file's chunked content was cleaned up after a chunk upload
 * failed. It carries the failure event, and only now() can create it.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ChunkedFileContentCleanedUpAfterUploadError implements ChunkedFileContentEvent {

    @NonNull UUID eventId = UUID.randomUUID();
    @NonNull UniformPreciseTime when;
    @NonNull UUID fileIdUsedForName;

    @NonNull FileContentChunkUploadFailed errorEvent;

    /**
     * Unwraps forFile to its UUID and stamps the call time. Null arguments throw: forFile on
     * getId, errorEvent in the constructor check.
     */
    public static ChunkedFileContentCleanedUpAfterUploadError now(FileId forFile,
                                                                  FileContentChunkUploadFailed errorEvent) {
        return new ChunkedFileContentCleanedUpAfterUploadError(
                UniformPreciseTime.now(),
                forFile.getId(),
                errorEvent);
    }
}
