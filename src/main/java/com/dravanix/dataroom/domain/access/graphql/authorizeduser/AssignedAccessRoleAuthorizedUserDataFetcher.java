/*
 * Resolves the authorizedUser field for two parent types. For KeyRecipient it simply batch-loads a
 * public user view. For AssignedAccessRole it first looks up the requesting user's roles in that
 * role's dataroom, then decides how much of the authorized user to reveal. The full-user loader is
 * used when the requester may list assigned access roles at dataroom, folder or subfolder level.
 * The id-only loader is used when they may only share files there. Otherwise the field is null.
 * Both loaders are fetched from the environment by name, so loads for many rows in one query are
 * batched.
 */
package com.dravanix.dataroom.domain.access.graphql.authorizeduser;

import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderAction;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.dataroom.domain.folder.model.repositoryPorts.Ancestors;
import com.dravanix.dataroom.domain.missingkeys.graphql.KeyRecipientGraphQlView;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.secupass.graphql.PublicUserGraphQlView;
import com.dravanix.user.domain.user.graphql.SecutransferUserGraphQlView;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.StringUtils;
import org.dataloader.DataLoader;

@DgsComponent
public class AssignedAccessRoleAuthorizedUserDataFetcher {

  /**
   * Handed to the cache built in accessRoleMemo; this class never queries it directly.
   */
  private final AssignedAccessRoles assignedAccessRoles;
  private final Folders folders;
  /**
   * Passed to isAllowedInAnySubfolder for the subfolder permission checks.
   */
  private final Ancestors ancestors;

  public AssignedAccessRoleAuthorizedUserDataFetcher(
    AssignedAccessRoles assignedAccessRoles,
    Folders folders,
    Ancestors ancestors
  ) {
    this.assignedAccessRoles = assignedAccessRoles;
    this.folders = folders;
    this.ancestors = ancestors;
  }

  /**
   * Returns empty when nothing is found for the requester in that dataroom. authorizedUser turns
   * that case into a null field.
   */
  private Optional<AssignedAccessRolesForUserInDataroom> findRolesForRequestingUser(
    DgsDataFetchingEnvironment fetchingEnvironment,
    DataroomId dataroomId,
    SecutransferUserId userId
  ) {
    return accessRoleMemo(fetchingEnvironment)
      .findForSecutransferUserForDataroom(dataroomId, userId);
  }

  /**
   * Builds the cache object from the environment and the repository on every call. Any sharing of
   * results between calls comes from AssignedAccessRolesPerRequestCache.of, not from this class.
   */
  AssignedAccessRolesPerRequestCache accessRoleMemo(
    DgsDataFetchingEnvironment fetchingEnvironment
  ) {
    return AssignedAccessRolesPerRequestCache.of(fetchingEnvironment, assignedAccessRoles);
  }

  @DgsData(parentType = "KeyRecipient", field = "authorizedUser")
  public CompletableFuture<PublicUserGraphQlView> publicViewOfAuthorizedUser(
    DgsDataFetchingEnvironment fetchingEnvironment
  ) {
    // resolves the authenticated user so that unauthenticated requests fail early
    getRequestingUser(fetchingEnvironment);
    // The parent object of this field is a KeyRecipientGraphQlView. The cast throws
    // ClassCastException if the field is ever wired to another parent type.
    var keyRecipient = ((KeyRecipientGraphQlView) fetchingEnvironment.getSource());
    var authorisedUserId = keyRecipient.getAuthorisedUserId();
    // A null or blank id resolves the field to null without touching the loader.
    if (StringUtils.isBlank(authorisedUserId)) {
      return CompletableFuture.completedFuture(null);
    } else {
      // UUID.fromString throws IllegalArgumentException for a non-blank id that is not a valid
      // UUID, which fails this field.
      var authorisedUserIdUuid = UUID.fromString(authorisedUserId);
      DataLoader<UUID, PublicUserGraphQlView> dataLoader =
        fetchingEnvironment.getDataLoader("publicViewOfAuthorizedUserBatchLoader");
      return dataLoader.load(authorisedUserIdUuid);
    }
  }

