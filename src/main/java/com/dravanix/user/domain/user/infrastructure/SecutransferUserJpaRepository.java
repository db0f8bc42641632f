/*
 * Spring Data access to USERS_USER and USERS_GROUP_MEMBER.
 */
package com.dravanix.user.domain.user.infrastructure;

import com.dravanix.user.domain.user.model.AccountCreationSource;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Keyed by the UUID in the ID column; the derived query methods below take their filters from
 * their names.
 */
public interface SecutransferUserJpaRepository extends JpaRepository<SecutransferUserDatabaseEntity, UUID> {

    /**
     * Matches the stored text exactly, so callers pass the normalized address.
     */
    Optional<SecutransferUserDatabaseEntity> findByEmail(String email);

    List<SecutransferUserDatabaseEntity> findAllByEmailIn(Collection<String> emails);

    /**
     * Filters on CREATIONSOURCE by enum name, the form the entity stores.
     */
    List<SecutransferUserDatabaseEntity> findAllByCreationSource(AccountCreationSource creationSource);

    /**
     * Joins through USERS_GROUP_MEMBER, so only users with a membership row for that group come
     * back.
     */
    @Query("select u from SecutransferUserDatabaseEntity u join u.groups g where g.id = :groupId")
    List<SecutransferUserDatabaseEntity> findAllInGroup(@Param("groupId") UUID groupId);

    /**
     * One row per group with members: the group id and the number of its members.
     */
    @Query("select g.id, count(u) from SecutransferUserDatabaseEntity u join u.groups g where g.id in :groupIds group by g.id")
    List<Object[]> countMembersPerGroup(@Param("groupIds") Collection<UUID> groupIds);
}
