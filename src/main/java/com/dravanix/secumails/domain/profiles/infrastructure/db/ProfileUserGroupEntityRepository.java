/*
 * Finds user-group UUIDs by the consumer key of the profiles they are linked to.
 */
package com.dravanix.secumails.domain.profiles.infrastructure.db;

import java.util.List;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ProfileUserGroupEntityRepository extends JpaRepository<ProfileUserGroupDatabaseEntity, Long>, JpaSpecificationExecutor<ProfileUserGroupDatabaseEntity> {

    /**
     * The subquery selects every profile id for the key, and DISTINCT keeps a group linked to
     * several of those profiles from repeating; the list is empty when no profile has the key.
     */
    @Query("""
           SELECT DISTINCT ug.usergroupUuid FROM ProfileUserGroupDatabaseEntity ug
           WHERE ug.profileId IN (
             SELECT p.id FROM ProfileDatabaseEntity p
             WHERE p.consumerKey = :consumerKey
           )
           """)
    List<UUID> findAssignedUserGroupUuidsByConsumerKey(@Param("consumerKey") String consumerKey);

}
