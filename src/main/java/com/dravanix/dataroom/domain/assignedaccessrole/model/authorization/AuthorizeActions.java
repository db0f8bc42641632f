/*
 * Decides whether a user may perform actions in a dataroom or under a parent id, where an empty
 * Optional means allowed. Each entry point first loads the user's role group for the target. It
 * then hands that group to the shared authorize step, together with the actions, a failure code
 * and an all-or-any rule. A missing group gives USER_HAS_NO_ACCESS, and a group that fails the
 * rule gives the caller's code.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model.authorization;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.ErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.BiPredicate;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class AuthorizeActions {
    private final AssignedAccessRoles assignedAccessRoles;

    /**
     * allMatch over an empty array is true, so with no actions any user who has a role group is
     * authorized.
     */
    private static boolean allActionsAuthorized(AssignedAccessRolesForUserInDataroom accessRolesForSource, Action[] actions) {
        return Arrays.stream(actions).allMatch(accessRolesForSource::isActionAuthorized);
    }

    /**
     * anyMatch over an empty array is false, so with no actions even a user with roles gets the
     * failure code.
     */
    private static boolean anyActionAuthorized(AssignedAccessRolesForUserInDataroom accessRolesForSource, Action[] actions) {
        return Arrays.stream(actions).anyMatch(accessRolesForSource::isActionAuthorized);
    }

    /**
     * The outer Optional is the role lookup and the inner one is the outcome, and orElseGet runs
     * only when the lookup was empty. So a user whose roles fail the check gets
     * unauthorizedActionErrorCode, never USER_HAS_NO_ACCESS. For example, if a group authorizes
     * one of two requested actions, the all rule fails but the any rule passes.
     */
    private static Optional<ErrorCode> authorize(Optional<AssignedAccessRolesForUserInDataroom> accessRolesForSource,
                                                 ErrorCode unauthorizedActionErrorCode,
                                                 Action[] actions,
                                                 BiPredicate<AssignedAccessRolesForUserInDataroom, Action[]> isAuthorized) {
        return accessRolesForSource
                .map(dataroom -> isAuthorized.test(dataroom, actions) ?
                        Optional.<ErrorCode>empty() :
                        Optional.<ErrorCode>of(unauthorizedActionErrorCode))
                .orElseGet(() -> Optional.of(AuthorizationErrorCode.USER_HAS_NO_ACCESS));
    }

    /**
     * Overloads without a code fall back to ACTION_NOT_ALLOWED. Those that take a code replace
     * only that one, and USER_HAS_NO_ACCESS stays fixed.
     */
    public Optional<ErrorCode> authorizeActions(ParentId parentId,
                                                SecutransferUserId secutransferUserId,
                                                Action... actions) {
        return authorizeActions(parentId, secutransferUserId, AuthorizationErrorCode.ACTION_NOT_ALLOWED, actions);
    }

    public Optional<ErrorCode> authorizeActions(ParentId parentId,
                                                SecutransferUserId secutransferUserId,
                                                ErrorCode unauthorizedActionErrorCode,
                                                Action... actions) {
        return authorize(
                getAssignedAccessRolesForUserInDataroom(parentId, secutransferUserId),
                unauthorizedActionErrorCode,
                actions,
                AuthorizeActions::allActionsAuthorized);
    }

    public Optional<ErrorCode> authorizeActions(DataroomId dataroomId, SecutransferUserId secutransferUserId, Action... actions) {
        return authorizeActions(dataroomId, secutransferUserId,
                AuthorizationErrorCode.ACTION_NOT_ALLOWED, actions);
    }

    public Optional<ErrorCode> authorizeActions(DataroomId dataroomId, SecutransferUserId secutransferUserId,
                                                ErrorCode unauthorizedActionErrorCode, Action... actions) {
        return authorize(
                getAssignedAccessRolesForUserInDataroom(dataroomId, secutransferUserId),
                unauthorizedActionErrorCode,
                actions,
                AuthorizeActions::allActionsAuthorized);
    }

    /**
     * This is the only entry point that passes when a single action is authorized, and it always
     * reports ACTION_NOT_ALLOWED on failure.
     */
    public Optional<ErrorCode> authorizeAnyAction(DataroomId dataroomId, SecutransferUserId secutransferUserId, Action... actions) {
        return authorize(
                getAssignedAccessRolesForUserInDataroom(dataroomId, secutransferUserId),
                AuthorizationErrorCode.ACTION_NOT_ALLOWED,
                actions,
                AuthorizeActions::anyActionAuthorized);
    }

    /**
     * The two lookups differ only in the finder they call. Which one runs is fixed at compile time
     * by the declared type of the id argument.
     */
    private Optional<AssignedAccessRolesForUserInDataroom> getAssignedAccessRolesForUserInDataroom(ParentId parentId,
                                                                                                   SecutransferUserId secutransferUserId) {
        return assignedAccessRoles.findForSecutransferUserForParentId(parentId, secutransferUserId);
    }

    private Optional<AssignedAccessRolesForUserInDataroom> getAssignedAccessRolesForUserInDataroom(DataroomId dataroomId,
                                                                                                   SecutransferUserId secutransferUserId) {
        return assignedAccessRoles.findForSecutransferUserForDataroom(dataroomId, secutransferUserId);
    }
}
