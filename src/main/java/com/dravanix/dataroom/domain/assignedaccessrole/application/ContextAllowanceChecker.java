/*
 * Answers whether a user may perform an action, taking the dataroom from the action's own target.
 * A null action or a null user id gives false without calling the authorizer.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Objects;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class ContextAllowanceChecker {
    private final AuthorizeActions authorizeActions;

    public boolean isAllowedInContextForUser(Action action, SecutransferUserId secutransferUserId) {
        // The null checks come first, so action.getTarget() is only reached when the action is
        // non-null.
        return Objects.nonNull(action) && Objects.nonNull(secutransferUserId) && this.isAllowedInContextForUser(action, secutransferUserId, action.getTarget().getInDataroomId());
    }

    private boolean isAllowedInContextForUser(Action action, SecutransferUserId secutransferUserId, DataroomId dataroomId) {
        var authorizationFailed = this.authorizeActions.authorizeActions(dataroomId, secutransferUserId, action);

        // The authorizer returns the reasons an action is refused, so an empty result means the
        // action is allowed.
        return authorizationFailed.isEmpty();
    }
}
