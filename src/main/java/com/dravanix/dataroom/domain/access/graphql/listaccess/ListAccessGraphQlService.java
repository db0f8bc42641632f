/*
 * Serves the listAccess query and resolves the child fields of the UserAccessRole and
 * GroupAccessRole objects it returns. listAccess validates the target id into a Parent, loads the
 * access overview for the caller, and hands it to ListAccessViewMapper. The resulting views carry
 * only ids. Users, key-missing flags and groups are therefore resolved later, per view, by the
 * field methods below. User lookups and key checks go through named data loaders, so all views in
 * one response are batched into shared loads. Groups, by contrast, are read directly from the
 * group reader once per role.
 */
package com.dravanix.dataroom.domain.access.graphql.listaccess;

import com.dravanix.dataroom.domain.access.graphql.sharedviews.GroupAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.access.graphql.sharedviews.UserAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.access.graphql.sharedviews.UserGroupGraphQlView;
import com.dravanix.dataroom.domain.assignedaccessrole.application.AccessTargetResolver;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ListAccessService;
import com.dravanix.dataroom.domain.assignedaccessrole.application.dto.AccessOverview;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleValidationErrorCode;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.commons.model.parent.Parent;
import com.dravanix.dataroom.domain.missingkeys.model.AccessRoleForKeyCheck;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.application.ValidationErrorsException;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.group.model.SecutransferUserGroupReader;
import com.dravanix.user.domain.user.graphql.SecutransferUserGraphQlView;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsQuery;
import com.netflix.graphql.dgs.InputArgument;

import io.vavr.control.Either;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.RequiredArgsConstructor;

@DgsComponent
@RequiredArgsConstructor
public class ListAccessGraphQlService {

    private final AccessTargetResolver accessTargetResolver;
    private final ListAccessService listAccessService;
    private final SecutransferUserGroupReader userGroupReader;

    @DgsQuery
    public AccessOverviewGraphQlView listAccess(DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
                                                @InputArgument UUID targetId) {
        var authenticatedUser = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);

        // The target id is checked before any access decision. A bad id produces a validation
        // error carrying TARGET_ID_IS_NOT_VALID together with the resolver's argument errors, not
        // a domain error.
        Either<ArgumentRelatedValidationErrors, Parent> parentResult = accessTargetResolver.resolve(targetId);
        if (Result.hasFailed(parentResult)) {
            throw ValidationErrorsException.from(AssignedAccessRoleValidationErrorCode.TARGET_ID_IS_NOT_VALID.getErrorCode(),
                    parentResult.getLeft());
        }

        // The caller's id is passed so the service can refuse the listing. Its failure reason is
        // rethrown as a DomainErrorException.
        Either<AssignedAccessRoleError, AccessOverview> result =
                listAccessService.of(parentResult.get(), authenticatedUser.getId());

        if (Result.hasFailed(result)) {
            throw DomainErrorException.from(result.getLeft().getReason());
        }

        return ListAccessViewMapper.toAccessOverview(targetId, result.get());
    }

    @DgsData(parentType = "UserAccessRole", field = "authorizedUser")
    public CompletableFuture<SecutransferUserGraphQlView> userAccessRoleAuthorizedUser(DgsDataFetchingEnvironment env) {
        // The source is the UserAccessRoleGraphQlView built by ListAccessViewMapper for this
        // entry, whether the entry is assigned or pending.
        var view = env.<UserAccessRoleGraphQlView>getSource();
        return loadUserView(env, view.authorizedUserId());
    }

    @DgsData(parentType = "UserAccessRole", field = "assignedBy")
    public CompletableFuture<SecutransferUserGraphQlView> userAccessRoleAssignedBy(DgsDataFetchingEnvironment env) {
        var view = env.<UserAccessRoleGraphQlView>getSource();
        return loadUserView(env, view.assignedBySecutransferUserId());
    }

    @DgsData(parentType = "UserAccessRole", field = "isUserFileEncryptedKeyMissing")
    public CompletableFuture<Boolean> userAccessRoleIsFileKeyMissing(DgsDataFetchingEnvironment env) {
        var view = env.<UserAccessRoleGraphQlView>getSource();
        // For pending entries the mapper leaves authorizedUserId null and sets isPending true. The
        // check therefore carries a null user and relies on the pending flag to tell the two kinds
        // apart.
        var check = new AccessRoleForKeyCheck(
                view.forTarget().inDataroomId(),
                view.forTarget().folderId(),
                view.authorizedUserId(),
                view.isPending());
        // The loader is looked up by its literal name. That name must match a data loader
        // registered in the same request context.
        return env.<AccessRoleForKeyCheck, Boolean>getDataLoader(
                "checkIfKeysMissingForUserBatchLoader").load(check);
    }

    @DgsData(parentType = "GroupAccessRole", field = "assignedBy")
    public CompletableFuture<SecutransferUserGraphQlView> groupAccessRoleAssignedBy(DgsDataFetchingEnvironment env) {
        var view = env.<GroupAccessRoleGraphQlView>getSource();
        return loadUserView(env, view.assignedBySecutransferUserId());
    }

    @DgsData(parentType = "GroupAccessRole", field = "group")
    public UserGroupGraphQlView groupAccessRoleGroup(DgsDataFetchingEnvironment env) {
        var role = env.<GroupAccessRoleGraphQlView>getSource();
        // If the reader finds no group, the field still returns a view with the role's group id
        // and an empty name instead of null.
        return userGroupReader.findById(SecutransferUserGroupId.from(role.groupId()))
                .map(ListAccessViewMapper::toGroupView)
                .orElseGet(() -> new UserGroupGraphQlView(role.groupId(), ""));
    }

    /**
     * Resolves a user through the batch loader shared by all user-typed fields. A null id, which
     * the mapper sets as the authorized user of every pending role, completes immediately with
     * null and never reaches the loader.
     */
    private static CompletableFuture<SecutransferUserGraphQlView> loadUserView(DgsDataFetchingEnvironment env, UUID userId) {
        if (userId == null) {
            return CompletableFuture.completedFuture(null);
        }
        return env.<UUID, SecutransferUserGraphQlView>getDataLoader(ListAccessUserBatchLoader.NAME).load(userId);
    }
}
