/*
 * Immutable event marking that a chunked file's content was finalized, carrying only the current
 * time, a random event id and the raw UUID of the file.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ChunkedFileContentFinalized implements ChunkedFileContentEvent {
    @NonNull
    UUID               eventId          = UUID.randomUUID();
    @NonNull
    UniformPreciseTime when;
    @NonNull
    UUID               fileIdUsedForName;

    /**
     * Unwraps the FileId to its UUID here, so getAggregateId later returns that same UUID; the
     * timestamp is taken when now is called, not when the event is handled.
     */
    public static ChunkedFileContentFinalized now(FileId forFile)
    {
        return new ChunkedFileContentFinalized(UniformPreciseTime.now(),
                                               forFile.getId());
    }
}
