/*
 * Spring Data repository for connection rows. Query methods are derived from their names, and
 * JpaSpecificationExecutor adds dynamic criteria queries, such as ones built with the metamodel.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure.db;

import java.util.Optional;
import java.util.UUID;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.transaction.annotation.Transactional;

public interface ConnectionEntityRepository extends JpaRepository<ConnectionDatabaseEntity, Long>, JpaSpecificationExecutor<ConnectionDatabaseEntity> {

	Optional<ConnectionDatabaseEntity> findByConnectionId(UUID connectionId);

	/**
	 * Returns only the first match, so several rows may share a partner URL; which row counts as
	 * first is not fixed without a sort.
	 */
	Optional<ConnectionDatabaseEntity> findFirstByPartnerUrl(String partnerUrl);

	Optional<ConnectionDatabaseEntity> findByOwnToken(String ownToken);

	/**
	 * Expects at most one row per user and state; more than one match makes Spring Data throw an
	 * incorrect-result-size error.
	 */
	Optional<ConnectionDatabaseEntity> findByConnectionUserIdAndConnectionState(UUID connectionUserId, ConnectionState connectionState);

	/**
	 * Opens its own transaction when none is active. A derived delete loads the matching rows and
	 * removes each through the entity manager, so cascade and orphan removal of the domain-name
	 * children apply.
	 */
	@Modifying
	@Transactional
	Optional<ConnectionDatabaseEntity> deleteByConnectionId(UUID connectionId);

	boolean existsByConnectionState(ConnectionState connectionState);

	Page<ConnectionDatabaseEntity> findAllByConnectionState(Pageable pageable, ConnectionState connectionState);

}
