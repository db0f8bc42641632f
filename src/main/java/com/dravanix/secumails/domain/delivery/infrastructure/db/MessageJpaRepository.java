/*
 * Spring Data derives each query from its method name; the sender match is exact, with no case
 * folding, and existsByShareUuid answers without loading the message.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.db;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface MessageJpaRepository extends JpaRepository<MessageDatabaseEntity, Long> {

    Optional<MessageDatabaseEntity> findByShareUuid(String shareUuid);

    Optional<MessageDatabaseEntity> findByUuid(String uuid);

    boolean existsByShareUuid(String shareUuid);

    List<MessageDatabaseEntity> findBySourceShareUuidIn(Collection<String> sourceShareUuids);

    List<MessageDatabaseEntity> findBySender(String sender);
}
