/*
 * Immutable event recording that a file's chunked content was deleted. It holds only an id, a time
 * and the file's UUID.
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
public class ChunkedFileContentDeleted implements ChunkedFileContentEvent {

    @NonNull UUID eventId = UUID.randomUUID();
    @NonNull UniformPreciseTime when;
    @NonNull UUID fileIdUsedForName;

    /**
     * Takes the file UUID from forFile.getId() and stamps the current time.
     */
    public static ChunkedFileContentDeleted now(FileId forFile) {
        return new ChunkedFileContentDeleted(
                UniformPreciseTime.now(),
                forFile.getId());
    }

}
