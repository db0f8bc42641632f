/*
 * Looks up the chunk size recorded for files, either one at a time as an Optional or in bulk as a
 * map keyed by file id.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface SingleStorageSlotChunkSizes {
    Optional<ChunkSize> findForFile(final FileId fileId);

    Map<FileId, ChunkSize> findForFiles(Set<FileId> fileIds);
}
