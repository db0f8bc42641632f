/*
 * JPA access to FILECONTENT rows, keyed by the file id UUID.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;

public interface FileContentEntityRepository extends JpaRepository<FileContentDatabaseEntity, UUID> {
}
