/*
 * Application service that forwards chunk-information lookups for one file or a set of files
 * straight to ChunkedFileContents, adding no logic of its own. It is created as a bean by
 * FileContentConfigurationInDataroom.
 */
package com.dravanix.dataroom.domain.filecontent.application;

import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContents;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkInformation;
import com.dravanix.domain.commons.model.FileId;

import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class DetermineChunkInformationService {
    private final ChunkedFileContents chunkedFileContents;

    public FileContentChunkInformation determineChunkInformationForFile(FileId fileId) {
        return chunkedFileContents.determineChunkInformationForFile(fileId);
    }

    /**
     * The resulting map is keyed by file id, exactly as ChunkedFileContents returns it.
     */
    public Map<FileId, FileContentChunkInformation> determineChunkInformationForFiles(Set<FileId> fileIds) {
        return chunkedFileContents.determineChunkInformationForFiles(fileIds);
    }
}
