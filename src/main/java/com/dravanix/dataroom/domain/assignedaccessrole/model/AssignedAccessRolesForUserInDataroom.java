/*
 * Groups every access role assigned to one user in one dataroom and answers authorization and
 * hierarchy questions from that single set. The static factory checks the raw set (not empty, one
 * dataroom, one user, no contextual duplicate that involves a group-derived role), logs duplicates
 * among the remaining roles, and builds the instance through the private constructor. The query
 * methods scan the stored set and split it by runtime type into dataroom-scoped and folder-scoped
 * roles. Folder-tree questions go to the passed Ancestors port. The change and revoke methods
 * never alter the set; they return the events that the individual roles produce.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.repositoryPorts.Ancestors;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.util.function.Predicate.isEqual;
import static java.util.function.Predicate.not;
import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.toSet;
import static java.util.stream.Collectors.toUnmodifiableSet;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AssignedAccessRolesForUserInDataroom {

    /**
     * Copied from an arbitrary first role; from has already checked that every role carries the
     * same dataroom, so any role would give this value.
     */
    @NonNull
    DataroomId inDataroom;

    @NonNull
    SecutransferUserId toSecutransferUser;

    /**
     * Holds direct and group-derived roles of both scopes; from stores an unmodifiable copy, so
     * callers can read it but never add to it.
     */
    @NonNull
    Set<AssignedAccessRole> accessRolesAssignedToUserForDataroom;

    /**
     * The checks run in a fixed order and the first failure wins. The empty check must come first
     * because every later check compares against firstRole, and a null set throws when stream is
     * called.
     */
    public static Either<AssignedAccessRoleValidationError, AssignedAccessRolesForUserInDataroom> from(Set<AssignedAccessRole> accessRolesAssignedToUserInDataroom) {

        // On an unordered set this picks an arbitrary element; that is harmless because every
        // other role must match it.
        Optional<AssignedAccessRole> firstAccessRole = accessRolesAssignedToUserInDataroom.stream().findFirst();

        if (firstAccessRole.isEmpty()) {
            return Result.fail(AssignedAccessRoleValidationError.from(
                    AssignedAccessRoleValidationErrorCode.ASSIGNED_ACCESS_ROLES_FOR_USER_IN_DATAROOM_IS_NOT_VALID,
                    DefaultArgumentNameCode.ASSIGNED_ACCESS_ROLES_FOR_USER_IN_DATAROOM,
                    ValidationErrorCode.BLANK));
        }

        AssignedAccessRole firstRole = firstAccessRole.get();

        // The dataroom check runs before the user check, so a set whose roles differ in both
        // dataroom and user reports only FOR_MULTIPLE_DATAROOMS.
        if (accessRolesAssignedToUserInDataroom.stream().anyMatch(accessRole -> !firstRole.getInDataroom().equals(accessRole.getInDataroom()))) {
            return Result.fail(AssignedAccessRoleValidationError.from(
                    AssignedAccessRoleValidationErrorCode.ASSIGNED_ACCESS_ROLES_FOR_USER_IN_DATAROOM_IS_NOT_VALID,
                    DefaultArgumentNameCode.ASSIGNED_ACCESS_ROLES_FOR_USER_IN_DATAROOM,
                    ValidationErrorCode.FOR_MULTIPLE_DATAROOMS));
        }

        if (accessRolesAssignedToUserInDataroom.stream().anyMatch(accessRole -> !firstRole.getToSecutransferUser().equals(accessRole.getToSecutransferUser()))) {
            return Result.fail(AssignedAccessRoleValidationError.from(
                    AssignedAccessRoleValidationErrorCode.ASSIGNED_ACCESS_ROLES_FOR_USER_IN_DATAROOM_IS_NOT_VALID,
                    DefaultArgumentNameCode.ASSIGNED_ACCESS_ROLES_FOR_USER_IN_DATAROOM,
                    ValidationErrorCode.FOR_MULTIPLE_USERS));
        }

        // Roles are split by runtime type, and duplicates are looked for only within each half,
        // never between a dataroom role and a folder role.
        Set<ForFolderAssignedAccessRole> forFolderAssignedAccessRoles = getForFolderAssignedAccessRoles(accessRolesAssignedToUserInDataroom);
        Set<ForDataroomAssignedAccessRole> forDataroomAssignedAccessRoles = getForDataroomAssignedAccessRoles(accessRolesAssignedToUserInDataroom);

        // Reject any contextual duplicate that involves a group-derived role.
        if (containsGroupDerivedContextualDuplicates(forDataroomAssignedAccessRoles, ForDataroomAssignedAccessRole::isDuplicateOf)
                || containsGroupDerivedContextualDuplicates(forFolderAssignedAccessRoles, ForFolderAssignedAccessRole::isDuplicateOf)) {
            return Result.fail(AssignedAccessRoleValidationError.from(
                    AssignedAccessRoleValidationErrorCode.ASSIGNED_ACCESS_ROLES_FOR_USER_IN_DATAROOM_IS_NOT_VALID,
                    DefaultArgumentNameCode.ASSIGNED_ACCESS_ROLES_FOR_USER_IN_DATAROOM,
                    ValidationErrorCode.CONTAINS_CONTEXTUAL_DUPLICATES));
        }

        // Contextual duplicates between direct roles are kept and only logged.
        warnOnDirectContextualDuplicates(forDataroomAssignedAccessRoles, ForDataroomAssignedAccessRole::isDuplicateOf);
        warnOnDirectContextualDuplicates(forFolderAssignedAccessRoles, ForFolderAssignedAccessRole::isDuplicateOf);

        // toUnmodifiableSet builds a new set, so later changes to the caller's set do not reach
        // this instance.
        return Result.success(new AssignedAccessRolesForUserInDataroom(
                firstRole.getInDataroom(),
                firstRole.getToSecutransferUser(),
                accessRolesAssignedToUserInDataroom.stream().collect(toUnmodifiableSet())));
    }

    /**
     * Starts only from group-derived roles and compares each one with every other role of the same
     * scope type, direct or group-derived; itself is excluded by equals. For example, a
     * group-derived role G and a direct role D at the same folder, with isDuplicateOf(G, D) true,
     * make from fail. Two direct duplicates never match here, because neither one starts the outer
     * loop.
     */
    private static <T extends AssignedAccessRole> boolean containsGroupDerivedContextualDuplicates(
            Set<T> roles, BiPredicate<T, T> isDuplicateOf) {
        return roles.stream()
                .filter(AssignedAccessRole::isGroupDerived)
                .anyMatch(groupDerived -> roles.stream()
                        .filter(Predicate.not(Predicate.isEqual(groupDerived)))
                        .anyMatch(optOther -> isDuplicateOf.test(groupDerived, optOther)));
    }

    /**
     * Used only by warnOnDirectContextualDuplicates.
     */
    private static final Logger log = LogManager.getLogger(AssignedAccessRolesForUserInDataroom.class);

    /**
     * Compares each role in iteration order only with the roles seen before it and logs once for
     * each later role that has an earlier match, naming the first match. With A, B and C as
     * duplicates in that order, B and C are each reported as duplicates of A. It does not filter
     * on group derivation itself; it relies on running only after the group-derived check has
     * passed.
     */
    private static <T extends AssignedAccessRole> void warnOnDirectContextualDuplicates(
            Set<T> roles, BiPredicate<T, T> isDuplicateOf) {
        List<T> pickedRoles = new ArrayList<>();
        for (T role : roles) {
            Optional<T> duplicateOf = pickedRoles.stream()
                    .filter(pick -> isDuplicateOf.test(role, pick))
                    .findFirst();
            if (duplicateOf.isPresent()) {
                log.warn("Direct AssignedAccessRole row [{}] is a contextual duplicate of row [{}] "
                                + "(inDataroom=[{}], toSecutransferUser=[{}], accessRole=[{}]) - both are kept; "
                                + "the next change/revoke at this scope will clean up the extra row",
                        role.getId().getId(), duplicateOf.get().getId().getId(),
                        role.getInDataroom().getId(), role.getToSecutransferUser().getId(),
                        role.getAccessRole().getName());
            }
            // Every role is added, duplicates included, so each later role is compared against all
            // the roles before it.
            pickedRoles.add(role);
        }
    }

    /**
     * Returns a new mutable set, so callers may filter or group it without touching the stored
     * roles.
     */
    private static Set<ForDataroomAssignedAccessRole> getForDataroomAssignedAccessRoles(Set<AssignedAccessRole> assignedAccessRoles) {
        return assignedAccessRoles.stream()
                .filter(ForDataroomAssignedAccessRole.class::isInstance)
                .map(ForDataroomAssignedAccessRole.class::cast)
                .collect(toSet());
    }

    private static Set<ForFolderAssignedAccessRole> getForFolderAssignedAccessRoles(Set<AssignedAccessRole> assignedAccessRoles) {
        return assignedAccessRoles.stream()
                .filter(ForFolderAssignedAccessRole.class::isInstance)
                .map(ForFolderAssignedAccessRole.class::cast)
                .collect(toSet());
    }

    /**
     * Each role decides through its own copyForFolder whether it gives a copy for the new folder;
     * empty results are dropped. The list order follows the set's iteration order, which is
     * unspecified.
     */
    public List<AccessRoleAssigned> copyForFolder(FolderId newFolderId) {
        return accessRolesAssignedToUserForDataroom.stream()
                .map(assignedAccessRole -> assignedAccessRole.copyForFolder(newFolderId))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .toList();
    }

    /**
     * Recomputed on every call; nothing is cached, and the instance helpers always work on the
     * stored set.
     */
    private Set<ForDataroomAssignedAccessRole> getForDataroomAssignedAccessRoles() {
        return getForDataroomAssignedAccessRoles(accessRolesAssignedToUserForDataroom);
    }

    private Set<ForFolderAssignedAccessRole> getForFolderAssignedAccessRoles() {
        return getForFolderAssignedAccessRoles(accessRolesAssignedToUserForDataroom);
    }

    /**
     * Returns a fresh mutable set that keeps both scope types.
     */
    public Set<AssignedAccessRole> getDirectAccessRolesAssignedToUserForDataroom() {
        return this.accessRolesAssignedToUserForDataroom.stream()
                .filter(not(AssignedAccessRole::isGroupDerived))
                .collect(toSet());
    }

    /**
     * Ignores scope: it is true if any role, at the dataroom or at any folder, direct or
     * group-derived, holds a right whose authorizes() equals the action.
     */
    public boolean isAllowedInAnyScope(FolderActionName folderActionName) {
        return this.getAccessRolesAssignedToUserForDataroom()
                .stream()
                .map(AssignedAccessRole::getAccessRole)
                .map(AccessRole::getRights)
                .flatMap(Collection::stream)
                .map(AccessRight::authorizes)
                .anyMatch(isEqual(folderActionName));
    }

    /**
     * Builds a map from folder id to the folder roles on that folder, so several roles on one
     * folder share one key. Ancestors chooses which of those keys count under parentFolderId. Each
     * id it returns is then looked up in the map, so it must return only ids from the key set it
     * was given.
     */
    public boolean isAllowedInAnySubfolder(FolderId parentFolderId, FolderActionName folderActionName, Ancestors ancestors) {
        // get accesses scoped to folders
        // based on those access folders filter the ancestors under the folder
        // determine allowed if the any of the access matches the filter

        Map<FolderId, List<ForFolderAssignedAccessRole>> folderIdAccessesForFolder =
                getForFolderAssignedAccessRoles()
                        .stream()
                        .collect(groupingBy(ForFolderAssignedAccessRole::getForFolder));

        // With no folder roles the answer is false, and Ancestors is not queried; dataroom-scoped
        // roles never count in this method.
        if (folderIdAccessesForFolder.isEmpty()) {
            return false;
        }

        return ancestors.filterDescendantsOf(parentFolderId, folderIdAccessesForFolder.keySet())
                        .stream()
                        .flatMap(folderId -> folderIdAccessesForFolder.get(folderId).stream())
                        .map(ForFolderAssignedAccessRole::getAccessRole)
                        .map(AccessRole::getRights)
                        .flatMap(Collection::stream)
                        .map(AccessRight::authorizes)
                        .anyMatch(isEqual(folderActionName));
    }

    /**
     * True as soon as any single role, direct or group-derived, covers the target.
     */
    public boolean covers(ParentId target) {
        return accessRolesAssignedToUserForDataroom.stream().anyMatch(role -> role.covers(target));
    }

    /**
     * Uses the folder ids of all folder roles, group-derived ones included. The answer is true
     * when Ancestors returns any of them for the given folder's id. Dataroom roles are ignored.
     */
    public boolean isParentOfFolderIHaveAccessTo(Folder folder, Ancestors ancestors) {
        Set<FolderId> directlyAccessibleFolderIds =
                (getForFolderAssignedAccessRoles().stream()
                        .map(ForFolderAssignedAccessRole::getForFolder)
                        .collect(toSet()));

        // Returns early, so Ancestors is never called with an empty id set.
        if (directlyAccessibleFolderIds.isEmpty()) {
            return false;
        }

        return !ancestors.filterDescendantsOf(folder.getId(), directlyAccessibleFolderIds).isEmpty();
    }

    /**
     * True when any single role authorizes the action; the roles are never combined.
     */
    public boolean isActionAuthorized(Action action) {
        return (accessRolesAssignedToUserForDataroom.stream()
                .anyMatch(assignedAccess -> assignedAccess.isActionAuthorized(action)));
    }

    /**
     * Covers every role, group-derived ones too. The stream is lazy, so revoke runs only when the
     * caller consumes it, and it can be consumed only once.
     */
    public Stream<AssignedAccessRoleRevoked> revokeAllAssignedAccessRoles() {
        return accessRolesAssignedToUserForDataroom.stream()
                .map(AssignedAccessRole::revoke);
    }

    /**
     * Fails with DOES_NOT_EXIST when no folder role lies on any of the given folders. It fails
     * with IS_GROUP_DERIVED when every matching role is group-derived. In a mixed case the
     * group-derived roles are skipped: with F1 direct and F2 group-derived, only F1's role is
     * revoked.
     */
    public Either<ArgumentRelatedValidationErrors, List<AssignedAccessRoleRevoked>> revokeDirectAccessRolesForFolders(Set<FolderId> folderIds) {
        Set<ForFolderAssignedAccessRole> accessRolesForFolders = getForFolderAssignedAccessRoles().stream()
                .filter(forFolderAssignedAccessRole -> folderIds.contains(forFolderAssignedAccessRole.getForFolder()))
                .collect(toSet());

        if (accessRolesForFolders.isEmpty()) {
            return Result.fail(ArgumentRelatedValidationErrors.from(
                    DefaultArgumentNameCode.ASSIGNED_ACCESS_ROLES,
                    ValidationErrorCode.DOES_NOT_EXIST));
        }

        List<ForFolderAssignedAccessRole> accessRolesDirectlyForFolders = accessRolesForFolders.stream()
                .filter(not(AssignedAccessRole::isGroupDerived))
                .toList();
        if (accessRolesDirectlyForFolders.isEmpty()) {
            return Result.fail(ArgumentRelatedValidationErrors.from(
                    DefaultArgumentNameCode.ASSIGNED_ACCESS_ROLES,
                    ValidationErrorCode.IS_GROUP_DERIVED));
        }

        return Result.success(accessRolesDirectlyForFolders.stream()
                .<AssignedAccessRoleRevoked>map(ForFolderAssignedAccessRole::revoke)
                .toList());
    }

    /**
     * Change the access role of this user at {@code scope} to {@code newAccessRoleName}.
     *
     * <p>One direct (non-group-derived) role at the scope is changed; every other direct role at the scope is
     * revoked. Group-derived roles are left untouched.</p>
     *
     * <p>Fails if the scope holds no role at all, or only group-derived roles.</p>
     */
    public Either<AssignedAccessRoleError, List<AssignedAccessRoleEvent>> change(
            ParentId scope, AccessRoleName newAccessRoleName, SecutransferUserId changedBy) {
        // Keeps group-derived roles here only to choose the error code when no direct role exists
        // at the scope.
        Set<AssignedAccessRole> atScope = accessRolesAssignedToUserForDataroom.stream()
                .filter(isAtScope(scope))
                .collect(toSet());
        Set<AssignedAccessRole> directAtScope = atScope.stream()
                .filter(not(AssignedAccessRole::isGroupDerived))
                .collect(toSet());

        // Which direct role is changed is whichever element the set gives first; the set has no
        // defined order.
        Optional<AssignedAccessRole> directRoleToChange = directAtScope.stream().findFirst();
        if (directRoleToChange.isEmpty()) {
            // No role at all vs. only group-derived roles at the scope
            return Result.fail(AssignedAccessRoleDomainError.from(
                    atScope.isEmpty()
                            ? AssignedAccessRoleValidationErrorCode.ACCESS_ROLE_DOES_NOT_EXIST
                            : AssignedAccessRoleValidationErrorCode.CANNOT_CHANGE_GROUP_DERIVED_ROLE));
        }

        // Sized for one change event plus one revoke for each other direct role. Three direct
        // roles A, B and C at a folder give [change(A), revoke(B), revoke(C)]. The others are
        // skipped by id, not by equals.
        List<AssignedAccessRoleEvent> events = new ArrayList<>(directAtScope.size());
        // The change event comes first
        events.add(directRoleToChange.get().change(newAccessRoleName, changedBy));
        // Then revoke every other direct role at this scope
        directAtScope.stream()
                .filter(directRole -> !directRole.getId().equals(directRoleToChange.get().getId()))
                .map(AssignedAccessRole::revoke)
                .forEach(events::add);
        return Result.success(events);
    }

    /**
     * A dataroom scope matches every dataroom-scoped role, since the instance holds only one
     * dataroom. A folder scope matches folder roles whose folder id is equal to the scope's
     * folder. Any other scope matches nothing, so change then fails with
     * ACCESS_ROLE_DOES_NOT_EXIST.
     */
    private static Predicate<AssignedAccessRole> isAtScope(ParentId scope) {
        return role -> {
            if (scope.isDataroom()) {
                return role instanceof ForDataroomAssignedAccessRole;
            }
            if (scope.isFolder()) {
                return role instanceof ForFolderAssignedAccessRole folderRole
                        && folderRole.getForFolder().equals(scope.getFolder());
            }
            // Reached when the scope is neither a dataroom nor a folder.
            return false;
        };
    }
}
