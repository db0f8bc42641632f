/*
 * Runs a gated batch use case that gives every requested group the same access role on one
 * dataroom or folder. assignGroupsToTarget checks its gates in a fixed order and returns the first
 * failure as a Left. computeAndValidateChanges then asks computeChangeFor for one planned change
 * per group, drops groups whose role would not change, and runs the last-owner check once over
 * every assignment being replaced. Only when the whole plan is accepted does the loop persist each
 * event and build the outcomes. Events are published afterwards, inside the same transaction, and
 * isAuthorizedToAssignAccessRoles maps the target to its containing dataroom for the permission
 * check.
 */
package com.dravanix.dataroom.domain.groupassignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.application.LastOwnerGuard;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ListAssignableUserGroupsService;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ManageGroupAccessAuthorization;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleValidationError;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleValidationErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.commons.model.parent.Parent;
import com.dravanix.dataroom.domain.commons.model.parent.ValidatedParentResolver;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderAction;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRole;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.GroupAssignedAccessRoles;
import com.dravanix.dataroom.domain.groupassignedaccessrole.model.events.GroupAssignedAccessRoleEvent;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.group.model.SecutransferUserGroup;
import com.dravanix.user.domain.group.model.SecutransferUserGroupId;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Assigns a single uniform {@link AccessRoleName} to one or more user groups on a single target
 * (a dataroom or a folder) in a single transaction.
 * <p>
 * The initiating user must be allowed to manage group access (else {@code
 * USER_IS_NOT_AUTHORIZED_TO_ASSIGN_AN_ACCESS_ROLE}), the group ids must not be empty, the target
 * must be a valid, available parent (else {@code TARGET_ID_IS_NOT_VALID}), the access role must
 * exist (else {@code ACCESS_ROLE_DOES_NOT_EXIST}), the initiating user must be authorized to assign
 * access roles on the target (else {@code IS_NOT_AUTHORIZED}) and every group must be assignable
 * (else {@code ONLY_EXISTING_GROUPS_CAN_BE_INVITED}). On clearing every gate one
 * {@code GroupAssignedAccessRole} per group is created or updated, each change is persisted and
 * the events are published.
 */
@Service
@RequiredArgsConstructor
public class AssignGroupsToTargetService {

    /**
     * Turns the raw target UUID into a Parent, or into a Left explaining why it cannot; only gate
     * 1 uses it.
     */
    private final ValidatedParentResolver validatedParentResolver;
    private final ListAssignableUserGroupsService listAssignableUserGroupsService;
    private final AuthorizeActions authorizeActions;
    private final ManageGroupAccessAuthorization manageGroupAccessAuthorization;
    /**
     * Serves both the lookup of an existing assignment per group and target and the write of every
     * planned event.
     */
    private final GroupAssignedAccessRoles groupAssignedAccessRoles;
    private final DomainEventPublisher domainEventPublisher;
    /**
     * Consulted only when at least one planned change replaces an existing group assignment.
     */
    private final LastOwnerGuard lastOwnerGuard;

    // ── step 1 — one group check ────────────────────────────────────────

    /**
     * @return {@code true} iff {@code groupIds} is entirely within the assignable-groups
     *         set (one {@link ListAssignableUserGroupsService#listAssignableUserGroups()} call)
     */
    private boolean allGroupsExistAndCanBeAssigned(final Set<SecutransferUserGroupId> groupIds) {
        // Collects the ids into a set so containsAll does one hash lookup per requested id; any id
        // that is unknown or not assignable makes it false, e.g. requested {A, B} against
        // assignable {A, C} gives false and gate 4 fails.
        var assignableGroupIds = listAssignableUserGroupsService.listAssignableUserGroups().stream()
                .map(SecutransferUserGroup::getId)
                .collect(Collectors.toSet());
        return assignableGroupIds.containsAll(groupIds);
    }

    // ── the use case ───────────────────────────────────────────────────

