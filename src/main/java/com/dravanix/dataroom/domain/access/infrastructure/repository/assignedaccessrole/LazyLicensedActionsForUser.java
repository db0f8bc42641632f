/*
 * Gives every user of a result set a LicensedActionsForUser view that loads license data only when
 * a check is first made. All views from one forUsers call share a single memoizing Lazy, so one
 * bulk findLicensedActionsForUsers call serves the whole set. If that bulk result has no entry for
 * a user, that user falls back to a single-user lookup. Checks that only compare the user id never
 * trigger the load.
 */
package com.dravanix.dataroom.domain.access.infrastructure.repository.assignedaccessrole;

import com.dravanix.dataroom.domain.assignedaccessrole.model.LicensedActions;
import com.dravanix.dataroom.domain.assignedaccessrole.model.LicensedActionsForUser;
import com.dravanix.dataroom.domain.commons.model.ActionName;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.Lazy;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

final class LazyLicensedActionsForUser implements LicensedActionsForUser {
    private final SecutransferUserId forUser;
    private final Lazy<Map<SecutransferUserId, LicensedActionsForUser>> licensedActionsOfResultSet;
    private final LicensedActions licensedActions;

    private LazyLicensedActionsForUser(SecutransferUserId forUser, Lazy<Map<SecutransferUserId, LicensedActionsForUser>> licensedActionsOfResultSet, LicensedActions licensedActions) {
        this.forUser = forUser;
        this.licensedActionsOfResultSet = licensedActionsOfResultSet;
        this.licensedActions = licensedActions;
    }

    /**
     * An empty set yields an empty map and the bulk lookup never runs; the set's uniqueness keeps
     * toMap from hitting duplicate keys.
     */
    static Map<SecutransferUserId, LicensedActionsForUser> forUsers(Set<SecutransferUserId> userIds, LicensedActions licensedActions) {
        // all users of the result set share one lookup, run on first access
        final Lazy<Map<SecutransferUserId, LicensedActionsForUser>> lazy = Lazy.of(() -> licensedActions.findLicensedActionsForUsers(userIds));
        return userIds.stream()
            .collect(Collectors.toMap(Function.identity(), id -> new LazyLicensedActionsForUser(id, lazy, licensedActions)));
    }

    /**
     * The shared map is computed once, but the single-user fallback is not cached, so a user
     * missing from it is looked up again on every check.
     */
    private LicensedActionsForUser loaded() {
        LicensedActionsForUser preLoadedActions =
            this.licensedActionsOfResultSet.get().get(forUser);

        if (preLoadedActions != null) {
            return preLoadedActions;
        }

        return this.licensedActions.findLicensedActionsForUser(forUser);
    }

    @Override
    public boolean isLicensedActionsForUser(SecutransferUserId sct) {
        return this.forUser.equals(sct);
    }

    @Override
    public boolean isUserLicensedForAction(ActionName action) {
        return this.loaded().isUserLicensedForAction(action);
    }

    @Override
    public boolean isUserLicensedToCreateDatarooms() {
        return this.loaded().isUserLicensedToCreateDatarooms();
    }

    @Override
    public boolean isUserAllowedToUseAnyLicensedSecuroomsFeature() {
        return this.loaded().isUserAllowedToUseAnyLicensedSecuroomsFeature();
    }

    @Override
    public boolean isUserAuthorizedToCreateEncryptedDatarooms() {
        return this.loaded().isUserAuthorizedToCreateEncryptedDatarooms();
    }

    @Override
    public boolean isUserAuthorizedToCreateUnencryptedDatarooms() {
        return this.loaded().isUserAuthorizedToCreateUnencryptedDatarooms();
    }

    @Override
    public String toString() {
        return "LazyLicensedActionsForUser(forUser=" + forUser + ")";
    }
}
