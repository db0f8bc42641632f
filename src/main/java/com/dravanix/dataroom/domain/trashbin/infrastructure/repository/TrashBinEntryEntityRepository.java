/*
 * Spring Data JPA repository for stored trash bin entries keyed by a Long id. Its derived finders
 * look entries up by deleted entity UUID or deletion UUID, filter them by state, or page through
 * them by ascending id.
 */
package com.dravanix.dataroom.domain.trashbin.infrastructure.repository;

import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntryState;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface TrashBinEntryEntityRepository
    extends
      JpaRepository<TrashBinEntryDatabaseEntity, Long>,
      JpaSpecificationExecutor<TrashBinEntryDatabaseEntity>
{
  Optional<TrashBinEntryDatabaseEntity> findByDeletedEntityId(UUID id);

  Optional<TrashBinEntryDatabaseEntity> findByDeletionId(UUID deletionId);

  /**
   * Case-insensitive prefix match: an entry belongs to the dataroom when its original UUID path
   * starts with the given id.
   */
  @Query(
      "SELECT t FROM TrashBinEntryDatabaseEntity t WHERE "
          + "UPPER(t.originalUuidPath) LIKE UPPER(CONCAT(:dataroomId, '%'))"
  )
  List<TrashBinEntryDatabaseEntity> findByDataroomIdInOriginalUuidPath(String dataroomId);

  List<TrashBinEntryDatabaseEntity> findByStateIn(Collection<TrashBinEntryState> states, Pageable pageable);

  /**
   * Keyset paging: passing the last id seen returns only later rows in ascending id order, capped
   * by the pageable.
   */
  List<TrashBinEntryDatabaseEntity> findByStateInAndIdGreaterThanOrderByIdAsc(Collection<TrashBinEntryState> states, long id, Pageable pageable);
}
