/*
 * Chunked contents of the V1 content store: a finalized chunked content is kept in FILECONTENT,
 * a deleted or cleaned-up one is removed with its chunks, and every triggered event is published.
 * A file's chunk information comes from its single storage slot chunk size, else from its chunks.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContent;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentCleanedUpAfterAllocationError;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentCleanedUpAfterUploadError;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentDeleted;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentEvent;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentFinalized;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContents;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkInformation;
import com.dravanix.dataroom.domain.filecontent.model.SingleStorageSlotChunkSizes;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.ChunkSize;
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

    private final FileContentEntityRepository fileContentEntityRepository;
    private final FileContentChunkEntityRepository fileContentChunkEntityRepository;
    private final SingleStorageSlotChunkSizes singleStorageSlotChunkSizes;
    private final DomainEventPublisher domainEventPublisher;

    @Override
    @Transactional
    public ChunkedFileContent trigger(ChunkedFileContentEvent event) {
        if (event instanceof ChunkedFileContentFinalized) {
            fileContentEntityRepository.save(new FileContentDatabaseEntity(event.getFileIdUsedForName(), null, null, true));
        } else if (event instanceof ChunkedFileContentDeleted
                || event instanceof ChunkedFileContentCleanedUpAfterAllocationError
                || event instanceof ChunkedFileContentCleanedUpAfterUploadError) {
            fileContentEntityRepository.deleteById(event.getFileIdUsedForName());
            fileContentChunkEntityRepository.deleteByFileId(event.getFileIdUsedForName());
        }
        domainEventPublisher.publish(event);
        return new StoredChunkedFileContent(event.forFileId());
    }

    @Override
    public FileContentChunkInformation determineChunkInformationForFile(FileId fileId) {
        return determineChunkInformationForFiles(Set.of(fileId)).get(fileId);
    }

    @Override
    public Map<FileId, FileContentChunkInformation> determineChunkInformationForFiles(Set<FileId> files) {
        Map<FileId, FileContentChunkInformation> result = new HashMap<>();
        files.forEach(fileId -> result.put(fileId, new FileContentChunkInformation.NotChunked()));
        fileContentChunkEntityRepository.findByFileIdInOrderByOffsetInByte(files.stream().map(FileId::getId).toList())
                .stream().filter(chunk -> chunk.getOffsetInByte() == 0)
                .forEach(chunk -> result.put(FileId.from(chunk.getFileId()), new FileContentChunkInformation.ChunkedSegments(
                        ChunkSize.from(chunk.getSizeInByte()).getOrElse(ChunkSize.fromDefault()))));
        singleStorageSlotChunkSizes.findForFiles(files).forEach((fileId, chunkSize) ->
                result.put(fileId, new FileContentChunkInformation.ChunkedSingleStorageSlot(chunkSize)));
        return result;
    }

    private record StoredChunkedFileContent(FileId fileId) implements ChunkedFileContent {
    }
}