    /**
     * Assigns {@code accessRoleName} to every group in {@code groupIds} on the target
     * {@code targetId}, writing a new {@code GroupAssignedAccessRole} per newly-assigned group or
     * updating the existing one where a group already holds a role on the target.
     *
     * @return the per-group outcomes of the groups whose assignment changed on success — each
     *         outcome carrying the group's prior role, or {@code null} when it was newly
     *         assigned — or the {@link AssignedAccessRoleError} the first failing gate produced;
     *         in the failure case nothing is persisted
     */
    @Transactional
    public Either<AssignedAccessRoleError, List<GroupAccessRoleAssignmentOutcome>> assignGroupsToTarget(
            final UUID targetId,
            final Set<UUID> groupIds,
            final String accessRoleName,
            final SecutransferUser initiatingUser) {
        // Gate 0 — capability gate. A user without the ManageGroupAccess right may not assign
        // any group role; reject before any target/role/per-target-action work.
        if (!manageGroupAccessAuthorization.mayManageGroupAccess(initiatingUser.getId())) {
            return Result.fail(AssignedAccessRoleDomainError
                    .from(AssignedAccessRoleDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_ASSIGN_AN_ACCESS_ROLE));
        }

        // Gate 0.5 — the uniform batch is never empty.
        if (groupIds == null || groupIds.isEmpty()) {
            // Null and empty get the same error, checked before the target is resolved so an empty
            // batch never causes a lookup.
            return Result.fail(AssignedAccessRoleValidationError.from(
                    AssignedAccessRoleValidationErrorCode.GROUP_IDS_MUST_NOT_BE_EMPTY,
                    DefaultArgumentNameCode.GROUP_IDS,
                    ValidationErrorCode.BLANK));
        }

        // Gate 1 — the target must be an available dataroom or folder.
        var parentEither = validatedParentResolver.getParentEither(targetId);
        // The resolver's Left is handed into the error, so the caller learns why the id was
        // rejected and not just that it was.
        if (parentEither.isLeft()) {
            return Result.fail(AssignedAccessRoleValidationError.from(
                    AssignedAccessRoleValidationErrorCode.TARGET_ID_IS_NOT_VALID,
                    parentEither.getLeft()));
        }
        // get() cannot fail here because the Left case returned above.
        var parent = parentEither.get();
        // A target that resolves but is no longer available gets the same TARGET_ID_IS_NOT_VALID
        // code as an unresolvable id, with IS_DELETED as detail.
        if (!parent.isAvailable()) {
            return Result.fail(AssignedAccessRoleValidationError.from(
                    AssignedAccessRoleValidationErrorCode.TARGET_ID_IS_NOT_VALID,
                    DefaultArgumentNameCode.ID,
                    ValidationErrorCode.IS_DELETED));
        }

        // Gate 2 — the access role must name a real role.
        // Validated up front so a malformed role is rejected even if a later gate would fail
        // first.
        if (accessRoleName == null) {
            // Null is handled separately because toUpperCase would throw a NullPointerException,
            // which the catch below does not handle.
            return Result.fail(AssignedAccessRoleValidationError.from(
                    AssignedAccessRoleValidationErrorCode.ACCESS_ROLE_DOES_NOT_EXIST,
                    DefaultArgumentNameCode.ACCESS_ROLE_NAME,
                    ValidationErrorCode.DOES_NOT_EXIST));
        }
        final AccessRoleName accessRoleEquivalent;
        try {
            // Matching ignores case, and Locale.ROOT keeps the upper-casing independent of the
            // server's default locale, so "abc" and "ABC" resolve to the same constant, while a
            // name with no constant lands in the catch.
            accessRoleEquivalent = AccessRoleName.valueOf(accessRoleName.toUpperCase(Locale.ROOT));
        } catch (final IllegalArgumentException ignored) {
            return Result.fail(AssignedAccessRoleValidationError.from(
                    AssignedAccessRoleValidationErrorCode.ACCESS_ROLE_DOES_NOT_EXIST,
                    DefaultArgumentNameCode.ACCESS_ROLE_NAME,
                    ValidationErrorCode.DOES_NOT_EXIST));
        }

        // Gate 3 — the caller holds the target-scoped AssignAccessRoles action on the containing
        // dataroom.
        if (!isAuthorizedToAssignAccessRoles(parent, initiatingUser)) {
            return Result.fail(AssignedAccessRoleDomainError
                    .from(AssignedAccessRoleValidationErrorCode.IS_NOT_AUTHORIZED));
        }

        // The same converted set drives both gate 4 and change planning, and any duplicates the
        // conversion produces collapse here.
        final Set<SecutransferUserGroupId> groupIdSet = groupIds.stream()
                .map(SecutransferUserGroupId::from).collect(Collectors.toSet());
        // Gate 4 — every group must exist and be assignable.
        if (!allGroupsExistAndCanBeAssigned(groupIdSet)) {
            return Result.fail(AssignedAccessRoleValidationError.from(
                    AssignedAccessRoleValidationErrorCode.ONLY_EXISTING_GROUPS_CAN_BE_INVITED,
                    DefaultArgumentNameCode.GROUP_IDS,
                    ValidationErrorCode.DOES_NOT_EXIST));
        }

        // Compute all changes and check the owner guard before anything is persisted.
        final var changesEither = computeAndValidateChanges(groupIdSet, parent, accessRoleEquivalent, initiatingUser);
        if (changesEither.isLeft()) {
            return Result.fail(changesEither.getLeft());
        }
        // Only groups with a planned change appear in events and outcomes, so the result can be
        // shorter than groupIds or even empty.
        final var events = new ArrayList<GroupAssignedAccessRoleEvent>();
        final var outcomes = new ArrayList<GroupAccessRoleAssignmentOutcome>();
        for (final var change : changesEither.get()) {
            // Persisting happens for every change before any event is published; if a persist
            // throws, the loop aborts and nothing has been published.
            groupAssignedAccessRoles.persistChange(change.event());
            events.add(change.event());
            // The previous role is read from the assignment found before the update, and is null
            // when no assignment existed.
            outcomes.add(new GroupAccessRoleAssignmentOutcome(
                    change.groupId(),
                    accessRoleEquivalent,
                    change.priorAssignment().map(GroupAssignedAccessRole::getAccessRoleName)
                            .orElse(null)));
        }
        // Publishing is deferred until all changes are persisted.
        events.forEach(domainEventPublisher::publish);
        return Result.success(outcomes);
    }

