/*
 * Answers the listAccessRolesInScopeOfParent query. It validates the id into a Parent and asks the
 * authorizing service for the assigned roles in scope of that parent on behalf of the caller. Each
 * role is then mapped to a view. Unlike listAccess, the result is a flat list with no grouping, no
 * pending entries and no collapsing per user.
 */
package com.dravanix.dataroom.domain.access.graphql.listaccess;

import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ListAccessorsInScopeIfAuthorizedService;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.commons.model.parent.Parent;
import com.dravanix.dataroom.domain.commons.model.parent.ValidatedParentResolver;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsQuery;
import com.netflix.graphql.dgs.InputArgument;

import io.vavr.control.Either;

import java.util.List;
import java.util.UUID;

@DgsComponent
public class ListAccessorsInScopeOfParentGraphQlService {

    private final ValidatedParentResolver parentResolver;
    private final ListAccessorsInScopeIfAuthorizedService listAccessorsInScopeIfAuthorizedService;

    public ListAccessorsInScopeOfParentGraphQlService(ValidatedParentResolver parentResolver, ListAccessorsInScopeIfAuthorizedService listAccessorsInScopeIfAuthorizedService) {
        this.parentResolver = parentResolver;
        this.listAccessorsInScopeIfAuthorizedService = listAccessorsInScopeIfAuthorizedService;
    }

    @DgsQuery(field = "listAccessRolesInScopeOfParent")
    public List<AssignedAccessRoleGraphQlView> accessorsInScopeOfParent(DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
                                                                 @InputArgument UUID id) {
        // The parent is resolved before the user is read. An invalid id therefore fails with
        // IllegalArgumentException, not a domain or validation error, and the resolver's detailed
        // errors are dropped.
        Parent parent = resolveParent(id);
        var authenticatedUser = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
        Either<AssignedAccessRoleError, List<AssignedAccessRole>> findResult = listAccessorsInScopeIfAuthorizedService
                .of(parent, authenticatedUser.getId());

        if (Result.hasFailed(findResult)) {
            // An authorization or lookup failure from the service is rethrown with its reason as a
            // DomainErrorException.
            throw DomainErrorException.from(findResult.getLeft().getReason());
        }

        return findResult.get()
                .stream()
                .map(ar -> AssignedAccessRoleGraphQlView.from(ar, false))
                .toList();
    }

    /**
     * Converts a failed resolution into an exception with a fixed message, so callers only ever
     * receive a resolved Parent.
     */
    private Parent resolveParent(UUID id) {
        Either<ArgumentRelatedValidationErrors, Parent> parentResult = parentResolver.getParentEither(id);
        if (Result.hasFailed(parentResult)) {
            throw new IllegalArgumentException("Invalid parentId");
        }
        return parentResult.get();
    }
}
