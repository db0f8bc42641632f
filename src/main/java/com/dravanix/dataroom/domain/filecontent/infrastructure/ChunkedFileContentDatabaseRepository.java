/*
 * Chunked contents of the V1 content store: every triggered event is published. A file's chunk
 * information comes from its single storage slot chunk size; a file without one is not chunked.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContent;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentEvent;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContents;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkInformation;
import com.dravanix.dataroom.domain.filecontent.model.SingleStorageSlotChunkSizes;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.FileId;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@RequiredArgsConstructor
public class ChunkedFileContentDatabaseRepository implements ChunkedFileContents {

    private final SingleStorageSlotChunkSizes singleStorageSlotChunkSizes;
    private final DomainEventPublisher domainEventPublisher;

    @Override
    @Transactional
    public ChunkedFileContent trigger(ChunkedFileContentEvent event) {
        domainEventPublisher.publish(event);
        return new StoredChunkedFileContent(event.forFileId());
    }

    @Override
    public FileContentChunkInformation determineChunkInformationForFile(FileId fileId) {
        // Delegates to the batch lookup with a one-element set. That lookup puts every requested
        // id into the map, so a non-null id always gets an entry here.
        return determineChunkInformationForFiles(Set.of(fileId)).get(fileId);
    }

    @Override
    public Map<FileId, FileContentChunkInformation> determineChunkInformationForFiles(Set<FileId> files) {
        Map<FileId, FileContentChunkInformation> result = new HashMap<>();
        // Every requested id first defaults to NotChunked, so ids without a stored chunk size
        // still get an entry. For example, with {a, b} and a chunk size only for a, a becomes
        // ChunkedSingleStorageSlot and b stays NotChunked.
        files.forEach(fileId -> result.put(fileId, new FileContentChunkInformation.NotChunked()));
        // Runs after the defaults, so a found chunk size replaces the NotChunked entry for that
        // id.
        singleStorageSlotChunkSizes.findForFiles(files).forEach((fileId, chunkSize) ->
                result.put(fileId, new FileContentChunkInformation.ChunkedSingleStorageSlot(chunkSize)));
        return result;
    }

    /**
     * Holds the file id and nothing else, since chunk details are looked up separately.
     */
    private record StoredChunkedFileContent(FileId fileId) implements ChunkedFileContent {
    }
}
