/*
 * Revokes a user's access roles on a folder and on every folder beneath it, within one dataroom. A
 * setup step checks the inputs, the folder, the caller's authorization, the dataroom and the
 * folder's parent id, and any failure there is returned as the Left. The service then tries the
 * user's assigned roles in that dataroom first and falls back to the roles pending for the user's
 * email. Each revocation is turned into an event and handed to the matching repository's trigger
 * method, and all of it runs in one transaction.
 */
package com.dravanix.dataroom.domain.dataroom.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleRevoked;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.parentid.ValidatedParentIdResolver;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.dataroom.model.RevokeAccessResult;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderAction;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.dataroom.domain.folder.model.repositoryPorts.Ancestors;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import io.vavr.control.Either;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class RevokeAccessForFolderService {
    private final AssignedAccessRoles assignedAccessRoles;
    private final Datarooms datarooms;
    private final PendingAssignedAccessRoles pendingAssignedAccessRoles;
    private final AuthorizeActions authorizeActions;
    private final ValidatedParentIdResolver parentIdResolver;
    private final SecutransferUsers secutransferUsers;
    private final Folders folders;
    private final Ancestors ancestors;

    public RevokeAccessForFolderService(
            AssignedAccessRoles assignedAccessRoles,
            Datarooms datarooms,
            PendingAssignedAccessRoles pendingAssignedAccessRoles,
            AuthorizeActions authorizeActions,
            ValidatedParentIdResolver parentIdResolver,
            SecutransferUsers secutransferUsers,
            Folders folders,
            Ancestors ancestors
    ) {
        this.assignedAccessRoles = assignedAccessRoles;
        this.datarooms = datarooms;
        this.pendingAssignedAccessRoles = pendingAssignedAccessRoles;
        this.authorizeActions = authorizeActions;
        this.parentIdResolver = parentIdResolver;
        this.secutransferUsers = secutransferUsers;
        this.folders = folders;
        this.ancestors = ancestors;
    }

    /**
     * userUuid may be null, in which case the user is looked up by email. If the user has assigned
     * roles in the dataroom and revoking them succeeds, only those roles are returned. Pending
     * roles are consulted when the assigned revocation fails or when no assigned roles were found.
     */
    @Transactional
    public Either<ArgumentRelatedValidationErrors, RevokeAccessResult> revokeAccessRolesForFolder(
            @NonNull UUID dataroomUuid,
            UUID userUuid,
            @NonNull String userEmail,
            @NonNull UUID folderUuid,
            @NonNull SecutransferUser currentlyAuthenticated
    ) {
        var setupResult = this.setupRevokeAccessesForFolder(dataroomUuid, userUuid, userEmail, folderUuid, currentlyAuthenticated);
        if (Result.hasFailed(setupResult)) {
            return Result.fail(setupResult.getLeft());
        }

        var setup = setupResult.get();
        FolderId folderId = setup.folderId();
        Optional<SecutransferUserId> secutransferUserId = setup.secutransferUserId();
        SecutransferUserEmail userEmailBdd = setup.userEmail();
        // The subtree holds the target folder plus all its descendants, so a role granted on any
        // folder below is revoked too.
        Set<FolderId> subtreeFolderIds = subtreeFolderIdsOf(folderId);

        // This is empty when no user id could be resolved or when the repository finds no assigned
        // roles for that user in the dataroom.
        Optional<AssignedAccessRolesForUserInDataroom> assignedAccessRolesOfUser =
                secutransferUserId.flatMap(userId ->
                        this.assignedAccessRoles.findForSecutransferUserForDataroom(setup.dataroom().getId(),
                                userId));

        if (assignedAccessRolesOfUser.isPresent()) {
            Either<ArgumentRelatedValidationErrors, List<AssignedAccessRoleRevoked>> assignedRevokeResult =
                    assignedAccessRolesOfUser.get().revokeDirectAccessRolesForFolders(subtreeFolderIds);
            if (assignedRevokeResult.isRight()) {
                Set<AssignedAccessRole> revokedAssignedRoles = triggerAll(assignedRevokeResult.get());
                return Result.success(RevokeAccessResult.forAssignedRoles(revokedAssignedRoles));
            }

            // Fall back to pending roles; their result wins unless the assigned roles failed for another reason
            Either<ArgumentRelatedValidationErrors, RevokeAccessResult> pendingRevokeResult =
                    this.revokePendingAccessRolesForFolders(userEmailBdd, subtreeFolderIds);
            // A DOES_NOT_EXIST code in the assigned failure means there was nothing assigned to
            // revoke, so the pending outcome is reported even when it is itself a failure. For any
            // other assigned failure, a failed pending attempt is hidden and the assigned error is
            // returned instead.
            if (pendingRevokeResult.isRight() ||
                    hasErrorCode(assignedRevokeResult.getLeft(), ValidationErrorCode.DOES_NOT_EXIST)) {
                return pendingRevokeResult;
            }

            return Result.fail(assignedRevokeResult.getLeft());
        }

        // The user has no assigned roles here, or no known id, so only pending roles are tried.
        return this.revokePendingAccessRolesForFolders(userEmailBdd, subtreeFolderIds);
    }

    /**
     * Passes each revoke event to the repository's trigger and gathers the roles it returns.
     * Because they go into a set, roles that are equal collapse to one entry.
     */
    private Set<AssignedAccessRole> triggerAll(List<AssignedAccessRoleRevoked> revokeEvents) {
        Set<AssignedAccessRole> triggered = new HashSet<>();
        revokeEvents.forEach(revoked -> triggered.add(this.assignedAccessRoles.trigger(revoked)));
        return triggered;
    }

    /**
     * Fails in a fixed order. When the email has no pending roles at all, the error is
     * ASSIGNED_ACCESS_ROLES with DOES_NOT_EXIST. When none of them is on a subtree folder, it is
     * PENDING_ASSIGNED_ACCESS_ROLES with DOES_NOT_EXIST. When every matching role is
     * group-derived, it is IS_GROUP_DERIVED. Group-derived roles are never revoked here, even
     * alongside direct ones.
     */
    private Either<ArgumentRelatedValidationErrors, RevokeAccessResult> revokePendingAccessRolesForFolders(
            SecutransferUserEmail userEmailBdd,
            Set<FolderId> subtreeFolderIds
    ) {
        List<PendingAssignedAccessRole> pendingRoles = this.pendingAssignedAccessRoles.findAllForEmail(userEmailBdd);
        if (pendingRoles.isEmpty()) {
            return Result.fail(ArgumentRelatedValidationErrors.from(
                    DefaultArgumentNameCode.ASSIGNED_ACCESS_ROLES,
                    ValidationErrorCode.DOES_NOT_EXIST
            ));
        }

        Set<PendingAssignedAccessRole> forSubtree = pendingRoles.stream()
                .filter(role -> subtreeFolderIds.stream().anyMatch(role::isForFolder))
                .collect(Collectors.toSet());
        if (forSubtree.isEmpty()) {
            return Result.fail(ArgumentRelatedValidationErrors.from(
                    DefaultArgumentNameCode.PENDING_ASSIGNED_ACCESS_ROLES,
                    ValidationErrorCode.DOES_NOT_EXIST
            ));
        }

        Set<PendingAssignedAccessRole> directPendingRoles = forSubtree.stream()
                .filter(role -> !role.isGroupDerived())
                .collect(Collectors.toSet());
        if (directPendingRoles.isEmpty()) {
            return Result.fail(ArgumentRelatedValidationErrors.from(
                    DefaultArgumentNameCode.PENDING_ASSIGNED_ACCESS_ROLES,
                    ValidationErrorCode.IS_GROUP_DERIVED
            ));
        }

        // Each direct role produces a revoke event, and the role returned by trigger is what ends
        // up in the result.
        return Result.success(RevokeAccessResult.forPendingRoles(
                directPendingRoles.stream()
                        .map(role -> this.pendingAssignedAccessRoles.trigger(role.revoke()))
                        .collect(Collectors.toSet())
        ));
    }

    /**
     * Matches if any of the contained errors carries the code. Because equals is called on the
     * given code, an error with a null code never matches.
     */
    private static boolean hasErrorCode(ArgumentRelatedValidationErrors errors, ValidationErrorCode errorCode) {
        return errors.getRelatedValidationErrors()
                .stream()
                .anyMatch(e -> errorCode.equals(e.getErrorCode()));
    }

    /**
     * The starting folder is always added, so the set is never empty, even for a folder with no
     * descendants. Descendants arrive as raw ids and are wrapped as FolderId.
     */
    private Set<FolderId> subtreeFolderIdsOf(FolderId folderId) {
        Set<FolderId> folderIds = new HashSet<>();
        folderIds.add(folderId);
        this.ancestors.getAllDescendants(folderId.getId())
                .stream()
                .map(FolderId::from)
                .forEach(folderIds::add);
        return folderIds;
    }

    /**
     * The checks run in this order: email format, folder existence, authorization, dataroom
     * existence, then parent id. The folder must be loaded before authorization because the
     * FolderAction is built from it. An email that matches no user is not an error here; it just
     * leaves the user id empty.
     */
    private Either<ArgumentRelatedValidationErrors, RevokeAccessForFolderSetup> setupRevokeAccessesForFolder(
            @NonNull UUID dataroomUuid,
            UUID userUuid,
            @NonNull String userEmail,
            @NonNull UUID folderUuid,
            @NonNull SecutransferUser currentlyAuthenticated
    ) {
        DataroomId dataroomId = DataroomId.from(dataroomUuid);
        FolderId folderId = FolderId.from(folderUuid);
        Either<ArgumentRelatedValidationErrors, SecutransferUserEmail> userEmailBddResult = SecutransferUserEmail.from(userEmail);
        if (Result.hasFailed(userEmailBddResult)) {
            return Result.fail(userEmailBddResult.getLeft());
        }
        SecutransferUserEmail userEmailBdd = userEmailBddResult.get();
        // A supplied userUuid is used directly, without a lookup; otherwise the id comes from the
        // user found by email, if any.
        Optional<SecutransferUserId> secutransferUserId = userUuid == null
                ? this.secutransferUsers.findBy(userEmailBdd).map(SecutransferUser::getId)
                : Optional.of(SecutransferUserId.from(userUuid));


        Optional<Folder> folder = this.folders.findBy(folderId);
        if (folder.isEmpty()) {
            return Result.fail(ArgumentRelatedValidationErrors.from(
                    DefaultArgumentNameCode.FOLDER,
                    ValidationErrorCode.DOES_NOT_EXIST));
        }
        var validationResults = this.authorizeActions.authorizeActions(
                dataroomId,
                currentlyAuthenticated.getId(),
                FolderAction.of(FolderActionName.REVOKE_ACCESS_ROLES, folder.get())
        );
        // Any authorization finding becomes a single USER / IS_NOT_AUTHORIZED error, and the
        // individual results are dropped.
        if (!validationResults.isEmpty()) {
            return Result.fail(ArgumentRelatedValidationErrors.from(
                    DefaultArgumentNameCode.USER,
                    ValidationErrorCode.IS_NOT_AUTHORIZED));
        }

        Optional<Dataroom> dataroom = this.datarooms.findBy(dataroomId);
        if (dataroom.isEmpty()) {
            return Result.fail(ArgumentRelatedValidationErrors.from(
                    DefaultArgumentNameCode.DATAROOM,
                    ValidationErrorCode.DOES_NOT_EXIST)
            );
        }


        // Only success or failure matters here; the resolved parent id itself is not used.
        var parentIdEither = parentIdResolver.getParentIdEither(folderId.getId(), false);
        if (Result.hasFailed(parentIdEither)) {
            return Result.fail(parentIdEither.getLeft());
        }


        return Either.right(new RevokeAccessForFolderSetup(
                dataroom.get(),
                folderId,
                secutransferUserId,
                userEmailBddResult.get()
        ));
    }

    /**
     * Holds what setup resolved for the revocation step. The user id is optional because a user
     * found only by email may not exist.
     */
    private record RevokeAccessForFolderSetup(
            Dataroom dataroom,
            FolderId folderId,
            Optional<SecutransferUserId> secutransferUserId,
            SecutransferUserEmail userEmail
    ) {
    }
}
