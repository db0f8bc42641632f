/*
 * Per-user view of licensed actions. It identifies its owner through isLicensedActionsForUser and
 * answers yes-or-no questions about a named action, dataroom creation, encrypted versus
 * unencrypted dataroom creation and feature use.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.commons.model.ActionName;
import com.dravanix.user.domain.user.model.SecutransferUserId;

public interface LicensedActionsForUser {

    /**
     * @param userId the user id
     * @return true if this belongs to the actions of the given user
     */
    boolean isLicensedActionsForUser(final SecutransferUserId userId);

    boolean isUserLicensedForAction(final ActionName actionName);
    boolean isUserLicensedToCreateDatarooms();
    boolean isUserAllowedToUseAnyLicensedSecuroomsFeature();
    boolean isUserAuthorizedToCreateEncryptedDatarooms();
    boolean isUserAuthorizedToCreateUnencryptedDatarooms();

}
