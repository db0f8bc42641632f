/*
 * Reads and deletes profiles by consumer key, UUID or assigned user group. Every read loads the
 * userGroups collection eagerly through an entity graph.
 */
package com.dravanix.secumails.domain.profiles.infrastructure.db;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.EntityGraph;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface ProfileEntityRepository extends JpaRepository<ProfileDatabaseEntity, Long>, JpaSpecificationExecutor<ProfileDatabaseEntity> {

    @EntityGraph("Profile.withUserGroups")
    List<ProfileDatabaseEntity> findAllByConsumerKey(String consumerKey);

    @EntityGraph(attributePaths = "userGroups")
    Optional<ProfileDatabaseEntity> findByUuid(UUID uuid);

    /**
     * A derived delete loads the matching profiles and removes each one, so the cascades on user
     * groups and blocks apply; it returns 0 when no profile has this UUID.
     */
    @Transactional
    @Modifying
    long deleteByUuid(UUID uuid);

    /**
     * The inner join leaves out profiles with no user groups, and a profile comes back once for
     * each of its group rows that matches.
     */
    @EntityGraph(attributePaths = "userGroups")
    @Query("""
           SELECT p FROM ProfileDatabaseEntity p
           JOIN p.userGroups ug
           WHERE ug.usergroupUuid = :usergroupUuid
           """)
    List<ProfileDatabaseEntity> findByUserGroupUuid(UUID usergroupUuid);

}
