/*
 * Spring Data JPA repository for file-status rows keyed by a generated long. Derived finders and
 * the delete work on the file version set UUID, while update is a hand-written JPQL statement.
 */
package com.dravanix.dataroom.domain.file.filestatus.infrastructure;

import com.dravanix.dataroom.domain.file.filestatus.model.FileStatus;

import jakarta.transaction.Transactional;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface FileStatusEntityRepository extends JpaRepository<FileStatusDatabaseEntity, Long> {

    /**
     * As a derived delete, Spring Data loads the matching entities and removes them inside this
     * transaction.
     */
    @Modifying
    @Transactional
    void deleteByFileVersionSetId(@NonNull UUID fileVersionSetId);

    List<FileStatusDatabaseEntity> findByFileVersionSetIdIn(Set<UUID> fileVersionSetIds);

    Optional<FileStatusDatabaseEntity> findByFileVersionSetId(UUID fileVersionSetId);

    /**
     * Bulk JPQL update that bypasses the persistence context, so entities already loaded are not
     * refreshed. It returns the number of rows changed, which is 0 when the version set has no
     * row.
     */
    @Modifying
    @Transactional
    @Query("update FileStatusDatabaseEntity set status = :status where fileVersionSetId = :fileVersionSetId")
    Integer update(UUID fileVersionSetId, FileStatus status);

}
