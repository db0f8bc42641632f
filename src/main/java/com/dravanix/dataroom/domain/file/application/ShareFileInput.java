/*
 * Client-supplied data for one file to share; ShareFileThroughDataroom validates it and defaults a
 * null uploadSource.
 */
package com.dravanix.dataroom.domain.file.application;

import com.dravanix.dataroom.domain.file.model.UploadSource;
import com.dravanix.dataroom.domain.file.model.UploadStrategy;

public record ShareFileInput(
        String name,
        long size,
        long fileSystemLastModified,
        UploadStrategy uploadStrategy,
        UploadSource uploadSource
) {
}
