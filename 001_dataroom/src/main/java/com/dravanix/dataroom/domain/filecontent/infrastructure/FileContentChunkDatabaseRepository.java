/*
 * Chunks of the V1 content store, kept in FILECONTENTCHUNK. Each chunk event (allocation or upload
 * failed, deleted) removes its chunk; every triggered event is published.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import com.dravanix.dataroom.domain.filecontent.model.DeletableFileContentChunk;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunk;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkEvent;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunks;
import com.dravanix.dataroom.domain.filecontent.model.FileContentStorageSlotId;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@RequiredArgsConstructor
public class FileContentChunkDatabaseRepository implements FileContentChunks {

    private final FileContentChunkEntityRepository fileContentChunkEntityRepository;
    private final DomainEventPublisher domainEventPublisher;

    @Override
    public Optional<FileContentChunk> findFileContentChunkForFile(FileId forId, ChunkOffset withOffset) {
        return fileContentChunkEntityRepository.findFirstByFileIdAndOffsetInByte(forId.getId(), withOffset.getOffsetInByte())
                .map(this::toChunk);
    }

    @Override
    public List<DeletableFileContentChunk> findForDeletion(FileId fileId) {
        return fileContentChunkEntityRepository.findByFileIdOrderByOffsetInByte(fileId.getId()).stream()
                .map(this::toChunk)
                .toList();
    }

    @Override
    @Transactional
    public FileContentChunk trigger(FileContentChunkEvent event) {
        fileContentChunkEntityRepository.deleteByFileIdAndOffsetInByte(
                event.getFileIdUsedForName(), event.getWithOffset().getOffsetInByte());
        domainEventPublisher.publish(event);
        return DeletableFileContentChunk.from(
                event.forFileId(), event.getOfSize(), event.getWithOffset(), event.getAtStorageSlotId());
    }

    private DeletableFileContentChunk toChunk(FileContentChunkDatabaseEntity entity) {
        return DeletableFileContentChunk.from(
                FileId.from(entity.getFileId()),
                ChunkSize.from(entity.getSizeInByte()).getOrElse(ChunkSize.fromDefault()),
                ChunkOffset.from(entity.getOffsetInByte()),
                FileContentStorageSlotId.from(entity.getStorageSlotId()));
    }
}
