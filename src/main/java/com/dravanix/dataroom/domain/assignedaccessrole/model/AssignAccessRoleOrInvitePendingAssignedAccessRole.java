/*
 * Grants access roles on a dataroom, or on one folder in it, to users given by email, and records
 * pending invitations for those who can't get a role directly. Both public entry points lead into
 * one private method. That method authorizes the initiating user, splits the emails with
 * findUsers, assigns direct roles to registered users through assignAccessRole and invites the
 * rest through createPendingAccessRoles. All changes are made by triggering events on the two role
 * repositories, so nothing is written until the authorization and owner checks have passed.
 * assignAccessRoleIfAdmin is a separate path that skips both authorization and the replacement of
 * existing roles.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizationErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderAction;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.FolderValidationError;
import com.dravanix.dataroom.domain.folder.model.FolderValidationErrorCode;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.dataroom.domain.folder.model.error.FolderError;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.OptionalError;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUserState;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import io.vavr.Tuple;
import io.vavr.Tuple2;
import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.toSet;

@Service
@Log4j2
public class AssignAccessRoleOrInvitePendingAssignedAccessRole {
    private final SecutransferUsers secutransferUsers;
    private final AssignedAccessRoles assignedAccessRoles;
    private final PendingAssignedAccessRoles pendingAssignedAccessRoles;
    private final Datarooms datarooms;
    private final Folders folders;
    private final AtLeastOneOwnerRemains atLeastOneOwnerRemains;
    private final AuthorizeActions authorizeActions;

    /**
     * The service keeps no mutable state, so every call works only from what the injected
     * repositories return.
     */
    public AssignAccessRoleOrInvitePendingAssignedAccessRole(
        SecutransferUsers secutransferUsers,
        AssignedAccessRoles assignedAccessRoles,
        PendingAssignedAccessRoles pendingAssignedAccessRoles,
        Datarooms datarooms,
        Folders folders,
        AtLeastOneOwnerRemains atLeastOneOwnerRemains,
        AuthorizeActions authorizeActions
    ) {
        this.secutransferUsers = secutransferUsers;
        this.assignedAccessRoles = assignedAccessRoles;
        this.pendingAssignedAccessRoles = pendingAssignedAccessRoles;
        this.datarooms = datarooms;
        this.folders = folders;
        this.atLeastOneOwnerRemains = atLeastOneOwnerRemains;
        this.authorizeActions = authorizeActions;
    }

    /**
     * Replaces the direct roles that the given registered users hold at the target context with
     * the requested role. The context is the dataroom when no folder is given, else that folder.
     * Group-derived roles and roles at other contexts are left alone. No authorization is done
     * here, so callers must check first. It fails only before any event is triggered, so a failure
     * leaves every role unchanged.
     */
    Either<AssignedAccessRoleError, Set<AssignedAccessRole>> assignAccessRole(Set<SecutransferUserId> userIdsToBeAdded, AccessRoleName accessRoleName, Dataroom forDataroom, Optional<Folder> possibleFolder, SecutransferUserId secutransferUserId) {

        // The lambda parameter is a per-user grouping of roles, not a dataroom. Only the groupings
        // of users being added are kept, and they are flattened into single roles.
        final Set<AssignedAccessRole> rolesOfInvitedUsers = assignedAccessRoles.findAllForDataroom(forDataroom.getId())
            .stream()
            .filter(dataroom -> userIdsToBeAdded.contains(dataroom.getToSecutransferUser()))
            .map(AssignedAccessRolesForUserInDataroom::getAccessRolesAssignedToUserForDataroom)
            .flatMap(Collection::stream)
            .collect(toSet());

        // Users without a direct role at the target context are absent from this map, so later
        // lookups must use a default.
        final var rolesByUser = (possibleFolder.isPresent()
            ? filterDirectRolesAtFolder(rolesOfInvitedUsers, possibleFolder.get().getId())
            : filterDirectRolesAtDataroom(rolesOfInvitedUsers)
        )
            .stream()
            .collect(groupingBy(AssignedAccessRole::getToSecutransferUser));

        // Users whose only role here already has the requested name are skipped. A user holding
        // two roles, one of which matches, still has both replaced.
        final var rolesToReplace = rolesByUser.values().stream()
            .filter(userRoles -> !holdsOnlyTheRequestedRole(userRoles, accessRoleName))
            .flatMap(Collection::stream)
            .toList();

        // only if we assign the access role to the dataroom or remove all existing roles at the dataroom with the dataroom being the only context
        if (possibleFolder.isEmpty() && !accessRoleName.equals(AccessRoleName.OWNER)) {
            // Only owner roles about to be replaced matter. When none are being replaced, the
            // repository-backed owner count is not queried.
            final var ownerRoles = rolesToReplace.stream().filter(role -> role.hasRole(AccessRoleName.OWNER)).collect(toSet());
            if (!ownerRoles.isEmpty() && !atLeastOneOwnerRemains.hasAtLeastOneOwnerAfterRemovingDirectRoles(ParentId.from(forDataroom.getId()), ownerRoles)) {
                return Result.fail(
                    AssignedAccessRoleDomainError.from(AssignedAccessRoleValidationErrorCode.AT_LEAST_ONE_OWNER_ROLE_IS_REQUIRED)
                );
            }
        }

        // Each user maps to exactly one resulting role: either the unchanged existing role or the
        // newly created one.
        return Result.success(
            userIdsToBeAdded.stream()
                .map(userId -> {
                    // An empty list means the user has no direct role here, so only a creation
                    // event follows and nothing is revoked.
                    final var existingRolesForUser = rolesByUser.getOrDefault(userId, List.of());
                    // if we only have 1 existing role and already has the requested role, we can just return this role to avoid creation of useless events
                    if (holdsOnlyTheRequestedRole(existingRolesForUser, accessRoleName)) {
                        return existingRolesForUser.get(0);
                    }

                    // Each creation event gets a fresh random role id and the current time. At
                    // dataroom level, the helper picks the encrypted or plain variant.
                    var creationEvent = possibleFolder.isEmpty()
                        ? createAdditionalForDataroomAccessRoleAssignedEvent(userId, forDataroom, secutransferUserId, accessRoleName)
                        : AdditionalForFolderAccessRoleAssigned.now(
                            UniformPreciseTime.now(),
                            AssignedAccessRoleId.from(UUID.randomUUID()),
                            secutransferUserId,
                            possibleFolder.get().getId(),
                            forDataroom.getId(),
                            possibleFolder.get().getName(),
                            forDataroom.getName(),
                            accessRoleName,
                            userId
                        );

                    // The existing roles do not include the requested name, so the new role is
                    // created before the old ones are revoked.
                    if (existingRolesForUser.stream().noneMatch(existingRole -> existingRole.hasRole(accessRoleName))) {
                        // new direct assignment, first assume the new one then revoke the previous
                        final var newRole = assignedAccessRoles.trigger(creationEvent);
                        existingRolesForUser.stream()
                            .map(AssignedAccessRole::revoke)
                            .forEach(assignedAccessRoles::trigger);

                        return newRole;
                    }

                    // At least one of several existing roles already has the requested name, so
                    // all of them, including that one, are revoked before the new role is created.
                    existingRolesForUser.stream()
                        .map(AssignedAccessRole::revoke)
                        .forEach(assignedAccessRoles::trigger);

                    return assignedAccessRoles.trigger(creationEvent);
                }).collect(toSet())
        );
    }

    /**
     * True only for exactly one role with the given name. An empty list gives false, and so do two
     * roles even when one of them matches.
     */
    private static boolean holdsOnlyTheRequestedRole(List<AssignedAccessRole> existingRolesForUser, AccessRoleName accessRoleName) {
        return existingRolesForUser.size() == 1 && existingRolesForUser.get(0).hasRole(accessRoleName);
    }

    /**
     * Keeps only dataroom-level roles that were not derived from a group.
     */
    private static Set<AssignedAccessRole> filterDirectRolesAtDataroom(final Set<AssignedAccessRole> roles) {
        return roles.stream()
            .filter(ForDataroomAssignedAccessRole.class::isInstance)
            .filter(role -> !role.isGroupDerived())
            .collect(toSet());
    }

    /**
     * Keeps only folder-level, non-group-derived roles for exactly this folder. Roles on other
     * folders of the same dataroom are ignored.
     */
    private static Set<AssignedAccessRole> filterDirectRolesAtFolder(final Set<AssignedAccessRole> roles, FolderId folderId) {
        return roles.stream()
            .filter(ForFolderAssignedAccessRole.class::isInstance)
            .map(ForFolderAssignedAccessRole.class::cast)
            .filter(role -> !role.isGroupDerived())
            .filter(role -> role.getForFolder().equals(folderId))
            .collect(toSet());
    }

    /**
     * Does nothing if hasRole finds the user already an owner. Otherwise it triggers an admin
     * assignment event, passing sendMail through. Existing roles are not revoked, and no
     * owner-remains check runs.
     */
    public void assignAccessRoleIfAdmin(SecutransferUserId secutransferUserId, AccessRoleName accessRoleName, Dataroom dataroom, SecutransferUserId adminSecutransferUserId, boolean sendMail) {
        if (hasRole(AccessRoleName.OWNER, secutransferUserId, dataroom.getId())) {
            return;
        }
        final var now = UniformPreciseTime.now();

        assignedAccessRoles.trigger(
            AdditionalForDataroomAccessRoleAssignedByAdmin.now(now, AssignedAccessRoleId.from(UUID.randomUUID()), adminSecutransferUserId, dataroom.getId(), dataroom.getName(), accessRoleName, secutransferUserId, sendMail)
        );
    }

    /**
     * Dataroom-level entry point. An empty folder makes every later step work at dataroom level.
     */
    public Either<AssignedAccessRoleError, Tuple2<Set<AssignedAccessRole>, Set<PendingAssignedAccessRole>>> assignAccessRoleOrInvitePendingAssignedAccessRoleToDataroom(Set<SecutransferUserEmail> userMailsToInvite, Dataroom dataroom, AccessRoleName accessRoleName, SecutransferUserId invitingUserId) {
        return assignAccessRoleOrInvitePendingAssignedAccessRole(userMailsToInvite, dataroom, Optional.empty(), accessRoleName, invitingUserId);
    }

    /**
     * The containing dataroom is needed for authorization and for the dataroom id and name in the
     * events. A missing dataroom fails before any authorization or lookup.
     */
    public Either<AssignedAccessRoleError, Tuple2<Set<AssignedAccessRole>, Set<PendingAssignedAccessRole>>> assignAccessRoleOrInvitePendingAssignedAccessRoleToFolder(Set<SecutransferUserEmail> userMailsToInvite, Folder folder, AccessRoleName accessRoleName, SecutransferUserId invitingUserId) {
        final var optionalDataroom = datarooms.findBy(folder.getContainingDataroomId());
        if (optionalDataroom.isEmpty()) {
            return Result.fail(
                AssignedAccessRoleDomainError.from(AssignedAccessRoleDomainErrorCode.DATAROOM_DOES_NOT_EXIST)
            );
        }
        return assignAccessRoleOrInvitePendingAssignedAccessRole(userMailsToInvite, optionalDataroom.get(), Optional.of(folder), accessRoleName, invitingUserId);
    }

    /**
     * Encrypted datarooms get the E2ee variant of the event and all others the plain one. Apart
     * from the event type, both carry the same fields: current time, fresh id, assigner, dataroom
     * id and name, role and assignee. requireNonNull fails fast on a null dataroom before
     * isEncrypted is called.
     */
    ForDataroomAccessRoleAssigned createAdditionalForDataroomAccessRoleAssignedEvent(final SecutransferUserId secutransferUserIdOfToBeAdded, final Dataroom dataroom, final SecutransferUserId secutransferUserId, final AccessRoleName accessRoleName) {
        Objects.requireNonNull(dataroom);
        return dataroom.isEncrypted()
            ? AdditionalForE2eeDataroomAccessRoleAssigned.now(
                UniformPreciseTime.now(),
                // assignedAccessRoleId
                AssignedAccessRoleId.from(UUID.randomUUID()),
                secutransferUserId,
                dataroom.getId(),
                dataroom.getName(),
                accessRoleName,
                secutransferUserIdOfToBeAdded
            )
            : AdditionalForDataroomAccessRoleAssigned.now(
                UniformPreciseTime.now(),
                AssignedAccessRoleId.from(UUID.randomUUID()),
                secutransferUserId,
                dataroom.getId(),
                dataroom.getName(),
                accessRoleName,
                secutransferUserIdOfToBeAdded
            );
    }

    /**
     * The order matters. Authorization failure returns before any user lookup. A failure from
     * assignAccessRole returns before pending invitations are created, so no partial result is
     * written.
     */
    private Either<AssignedAccessRoleError, Tuple2<Set<AssignedAccessRole>, Set<PendingAssignedAccessRole>>> assignAccessRoleOrInvitePendingAssignedAccessRole(Set<SecutransferUserEmail> emailsOfToBeAdded, Dataroom dataroom, Optional<Folder> possibleFolder, AccessRoleName accessRoleName, SecutransferUserId initiatingSecutransferUserId) {
        final var dataroomName = dataroom.getName();
        final var permissionValidationResult = validateIfUserIsAuthorizedToAssignDataroom(dataroom, possibleFolder, initiatingSecutransferUserId);
        if (OptionalError.hasFailed(permissionValidationResult)) {
            return Result.fail(OptionalError.getFailure(permissionValidationResult));
        }

        final var existingAndPendingUsers = findUsers(emailsOfToBeAdded);
        final var existingUsers = existingAndPendingUsers._1();
        final var pendingUsers = existingAndPendingUsers._2();

        // This local set shadows the repository field of the same name. Inside this method, the
        // name refers to the result being collected.
        final var assignedAccessRoles = new HashSet<AssignedAccessRole>();
        if (hasExistingUsers(existingAndPendingUsers)) {
            final var assignedAccessRolesForExistingUsers = assignAccessRole(
                existingUsers.stream().map(SecutransferUser::getId).collect(toSet()),
                accessRoleName,
                dataroom,
                possibleFolder,
                initiatingSecutransferUserId
            );

            if (Result.hasFailed(assignedAccessRolesForExistingUsers)) {
                return Result.fail(Result.getFailure(assignedAccessRolesForExistingUsers));
            }

            assignedAccessRoles.addAll(assignedAccessRolesForExistingUsers.get());
        }

        // Stays empty when every email belongs to a registered user who can receive a role
        // directly.
        Set<PendingAssignedAccessRole> pendingAccessRoles = Collections.emptySet();
        if (hasPendingUsers(existingAndPendingUsers)) {
            pendingAccessRoles = createPendingAccessRoles(accessRoleName, initiatingSecutransferUserId, pendingUsers, dataroom.getId(), possibleFolder, dataroomName);
        }
        return Result.success(Tuple.of(assignedAccessRoles, pendingAccessRoles));
    }

    /**
     * Pending roles these emails already have directly at the same context are revoked. One
     * invitation per email is then added, and all events go out as a single bulk event. The
     * context is the folder when present, else the dataroom.
     */
    Set<PendingAssignedAccessRole> createPendingAccessRoles(AccessRoleName accessRoleName, SecutransferUserId initiatingSecutransferUserId, Collection<SecutransferUserEmail> pendingUsers, final DataroomId dataroomId, Optional<Folder> possibleFolder, FileSystemCompatibleName dataroomName) {
        final var forContext = possibleFolder.isPresent() ? possibleFolder.get().asParentId() : ParentId.from(dataroomId);
        final var possibleExistingPendingRolesToRevoke = pendingAssignedAccessRoles
            .findAllForEmail(pendingUsers)
            .stream()
            .filter(role -> role.isDirectlyAssignedForSameContext(forContext, role.getToEmail()))
            .toList();
        final var events = new HashSet<PendingAssignedAccessRoleEvent>();

        possibleExistingPendingRolesToRevoke.stream()
            .map(PendingAssignedAccessRole::revoke)
            .forEach(events::add);

        // Collects the newly generated ids, so that the roles just invited can be picked out of
        // the bulk result.
        final var ids = new HashSet<UUID>();

        pendingUsers.forEach(pendingUserEmail -> {
            final var pendingAssignedAccessRoleId = PendingAssignedAccessRoleId.newId();
            ids.add(pendingAssignedAccessRoleId.getId());
            // With a folder, the folder invitation also carries the folder id and name. Without
            // one, it is a dataroom invitation.
            events.add(
                possibleFolder.map(folder -> PendingAssignedAccessRoleInvited.forFolder(
                        UniformPreciseTime.now(),
                        pendingAssignedAccessRoleId,
                        initiatingSecutransferUserId,
                        dataroomId,
                        folder.getId(),
                        dataroomName,
                        folder.getName(),
                        accessRoleName,
                        pendingUserEmail
                    ))
                    .orElseGet(() -> PendingAssignedAccessRoleInvited.forDataroom(
                        UniformPreciseTime.now(),
                        pendingAssignedAccessRoleId,
                        initiatingSecutransferUserId,
                        dataroomId,
                        dataroomName,
                        accessRoleName,
                        pendingUserEmail
                    ))
            );
        });
        // Reached only when no pending role was revoked and no email was given. In that case, no
        // bulk event is triggered.
        if (events.isEmpty()) {
            return Collections.emptySet();
        }

        // Keeps only roles whose ids were generated above, so revoked or unrelated roles in the
        // returned collection are excluded.
        return pendingAssignedAccessRoles.triggerBulk(
                BulkPendingAssignedAccessRoleEvent.now(events)
            ).stream()
            .filter(pendingAssignedAccessRole -> ids.contains(pendingAssignedAccessRole.getId().getId()))
            .collect(toSet());
    }


    /**
     * Splits the emails into registered users who can get a role directly and emails that must go
     * through an invitation. Empty input returns two empty lists without touching a repository.
     * Example: a registered with no pending role, b registered with a pending role, c unknown
     * gives direct [a] and pending [b, c].
     */
    Tuple2<Collection<SecutransferUser>, Collection<SecutransferUserEmail>> findUsers(Set<SecutransferUserEmail> userMails) {
        if (userMails.isEmpty()) {
            return Tuple.of(Collections.emptyList(), Collections.emptyList());
        }

        // Users in any state other than REGISTERED are treated like unknown emails, so they end up
        // pending.
        final var registeredUsers = secutransferUsers.findAllByEmail(userMails).stream()
            .filter(user -> user.getState() == SecutransferUserState.REGISTERED)
            .toList();

        // registered users who still have pending roles are handled as pending users
        final var registeredUserEmails = registeredUsers.stream()
            .map(SecutransferUser::getEmail)
            .collect(toSet());

        // Any pending role counts here, whatever its context.
        final var pendingUserEmails = pendingAssignedAccessRoles.findAllForEmail(registeredUserEmails)
            .stream()
            .map(PendingAssignedAccessRole::getToEmail)
            .toList();

        final var registeredUsersToInvite = registeredUsers.stream().filter(user -> !pendingUserEmails.contains(user.getEmail())).toList();

        // Starts from every requested email and removes those of direct users. This relies on
        // email equality, and what remains is the pending part.
        final var pendingUsers = new ArrayList<SecutransferUserEmail>(userMails);
        pendingUsers.removeAll(registeredUsersToInvite.stream().map(SecutransferUser::getEmail).collect(toSet()));

        return Tuple.of(registeredUsersToInvite, pendingUsers);
    }

    /**
     * A missing folder is reported as FOLDER_ID_IS_NOT_VALID, with the id argument marked INVALID.
     */
    Either<FolderError, Folder> getFolder(FolderId folderId) {
        final var possibleFolder = folders.findBy(folderId);
        return possibleFolder.isPresent()
            ? Result.success(possibleFolder.get())
            : Result.fail(FolderValidationError.from(FolderValidationErrorCode.FOLDER_ID_IS_NOT_VALID, ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.ID, ValidationErrorCode.INVALID)));
    }

    /**
     * The first element holds the registered users and the second the pending emails, as built by
     * findUsers.
     */
    boolean hasExistingUsers(Tuple2<Collection<SecutransferUser>, Collection<SecutransferUserEmail>> existingAndPendingUsers) {
        return !existingAndPendingUsers._1().isEmpty();
    }

    boolean hasPendingUsers(Tuple2<Collection<SecutransferUser>, Collection<SecutransferUserEmail>> existingAndPendingUsers) {
        return !existingAndPendingUsers._2().isEmpty();
    }

    /**
     * Checks ASSIGN_ACCESS_ROLES on the folder when one is given, else on the dataroom. The check
     * always runs against the dataroom id. USER_HAS_NO_ACCESS maps to
     * USER_HAS_NO_ACCESS_TO_DATAROOM, and every other code maps to
     * USER_IS_NOT_AUTHORIZED_TO_ASSIGN_AN_ACCESS_ROLE. An empty result means allowed.
     */
    Optional<AssignedAccessRoleDomainError> validateIfUserIsAuthorizedToAssignDataroom(Dataroom dataroom, Optional<Folder> possibleFolder, SecutransferUserId secutransaferUserId) {
        final Action action = possibleFolder.isPresent()
            ? FolderAction.of(FolderActionName.ASSIGN_ACCESS_ROLES, possibleFolder.get())
            : DataroomAction.of(DataroomActionName.ASSIGN_ACCESS_ROLES, dataroom.getId());

        final var authorizationError = authorizeActions.authorizeActions(dataroom.getId(), secutransaferUserId, action);
        if (authorizationError.isPresent()) {
            return OptionalError.fail(
                AssignedAccessRoleDomainError.from(
                    authorizationError.get() == AuthorizationErrorCode.USER_HAS_NO_ACCESS ? AssignedAccessRoleDomainErrorCode.USER_HAS_NO_ACCESS_TO_DATAROOM : AssignedAccessRoleDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_ASSIGN_AN_ACCESS_ROLE
                )
            );
        }

        return OptionalError.success();
    }

    /**
     * Only groupings that contain at least one dataroom-level role are considered. Within such a
     * grouping, any role with the name counts. A user with no dataroom-level role gives false.
     */
    private boolean hasRole(AccessRoleName accessRoleName, SecutransferUserId secutransferUserId, DataroomId dataroomId) {
        return assignedAccessRoles.findAllForSecutransferUserForDatarooms(Set.of(dataroomId), secutransferUserId).stream()
            .filter(role -> role.getAccessRolesAssignedToUserForDataroom().stream().anyMatch(ForDataroomAssignedAccessRole.class::isInstance))
            .anyMatch(role -> roleContainsAccess(role, accessRoleName));
    }

    /**
     * Compares names across every role in the grouping, folder-level and group-derived ones
     * included.
     */
    private boolean roleContainsAccess(AssignedAccessRolesForUserInDataroom role, AccessRoleName accessRoleName) {
        return role.getAccessRolesAssignedToUserForDataroom().stream()
            .map(existingRole -> existingRole.getAccessRole().getName())
            .anyMatch(accessName -> accessName.equals(accessRoleName));
    }

}
