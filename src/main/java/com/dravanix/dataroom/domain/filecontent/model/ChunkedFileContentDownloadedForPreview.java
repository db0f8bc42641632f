/*
 * Immutable event recording that a user downloaded a chunked file's content for preview, stamped
 * with the current time and a fresh random event id. Instances come only from the static now
 * factory, which copies the file's own id into fileIdUsedForName, so the aggregate id derived in
 * ChunkedFileContentEvent always matches the downloaded file.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUser;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ChunkedFileContentDownloadedForPreview implements ChunkedFileContentEvent {
    /**
     * Because this field is initialised here, the generated private constructor leaves it out and
     * takes only the four remaining fields, so each instance gets its own UUID.
     */
    @NonNull
    UUID                   eventId          = UUID.randomUUID();
    @NonNull
    UniformPreciseTime     when;
    @NonNull
    UUID                   fileIdUsedForName;
    @NonNull
    File                   file;
    @NonNull
    SecutransferUser       downloader;

    public static ChunkedFileContentDownloadedForPreview now(File file, SecutransferUser downloader)
    {
        return new ChunkedFileContentDownloadedForPreview(UniformPreciseTime.now(),
                                                          file.id().getId(),
                                                          file,
                                                          downloader);
    }
}
