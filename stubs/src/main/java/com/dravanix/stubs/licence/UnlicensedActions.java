/*
 * Stand-in for the product licence, whose source is not here. It licenses no user for anything:
 * every dataroom action that needs a licence ends in the code's own licence refusal.
 */
package com.dravanix.stubs.licence;

import com.dravanix.dataroom.domain.commons.model.ActionName;
import com.dravanix.dataroom.domain.assignedaccessrole.model.LicensedActions;
import com.dravanix.dataroom.domain.assignedaccessrole.model.LicensedActionsForUser;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class UnlicensedActions implements LicensedActions {

    @Override
    public LicensedActionsForUser findLicensedActionsForUser(final SecutransferUserId userId) {
        return new Unlicensed(userId);
    }

    @Override
    public Map<SecutransferUserId, LicensedActionsForUser> findLicensedActionsForUsers(final Set<SecutransferUserId> userIds) {
        return userIds.stream().collect(Collectors.toMap(Function.identity(), this::findLicensedActionsForUser));
    }

    private record Unlicensed(SecutransferUserId owner) implements LicensedActionsForUser {

        @Override
        public boolean isLicensedActionsForUser(final SecutransferUserId userId) {
            return owner.equals(userId);
        }

        @Override
        public boolean isUserLicensedForAction(final ActionName actionName) {
            return false;
        }

        @Override
        public boolean isUserLicensedToCreateDatarooms() {
            return false;
        }

        @Override
        public boolean isUserAllowedToUseAnyLicensedSecuroomsFeature() {
            return false;
        }

        @Override
        public boolean isUserAuthorizedToCreateEncryptedDatarooms() {
            return false;
        }

        @Override
        public boolean isUserAuthorizedToCreateUnencryptedDatarooms() {
            return false;
        }
    }
}