  @DgsData(parentType = "AssignedAccessRole", field = "authorizedUser")
  public CompletableFuture<SecutransferUserGraphQlView> authorizedUser(
      DgsDataFetchingEnvironment fetchingEnvironment
  ) {
    var assignedAccessRole = getRequestedAssignedAccessRole(fetchingEnvironment);
    // The dataroom id is parsed before the blank check. A role row therefore always needs a valid
    // dataroom id, even when it has no authorized user.
    var dataroomId = DataroomId.from(UUID.fromString(assignedAccessRole.getForDataroom()));
      if (StringUtils.isBlank(assignedAccessRole.getAuthorisedUserId())) {
      return CompletableFuture.completedFuture(null);
    } else {
      var authorisedUserIdUuid = UUID.fromString(assignedAccessRole.getAuthorisedUserId());
      // The roles looked up belong to the requester, not to the authorized user. What gets
      // revealed depends on what the caller may do in this dataroom.
      var rolesForRequestingUserOpt = findRolesForRequestingUser(
          fetchingEnvironment,
          dataroomId,
          getRequestingUser(fetchingEnvironment).getId());
      // A requester with nothing found in the dataroom sees null rather than an error.
      if (rolesForRequestingUserOpt.isEmpty()) {
        return CompletableFuture.completedFuture(null);
      }
      var rolesForRequestingUser =
          rolesForRequestingUserOpt.get();

      var forFolderOpt = Optional.ofNullable(assignedAccessRole.getForFolder());

      // Dataroom-level listing permission alone is enough for the full view, before any folder is
      // loaded.
      boolean isListAssignedAccessRolesForDataroomAvailable =
          rolesForRequestingUser
              .isActionAuthorized(
                  DataroomAction.of(DataroomActionName.LIST_ASSIGNED_ACCESS_ROLES, dataroomId));
      // For a role without a folder, holding the list permission in any folder scope is enough.
      // For a folder role this flag is always false, and the folder checks below decide.
      boolean isListAssignedAccessRolesForAnyFolderAvailable =
          forFolderOpt.isEmpty()
              && rolesForRequestingUser.isAllowedInAnyScope(FolderActionName.LIST_ASSIGNED_ACCESS_ROLES);

      // Precedence is: full view when listing is allowed, else id-only when sharing files is
      // allowed, else null.
      if (!isListAssignedAccessRolesForDataroomAvailable
          && !isListAssignedAccessRolesForAnyFolderAvailable) {
        if (forFolderOpt.isPresent()) {
          // The folder string is parsed into a FolderId and then loaded. An unparsable id or a
          // missing folder leaves folderOpt empty. That makes every folder-level flag false, and
          // control falls through to the dataroom sharing checks.
          var folderOpt = forFolderOpt
              .map(FolderId::from)
              .filter(Result::hasSucceeded)
              .map(Result::getSuccess)
              .map(folders::findBy)
              .filter(Optional::isPresent)
              .map(Optional::get);

          boolean isListAssignedAccessRolesForFolderAvailable =
              folderOpt.isPresent()
                  && rolesForRequestingUser.isActionAuthorized(
                  FolderAction.of(FolderActionName.LIST_ASSIGNED_ACCESS_ROLES, folderOpt.get()));
          // Beyond the direct folder action, the same permission found through
          // isAllowedInAnySubfolder also yields the full view. That check uses the folder's id and
          // the ancestors port.
          boolean isListAssignedAccessRolesForAnyFolderInTreeAvailable =
              folderOpt.isPresent()
                  && rolesForRequestingUser.isAllowedInAnySubfolder(
                  folderOpt.get().getId(), FolderActionName.LIST_ASSIGNED_ACCESS_ROLES, ancestors);

          if (isListAssignedAccessRolesForFolderAvailable
              || isListAssignedAccessRolesForAnyFolderInTreeAvailable) {
            return fetchDataLoader(fetchingEnvironment, AssignedAccessRoleAuthorizedUserFullBatchLoader.NAME)
                .load(authorisedUserIdUuid);
          } else {
            // Sharing files at folder or subfolder level earns only the id-only view. If both
            // sharing checks fail, control leaves this block and reaches the dataroom-level
            // sharing checks.
            boolean isShareFilesForFolderAvailable =
                folderOpt.isPresent()
                    && rolesForRequestingUser.isActionAuthorized(
                    FolderAction.of(FolderActionName.SHARE_FILES, folderOpt.get()));
            boolean isShareFilesForAnyFolderInTreeAvailable =
                folderOpt.isPresent()
                    && rolesForRequestingUser.isAllowedInAnySubfolder(
                    folderOpt.get().getId(), FolderActionName.SHARE_FILES, ancestors);

            if (isShareFilesForFolderAvailable || isShareFilesForAnyFolderInTreeAvailable) {
              return fetchDataLoader(fetchingEnvironment, AssignedAccessRoleAuthorizedUserIdOnlyBatchLoader.NAME)
                  .load(authorisedUserIdUuid);
            }

          }
        }
        // Reached both for folderless roles and for folder roles that passed none of the folder
        // checks. Dataroom-wide sharing permission therefore still exposes the id for a folder
        // role.
        boolean isShareFilesForDataroomAvailable =
            rolesForRequestingUser.isActionAuthorized(
                DataroomAction.of(DataroomActionName.SHARE_FILES, dataroomId));
        // As with listing, sharing in any folder scope counts only for roles without a folder.
        boolean isShareFilesForAnyFolderAvailable =
            forFolderOpt.isEmpty()
                && rolesForRequestingUser.isAllowedInAnyScope(FolderActionName.SHARE_FILES);

        if (isShareFilesForDataroomAvailable || isShareFilesForAnyFolderAvailable) {
          return fetchDataLoader(fetchingEnvironment, AssignedAccessRoleAuthorizedUserIdOnlyBatchLoader.NAME)
              .load(authorisedUserIdUuid);
        } else {
          // Null hides the authorized user entirely rather than raising an error.
          return CompletableFuture.completedFuture(null);
        }

      } else {
        // Reached from dataroom-level listing, or from any-scope listing for a folderless role,
        // without loading a folder.
        return fetchDataLoader(fetchingEnvironment, AssignedAccessRoleAuthorizedUserFullBatchLoader.NAME)
            .load(authorisedUserIdUuid);
      }
    }
  }

  /**
   * The parent object of this field is the AssignedAccessRoleGraphQlView being resolved.
   */
  AssignedAccessRoleGraphQlView getRequestedAssignedAccessRole(
    DgsDataFetchingEnvironment fetchingEnvironment
  ) {
    return fetchingEnvironment.getSource();
  }

  SecutransferUser getRequestingUser(
    DgsDataFetchingEnvironment fetchingEnvironment
  ) {
    return CurrentlyAuthenticatedGraphQlUser.from(fetchingEnvironment);
  }

  /**
   * The name picks which registered loader answers. Both names used in this class map UUIDs to
   * SecutransferUserGraphQlView, so they share one return type.
   */
  DataLoader<UUID, SecutransferUserGraphQlView> fetchDataLoader(
    DgsDataFetchingEnvironment env,
    String name
  ) {
    return env.getDataLoader(name);
  }
}
