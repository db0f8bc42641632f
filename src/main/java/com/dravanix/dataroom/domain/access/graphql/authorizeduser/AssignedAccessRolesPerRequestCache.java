/*
 * Memoizes one user's role lookup per dataroom for the lifetime of a single GraphQL execution.
 * `of` keeps one instance in the GraphQL context under the class as key, so every data fetcher of
 * that execution shares it. `findForSecutransferUserForDataroom` then queries
 * `AssignedAccessRoles` at most once per dataroom and user pair and remembers the answer for later
 * fetchers.
 */
package com.dravanix.dataroom.domain.access.graphql.authorizeduser;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class AssignedAccessRolesPerRequestCache {

    private final AssignedAccessRoles assignedAccessRoles;
    private final Map<Key, Optional<AssignedAccessRolesForUserInDataroom>> cache = new ConcurrentHashMap<>();

    public AssignedAccessRolesPerRequestCache(AssignedAccessRoles assignedAccessRoles) {
        this.assignedAccessRoles = assignedAccessRoles;
    }

    /**
     * The first call in an execution creates the instance. Later calls get that same instance
     * back, and the `assignedAccessRoles` they pass is ignored.
     */
    public static AssignedAccessRolesPerRequestCache of(
            DgsDataFetchingEnvironment dfe,
            AssignedAccessRoles assignedAccessRoles
    ) {
        //This is an interessting way how to bind the cache to the request (or more precisely to the graphql execution).
        return dfe.getGraphQlContext().computeIfAbsent(
                AssignedAccessRolesPerRequestCache.class,
                key -> new AssignedAccessRolesPerRequestCache(assignedAccessRoles)
        );
    }

    public Optional<AssignedAccessRolesForUserInDataroom> findForSecutransferUserForDataroom(
            DataroomId dataroomId,
            SecutransferUserId secutransferUserId
    ) {
        // `ConcurrentHashMap.computeIfAbsent` runs the lookup at most once per key, even when
        // fetchers run in parallel. An empty `Optional` is stored like any other value, so a user
        // without roles is not queried again.
        return cache.computeIfAbsent(
                new Key(dataroomId, secutransferUserId),
                key -> assignedAccessRoles.findForSecutransferUserForDataroom(
                        key.dataroomId(), key.secutransferUserId()
                )
        );
    }

    /**
     * Record equality combines both ids, so two lookups with equal ids hit the same entry.
     */
    private record Key(DataroomId dataroomId, SecutransferUserId secutransferUserId) {
    }
}
