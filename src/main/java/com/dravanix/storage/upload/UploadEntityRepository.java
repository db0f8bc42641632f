/*
 * Spring Data repository of upload rows keyed by file id; its derived query finds unfinished
 * uploads expiring strictly before the given instant.
 */
package com.dravanix.storage.upload;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UploadEntityRepository extends JpaRepository<UploadDatabaseEntity, UUID> {

    List<UploadDatabaseEntity> findByCompletedFalseAndExpiresAtBefore(Instant now);
}
