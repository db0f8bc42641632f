/*
 * Spring Data derives each query from its method name; countByNode counts a file's segment rows
 * without loading them.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.db;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface SegmentJpaRepository extends JpaRepository<SegmentDatabaseEntity, Long> {

    Optional<SegmentDatabaseEntity> findByNodeAndSegmentIndex(NodeDatabaseEntity node, int segmentIndex);

    List<SegmentDatabaseEntity> findByNode(NodeDatabaseEntity node);

    long countByNode(NodeDatabaseEntity node);
}
