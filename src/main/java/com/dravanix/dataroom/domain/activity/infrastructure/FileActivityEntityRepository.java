/*
 * Spring Data JPA repository for activity rows keyed by long id, plus the custom unified queries.
 */
package com.dravanix.dataroom.domain.activity.infrastructure;

import org.springframework.data.jpa.repository.JpaRepository;

public interface FileActivityEntityRepository extends JpaRepository<FileActivityDatabaseEntity, Long>, FileActivityEntityRepositoryCustom {
}
