/*
 * Immutable event recording that a user downloaded a file's chunked content. It keeps the File
 * itself and the downloader together with the file's UUID.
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

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ChunkedFileContentDownloaded implements ChunkedFileContentEvent {

    @NonNull UUID eventId = UUID.randomUUID();
    @NonNull UniformPreciseTime when;
    @NonNull UUID fileIdUsedForName;

    @NonNull File file;
    @NonNull SecutransferUser downloader;

    public static ChunkedFileContentDownloaded now(File file,
                                                   SecutransferUser user) {
        return new ChunkedFileContentDownloaded(
                UniformPreciseTime.now(),
                file.id().getId(),
                file,
                user);
    }

}
