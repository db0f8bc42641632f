/*
 * Spring Data access to USERS_GROUP.
 */
package com.dravanix.user.domain.group.infrastructure;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface SecutransferUserGroupJpaRepository extends JpaRepository<SecutransferUserGroupDatabaseEntity, UUID> {

    Optional<SecutransferUserGroupDatabaseEntity> findByName(String name);

    /**
     * The join gives one row for each matching role, so distinct keeps each group once, and the
     * groups come back in ascending rank order.
     */
    @Query("select distinct g from SecutransferUserGroupDatabaseEntity g join g.roles r where r = :role order by g.rank")
    List<SecutransferUserGroupDatabaseEntity> findAllContainingRole(@Param("role") String role);

    /**
     * coalesce turns the null that max gives on an empty table into 0, which the int return type
     * can hold. Without any groups, the result is therefore 0 and not an error.
     */
    @Query("select coalesce(max(g.rank), 0) from SecutransferUserGroupDatabaseEntity g")
    int findMaxRank();
}
