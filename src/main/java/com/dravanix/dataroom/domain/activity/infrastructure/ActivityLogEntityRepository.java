package com.dravanix.dataroom.domain.activity.infrastructure;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * A Data JPA repository for the activity log entity.
 */
public interface ActivityLogEntityRepository extends JpaRepository<ActivityDatabaseEntity, Long> {
}
