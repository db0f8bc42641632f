/*
 * Port for chunked file content: applying an event yields the resulting ChunkedFileContent, and
 * chunk information can be looked up for one file or a set keyed by id.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;

import java.util.Map;
import java.util.Set;

public interface ChunkedFileContents {
    ChunkedFileContent trigger(ChunkedFileContentEvent event);

    FileContentChunkInformation determineChunkInformationForFile(FileId fileId);

    Map<FileId, FileContentChunkInformation> determineChunkInformationForFiles(Set<FileId> files);
}
