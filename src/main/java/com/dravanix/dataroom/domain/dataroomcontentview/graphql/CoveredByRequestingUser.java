/*
 * Decides whether the GraphQL caller's assigned access roles cover a folder or a dataroom root.
 * Queries go through an AssignedAccessRolesPerRequestCache built from the fetching environment.
 * Under a subscription, the dataroom check loads roles from AssignedAccessRoles directly, while
 * the folder check always uses the cache. A user with no roles in the dataroom is never covered.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.access.graphql.authorizeduser.AssignedAccessRolesPerRequestCache;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import graphql.language.OperationDefinition;

import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
class CoveredByRequestingUser {

    private final AssignedAccessRoles assignedAccessRoles;

    /**
     * Only use this for queries, not for subscriptions.
     */
    boolean isCovered(
            final DgsDataFetchingEnvironment fetchingEnvironment,
            final DataroomContentItemGraphQlView folder
    ) {
        // A view without a dataroom id counts as not covered; otherwise both ids must be valid
        // UUID strings, or UUID.fromString throws.
        if (folder.getDataroomId() == null) {
            return false;
        }
        return isCovered(
                fetchingEnvironment,
                ParentId.from(DataroomId.from(
                                UUID.fromString(folder.getDataroomId())),
                        FolderId.from(UUID.fromString(folder.getId())))
        );
    }

    boolean isCovered(final DgsDataFetchingEnvironment fetchingEnvironment, final DataroomId dataroomId) {
        ParentId id = ParentId.from(dataroomId);
        // Queries take the cached path; only subscriptions fall through to the direct lookup
        // below.
        if (!isSubscription(fetchingEnvironment)) {
            return isCovered(fetchingEnvironment, id);
        }

        SecutransferUser user = CurrentlyAuthenticatedGraphQlUser.from(fetchingEnvironment);
        return assignedAccessRoles
                .findForSecutransferUserForDataroom(
                        dataroomId,
                        user.getId())
                .map(dataroom -> dataroom.covers(id))
                .orElse(false);
    }

    /**
     * The dataroom whose roles are loaded comes from the target ParentId, so folder and root
     * checks share this path.
     */
    private boolean isCovered(final DgsDataFetchingEnvironment fetchingEnvironment, final ParentId target) {
        SecutransferUser user = CurrentlyAuthenticatedGraphQlUser.from(fetchingEnvironment);

        return AssignedAccessRolesPerRequestCache
                .of(fetchingEnvironment, assignedAccessRoles)
                .findForSecutransferUserForDataroom(
                        target.getInDataroomId(),
                        user.getId())
                .map(dataroom -> dataroom.covers(target))
                .orElse(false);
    }

    /**
     * Reads the operation type from the operation definition of the current request.
     */
    private static boolean isSubscription(DgsDataFetchingEnvironment fetchingEnvironment) {
        return fetchingEnvironment
                .getOperationDefinition()
                .getOperation() == OperationDefinition.Operation.SUBSCRIPTION;
    }
}
