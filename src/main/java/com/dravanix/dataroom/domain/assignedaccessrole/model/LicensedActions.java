/*
 * Lookup of the licensed actions held by users. It can query one user at a time, or a batch of
 * user ids and return the result as a map keyed by each id.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Map;
import java.util.Set;

public interface LicensedActions {

    /**
     * @param userId the user id
     * @return the licensed actions of the user
     */
    LicensedActionsForUser findLicensedActionsForUser(final SecutransferUserId userId);

    /**
     * @param userIds the user ids
     * @return a map from user id to the licensed actions of that user
     */
    Map<SecutransferUserId, LicensedActionsForUser> findLicensedActionsForUsers(final Set<SecutransferUserId> userIds);
}
