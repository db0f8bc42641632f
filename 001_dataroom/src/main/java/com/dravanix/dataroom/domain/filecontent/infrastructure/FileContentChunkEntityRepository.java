package com.dravanix.dataroom.domain.filecontent.infrastructure;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;

public interface FileContentChunkEntityRepository extends JpaRepository<FileContentChunkDatabaseEntity, Long> {

    Optional<FileContentChunkDatabaseEntity> findFirstByFileIdAndOffsetInByte(UUID fileId, long offsetInByte);

    List<FileContentChunkDatabaseEntity> findByFileIdOrderByOffsetInByte(UUID fileId);

    List<FileContentChunkDatabaseEntity> findByFileIdInOrderByOffsetInByte(Collection<UUID> fileIds);

    void deleteByFileIdAndOffsetInByte(UUID fileId, long offsetInByte);

    void deleteByFileId(UUID fileId);
}