    /** A per-group planned mutation: the group id, the assignment event, and the prior assignment (for owner guarding). */
    private record AssignmentChange(
        SecutransferUserGroupId groupId,
        GroupAssignedAccessRoleEvent event,
        Optional<GroupAssignedAccessRole> priorAssignment
    ) {}

    /**
     * Computes an {@link AssignmentChange} for each group id, skipping groups whose assignment does
     * not change, and enforces the last-owner guarantee across all changes.
     * <ul>
     *   <li>For each id, creates a new {@link GroupAssignedAccessRole} or updates an existing
     *       one.</li>
     *   <li>If any change replaces a prior assignment, at least one owner must remain on the
     *       target after removing the prior group roles.</li>
     * </ul>
     *
     * @return {@code Either.Left} with {@code AT_LEAST_ONE_OWNER_ROLE_IS_REQUIRED} if the owner
     *         guard fails; {@code Either.Right(changes)} with all changes otherwise
     */
    private Either<AssignedAccessRoleError, List<AssignmentChange>> computeAndValidateChanges(
            final Set<SecutransferUserGroupId> groupIds,
            final Parent parent,
            final AccessRoleName newRole,
            final SecutransferUser initiatingUser) {

        // Groups are planned in the set's unspecified iteration order, with one lookup per group;
        // empty Optionals from no-op updates are filtered out.
        var changes = groupIds.stream()
                .map(groupId -> computeChangeFor(groupId, parent, newRole, initiatingUser))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .toList();

        // Only updates carry a prior assignment, so a batch made only of new groups skips the
        // owner guard.
        var priorAssignments = changes.stream()
                .flatMap(change -> change.priorAssignment().stream())
                .toList();

        if (!priorAssignments.isEmpty()) {
            // The whole list goes to the guard in one call, so the combined removal is judged
            // rather than one group at a time.
            if (!lastOwnerGuard.hasAtLeastOneOwnerAfterRemovingGroupRole(parent.asParentId(), priorAssignments)) {
                return Result.fail(AssignedAccessRoleDomainError.from(AssignedAccessRoleValidationErrorCode.AT_LEAST_ONE_OWNER_ROLE_IS_REQUIRED));
            }
        }

        return Result.success(changes);
    }

