/*
 * Immutable event recording that a file's chunked content was cleaned up after chunk allocation
 * failed. It carries that failure event, and it can only be built through now().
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
public class ChunkedFileContentCleanedUpAfterAllocationError implements ChunkedFileContentEvent {

    @NonNull UUID eventId = UUID.randomUUID();
    @NonNull UniformPreciseTime when;
    @NonNull UUID fileIdUsedForName;

    @NonNull FileContentChunkAllocationFailed errorEvent;

    public static ChunkedFileContentCleanedUpAfterAllocationError now(FileId forFile,
                                                                      FileContentChunkAllocationFailed errorEvent) {
        return new ChunkedFileContentCleanedUpAfterAllocationError(
                UniformPreciseTime.now(),
                forFile.getId(),
                errorEvent);
    }
}
