/*
 * Spring Data derives each query from its method name; findByMessageOrderById lists a message's
 * files by ascending generated id, and findByMessageIn gathers the files of several messages at
 * once.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.db;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface NodeJpaRepository extends JpaRepository<NodeDatabaseEntity, Long> {

    Optional<NodeDatabaseEntity> findByUuid(String uuid);

    boolean existsByUuid(String uuid);

    List<NodeDatabaseEntity> findByMessageOrderById(MessageDatabaseEntity message);

    List<NodeDatabaseEntity> findByMessageIn(Collection<MessageDatabaseEntity> messages);
}
