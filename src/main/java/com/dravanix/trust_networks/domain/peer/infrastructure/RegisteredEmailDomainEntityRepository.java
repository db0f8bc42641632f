/*
 * Spring Data JPA repository for registered email domain rows, with derived lookups by public UUID
 * and by exact domain string.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RegisteredEmailDomainEntityRepository extends JpaRepository<RegisteredEmailDomainDatabaseEntity, Long> {

    Optional<RegisteredEmailDomainDatabaseEntity> findByUuid(UUID uuid);

    Optional<RegisteredEmailDomainDatabaseEntity> findByDomain(String domain);
}
