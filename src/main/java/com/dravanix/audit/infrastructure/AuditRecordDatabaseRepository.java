/*
 * Spring Data repository storing audit records, keyed by their generated long id.
 */
package com.dravanix.audit.infrastructure;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AuditRecordDatabaseRepository extends JpaRepository<AuditRecordDatabaseEntity, Long> {
}
