/*
 * Spring Data derives both queries from their method names: an IN lookup over many content UUIDs,
 * and a single lookup that returns empty when no row matches.
 */
package com.dravanix.dataroom.domain.classification.infrastructure;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ContentClassificationEntityRepository extends JpaRepository<ContentClassificationDatabaseEntity, Long> {
    List<ContentClassificationDatabaseEntity> findByContentIdIn(List<UUID> contentIds);

    Optional<ContentClassificationDatabaseEntity> findByContentId(UUID contentId);
}