    /**
     * Computes the change for a single group. If a prior assignment exists, delegates the role change
     * to {@link GroupAssignedAccessRole#update(AccessRoleName, SecutransferUser)}.
     * Otherwise creates a new assignment.
     *
     * @return {@code Optional.of(AssignmentChange)} if a change was computed; {@code Optional.empty()} if the
     *     update produced no change.
     */
    private Optional<AssignmentChange> computeChangeFor(
            final SecutransferUserGroupId groupId,
            final Parent parent,
            final AccessRoleName newRole,
            final SecutransferUser initiatingUser) {

        // The result is an Optional, so at most one assignment per group and target is considered.
        var priorAssignment = groupAssignedAccessRoles.findForGroupInParent(groupId, parent.asParentId());

        if (priorAssignment.isPresent()) {
            var existingAssignment = priorAssignment.get();
            var updateResult = existingAssignment.update(newRole, initiatingUser);
            // Empty means update reported no change; returning empty keeps this group out of
            // events, outcomes and the owner check.
            if (updateResult.isEmpty()) {
                return Optional.empty(); // no role change
            }
            var event = updateResult.get();
            // The prior assignment is kept so the owner guard and the outcome can see what is
            // being replaced.
            return Optional.of(new AssignmentChange(groupId, event, priorAssignment));
        } else {
            // Create the assignment record
            var newAssignment = GroupAssignedAccessRole.create(parent, initiatingUser, newRole, groupId);
            return Optional.of(new AssignmentChange(groupId, newAssignment, Optional.<GroupAssignedAccessRole>empty()));
        }
    }

    /**
     * Is {@code initiatingUser} authorized to assign an access role on {@code parent}? The acting
     * right is the target-scoped {@code AssignAccessRoles} action, evaluated on the containing
     * dataroom (dataroom → own id; folder → its dataroom).
     */
    private boolean isAuthorizedToAssignAccessRoles(
            final Parent parent,
            final SecutransferUser initiatingUser) {
        final DataroomId containingDataroomId;
        final Action requiredAction;
        // A folder is checked against its containing dataroom, but its action is built from the
        // folder itself, so the check is folder-scoped.
        if (parent instanceof Folder folder) {
            containingDataroomId = folder.getContainingDataroomId();
            requiredAction = FolderAction.of(FolderActionName.ASSIGN_ACCESS_ROLES, folder);
        } else if (parent instanceof Dataroom dataroom) {
            containingDataroomId = dataroom.getId();
            requiredAction = DataroomAction.of(DataroomActionName.ASSIGN_ACCESS_ROLES, dataroom.getId());
        } else {
            // Any other kind of Parent is denied instead of raising an error.
            return false;
        }
        // An empty result counts as authorized; any returned entry denies.
        return authorizeActions.authorizeActions(
                containingDataroomId,
                initiatingUser.getId(),
                requiredAction).isEmpty();
    }
}
