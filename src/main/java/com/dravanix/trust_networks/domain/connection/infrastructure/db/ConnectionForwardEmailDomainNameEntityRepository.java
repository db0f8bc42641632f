/*
 * Spring Data repository for connection forward-email domain name rows. It offers derived lookups
 * by domain name, and one that also filters by the state of the linked connection. The
 * specification executor allows dynamic criteria queries on these rows.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.db;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface ConnectionForwardEmailDomainNameEntityRepository extends JpaRepository<ConnectionForwardEmailDomainNameDatabaseEntity, Long>, JpaSpecificationExecutor<ConnectionForwardEmailDomainNameDatabaseEntity> {

    /**
     * Returns empty when no row matches; Spring Data fails if more than one row matches, unlike
     * the findFirst variants below.
     */
    Optional<ConnectionForwardEmailDomainNameDatabaseEntity> findByForwardEmailDomainNameIs(String forwardEmailDomainName);

    Optional<ConnectionForwardEmailDomainNameDatabaseEntity> findFirstByForwardEmailDomainName(String forwardEmailDomainName);

    Optional<ConnectionForwardEmailDomainNameDatabaseEntity> findFirstByForwardEmailDomainNameAndConnectionConnectionState(String forwardEmailDomainName, ConnectionState connectionConnectionState);

}
