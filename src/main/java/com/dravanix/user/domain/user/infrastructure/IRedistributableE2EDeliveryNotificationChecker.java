/*
 * Decides whether a user must be notified of an end-to-end encrypted delivery that can be passed
 * on.
 */
package com.dravanix.user.domain.user.infrastructure;

import com.dravanix.model.IUser;

public interface IRedistributableE2EDeliveryNotificationChecker {

    boolean isNotificationRequired(IUser user);
}
