/*
 * Reads the single-storage-slot chunk size of data room files, either one file through the Files
 * lookup or many at once through a repository query that returns raw id and byte values.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.filecontent.model.SingleStorageSlotChunkSizes;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
class FileSingleStorageSlotChunkSizes implements SingleStorageSlotChunkSizes {
    private final Files files;
    private final FileEntityRepository fileEntityRepository;

    /**
     * Empty when no file has this id; for a found file, the chunk size from its file information
     * is returned as it is.
     */
    @Override
    public Optional<ChunkSize> findForFile(FileId fileId) {
        return files.findById(fileId)
                .map(file -> file.getFileInformation()
                        .getSingleStorageSlotChunkSize());
    }

    @Override
    public Map<FileId, ChunkSize> findForFiles(Set<FileId> fileIds) {
        Map<FileId, ChunkSize> result = new HashMap<>();

        // Only rows with a non-null chunk size come back, so files without one are missing from
        // the map rather than mapped to null. A stored value that ChunkSize.from rejects aborts
        // the whole call with IllegalArgumentException, and a repeated file id keeps the last row
        // put.
        fileEntityRepository.findByFileIdInAndChunkSizeInByteIsNotNull(fileIds.stream()
                        .map(FileId::getId)
                        .toList())
                .forEach(row -> result.put(FileId.from(row.fileId()), ChunkSize.from(row.chunkSizeInByte())
                        .getOrElseThrow(errors -> new IllegalArgumentException("Could not map chunk size of file '%s', reason(s): %s".formatted(row.fileId(), errors.toString()))))
                );

        return result;
    }
}
