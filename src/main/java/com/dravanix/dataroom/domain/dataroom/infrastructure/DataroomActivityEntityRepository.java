/*
 * Spring Data JPA repository for activity rows keyed by the generated Long id, with its
 * implementation supplied by Spring Data at runtime.
 */
package com.dravanix.dataroom.domain.dataroom.infrastructure;

import org.springframework.data.jpa.repository.JpaRepository;

public interface DataroomActivityEntityRepository extends JpaRepository<DataroomActivityDatabaseEntity, Long> {
}
